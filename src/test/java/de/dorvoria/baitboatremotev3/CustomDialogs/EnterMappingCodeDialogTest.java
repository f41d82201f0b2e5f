/*
 * Presses the Mapping tab's overlays button and checks the mapping code dialog it opens. The
 * dialog shows an ID line and rejects a wrong code with an error text. It stays open and starts no
 * activity.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.Tabs.AddPointsMapActivity;

@RunWith(RobolectricTestRunner.class)
public class EnterMappingCodeDialogTest {

    @Test
    public void newDepthMapAsksForTheMappingCodeAndAWrongOneStartsNothing() throws Exception {
        AddPointsMapActivity mapping = AppHost.tab(AppHost.launch(), "Mapping");
        // Clears activities started while the tab was set up, so the null check at the end sees
        // only what the dialog's button starts.
        shadowOf(mapping).clearNextStartedActivities();
        mapping.findViewById(R.id.btnOverlays).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(mapping.getFragmentManager().findFragmentByTag("EnterMappingCodeDialog") instanceof EnterMappingCodeDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.txtMappingSerialNumber)).getText().toString().contains("ID: "));

        ((EditText) dialog.findViewById(R.id.txtEnterMappingCode)).setText("1234-567");
        // On an invalid code the positive button leaves the dialog open, so its error view can
        // still be read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("Code invalid.", ((TextView) dialog.findViewById(R.id.txtMappingCodeErrorMessage)).getText().toString());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(mapping).getNextStartedActivity());
    }
}
