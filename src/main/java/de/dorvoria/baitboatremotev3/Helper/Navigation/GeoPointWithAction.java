/*
 * Pairs a map point with an optional list of action strings; the one-argument constructor leaves
 * actions null.
 */
package de.dorvoria.baitboatremotev3.Helper.Navigation;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class GeoPointWithAction {
    public GeoPointWithAction(GeoPoint p, ArrayList<String> a){
        this.p = p;
        actions = a;
    }

    public GeoPointWithAction(GeoPoint p){
        this.p = p;
    }

    GeoPoint p;

    ArrayList<String> actions;
}
