/*
 * Password selection screen that shows, in the pass_info text view, the name and email held in
 * NewAccountSteper's static fields, separated by blank lines around a prompt.
 */
package nyx.com.e3laniapplication.activities.accounts;

import android.os.Bundle;
import android.widget.TextView;

import nyx.com.e3laniapplication.Memory.NewAccountSteper;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;

public class SelectPassword extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_password);

        TextView textView = findViewById(R.id.pass_info);
        // Both values are read once in onCreate, so later changes to NewAccountSteper do not
        // update the text.
        textView.setText(NewAccountSteper.name + "\n\n" + " , قم باختيار كلمة مرور قوية" + "\n\n" +
                "بريدك الالكتروني : " + "\n\n" + NewAccountSteper.email +"\n" );
    }
}
