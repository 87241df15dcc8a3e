/*
 * Builds the product details screen: a divided vertical attribute list and a button that opens
 * MarketActivity. The list's adapter is given a new, empty list, so no rows come from this
 * fragment. The gallery scroll view is set to its top before the view is returned.
 */
package nyx.com.e3laniapplication.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.ProductPropertiesAdapter;
import nyx.com.e3laniapplication.Models.AdAttributeNoTransit;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.details.market.MarketActivity;

public class ProductDetailsFragment extends Fragment {
    public ProductDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_product_details, container, false);


        ArrayList<AdAttributeNoTransit> posts = new ArrayList<>();

        RecyclerView recyclerView = root.findViewById(R.id.recyclerview3_details);
        ProductPropertiesAdapter adapter = new ProductPropertiesAdapter(posts);


        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL));

        recyclerView.setAdapter(adapter);

        Button view_market = root.findViewById(R.id.show_market);


        view_market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MarketActivity is started with no extras and this screen stays open beneath it.
                getActivity().startActivity(new Intent(getActivity(), MarketActivity.class));
            }
        });


        NestedScrollView scroll = root.findViewById(R.id.gallery_scrollview);
        // Scrolls to the top so the screen always opens at its start.
        scroll.scrollTo(0, 0);

        return root;
    }
}
