// Stand-in for Google Maps for Android (com.google.android.gms.maps.model.GroundOverlay).
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<GroundOverlay> owner;
    public final BitmapDescriptor image;
    public final LatLngBounds bounds;

    public GroundOverlay(GroundOverlayOptions o, List<GroundOverlay> owner) {
        this.owner = owner;
        image = o.image;
        bounds = o.bounds;
    }

    public void remove() {
        owner.remove(this);
    }
}
