/*
 * Checks the launcher with no boat connected. It must offer seven tabs by tag and seed one route
 * and five points. After a few seconds it must show IDLE-DEMO without an update notice. A second
 * test lets a drive meet shallow water, then sends the app to the background. Deeper water must
 * close the warning, and shallow water must open none while the app is away. A third test makes
 * the store report version code 2 and expects the update notice at start.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.TextView;

import com.github.javiersantos.appupdater.AppUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.BlackBoxPairing;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class BaitBoatTabLayoutActivityTest {

    /**
     * True when any dialog message shown so far mentions "update"; used to check both that the
     * notice is absent and that it is present.
     */
    private static boolean updateNoticeShown() {
        return AppHost.shownDialogMessages().stream().anyMatch(message -> message.contains("update"));
    }

    @Test
    public void launcherShowsSevenTabsSeedsDefaultsAndShowsDemoState() throws Exception {
        BaitBoatTabLayoutActivity activity = Robolectric.buildActivity(BaitBoatTabLayoutActivity.class).setup().get();

        ShadowTabHost host = shadowOf(activity.getTabHost());
        for (String tag : new String[]{"Autopilot", "Manuel", "Mapping", "Points", "Routes", "Settings", "Howto"})
            assertNotNull(tag, host.getSpecByTag(tag));
        assertEquals(1, SavedRoutesHelper.getCurRoutes().getRoutes().size());
        assertEquals(5, SavedPointsHelper.getSavedPoints().getSavedPoints().size());

        // The state text is checked only after 3.5 seconds and an idle main looper, so delayed
        // updates to it have run.
        Thread.sleep(3500);
        ShadowLooper.idleMainLooper();
        assertTrue(((TextView) activity.findViewById(R.id.txtAPState)).getText().toString().contains("IDLE-DEMO"));
        assertFalse(updateNoticeShown());
    }

    @Test
    public void shallowWaterWarningWaitsWhileTheAppIsInTheBackground() throws Exception {
        ActivityController<BaitBoatTabLayoutActivity> app = Robolectric.buildActivity(BaitBoatTabLayoutActivity.class).setup();
        // A drive to a point 400 m due north (bearing 0) of the current position keeps the app
        // navigating while the depth drops to 0.5.
        NavigationHelper.startDriveToPoint(BaitBoatComHelper.getCurrentPosition().destinationPoint(400, 0));
        BaitBoatComHelper.setCurrentDepth(0.5f);
        BlackBoxPairing.waitFor(() -> app.get().getFragmentManager().findFragmentByTag("water_depth_warning") != null);
        assertNotNull(app.get().getFragmentManager().findFragmentByTag("water_depth_warning"));

        // Deeper water closes the warning, shallow water opens none, while the app is away.
        app.pause().saveInstanceState(new Bundle()).stop();
        BaitBoatComHelper.setCurrentDepth(2f);
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        BaitBoatComHelper.setCurrentDepth(0.5f);
        // The second shallow reading gets 3.5 seconds plus the pending main looper tasks to open a
        // warning, and none may appear.
        Thread.sleep(3500);
        ShadowLooper.idleMainLooper();
        assertNull(app.get().getFragmentManager().findFragmentByTag("water_depth_warning"));
        NavigationHelper.stop();
    }

    @Test
    public void newerVersionInTheStoreIsNotifiedAtStart() {
        // setStoreVersionCode(2) makes the store report version code 2. The finally block resets
        // it to null, so the value does not stay set after this test.
        AppUpdater.setStoreVersionCode(2);
        try {
            Robolectric.buildActivity(BaitBoatTabLayoutActivity.class).setup();
            assertTrue(updateNoticeShown());
        } finally {
            AppUpdater.setStoreVersionCode(null);
        }
    }
}
