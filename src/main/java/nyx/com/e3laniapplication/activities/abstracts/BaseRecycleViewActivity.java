/*
 * Abstract base for screens that show a list inside an endlessly scrolling view. onCreate sets a
 * shared layout, installs the toolbar, and binds the list, scroll view, empty-state, loading,
 * title and description views. It then hands control to the subclass by calling setTitle and then
 * fetchData. The activity registers itself as the scroll view's listener, so scroll events reach
 * it as an EndlessScrollListener. The public fields are state shared with subclasses: items starts
 * empty here, adapter is never set here, and current, max and loadingFlag are not read here.
 */
package nyx.com.e3laniapplication.activities.abstracts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Customes.EndlessScrollListener;
import nyx.com.e3laniapplication.Customes.EndlessScrollView;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;

public abstract class BaseRecycleViewActivity extends RootActivity implements EndlessScrollListener {

    public RecyclerView mainRecylceView ;
    public RecyclerView.Adapter adapter;
    public EndlessScrollView mainScrollView ;
    public ArrayList items ;
    public View noItemsFound ;
    public View loading ;
    /**
     * Starts at 100000, and current starts at 0; this class never changes either, so any paging
     * bounds come from subclasses.
     */
    public int max = 100000;
    public int current = 0;
    public boolean loadingFlag = false ;
    public TextView title;
    public TextView details;
    public Button craete_order;

    public FloatingActionButton fab ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the toolbar installed before super.onCreate, so the support action
        // bar already exists when RootActivity's onCreate runs.
        setContentView(R.layout.basic_scollview_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        super.onCreate(savedInstanceState);

        craete_order = findViewById(R.id.create_order);
        title = findViewById(R.id.title);
        details = findViewById(R.id.description);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainRecylceView = (RecyclerView) findViewById(R.id.recyclerview5);
        mainScrollView = (EndlessScrollView) findViewById(R.id.heart_scroll_view);
        mainScrollView.setScrollViewListener(this);

        noItemsFound = findViewById(R.id.no_items_found);
        loading = findViewById(R.id.loading);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button is drawn at 25% opacity; a tap scrolls the outer EndlessScrollView back to
        // its origin rather than scrolling the RecyclerView itself.
        fab.setAlpha(0.25f);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainScrollView.scrollTo(0,0);
            }
        });

        // Replaced with a new empty list on each onCreate, before fetchData runs, so subclasses
        // always start from an empty list.
        items = new ArrayList();
        HeaderFooterInitializer.inflate(this,false,null);
        // setTitle runs before fetchData, and both run only after every view above is bound, so
        // subclass code may use title, details and the list views; setWindowTitle and
        // setDescription write to those fields directly and depend on that.
        setTitle();
        fetchData();
    }

    public void setWindowTitle(String str){
        title.setText(str);
    }
    public void setDescription(String str){
        details.setText(str);
    }

    public abstract void setTitle();
    public abstract void loadMore(int current);
    public abstract void fetchData();
}
