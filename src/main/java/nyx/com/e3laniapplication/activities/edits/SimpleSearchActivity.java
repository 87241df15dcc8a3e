/*
 * Takes a text query and, when it is not blank, opens GlobalSearchResults with the query and the
 * type "full". The search screen then finishes itself.
 */
package nyx.com.e3laniapplication.activities.edits;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;
import nyx.com.e3laniapplication.activities.infinites.GlobalSearchResults;

public class SimpleSearchActivity extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_search);
        findViewById(R.id.go1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = ((EditText) findViewById(R.id.query)).getText().toString().trim();
                // The query is trimmed first, so whitespace-only input does nothing.
                if (query.equals("")) {
                    return;
                }
                Intent intent = new Intent(SimpleSearchActivity.this, GlobalSearchResults.class);
                intent.putExtra("query", query);
                intent.putExtra("type", "full");
                startActivity(intent);
                // Finishing here means pressing back on the results skips this search screen.
                finish();
            }
        });
    }
}
