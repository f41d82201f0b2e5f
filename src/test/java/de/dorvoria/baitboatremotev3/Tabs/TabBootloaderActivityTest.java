/*
 * Runs firmware updates in TabBootloaderActivity against a black box attached through
 * BlackBoxPairing at a fixed position. In the first test, auto-connect starts DeviceListActivity
 * for a result, the test returns the paired address, and a power-on dialog appears. Once
 * UpdateFinished shows, both firmware versions must be stored, progress must read complete, the
 * restart message must have been shown, and the finished dialog must have appeared once;
 * confirming it finishes the activity. The second test connects first and checks that no picker is
 * started.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.BlackBoxPairing;
import de.dorvoria.baitboatremotev3.BluethoothConnection.DeviceListActivity;
import de.dorvoria.baitboatremotev3.CustomDialogs.PowerOnBlackBoxDialog;
import de.dorvoria.baitboatremotev3.CustomDialogs.UpdateFinishedDialog;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatBootloader.BaitBoatSourceImage;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatBootloader.BlackBoxSourceImage;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.standin.StandInBlackBox;
import de.dorvoria.baitboatremotev3.R;

@RunWith(RobolectricTestRunner.class)
public class TabBootloaderActivityTest {

    @Test
    public void choosingTheBlackboxUpdatesItThenTheBoatUpToTheFinishedNotice() throws Exception {
        BlackBoxPairing.attach(BlackBoxPairing.pair(), 51.3060, 6.5730);
        AppHost.launch();
        final TabBootloaderActivity firmware = Robolectric.buildActivity(TabBootloaderActivity.class).setup().get();

        firmware.findViewById(R.id.btnBootloaderAutoConnect).performClick();
        // The picker must be DeviceListActivity, and the result carries BlackBoxPairing.ADDRESS
        // under EXTRA_DEVICE_ADDRESS, as a picked device would.
        ShadowActivity.IntentForResult picker = shadowOf(firmware).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(firmware).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, BlackBoxPairing.ADDRESS));
        // Idling runs the result handling that shows the dialog tagged PowerOnBaitBoat; the update
        // then runs until the UpdateFinished fragment exists.
        ShadowLooper.idleMainLooper();
        assertTrue(firmware.getFragmentManager().findFragmentByTag("PowerOnBaitBoat") instanceof PowerOnBlackBoxDialog);
        BlackBoxPairing.waitFor(() -> firmware.getFragmentManager().findFragmentByTag("UpdateFinished") != null);

        assertTrue(firmware.getFragmentManager().findFragmentByTag("UpdateFinished") instanceof UpdateFinishedDialog);
        // The stored latest versions must equal the identifiers of the source images.
        assertEquals(BlackBoxSourceImage.getVersionIdentifier(), PreferencesHelper.EngineSettings.getLatestFirmwareVersionBlackBox());
        assertEquals(BaitBoatSourceImage.getVersionIdentifier(), PreferencesHelper.EngineSettings.getLatestFirmwareVersionBaitBoat());
        // The progress label reads done/total, where both equal AssembleSoftware().size(); for
        // example, 120 entries would give "120/120".
        assertEquals(BaitBoatSourceImage.AssembleSoftware().size() + "/" + BaitBoatSourceImage.AssembleSoftware().size(),
                ((TextView) firmware.findViewById(R.id.lblUpdateProgress)).getText().toString());
        List<String> shown = AppHost.shownDialogMessages();
        assertTrue(shown.contains("Switch the bait boat off and on again now to start its update."));
        // The finished title must appear exactly once among the shown dialog messages.
        assertEquals(1, Collections.frequency(shown, firmware.getString(R.string.modal_update_finished_title)));
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(firmware.isFinishing());
    }

    @Test
    public void connectedBlackboxIsUpdatedWithoutThePicker() throws Exception {
        BlackBoxPairing.attach(BlackBoxPairing.pair(), 51.3060, 6.5730);
        AppHost.launch();
        BaitBoatComHelper.connect(BlackBoxPairing.ADDRESS);
        // With the connection already up, auto-connect must go straight to the update, so no
        // activity is started for a result.
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.isConnected);
        final TabBootloaderActivity firmware = Robolectric.buildActivity(TabBootloaderActivity.class).setup().get();

        firmware.findViewById(R.id.btnBootloaderAutoConnect).performClick();
        BlackBoxPairing.waitFor(() -> firmware.getFragmentManager().findFragmentByTag("UpdateFinished") != null);

        assertEquals(null, shadowOf(firmware).getNextStartedActivityForResult());
        assertEquals(BaitBoatSourceImage.getVersionIdentifier(), PreferencesHelper.EngineSettings.getLatestFirmwareVersionBaitBoat());
    }
}
