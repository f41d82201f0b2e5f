/*
 * Exercises the file round trips of saved points and routes. A point is exported, deleted and
 * imported again under the same identifier. A route is dropped from the cache and read back from
 * its file with its spiral action. Before each test both helpers are initialised with the
 * Robolectric application.
 */
package de.dorvoria.baitboatremotev3.Helper.FileHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedPointsAndRoutesTest {

    @Before
    public void setUp() {
        SavedPointsHelper.initPointsHelper(RuntimeEnvironment.getApplication());
        SavedRoutesHelper.initRoutesHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pointSurvivesExportDeleteAndImport() {
        UUID id = SavedPointsHelper.AddNewPoint("Spot", new GeoPoint(52.5, 13.4));
        SavedPointsHelper.ExportSavedPoints();

        // After the export the point is deleted, so the import is the only way it can come back
        // under this identifier.
        SavedPointsHelper.DeletePointByIdentifier(id);
        assertNull(SavedPointsHelper.GetPointById(id));

        SavedPointsHelper.ImportSavedPoints();
        SavedPointsHelper.SavedPointObject point = SavedPointsHelper.GetPointById(id);
        assertEquals("Spot", point.pointName);
        assertEquals(52.5, point.getGeoPoint().getLatitude(), 1e-6);
        assertEquals(13.4, point.getGeoPoint().getLongitude(), 1e-6);
    }

    @Test
    public void routeIsReadBackFromItsFileWithItsSpiralActions() {
        ArrayList<SavedRoutesHelper.SavedRoutePointObject> points = new ArrayList<>();
        points.add(SavedRoutesHelper.CreatePointsObject(new GeoPoint(52.5, 13.4), null, 0, "start"));
        // This entry has no position, only an action: Action_SpiralLeft followed by "50".
        // CheckBaitSpiralAction must find it and answer LEFT.
        points.add(SavedRoutesHelper.CreatePointsObject(null, SavedRoutesHelper.Action_SpiralLeft + "50", 1, "spiral"));
        UUID id = SavedRoutesHelper.AddNewRoute("Route", points);
        SavedRoutesHelper.SavedRouteObject saved = SavedRoutesHelper.GetRouteById(id);

        // Emptying the cache makes the next GetRouteById read the route from its file, which
        // assertNotSame confirms through a new object.
        SavedRoutesHelper.clearRouteCache();
        SavedRoutesHelper.SavedRouteObject read = SavedRoutesHelper.GetRouteById(id);

        assertNotSame(saved, read);
        assertEquals("Route", read._routeName);
        assertEquals(2, read.getRouteGeoPoints().size());
        assertEquals(52.5, read.getRouteGeoPoints().get(0).getGeoPoint().getLatitude(), 1e-6);
        assertEquals(SavedRoutesHelper.RouteBaitSpiralInfo.LEFT, SavedRoutesHelper.CheckBaitSpiralAction(id));
    }
}
