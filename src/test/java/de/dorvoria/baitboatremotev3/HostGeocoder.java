package de.dorvoria.baitboatremotev3;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The host's geocoder: it knows the places a test gives it and finds them by name, as a device's
 * geocoding service would (Robolectric's geocoder answers only its own instance).
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    private static final Map<String, Address> places = new LinkedHashMap<>();

    public static void addPlace(String name, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(name);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        places.put(name.toLowerCase(Locale.ROOT), address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Map.Entry<String, Address> place : places.entrySet())
            if (found.size() < maxResults && place.getKey().contains(locationName.toLowerCase(Locale.ROOT)))
                found.add(place.getValue());
        return found;
    }

    @Resetter
    public static void reset() {
        places.clear();
    }
}
