/*
 * Lets a new user pick categories in a three-column grid before reaching the timeline. The adapter
 * is given the static selections array, which holds one flag per category position. Continue opens
 * TimeLineActivity and finishes this screen.
 */
package nyx.com.e3laniapplication.activities.loadings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nyx.com.e3laniapplication.Adapters.InitialCategoriesSelectionAdapter;
import nyx.com.e3laniapplication.Models.CategoriesUtils;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;
import nyx.com.e3laniapplication.activities.main.TimeLineActivity;

public class WelcomeActivity extends MainActivity {

    /**
     * Kept static so other classes can read it without this instance; it is reallocated on every
     * onCreate, which drops any earlier choices.
     */
    public static boolean[] selections;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_old);


        List cats = CategoriesUtils.getCats(this);

        // Sized to the category list so each adapter position has exactly one flag, all starting
        // false.
        selections = new boolean[cats.size()];

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        InitialCategoriesSelectionAdapter adapter = new InitialCategoriesSelectionAdapter(cats, selections, this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));

        recyclerView.setAdapter(adapter);


        ((Button) findViewById(R.id.go_continue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                startActivity(new Intent(WelcomeActivity.this, TimeLineActivity.class));
                finish();


            }
        });

    }
}
