// Stand-in for Google Maps for Android (com.google.android.gms.maps.Projection): Web-Mercator
// projection of the camera target and zoom onto a view of the given size (256 px tiles).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class Projection {
    private final LatLng target;
    private final float zoom;
    private final int width, height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
    }

    private static double x(double lng) {
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private double worldSize() {
        return 256 * Math.pow(2, zoom);
    }

    /**
     * Uses only target and zoom; the real Projection also takes the camera's bearing and tilt into
     * account.
     */
    public Point toScreenLocation(LatLng p) {
        double ws = worldSize();
        return new Point((int) Math.round((x(p.longitude) - x(target.longitude)) * ws + width / 2.0),
                (int) Math.round((y(p.latitude) - y(target.latitude)) * ws + height / 2.0));
    }

    /**
     * Longitude is not wrapped here, so it can pass ±180; the real LatLng would wrap it.
     */
    public LatLng fromScreenLocation(Point p) {
        double ws = worldSize();
        double wx = x(target.longitude) + (p.x - width / 2.0) / ws;
        double wy = y(target.latitude) + (p.y - height / 2.0) / ws;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, wx * 360 - 180);
    }

    /** The largest zoom at which the bounds fit into the view less the padding. */
    float zoomToFit(LatLngBounds b, int padding) {
        double dx = Math.abs(x(b.northeast.longitude) - x(b.southwest.longitude));
        double dy = Math.abs(y(b.southwest.latitude) - y(b.northeast.latitude));
        double fx = dx == 0 ? Double.MAX_VALUE : Math.max(1, width - 2 * padding) / (256 * dx);
        double fy = dy == 0 ? Double.MAX_VALUE : Math.max(1, height - 2 * padding) / (256 * dy);
        double f = Math.min(fx, fy);
        return f == Double.MAX_VALUE ? 21 : (float) Math.min(21, Math.log(f) / Math.log(2));
    }
}
