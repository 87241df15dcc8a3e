package nyx.com.e3laniapplication.activities.details.market;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import nyx.com.e3laniapplication.R;

/**
 * Shows a single marker at the market location passed as string extras.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Here a marker is placed at the market location given by the "x" and "y" extras
     * and the camera is moved there; invalid coordinates are ignored.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        try {
            // "x" is used as latitude and "y" as longitude. A missing or non-numeric extra throws,
            // and the catch leaves the map blank with no marker.
            double xx = Double.parseDouble(getIntent().getStringExtra("x"));
            double yy = Double.parseDouble(getIntent().getStringExtra("y"));
            LatLng loc = new LatLng(xx, yy);
            mMap.addMarker(new MarkerOptions().position(loc).title(getString(R.string.market_loc_on_map)));
            // Zoom level 15 is close enough to show streets.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 15));
        } catch (Exception e) {

        }
    }
}
