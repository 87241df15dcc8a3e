/*
 * Shows the contact items of the market held by the hosting MarketActivity in a vertical list with
 * dividers. The list uses ContactsAdapter with Glide image options, and the page's scroll view is
 * then handed to HeaderFooterInitializer.
 */
package nyx.com.e3laniapplication.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.ContactsAdapter;
import nyx.com.e3laniapplication.Models.ContactsModels.ContactItem;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.details.market.MarketActivity;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;

public class MarketContactsFragment extends Fragment {
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState
  ) {
    View rootView
        = inflater
        .inflate(
            R.layout.fragment_market_contacts,
            container, false);


    // The cast requires MarketActivity as host; any other activity makes it throw
    // ClassCastException.
    ArrayList<ContactItem> movieList = (( MarketActivity) getActivity()).market.getContactItems();

    final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview3);
    // These options go to the adapter, so images it loads with them use automatic disk caching.
    RequestOptions option = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        ContactsAdapter mAdapter = new ContactsAdapter(movieList, getActivity(), option);
    recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    recyclerView.setAdapter(mAdapter);


      // Runs after the list is attached and works on the NestedScrollView from this fragment's own
      // layout.
      HeaderFooterInitializer.inflate(getActivity(),false, (NestedScrollView) rootView.findViewById(R.id.products_all_scroll));



    return rootView;
  }
}
