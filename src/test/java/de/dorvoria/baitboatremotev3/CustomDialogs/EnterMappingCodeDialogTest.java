package de.dorvoria.baitboatremotev3.CustomDialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.dorvoria.baitboatremotev3.MainActivity;
import de.dorvoria.baitboatremotev3.R;

@RunWith(RobolectricTestRunner.class)
public class EnterMappingCodeDialogTest {

    @Test
    public void wrongMappingCodeIsRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AtomicBoolean unlocked = new AtomicBoolean();
        new EnterMappingCodeDialog().setOnCodeValid(() -> unlocked.set(true)).show(main.getFragmentManager(), "MAPPINGCODE");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.txtMappingSerialNumber)).getText().toString().contains("ID: "));

        ((EditText) dialog.findViewById(R.id.txtEnterMappingCode)).setText("1234-567");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("Code invalid.", ((TextView) dialog.findViewById(R.id.txtMappingCodeErrorMessage)).getText().toString());
        assertTrue(dialog.isShowing());
        assertFalse(unlocked.get());
    }
}
