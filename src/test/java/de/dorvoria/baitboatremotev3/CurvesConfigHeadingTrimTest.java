/*
 * Runs the automatic heading trim of CurvesConfigHeadingTrim in two ways. The first test connects
 * no box and goes from confirming the start notice to confirming the 'TrimDone' dialog, which
 * finishes the screen. The second connects a box that turns on its own and checks that the trim
 * moves away from a stored -40. It also checks that stopping freezes both the trim and the drive.
 */
package de.dorvoria.baitboatremotev3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import de.dorvoria.baitboatremotev3.CustomDialogs.AutoHeadingTrimFinishedDialog;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.standin.StandInBlackBox;

@RunWith(RobolectricTestRunner.class)
public class CurvesConfigHeadingTrimTest {

    @Test
    public void automaticTrimRunsFromItsStartNoticeToItsFinishedNotice() throws Exception {
        AppHost.launch();
        final CurvesConfigHeadingTrim trim = Robolectric.buildActivity(CurvesConfigHeadingTrim.class).setup().get();

        startAutotrim(trim);
        // No box is connected here, yet the trim is still expected to reach its finished dialog
        // within waitFor's limit of 600 rounds of about 50 ms.
        BlackBoxPairing.waitFor(() -> trim.getFragmentManager().findFragmentByTag("TrimDone") != null);
        assertTrue(trim.getFragmentManager().findFragmentByTag("TrimDone") instanceof AutoHeadingTrimFinishedDialog);

        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(trim.isFinishing());
    }

    @Test
    public void automaticTrimSteersAgainstTheBoatsOwnTurn() throws Exception {
        StandInBlackBox box = BlackBoxPairing.attach(BlackBoxPairing.pair(), 51.3060, 6.5730);
        // With pull at 8, the box is expected to report a turn rate above 3 deg/s, which the wait
        // below checks.
        box.pull = 8;
        AppHost.launch();
        BaitBoatComHelper.connect(BlackBoxPairing.ADDRESS);
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.isConnected);
        PreferencesHelper.EngineSettings.setAutoHeadingTrimValue(-40);
        final CurvesConfigHeadingTrim trim = Robolectric.buildActivity(CurvesConfigHeadingTrim.class).setup().get();

        startAutotrim(trim);
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.getTurnRateDegSec() > 3 && PreferencesHelper.EngineSettings.getAutoHeadingTrimValue() != -40);

        assertTrue(BaitBoatComHelper.getTurnRateDegSec() > 3);
        // The correction starts from the stored trim.
        assertTrue(PreferencesHelper.EngineSettings.getAutoHeadingTrimValue() < -40);
        // Ticks posted before the stop, but run after it, neither trim nor drive.
        Thread.sleep(500);
        // The sleep lets trim ticks be posted to the main looper before the stop; the value read
        // right after the click is the baseline those ticks must not change.
        trim.findViewById(R.id.heading_trim_stop_driving).performClick();
        int stoppedTrim = PreferencesHelper.EngineSettings.getAutoHeadingTrimValue();
        // Runs the queued ticks; the trim must stay at stoppedTrim and Drive1 at 512.
        ShadowLooper.idleMainLooper();
        assertEquals(stoppedTrim, PreferencesHelper.EngineSettings.getAutoHeadingTrimValue());
        assertEquals(512, BaitBoatComHelper.ChannelStates[ChannelHelper.ChannelConfig.Drive1 - 1]);
        box.pull = 0;
    }

    /** Confirms the start notice by its tag, as a telemetry dialog may have opened after it. */
    private static void startAutotrim(CurvesConfigHeadingTrim trim) {
        trim.findViewById(R.id.heading_start_autotrim).performClick();
        // Idles so the start notice fragment exists before it is looked up by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment notice = (DialogFragment) trim.getFragmentManager().findFragmentByTag("AHCSID");
        ((AlertDialog) notice.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the trim start, which the confirmation triggers, run on the main looper.
        ShadowLooper.idleMainLooper();
    }
}
