/*
 * Inflates the product gallery layout and returns it without binding any data. Passing false to
 * inflate leaves attaching the view to the fragment manager.
 */
package nyx.com.e3laniapplication.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import nyx.com.e3laniapplication.Models.RetrofitModels.FullPost;
import nyx.com.e3laniapplication.R;

public class ProductGalleryFragment extends Fragment {
    boolean isUpdating=false;
    FullPost post;
    private String[] bigImageUrls;
    private String[] smallImageUrls;

    public ProductGalleryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_product_gallery, container, false);

        return root;


    }
}
