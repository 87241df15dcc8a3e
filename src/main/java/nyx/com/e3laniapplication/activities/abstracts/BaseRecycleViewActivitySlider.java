/*
 * Variant of the list base activity built on a layout that includes an image slider. onCreate sets
 * that layout, installs the toolbar, and binds the RecyclerView, endless scroll view, empty-state
 * image, progress bar, title and description. It then calls setTitle and fetchData so the subclass
 * can fill the screen. It registers itself as the scroll view's EndlessScrollListener, and its
 * public fields are the state it shares with subclasses. items starts empty, and current, max and
 * loadingFlag are only initialised here. Unlike the plain version, the scroll-to-top button keeps
 * its default opacity.
 */
package nyx.com.e3laniapplication.activities.abstracts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Customes.EndlessScrollListener;
import nyx.com.e3laniapplication.Customes.EndlessScrollView;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;

public abstract class BaseRecycleViewActivitySlider extends RootActivity implements EndlessScrollListener {

    public RecyclerView mainRecylceView ;
    public RecyclerView.Adapter adapter;
    public EndlessScrollView mainScrollView ;
    public ArrayList items ;
    /**
     * These two fields are typed as ImageView and ProgressBar, so if the layout gives these ids to
     * other view types, the assignments in onCreate fail with a ClassCastException.
     */
    public ImageView noItemsFound ;
    public ProgressBar loading ;
    public int max = 100000;
    public int current = 0;
    public boolean loadingFlag = false ;
    public TextView title;
    public TextView details;
    public Button openmarket;
    public Button craete_order;


    public FloatingActionButton fab ;
    public SliderLayout mDemoSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and toolbar are set up before super.onCreate, so the support action bar is
        // already installed when RootActivity's onCreate runs.
        setContentView(R.layout.basic_scollview_activity_with_slider);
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
        fab = findViewById(R.id.fab);
        // Scrolls the outer EndlessScrollView to its origin, bringing the whole page back to the
        // top.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainScrollView.scrollTo(0,0);
            }
        });

        // Reset on every onCreate, before fetchData is called, so subclasses start from an empty
        // list.
        items = new ArrayList();
        HeaderFooterInitializer.inflate(this,false,null);
        // Called only after every view above is bound, so subclass implementations can use title,
        // details and the list views; setWindowTitle and setDescription rely on that because they
        // write to those fields directly.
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
