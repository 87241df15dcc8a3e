/*
 * Lets the user choose attribute options and a price range, then hands them back to the activity
 * that started it. The attributes arrive as the serializable "data" extra, and init prepends an
 * "all" option to each one. init then gives the attributes to an adapter together with the shared
 * selectedFilters list. The search button puts that list and the min and max price text into a
 * result intent and finishes.
 */
package nyx.com.e3laniapplication.activities.details.posts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.FiltersListSelectionAdapter;
import nyx.com.e3laniapplication.Models.Filter_CK;
import nyx.com.e3laniapplication.Models.RetrofitModels.AttributeOption;
import nyx.com.e3laniapplication.Models.RetrofitModels.FilteringAttribute;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;

public class SelectFilters extends RootActivity {

    /**
     * The same instance given to the adapter in init is the one put into the result, so whatever
     * the adapter adds to it reaches the caller.
     */
    private ArrayList<Filter_CK> selectedFilters;
    ProgressBar loadingCicrcle;
    public int current;


    /**
     * It must run after loadingCicrcle is assigned in onCreate, because its first line uses that
     * view.
     */
    public void init() {
        loadingCicrcle.setVisibility(View.GONE);
        findViewById(R.id.heaet).setVisibility(View.VISIBLE);
        selectedFilters = new ArrayList<>();
        ArrayList<FilteringAttribute> arrayList = (ArrayList<FilteringAttribute>) getIntent().getSerializableExtra("data");
        // When the extra is missing or empty, the list is not set up and the result carries an
        // empty filter list.
        if (arrayList != null && arrayList.size() > 0) {
            Log.e("INITERR", arrayList.size() + " attributes ");

            for(int i=0;i<arrayList.size();i++){
                // Inserting at index 0 makes "all" the first choice of every attribute.
                arrayList.get(i).getOptions().add(0,new AttributeOption(getString(R.string.all)));
            }
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            FiltersListSelectionAdapter adapter = new FiltersListSelectionAdapter(arrayList, selectedFilters, this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_filters);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        loadingCicrcle = findViewById(R.id.loading_circle);
        // The optional "name" extra titles the screen; without it, the layout's own title text
        // stays.
        String section = getIntent().getStringExtra("name");
        if (section != null) {
            TextView title = findViewById(R.id.activity_title);
            title.setText(section);
        }
        init();
        findViewById(R.id.searchnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("filters", selectedFilters);
                // Prices are returned as raw text, possibly empty, and any parsing is left to the
                // caller.
                intent.putExtra("min", ((EditText) findViewById(R.id.input_min_price)).getText().toString());
                intent.putExtra("max", ((EditText) findViewById(R.id.input_max_price)).getText().toString());
                // RESULT_OK with this intent lets a caller that started this screen for a result
                // read "filters", "min" and "max".
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        HeaderFooterInitializer.inflate(SelectFilters.this, false, null);
    }
}
