/*
 * Edits a market inside the control panel. The text fields and city spinner are filled from the
 * panel's market, and each action sends a request through send, which shows the loader, shows the
 * server's message and runs a success step. Only after the server confirms are changes written
 * into the shared market object or the icon. The picture change goes through the image selector,
 * and its result comes back in onActivityResult. Delete confirms first, then restarts the markets
 * list in a new task. The contacts editor is attached as a child fragment on each view creation.
 */
package nyx.com.e3laniapplication.Fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.CitiesAdapter;
import nyx.com.e3laniapplication.Models.City;
import nyx.com.e3laniapplication.Models.RetrofitModels.PublicMarket;
import nyx.com.e3laniapplication.Models.RetrofitModels.ResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.details.market.MarketControlPanel;
import nyx.com.e3laniapplication.activities.infinites.MyMarkets;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The control panel's details tab: edits the market's name, description, publisher phone, address
 * and city, changes its picture, deletes it, and hosts the contacts editor below. markets/edit
 * codes: 1 details, 2 picture, 5 delete (3 and 4 are the contacts editor's).
 */
public class MarketDetailsEditFragment extends Fragment {
    /**
     * Tags the image selector's result so that onActivityResult acts on nothing else.
     */
    private static final int PICK_PIC_REQUEST = 124;
    /**
     * The same object the hosting MarketControlPanel holds, so writing to it after a confirmed
     * edit changes the activity's copy too.
     */
    PublicMarket market;
    /**
     * Kept so that the callbacks in send and onActivityResult can still find the loader and the
     * icon after onCreateView returns.
     */
    View root;

    public MarketDetailsEditFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_market_details_edit, container, false);
        // The cast requires MarketControlPanel as host, with its market already set.
        market = ((MarketControlPanel) getActivity()).market;
        Glide.with(this).load(market.getIcon()).into((ImageView) root.findViewById(R.id.market_icon));
        final EditText title = root.findViewById(R.id.market_title);
        final EditText details = root.findViewById(R.id.market_details);
        final EditText contacts = root.findViewById(R.id.market_contacts);
        final EditText address = root.findViewById(R.id.market_address);
        title.setText(market.getName());
        details.setText(market.getDescription());
        contacts.setText(market.getPhone());
        address.setText(market.getAddress());

        // The spinner rows follow this cached list's order, so a spinner position indexes straight
        // into it.
        final ArrayList<City> cities = SharedPrefManager.getInstance(getActivity()).getCitiesV2();
        final Spinner spinner = root.findViewById(R.id.market_city_spinner);
        spinner.setAdapter(new CitiesAdapter(getActivity(), cities));
        // The market carries its city by name.
        for (int i = 0; i < cities.size(); i++) {
            // The loop does not break, so if two cities share the name the last one is selected.
            // If none matches, the spinner keeps its first row, and saving would send that city.
            if (cities.get(i).getName().equals(market.getCity())) spinner.setSelection(i);
        }

        root.findViewById(R.id.save_market_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked in the order name, description, phone, and the first
                // empty one shows its toast and stops the save. The address may be empty.
                final String t = title.getText().toString().trim();
                final String d = details.getText().toString().trim();
                final String c = contacts.getText().toString().trim();
                final String a = address.getText().toString().trim();
                if (t.equals("")) {
                    Toast.makeText(getActivity(), R.string.enter_market_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (d.equals("")) {
                    Toast.makeText(getActivity(), R.string.pleae_enter_market_desc, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (c.equals("")) {
                    Toast.makeText(getActivity(), R.string.please_enter_publisher_ohone, Toast.LENGTH_SHORT).show();
                    return;
                }
                // With cities [A, B, C] and row 1 selected, B's id is sent and B's name is stored
                // on success.
                final City city = cities.get(spinner.getSelectedItemPosition());
                // Code "1" marks a details edit. The market object changes only in the success
                // step, so a failed or rejected request leaves its old values in place.
                send(ConnectionUtils.getServiceInstance().editMarketDetails(userId(), token(), market.getId(), "1", t, d, city.getId(), c, a), new Runnable() {
                    @Override
                    public void run() {
                        market.setName(t);
                        market.setDescription(d);
                        market.setPhone(c);
                        market.setAddress(a);
                        market.setCity(city.getName());
                    }
                });
            }
        });

        root.findViewById(R.id.change_market_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selector allows one image at most, with a minimum size of 100000 and a
                // camera option. Because the fragment's startActivityForResult is used, the result
                // returns to this fragment.
                Intent intent = new Intent(getActivity(), ImagesSelectorActivity.class);
                intent.putExtra("selector_max_image_number", 1);
                intent.putExtra("selector_min_image_size", 100000);
                intent.putExtra("selector_show_camera", true);
                startActivityForResult(intent, PICK_PIC_REQUEST);
            }
        });

        root.findViewById(R.id.delete_market).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.delete_market)
                        .setMessage(R.string.r_u_sure_delete)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Code "5" deletes. On success the task is cleared and MyMarkets
                                // is started fresh, so Back cannot return to the deleted market's
                                // panel.
                                send(ConnectionUtils.getServiceInstance().deleteMarket(userId(), token(), market.getId(), "5"), new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent i = new Intent(getActivity(), MyMarkets.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                    }
                                });
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

        // As a child fragment, the contacts editor lives with this one, and replace keeps one
        // instance in the container each time the view is created.
        getChildFragmentManager().beginTransaction().replace(R.id.market_contacts_container, new MarketContactsEditFragment()).commit();
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_PIC_REQUEST && resultCode == Activity.RESULT_OK) {
            // The selector returns a list of paths. Only the first is used, which matches the
            // one-image limit set at launch.
            final File file = new File(data.getStringArrayListExtra("selector_results").get(0));
            // The request is sent as multipart: each text value is wrapped as a part, code "2" is
            // included, and the file goes under the name image. The icon is reloaded from the
            // local file only after success.
            send(ConnectionUtils.getServiceInstance().editMarketPic(GlobalLoading.createPartFromString(userId()),
                    GlobalLoading.createPartFromString(token()), GlobalLoading.createPartFromString(market.getId()),
                    GlobalLoading.createPartFromString("2"), GlobalLoading.prepareFilePart("image", file)), new Runnable() {
                @Override
                public void run() {
                    Glide.with(MarketDetailsEditFragment.this).load(file).into((ImageView) root.findViewById(R.id.market_icon));
                }
            });
        }
    }

    /**
     * The stored user is read again on every call rather than kept in this fragment.
     */
    String userId() {
        return SharedPrefManager.getInstance(getActivity()).getUser().getUser_id();
    }

    String token() {
        return SharedPrefManager.getInstance(getActivity()).getUser().getToken();
    }

    /**
     * Runs one markets/edit request with the loader shown; onSuccess runs on a "success" status
     * with a token, and the server's message is shown either way.
     */
    void send(Call<ResultWithToken> call, final Runnable onSuccess) {
        // Shown before enqueue. Every path through the callback hides it again.
        root.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
        call.enqueue(new Callback<ResultWithToken>() {
            @Override
            public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {
                // A response without a body, such as an HTTP error, is routed to onFailure with an
                // HttpException, so its message is shown and the loader hides.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                root.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                // Both a non-null token and the exact status "success" are required. Any other
                // status still shows its message but skips onSuccess.
                if (response.body().getToken() != null && response.body().getStatus().equals("success")) {
                    onSuccess.run();
                }
            }

            @Override
            public void onFailure(Call<ResultWithToken> call, Throwable t) {
                root.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                // Network errors and bodiless responses end here, and their message stays up
                // longer than server messages.
                Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
