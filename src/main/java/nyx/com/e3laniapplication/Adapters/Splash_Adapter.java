/*
 * Supplies introduction pages to a ViewPager. Each page is a new ImageView showing the drawable
 * resource id at that list position, cropped to fill, added to the container at full size and
 * returned as its own key. destroyItem removes that same view, and isViewFromObject compares by
 * identity, so both must stay in agreement with instantiateItem.
 */
package nyx.com.e3laniapplication.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * The introduction pages: one drawable per page, in list order.
 */
public class Splash_Adapter extends PagerAdapter {

    private Context context;
    private ArrayList<Integer> images;

    public Splash_Adapter(Context context, ArrayList<Integer> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Elements are drawable resource ids. Each Integer is unboxed here, so a null element
        // throws NullPointerException.
        imageView.setImageResource(images.get(position));
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
