/*
 * Shows a map fragment and lets the user pick one point. Taps are handled only after the
 * asynchronous map callback sets the click listener. Each tap stores the point in picked and
 * redraws a single marker, and the confirm button reads picked when it is pressed.
 */
package nyx.com.e3laniapplication.maps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import nyx.com.e3laniapplication.R;

/**
 * Location picker: a tap on the map marks the place, and confirming returns it as the String
 * extras "result", "lat" and "lng".
 */
public class ClientLandingActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Null until the first tap on the map; each later tap replaces it.
     */
    private LatLng picked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_landing);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, so taps before the map is ready are not recorded.
        mapFragment.getMapAsync(this);
        findViewById(R.id.confirm_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming before any tap shows a toast and keeps the screen open.
                if (picked == null) {
                    Toast.makeText(ClientLandingActivity.this, R.string.select_on_map_plz, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                // "result" joins the two numbers with a comma. For example, latitude 33.5 and
                // longitude 36.3 give "33.5,36.3". "lat" and "lng" carry the same numbers
                // separately as text.
                data.putExtra("result", picked.latitude + "," + picked.longitude);
                data.putExtra("lat", "" + picked.latitude);
                data.putExtra("lng", "" + picked.longitude);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                picked = latLng;
                // Clearing first leaves exactly one marker on the map, at the latest tap.
                mMap.clear();
                mMap.addMarker(new MarkerOptions().position(latLng));
            }
        });
    }
}
