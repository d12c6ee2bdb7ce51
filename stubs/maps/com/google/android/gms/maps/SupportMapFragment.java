// Stand-in for the Google Maps SDK class SupportMapFragment, for running under Robolectric.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment whose view is a plain FrameLayout and which owns one GoogleMap stand-in. It can be
 * declared with a {@code <fragment android:name="com.google.android.gms.maps.SupportMapFragment">}
 * tag, so its view exists right after setContentView.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!waiting.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(this::deliverWaiting);
        }
    }

    @Override
    public void onDestroy() {
        waiting.clear();
        super.onDestroy();
    }

    /**
     * Hands the map to the callback later on the main looper (never during this call), as the
     * real map does. Each call delivers once. If the fragment has no view yet at that time, the
     * delivery waits until its view is created.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        new Handler(Looper.getMainLooper()).post(this::deliverWaiting);
    }

    /** Test hook: the map this fragment hands to onMapReady. */
    public GoogleMap getMap() {
        return map;
    }

    private void deliverWaiting() {
        if (getView() == null) {
            return;
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }
}
