package nyx.com.e3laniapplication.activities.loadings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;

/**
 * Entry point for opened links: reads the link in the intent data and forwards it to GlobalLoading
 * with a "w" code and a numeric "id".
 */
public class DeepLoading extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intent.getAction();
        Uri data = intent.getData();
        Intent i = new Intent(DeepLoading.this, GlobalLoading.class);
        Log.d("OPEINEING",data.toString());
        // Matching uses contains on the whole link, so "details" is checked before "market"; a
        // link holding both opens a post. A missing or non-numeric id query parameter is treated
        // like any other link.
        try {
            if(data.toString().contains("details")) {
                i.putExtra("w", 3);
                i.putExtra("id", Integer.parseInt(data.getQueryParameter("id")));
                startActivity(i);
                finish();
            }else if(data.toString().contains("market")){
                i.putExtra("w", 6);
                i.putExtra("id", Integer.parseInt(data.getQueryParameter("id")));
                startActivity(i);
                finish();
            }else{
                // Any other link only shows a message and closes.
                Toast.makeText(this, R.string.ppr, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.ppr, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
