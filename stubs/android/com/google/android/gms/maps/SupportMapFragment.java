// Stand-in for Google Play services Maps (play-services-maps): the real fragment needs the Google Play
// services app and Google's map servers. Its view, built in code, lists the markers and the camera
// target, and holds the "GoogleMapMyLocationButton" view inside a RelativeLayout as the real one does.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(getContext());
        TextView text = new TextView(getContext());
        text.setPadding(32, 32, 32, 32);
        root.addView(text, new RelativeLayout.LayoutParams(-1, -1));
        View button = new View(getContext());
        button.setTag("GoogleMapMyLocationButton");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(96, 96);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        root.addView(button, lp);
        map = new GoogleMap(text);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        for (OnMapReadyCallback c : pending) getMapAsync(c);
        pending.clear();
    }

    /** Hands the map over on the main thread once the view exists. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) pending.add(callback);
        else new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
