/*
 * Drives the depth-map wizard from start to finish under Robolectric. It writes an NMEA log and a
 * CSV track into the KML storage folder, walks MGFragmentContainer's three pager steps by clicking
 * each step's button3, and names the map in a dialog. It then checks that a zip appears, that the
 * zip can be picked in MappingOverlayGeneration, and that it is drawn as a ground overlay with its
 * color legend on the Mapping tab. A second test checks that a two-fix track ends without success
 * and that deleting a listed track removes it from the wizard's choice.
 */
package de.dorvoria.baitboatremotev3.Tabs.MappingController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.BlackBoxPairing;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.GeneratedDepthMapStorage;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.KMLStorage;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.NMEAGenerator.NMEASentence;
import de.dorvoria.baitboatremotev3.Helper.GoogleMap.GoogleMapColorLegendLayout;
import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.Tabs.AddPointsMapActivity;
import de.dorvoria.baitboatremotev3.Tabs.BaitBoatTabLayoutActivity;
import de.dorvoria.baitboatremotev3.Tabs.MappingController.Fragments.MGFragmentContainer;
import de.dorvoria.baitboatremotev3.Tabs.MappingController.Fragments.MGStep1Fragment;
import de.dorvoria.baitboatremotev3.Tabs.MappingController.Fragments.MGStep2Fragment;
import de.dorvoria.baitboatremotev3.Tabs.MappingController.Fragments.MGStep3Fragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MappingWizardTest {

    /**
     * Returns the root view of the first fragment in the wizard's support fragment manager that is
     * an instance of page, or null if none is attached. Callers dereference the result directly,
     * so a step the pager has not created yet ends in a NullPointerException rather than a failed
     * assertion.
     */
    private static View step(MGFragmentContainer wizard, Class<? extends Fragment> page) {
        for (Fragment f : wizard.getSupportFragmentManager().getFragments())
            if (page.isInstance(f)) return f.getView();
        return null;
    }

    /**
     * Depth-first search of a view tree for the first GoogleMapColorLegendLayout, visiting
     * children in index order. It returns null when the tree has none, which makes the final
     * position check throw instead of fail.
     */
    private static View legend(View v) {
        if (v instanceof GoogleMapColorLegendLayout) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = legend(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void logAndCsvBecomeADepthMapThatIsShownWithItsLegend() throws Exception {
        // The launched host is the context for KMLStorage's folder, and both files are written
        // before the wizard is built so that step 2's list can contain them.
        BaitBoatTabLayoutActivity host = AppHost.launch();
        try (FileWriter log = new FileWriter(new File(KMLStorage.getKMLStorageDir(host), "north.log"));
             FileWriter csv = new FileWriter(new File(KMLStorage.getKMLStorageDir(host), "south.csv"))) {
            // Four fixes per file: i % 2 alternates the latitude offset and i / 2 steps the
            // longitude, so the points form a 2x2 grid 0.00005 degrees apart. For example, i = 3
            // gives the log point 51.30625, 6.57305.
            for (int i = 0; i < 4; i++) {
                log.write(NMEASentence.getGPRMC(new GeoPoint(51.3062 + (i % 2) * 0.00005, 6.5730 + (i / 2) * 0.00005)));
                // Each GPRMC fix is followed by a GPDBT depth of 2 + i, so the log's depths are 2,
                // 3, 4 and 5, while the CSV's third column carries 1 to 4.
                log.write(NMEASentence.getGPDBT(2f + i));
                // Locale.US forces dot decimals, so a locale with decimal commas cannot add extra
                // commas to the comma-separated fields.
                csv.write(String.format(java.util.Locale.US, "%f,%f,%f\n", 51.3061 - (i % 2) * 0.00005, 6.5730 + (i / 2) * 0.00005, 1f + i));
            }
        }
        // The controller is kept, not just the activity, so that the lifecycle can be paused and
        // resumed later in the test.
        ActivityController<MGFragmentContainer> wizardController = Robolectric.buildActivity(MGFragmentContainer.class).setup();
        final MGFragmentContainer wizard = wizardController.get();
        assertEquals(3, ((ViewPager) wizard.findViewById(R.id.mgContainer)).getAdapter().getCount());
        // Clicking button3 on step 1 advances the pager, and idling the main looper runs the
        // posted work so that step 2's fragment and list exist before they are looked up.
        step(wizard, MGStep1Fragment.class).findViewById(R.id.button3).performClick();
        ShadowLooper.idleMainLooper();
        ListView tracks = (ListView) step(wizard, MGStep2Fragment.class).findViewById(R.id.kml_list);
        // The two written files give two entries, and clicking both makes both chosen, as the
        // later count of track files confirms.
        assertEquals(2, tracks.getAdapter().getCount());
        shadowOf(tracks).performItemClick(0);
        shadowOf(tracks).performItemClick(1);
        step(wizard, MGStep2Fragment.class).findViewById(R.id.button3).performClick();
        ShadowLooper.idleMainLooper();
        // Choices outlive a trip to another app.
        wizardController.pause().resume();
        assertEquals(2, wizard.getMappingTrackFiles().length);

        View step3 = step(wizard, MGStep3Fragment.class);
        // Step 3 lists the chosen tracks by file name.
        assertTrue(((TextView) step3.findViewById(R.id.txtChoosenTracks)).getText().toString().contains("north.log"));
        View contours = step3.findViewById(R.id.mgSettingMajorContours);
        // One increment on the major-contour number selector must leave the wizard with seven
        // major colors.
        contours.findViewById(R.id.btnNumberSelectionInc).performClick();
        assertEquals(7, wizard.getMajorColorArray().length);
        step3.findViewById(R.id.button3).performClick();
        ShadowLooper.idleMainLooper();
        // The generate button opens a name dialog whose custom frame holds the EditText as its
        // first child; the typed name becomes the file name lake.zip.
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) name.findViewById(android.R.id.custom)).getChildAt(0)).setText("lake");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wizard finishing is the signal that generation completed, so the test blocks on it
        // before looking for the zip.
        BlackBoxPairing.waitFor(wizard::isFinishing);
        assertTrue(new File(GeneratedDepthMapStorage.getMapFolderStorageDirectory(wizard), "lake.zip").exists());

        MappingOverlayGeneration overlays = Robolectric.buildActivity(MappingOverlayGeneration.class).setup().get();
        ListView maps = (ListView) overlays.findViewById(R.id.bmp_list);
        // The list in MappingOverlayGeneration fills only after the main looper runs its posted
        // work.
        ShadowLooper.idleMainLooper();
        // A long press asks about deleting and is not taken as a tap too.
        assertTrue(maps.getOnItemLongClickListener().onItemLongClick(maps, null, 0, 0));
        AppHost.tapDialog(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(maps).performItemClick(0);
        overlays.findViewById(R.id.btnSelectOverlays).performClick();

        // After btnSelectOverlays, the Mapping tab's map must hold exactly one ground overlay with
        // a bitmap.
        AddPointsMapActivity mapping = AppHost.tab(host, "Mapping");
        MapFragment map = (MapFragment) mapping.getFragmentManager().findFragmentById(R.id.mapViewAddPoints);
        assertEquals(1, map.getMap().groundOverlays.size());
        assertNotNull(map.getMap().groundOverlays.get(0).image.bitmap);
        ShadowLooper.idleMainLooper();
        // The legend found inside the map fragment's view must lie at a non-negative y after
        // layout.
        assertTrue(legend(map.getView()).getY() >= 0);
    }

    @Test
    public void tracksTooShortForAMapReportNoSuccess() throws Exception {
        BaitBoatTabLayoutActivity host = AppHost.launch();
        try (FileWriter log = new FileWriter(new File(KMLStorage.getKMLStorageDir(host), "short.log"))) {
            // Two fixes on one latitude, both at depth 2, are the test's example of a track too
            // short for a map.
            for (int i = 0; i < 2; i++) {
                log.write(NMEASentence.getGPRMC(new GeoPoint(51.3062, 6.5730 + i * 0.00005)));
                log.write(NMEASentence.getGPDBT(2f));
            }
        }
        final MGFragmentContainer wizard = Robolectric.buildActivity(MGFragmentContainer.class).setup().get();
        step(wizard, MGStep1Fragment.class).findViewById(R.id.button3).performClick();
        ShadowLooper.idleMainLooper();
        // With a single file in storage, entry 0 is short.log.
        shadowOf((ListView) step(wizard, MGStep2Fragment.class).findViewById(R.id.kml_list)).performItemClick(0);
        step(wizard, MGStep2Fragment.class).findViewById(R.id.button3).performClick();
        ShadowLooper.idleMainLooper();
        // Step 3 is accepted with its defaults, and the name dialog is confirmed without typing a
        // name.
        step(wizard, MGStep3Fragment.class).findViewById(R.id.button3).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The latest dialog after confirming is the progress dialog, and the test waits until it
        // closes.
        final android.app.Dialog progress = ShadowDialog.getLatestDialog();
        BlackBoxPairing.waitFor(() -> !progress.isShowing());

        // Failure shows as the progress dialog closing without the "Map generated" toast and with
        // the wizard still open.
        assertFalse(progress.isShowing());
        assertFalse(ShadowToast.showedToast("Map generated"));
        assertFalse(wizard.isFinishing());

        // A deleted track leaves the choice too.
        ListView tracks = (ListView) step(wizard, MGStep2Fragment.class).findViewById(R.id.kml_list);
        // A long press on the first track with a confirming positive answer deletes it, after
        // which the wizard holds no track files.
        assertTrue(tracks.getOnItemLongClickListener().onItemLongClick(tracks, null, 0, 0));
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, wizard.getMappingTrackFiles().length);
    }
}
