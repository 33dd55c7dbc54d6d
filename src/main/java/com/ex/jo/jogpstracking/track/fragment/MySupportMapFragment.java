/*
 * Wraps the map view that SupportMapFragment creates inside a TouchInterceptLayout, so every touch
 * on the map passes through that layout first, while getView still hands back the inner map view.
 */
package com.ex.jo.jogpstracking.track.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class MySupportMapFragment extends SupportMapFragment {
    public View mapView;
    public TouchInterceptLayout container;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedInstanceState) {
        mapView = super.onCreateView(inflater, parent,
                savedInstanceState);
        container = new TouchInterceptLayout(getActivity());
        container.addView(mapView);
        return container;
    }

    /**
     * Returns the inner map view, not the wrapper that onCreateView returned; it is null until
     * onCreateView has run.
     */
    @Override
    public View getView() {
        return mapView;
    }
}
