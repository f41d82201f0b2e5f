// Stand-in for Google Maps for Android (com.google.android.gms.maps.model.Marker): a marker kept in
// its map's list; listeners get this same instance.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private String title, snippet;
    private BitmapDescriptor icon;
    private float rotation;
    public final boolean draggable;

    /**
     * Takes only position, title, icon and draggable; anchor and flat are dropped.
     */
    public Marker(MarkerOptions o, List<Marker> owner) {
        this.owner = owner;
        position = o.position;
        title = o.title;
        icon = o.icon;
        draggable = o.draggable;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public float getRotation() { return rotation; }

    public void remove() {
        owner.remove(this);
    }
}
