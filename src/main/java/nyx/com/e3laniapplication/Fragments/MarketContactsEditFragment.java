/*
 * Adds contact entries to the market held by the hosting MarketControlPanel. A spinner picks a
 * contact method from those stored in SharedPrefManager, and the method's target type decides
 * whether the value is typed in, as a number or as text, or filled in from a map screen. The save
 * button checks the value, then addContact posts it to the server. On success the new entry is
 * appended to the list the RecyclerView adapter shows. The isUpdating flag is set before the
 * request and cleared in both callbacks, so a second save cannot start while one is pending.
 */
package nyx.com.e3laniapplication.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import nyx.com.e3laniapplication.Adapters.ContactMethodsAdapter;
import nyx.com.e3laniapplication.Adapters.ContactsAdapterEditable;
import nyx.com.e3laniapplication.Models.ContactsModels.ContactItem;
import nyx.com.e3laniapplication.Models.ContactsModels.ContactMethod;
import nyx.com.e3laniapplication.Models.ContactsModels.ContactMethodFactory;
import nyx.com.e3laniapplication.Models.RetrofitModels.PublicMarket;
import nyx.com.e3laniapplication.Models.RetrofitModels.ResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.details.market.MarketControlPanel;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;
import nyx.com.e3laniapplication.maps.ClientLandingActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class MarketContactsEditFragment extends Fragment {
    /**
     * Contact items read from the hosting activity's market; the editable adapter is built on this
     * list and addContact appends to it.
     */
    List<ContactItem> movieList;
    PublicMarket market;
    /**
     * True while an add request is pending; addContact refuses new requests until onResponse or
     * onFailure clears it.
     */
    boolean isUpdating = false;
    /**
     * Request code for the map activity launched by the place picker button; onActivityResult only
     * acts on results carrying it.
     */
    private static final int PLACE_PICKER_REQUEST = 999;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootView
                = inflater
                .inflate(
                        R.layout.fragment_market_contacts_edit,
                        container, false);
        Spinner spinner = rootView.findViewById(R.id.spinner);
        // The cast requires MarketControlPanel as host; any other activity makes it throw
        // ClassCastException.
        market = ( (MarketControlPanel) getActivity()).market;


        // Spinner positions index into this list, so each handler below reads the chosen method
        // with methods.get(spinner.getSelectedItemPosition()).
        ArrayList<ContactMethod> methods = SharedPrefManager.getInstance(getContext()).getContactMethods();

        ContactMethodsAdapter adapter = new ContactMethodsAdapter ( getActivity(), methods );

        final  EditText val = rootView.findViewById(R.id.contact_value) ;
        final  EditText detailsText = rootView.findViewById(R.id.contact_details_editing) ;


        movieList = (( MarketControlPanel ) getActivity()).market.getContactItems();

        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview3);
        RequestOptions option = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        final ContactsAdapterEditable mAdapter = new ContactsAdapterEditable(movieList, getActivity(), option);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Clears the previous value so input entered for one method, such as coordinates,
                // is not saved under another.
                val.setText("");
                ContactMethod method = methods.get(spinner.getSelectedItemPosition());

                // Type 2 takes its value from the map, so the text field is hidden and the picker
                // shown; the hidden field still holds the coordinates that the save handler reads.
                if (method.getTargetParsed() == 2) {
                    rootView.findViewById(R.id.place_picker_btn).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.contact_value).setVisibility(View.GONE);
                }
                else {
                    rootView.findViewById(R.id.place_picker_btn).setVisibility(View.GONE);
                    rootView.findViewById(R.id.contact_value).setVisibility(View.VISIBLE);
                    val.setHint(MarketContactsEditFragment.this.getString(R.string.enter) + " " + method.getName()   );
                    // Types 0 and 3 get a numeric keyboard, and every other type gets plain text.
                    if (method.getTargetParsed() == 0 || method.getTargetParsed() == 3) {
                        val.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        val.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                }






            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner.setAdapter(adapter);


        // Opens ClientLandingActivity for a result; the chosen location comes back through
        // onActivityResult.
        rootView.findViewById(R.id.place_picker_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactMethod method = methods.get(spinner.getSelectedItemPosition());

                 Intent landing = new Intent(getActivity() , ClientLandingActivity.class) ;
                MarketContactsEditFragment.this.startActivityForResult(landing  ,PLACE_PICKER_REQUEST );

            }
        });


        final ProgressBar loading = rootView.findViewById(R.id.adding_contact_loading);


        rootView.findViewById(R.id.save_btn_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactMethod method = methods.get(spinner.getSelectedItemPosition());

                int type = method.getTargetParsed() ;
                String details = detailsText.getText().toString();

                // Each of types 0 to 3 rejects a value that is blank after trimming and shows its
                // own message; a type outside that range skips these checks.
                if ( type ==  2 && val.getText().toString().trim().equals("") )  {
                    Toast.makeText(getActivity(), R.string.select_on_map_plz, Toast.LENGTH_SHORT).show();
                    return;
                }
                else if ( type == 1 && val.getText().toString().trim().equals("") )  {
                    Toast.makeText(getActivity(),R.string.enter_website_url_plz, Toast.LENGTH_SHORT).show();
                    return;
                }
               else if (  type == 0 && val.getText().toString().trim().equals("") )  {
                    Toast.makeText(getActivity(),R.string.enter_phone_here, Toast.LENGTH_SHORT).show();
                    return;
                }
                else if ( type == 3 && val.getText().toString().trim().equals("") )  {
                    Toast.makeText(getActivity(),R.string.enter_whataspp_here, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The trimmed value is sent, but details are sent as typed; the views are passed
                // along so addContact can lock them during the request and unlock them afterwards.
                addContact(val.getText().toString().trim() ,method.getId() ,details  ,(Button) view ,loading ,method,mAdapter,val ,detailsText);




            }
        });



        return rootView;
    }


    /**
     * Posts one contact for the current market and, on success, shows it in the list without
     * refetching. It reads and writes isUpdating and view state from both the caller and the
     * Retrofit callbacks.
     */
    public void addContact(
            String value ,
            String method_id,
            String details,
            final Button button ,
            final View loadingView,
            final ContactMethod method  ,
            final ContactsAdapterEditable mAdapter,
            final EditText val  ,
            final EditText detailsEditText ){
        // Duplicate requests are refused here as well as by disabling the button below.
        if (isUpdating) {
            Toast.makeText(getActivity(), R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        isUpdating = true;
        button.setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        val.setEnabled(false);

        String user_id = SharedPrefManager.getInstance(getActivity()).getUser().getUser_id();
        String token = SharedPrefManager.getInstance(getContext()).getUser().getToken();
        // Every contact added here is sent with type "3", whatever the method's target type; the
        // chosen method goes as method_id.
        String type = "3";

        Call<ResultWithToken> call = ConnectionUtils.getServiceInstance().addContact(user_id , token ,  market.getId()  ,type ,value ,method_id ,details);



        call.enqueue(new Callback<ResultWithToken>() {
            @Override
            public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {
                // The views are unlocked before the body is inspected, so every outcome below,
                // including the hand-off to onFailure, leaves them usable.
                isUpdating = false;
                button.setEnabled(true);
                loadingView.setVisibility(View.INVISIBLE);
                val.setEnabled(true);

                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Only a reply carrying a token and status "success" counts as added. In that case
                // the message field holds the new contact's id; otherwise the message is shown as
                // the reason.
                if (response.body().getToken() != null) {
                    if (response.body().getStatus().equals("success")) {
                        String id = response.body().getMessage();
                        // The local item is built from the method's icon, name and target type
                        // plus the sent value and details, so it matches what was posted.
                        movieList.add(ContactMethodFactory.build(id,method.getIcon() , method.getName(), value , details, method.getTargetParsed() ));

                        mAdapter.notifyDataSetChanged();
                        // Inputs are cleared only on success, so after a rejection the user can
                        // correct the value and retry.
                        detailsEditText.setText("");
                        val.setText("") ;


                        Toast.makeText(getActivity(), R.string.added, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResultWithToken> call, Throwable t) {
                // Resets the same state as onResponse; when onResponse routes an empty body here,
                // it only repeats that reset before showing the error text.
                val.setEnabled(true);
                isUpdating = false;
                button.setEnabled(true);
                loadingView.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(),t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && requestCode== PLACE_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the user's selected place from the Intent.
                String name = data.getStringExtra("result");
                // The map screen returns coordinates as strings under lat and lng. They are parsed
                // and joined with a space, so "33.5" and "36.25" become "33.5 36.25" in the hidden
                // value field, which the save handler then sends.
                double lat = Double.parseDouble(data.getStringExtra("lat"));
                double lng = Double.parseDouble(data.getStringExtra("lng"));


                EditText val =  ((EditText) getView().findViewById(R.id.contact_value)) ;
                val.setText(lat +" "+lng);



            }
        }
    }

}
