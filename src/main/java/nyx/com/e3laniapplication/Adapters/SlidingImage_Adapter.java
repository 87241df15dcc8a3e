/*
 * Builds each ViewPager page on demand as a new ImageView, which Glide fills from urls[position],
 * and adds it to the container at full size. The view itself is returned as the page key.
 * isViewFromObject relies on that identity, and destroyItem removes the same view, so pages are
 * not reused.
 */
package nyx.com.e3laniapplication.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

/**
 * One page per picture URL, each shown whole.
 */
public class SlidingImage_Adapter extends PagerAdapter {

    private Context context;
    private String[] urls;

    public SlidingImage_Adapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Glide loads asynchronously: the page is added at once, and the picture appears when
        // ready.
        Glide.with(context).load(urls[position]).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
