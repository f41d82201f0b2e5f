/*
 * Looks up a free-text place name with the osmdroid Nominatim geocoder on an AsyncTask and hands
 * the first match to a caller-supplied RunnableWithArg. ResolveSearchLocation first checks for an
 * active, connected network. When there is none it shows a short toast instead of starting the
 * task. Otherwise it packs term, context and callback into one request object, which is the task's
 * only parameter. The task sets the callback's argument and runs it itself inside doInBackground,
 * so the callback runs on the task's worker thread and not in onPostExecute.
 */
package de.dorvoria.baitboatremotev3.Helper.Map;

import android.content.Context;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import de.dorvoria.baitboatremotev3.Helper.Comperator.RunnableWithArg;

import java.util.List;

import org.osmdroid.bonuspack.location.GeocoderNominatim;
import org.osmdroid.util.GeoPoint;

public class GeoCoderNominatimHelper {

    /**
     * Bundles the three inputs because AsyncTask.execute takes a single parameter type; only the
     * first element of the varargs array is ever read.
     */
    private static class SearchLocationRequestObject
    {
        public String searchTerm;
        public Context ctx;
        public RunnableWithArg onSuccess;

        public SearchLocationRequestObject(String searchTerm, Context ctx, RunnableWithArg onSuccess)
        {
            this.searchTerm=searchTerm;this.ctx=ctx;this.onSuccess=onSuccess;
        }
    }

    /**
     * Resolve search location term while giving back a runnable action to move map on search result.
     */
    public static void ResolveSearchLocation(String searchTerm, Context ctx, RunnableWithArg onSuccess)
    {
        ConnectivityManager connMgr = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // Each search gets a new task instance, since an AsyncTask can be executed only once.
            new SearchLocationNominatimTask().execute(new SearchLocationRequestObject(searchTerm, ctx,onSuccess));
        }else
        {
            Toast.makeText(ctx,"Network not available", Toast.LENGTH_SHORT).show();
        }
    }

    private static class SearchLocationNominatimTask extends AsyncTask<SearchLocationRequestObject, Void, GeoPoint>
    {
        /**
         * Stays null unless an address is found, so the callback receives null when the lookup
         * returns nothing or throws.
         */
        GeoPoint ret;
        @Override
        protected GeoPoint doInBackground(SearchLocationRequestObject... searchLocationRequestObjects) {
            // The second argument is the user agent string sent with the geocoding requests.
            GeocoderNominatim geoCoder = new GeocoderNominatim(searchLocationRequestObjects[0].ctx, "BaitBoatRemote/2.0");
            try
            {
                String locationName = searchLocationRequestObjects[0].searchTerm;
                // Asks for at most one result; that address's latitude and longitude become the
                // point.
                List <Address> foundAddresses = geoCoder.getFromLocationName(locationName, 1);
                if (!foundAddresses.isEmpty()) {
                    Address address = foundAddresses.get(0); //get first address
                    ret = new GeoPoint(address.getLatitude(), address.getLongitude());
                }
            }catch(Exception ex)
            {
            }
            // The argument is set before run so the callback can read it, and this happens on
            // failure too, with a null point.
            searchLocationRequestObjects[0].onSuccess.setArgs(ret);
            searchLocationRequestObjects[0].onSuccess.run();

            return ret;
        }

        @Override
        protected void onPostExecute(GeoPoint p)
        {

        }
    }




}
