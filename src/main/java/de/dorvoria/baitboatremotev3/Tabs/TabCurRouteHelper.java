/*
 * Keeps the route being edited in static fields shared across the app, so callers first pick a
 * route with LoadRouteById and then rename it or append entries. Each change edits the route
 * object in place and then calls SaveRoutes(null) to persist the routes.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import android.widget.ArrayAdapter;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper.SavedRouteObject;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper.SavedRoutePointObject;

import java.util.UUID;

import org.osmdroid.util.GeoPoint;

public class TabCurRouteHelper {

    ArrayAdapter<String> DisplayedPointsAdapter;
    public static SavedRouteObject _curRoute; //Current Route
    public static UUID _curRouteId;

    /**
     * Sets both fields even when no route has that id; _curRoute is then null and the add methods
     * below do nothing.
     */
    public static void LoadRouteById(UUID identifier)
    {
        //Load by Id and save the id
        _curRoute = SavedRoutesHelper.GetRouteById(identifier);
        _curRouteId = identifier;
    }

    /**
     * Needs a loaded route, as _curRoute must not be null here.
     */
    public static void ChangeRouteName(String newName)
    {
        //All pointers on the heap, no need to reget the object
        _curRoute._routeName = newName;
        SavedRoutesHelper.SaveRoutes(null);
    }

    public static void AddPositionToRoute(GeoPoint point, String description) {
        if(_curRoute != null) {
            // Looks the route up again by id and returns quietly if it is no longer found.
            SavedRouteObject route = SavedRoutesHelper.GetRouteById(_curRouteId);

            if(route == null)
                return;


            SavedRoutePointObject curPosition = SavedRoutesHelper.CreatePointsObject(point, "drive", 0, description);
            route.getRouteGeoPoints().add(curPosition);

            SavedRoutesHelper.SaveRoutes(null);
        }
    }

    public static void AddActionToRoute(String actionName, String description) {
        if(_curRoute != null) {
            SavedRouteObject route = SavedRoutesHelper.GetRouteById(_curRouteId);

            if(route == null)
                return;


            // Actions get a (0, 0) position, the given name and 1 where drive points get 0.
            SavedRoutePointObject action = SavedRoutesHelper.CreatePointsObject(new GeoPoint(0.0, 0.0), actionName, 1, description);
            route.getRouteGeoPoints().add(action);

            SavedRoutesHelper.SaveRoutes(null);
        }
    }

    public TabCurRouteHelper() {
    }
}
