package de.dorvoria.baitboatremotev3;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.dorvoria.baitboatremotev3.CustomDialogs.AutoHeadingTrimFinishedDialog;

@RunWith(RobolectricTestRunner.class)
public class CurvesConfigHeadingTrimTest {

    @Test
    public void automaticTrimRunsFromItsStartNoticeToItsFinishedNotice() throws Exception {
        AppHost.launch();
        final CurvesConfigHeadingTrim trim = Robolectric.buildActivity(CurvesConfigHeadingTrim.class).setup().get();

        trim.findViewById(R.id.heading_start_autotrim).performClick();
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        BlackBoxPairing.waitFor(() -> trim.getFragmentManager().findFragmentByTag("TrimDone") != null);
        assertTrue(trim.getFragmentManager().findFragmentByTag("TrimDone") instanceof AutoHeadingTrimFinishedDialog);

        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(trim.isFinishing());
    }
}
