/*
 * Stores and reads tagged values on a map marker by packing them into its snippet as entries
 * joined by "|", each entry being a prefix followed by its value. Lookups split the snippet and
 * match entries that begin with the prefix, so a snippet "x|ACTIONa|ACTIONb" yields "a" for a
 * single ACTION lookup and [a, b] for the list.
 */
package de.dorvoria.baitboatremotev3.Helper.GoogleMap;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public class MarkerHelper {
    /**
     * Appends without checking for an existing entry, so the same prefix can appear several times.
     */
    public static void addMarkerMeta(Marker marker, String prefix, String metavalue){
        String allTags = marker.getSnippet();
        allTags+= "|" + prefix  + metavalue;
        marker.setSnippet(allTags);
    }

    /**
     * Returns only the first matching entry, or "" when there is no snippet or no match.
     */
    public static String getMarkerMeta(Marker marker, String prefix){
        String allTags = marker.getSnippet();
        if(allTags==null) return "";
        String[] allTaglist = allTags.split("\\|");
        for(String tag : allTaglist){
            if(tag.indexOf(prefix)==0){
                return tag.substring(prefix.length());
            }
        }
        return "";
    }

    public static ArrayList<String> getMarkerMetaList(Marker marker, String prefix){
        ArrayList<String> actions = new ArrayList<>();
        for(String tag : marker.getSnippet()!=null ? marker.getSnippet().split("\\|") : new String[]{}){
            if(tag.indexOf(prefix)==0){
                actions.add(tag.substring(prefix.length()));
            }
        }
        return actions;
    }
}
