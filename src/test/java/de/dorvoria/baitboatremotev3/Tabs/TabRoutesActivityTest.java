/*
 * Drives the Routes tab through Robolectric in two scenarios. The first builds a route in the
 * editor screen that the add button starts, checks the shared current route after a move and a
 * delete, and after the result comes back checks that the saved route is listed. The second saves
 * a route that has a spiral action, then previews it, starts it through a notice dialog and
 * deletes it. Both tests depend on static state held by TabCurRouteHelper, SavedRoutesHelper and
 * NavigationHelper. The main looper must be idled before the latest dialog is read or a list row
 * is clicked.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.CustomDialogs.BaitSpiralInfoPopup;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabRoutesActivityTest {

    /**
     * Idles the main looper first so that queued work, such as filling a freshly shown dialog's
     * list, runs before the shadow fires the item click for that row index.
     */
    private static void click(ListView list, int row) {
        ShadowLooper.idleMainLooper();
        shadowOf(list).performItemClick(row);
    }

    /**
     * Starts at 1 because row 0 is a header row. Each row is a Map with the route name under
     * "from". With a header and two routes the result is 1 or 2, and it is -1 when the name is
     * absent, which the delete check relies on.
     */
    private static int rowNamed(ListView list, String name) {
        for (int i = 1; i < list.getAdapter().getCount(); i++)
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("from"))) return i;
        return -1;
    }

    @Test
    public void newRouteGetsAPointAndAnActionInOrderAndIsSavedUnderItsName() throws Exception {
        BaitBoatTabLayoutActivity host = AppHost.launch();
        TabRoutesActivity routes = AppHost.tab(host, "Routes");
        routes.findViewById(R.id.btnRouteAddNew).performClick();
        // Robolectric records the started intent but does not launch the activity, so the editor
        // is built by hand from that same intent.
        Intent edit = shadowOf(routes).getNextStartedActivityForResult().intent;
        TabEditRouteActivity editor = Robolectric.buildActivity(TabEditRouteActivity.class, edit).setup().get();
        ListView entries = (ListView) editor.findViewById(R.id.lstEditRouteRouteActions);

        editor.findViewById(R.id.btnEditRouteAddPoint).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog choosePoint = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView saved = (ListView) choosePoint.findViewById(R.id.lstEditRouteAddPointPopup);
        // Row 1 is the first saved point, because row 0 is the header, and its name is stored
        // under "train".
        String pointName = (String) ((Map<?, ?>) saved.getAdapter().getItem(1)).get("train");
        // The header row picks no point.
        click(saved, 0);
        // Clicking the header leaves OK disabled; it is enabled only once a real point row is
        // picked.
        assertFalse(choosePoint.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        click(saved, 1);
        choosePoint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        editor.findViewById(R.id.btnEditRouteAddAction).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPopupOpenHopperLeft).performClick();
        ShadowLooper.idleMainLooper();

        // The list is read once and checked again after the move and the delete, so those edits
        // must change this same list in place.
        ArrayList<SavedRoutesHelper.SavedRoutePointObject> route = TabCurRouteHelper._curRoute.getRouteGeoPoints();
        assertEquals(2, route.size());
        assertEquals(pointName, route.get(0).description);
        assertEquals(SavedRoutesHelper.Action_HopperLeft, route.get(1).action);

        // A list row is the route index plus one. Row 2 is the hopper action at index 1, and
        // moving it up puts it at index 0.
        click(entries, 2);
        editor.findViewById(R.id.btnMoveUp).performClick();
        assertEquals(SavedRoutesHelper.Action_HopperLeft, route.get(0).action);
        // After the move, row 1 holds the action, so deleting it leaves only the point.
        click(entries, 1);
        editor.findViewById(R.id.btnDelete).performClick();
        assertEquals(1, route.size());
        assertEquals(pointName, route.get(0).description);

        ((EditText) editor.findViewById(R.id.txtEditRouteName)).setText("Lake tour");
        editor.findViewById(R.id.btnEditRouteEditRoute).performClick();
        assertTrue(editor.isFinishing());
        // The editor's result is not delivered automatically, so it is handed back to the Routes
        // tab, which then lists the saved name.
        shadowOf(routes).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(rowNamed((ListView) routes.findViewById(R.id.lstRoutesList), "Lake tour") > 0);
    }

    /** Whether the debug output lists the queued hopper pulse that centres the spiral. */
    private static boolean spiralQueued(TabDebugOutputActivity log) {
        // The trailing space stops the hopper channel number from also matching a longer number
        // that begins with it.
        return AppHost.debugOutputHas(log, "Adding Task To Queue: C:" + ChannelHelper.ChannelConfig.Hopper + " ");
    }

    @Test
    public void spiralRouteIsPreviewedStartedAfterTheSpiralNoticeAndDeleted() throws Exception {
        BaitBoatTabLayoutActivity host = AppHost.launch();
        // Built before the route starts, so it is there to collect the queue messages.
        TabDebugOutputActivity log = Robolectric.buildActivity(TabDebugOutputActivity.class).setup().get();
        ArrayList<SavedRoutesHelper.SavedRoutePointObject> points = new ArrayList<>();
        points.add(SavedRoutesHelper.CreatePointsObject(new GeoPoint(51.3062, 6.5729), "drive", 0, "Bay"));
        // The spiral action string carries 50 after its prefix. This entry is index 1, after the
        // drive point named Bay.
        points.add(SavedRoutesHelper.CreatePointsObject(new GeoPoint(0.0, 0.0), SavedRoutesHelper.Action_SpiralLeft + "50", 1, "spiral"));
        // The route is saved before the tab is opened, so the tab's list already shows it.
        UUID id = SavedRoutesHelper.AddNewRoute("Spiral", points);
        TabRoutesActivity routes = AppHost.tab(host, "Routes");
        ListView list = (ListView) routes.findViewById(R.id.lstRoutesList);
        click(list, rowNamed(list, "Spiral"));

        routes.findViewById(R.id.btnPreviewRoute).performClick();
        Intent preview = shadowOf(routes).getNextStartedActivity();
        assertEquals(id, preview.getSerializableExtra("routeId"));
        TabPreviewRouteActivity previewScreen = Robolectric.buildActivity(TabPreviewRouteActivity.class, preview).setup().get();
        // Three rows: the header plus the two route entries, as in the editor list.
        assertEquals(3, ((ListView) previewScreen.findViewById(R.id.lstEditRouteRouteActions)).getAdapter().getCount());

        routes.findViewById(R.id.btnRoutesStartRoute).performClick();
        ShadowLooper.idleMainLooper();
        // A route with a spiral action shows this notice under the tag "StartRestartRoute" instead
        // of starting straight away.
        assertTrue(routes.getFragmentManager().findFragmentByTag("StartRestartRoute") instanceof BaitSpiralInfoPopup);
        // The spiral is queued only once the notice is confirmed.
        ShadowLooper.idleMainLooper();
        // Even after another idle pass, nothing is queued while the notice is still open.
        assertFalse(spiralQueued(log));
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        ShadowLooper.idleMainLooper();
        assertTrue(spiralQueued(log));
        assertEquals(2, NavigationHelper.getRouteActions().size());
        assertEquals("Bay", NavigationHelper.getRouteActions().get(0).description);
        // After the start, the host shows tab 0.
        assertEquals(0, host.getTabHost().getCurrentTab());

        routes.findViewById(R.id.btnDeleteThisRoute).performClick();
        assertNull(SavedRoutesHelper.GetRouteById(id));
        // The same list view is searched again, so the delete has also removed its row.
        assertEquals(-1, rowNamed(list, "Spiral"));
        // The deleted route is no longer there to preview.
        routes.findViewById(R.id.btnPreviewRoute).performClick();
        // The preview intent still carries the deleted id, and the preview screen finishes itself
        // during setup.
        assertTrue(Robolectric.buildActivity(TabPreviewRouteActivity.class, shadowOf(routes).getNextStartedActivity()).setup().get().isFinishing());
    }
}
