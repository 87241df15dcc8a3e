package nyx.com.e3laniapplication.Customes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * A slide that is only its picture, with no description bar.
 */
public class CustomSliderView extends BaseSliderView {

    public CustomSliderView(Context context) {
        super(context);
    }

    /**
     * Each call makes a fresh ImageView. bindEventAndShow loads the slide's picture into it and
     * wires the slide's click.
     */
    @Override
    public View getView() {
        ImageView image = new ImageView(getContext());
        bindEventAndShow(image, image);
        return image;
    }
}
