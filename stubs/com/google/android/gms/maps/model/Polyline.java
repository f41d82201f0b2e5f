// Stand-in for Google Maps for Android (com.google.android.gms.maps.model.Polyline).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    public final List<LatLng> points;
    public final int color;

    /**
     * Keeps only points and color; width, zIndex and geodesic are dropped.
     */
    public Polyline(PolylineOptions o, List<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(o.getPoints());
        color = o.color;
    }

    public void remove() {
        owner.remove(this);
    }
}
