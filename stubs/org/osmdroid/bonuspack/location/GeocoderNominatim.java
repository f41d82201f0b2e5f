// Stand-in for osmbonuspack (org.osmdroid.bonuspack.location.GeocoderNominatim): hands the lookup
// on to android.location.Geocoder.
package org.osmdroid.bonuspack.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

public class GeocoderNominatim {
    private final Geocoder geocoder;

    /**
     * userAgent is ignored; osmbonuspack sends it with its Nominatim requests.
     */
    public GeocoderNominatim(Context context, String userAgent) {
        geocoder = new Geocoder(context);
    }

    public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        return geocoder.getFromLocationName(locationName, maxResults);
    }
}
