/*
 * Lists type-0 categories taken from the category list cached in SharedPrefManager, for the user
 * to pick one. If the "par" extra is above -1, only children of that category are shown; otherwise
 * only main categories are. The title comes from the "name" extra, or falls back to a default
 * string.
 */
package nyx.com.e3laniapplication.activities.infinites;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.CategorySelectionAdapter;
import nyx.com.e3laniapplication.Models.Category;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;
import nyx.com.e3laniapplication.helper.SharedPrefManager;

public class SelectCatActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        findViewById(R.id.show_all).setVisibility(View.GONE);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        String ids = getIntent().getStringExtra("name");
        findViewById(R.id.slider).setVisibility(View.GONE);
        // A missing or empty "name" extra falls back to the default title.
        if (ids != null && !ids.equals("")) {
            ((TextView) findViewById(R.id.activity_title)).setText(ids);
        } else {
            ((TextView) findViewById(R.id.activity_title)).setText(getResources().getString(R.string.select_cat_title));
        }
        // An absent extra yields -1, which selects the main-category branch.
        int parLink =getIntent().getIntExtra("par",-1);
        /* A "par" extra above -1 means that this activity was opened
        from a subcat
         */

        ArrayList<Category> data = SharedPrefManager.getInstance(this).getCats();
        ArrayList<Category> sonCats = new ArrayList<>();
         /* This case is when it is clicked from a subcategory
        opened from a category, hence we return the subcats of the category*/
        if (parLink > -1) {
            for (int i = 0; i < data.size(); i++) {
                Category col = data.get(i);
                if (col.getType() == 0) {
                    // Any positive result from isChildOf counts as a child. That value is written
                    // into the Category through setParLink before the category is listed.
                    int isChild = col.isChildOf(parLink);
                    if (isChild > 0) {
                        col.setParLink(isChild);
                        sonCats.add(col);
                    }

                }
            }
        } else
            // Otherwise only the main categories are listed
                for (int i = 0; i < data.size(); i++) {
                Category col = data.get(i);
                // Both tests must hold, so a main category of another type is left out.
                if (col.isMainCat() && col.getType() == 0) {
                    sonCats.add(col);
                }
            }

        RecyclerView view = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter gets only the filtered list, in the same order as the cache.
        CategorySelectionAdapter adapter = new CategorySelectionAdapter(sonCats, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        view.setLayoutManager(layoutManager);
        view.setAdapter(adapter);

        // Header and footer are set up after the list is in place.
        HeaderFooterInitializer.inflate(this, false, null);
    }
}
