/*
 * Lists type-1 categories from the cached category list, where the user picks one for a new
 * market; MyMarkets opens it after its confirmation dialog. If a "par" extra is given, only type-1
 * children of that category appear; otherwise every type-1 category does. The same layout as
 * category selection is reused, with the "show all" control and the slider hidden.
 */
package nyx.com.e3laniapplication.activities.infinites;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nyx.com.e3laniapplication.Adapters.CategorySelectionAdapterForMarkets;
import nyx.com.e3laniapplication.Models.Category;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;
import nyx.com.e3laniapplication.helper.SharedPrefManager;

public class SelectCatForMarketCreation extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        findViewById(R.id.show_all).setVisibility(View.GONE);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        findViewById(R.id.slider).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.activity_title)).setText(getResources().getString(R.string.select_cat_for_market_title));
        int parLink = getIntent().getIntExtra("par",-1);
        List<Category> data = SharedPrefManager.getInstance(this).getCats();
        List<Category> sonCats = new ArrayList<>();
        // Any value other than -1 filters, even a negative one: par = -2 takes this branch.
        if (parLink != -1) {
            for (int i = 0; i < data.size(); i++) {
                // Unlike SelectCatActivity, the isChildOf result only gates the entry and is not
                // stored.
                if (data.get(i).getType() == 1 && data.get(i).isChildOf(parLink) > 0)
                    sonCats.add(data.get(i));
            }
        } else {
            // There is no main-category check here, so nested type-1 categories are listed
            // alongside top-level ones.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getType() == 1)
                    sonCats.add(data.get(i));
            }
        }
        // Logs the whole cached list, not the filtered one.
        Log.d("MARKETS : ",data.toString());
        RecyclerView view = (RecyclerView) findViewById(R.id.recycler_view);
        CategorySelectionAdapterForMarkets adapter = new CategorySelectionAdapterForMarkets(sonCats, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        view.setLayoutManager(layoutManager);
        view.setItemAnimator(new DefaultItemAnimator());
        // The dividers are vertical, matching the linear layout manager.
        view.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        view.setAdapter(adapter);

        HeaderFooterInitializer.inflate(this, false, null);
    }
}
