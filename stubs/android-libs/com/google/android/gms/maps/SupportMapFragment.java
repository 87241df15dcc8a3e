// Stand-in of Google Maps (play-services-maps) for this project: a Fragment whose view draws a plain
// background with the markers (dots and titles) placed linearly around the camera target; a tap calls
// the map click listener with the tapped position.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Unlike the Maps SDK, which draws tiles in a Mercator projection, this stub's view turns degrees
 * into pixels linearly around the camera target and draws no tiles.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new MapView(inflater.getContext(), map);
        return map.view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private static class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GoogleMap map;

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        }

        // degrees covered by one pixel: the whole world spans 256dp at zoom 0
        private double degreesPerPixel() {
            return 360 / (256 * Math.pow(2, map.zoom) * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(232, 228, 216));
            double d = degreesPerPixel();
            for (Marker marker : map.markers) {
                LatLng p = marker.getPosition();
                float x = (float) (getWidth() / 2 + (p.longitude - map.target.longitude) / d);
                float y = (float) (getHeight() / 2 - (p.latitude - map.target.latitude) / d);
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, paint.getTextSize() / 2, paint);
                if (marker.getTitle() != null) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(marker.getTitle(), x + paint.getTextSize(), y, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Any finger-up counts as a tap, even at the end of a drag, and drags and pinches
            // never move the camera as they do on a real map.
            if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
                double d = degreesPerPixel();
                map.clickListener.onMapClick(new LatLng(
                        map.target.latitude - (event.getY() - getHeight() / 2f) * d,
                        map.target.longitude + (event.getX() - getWidth() / 2f) * d));
            }
            return true;
        }
    }
}
