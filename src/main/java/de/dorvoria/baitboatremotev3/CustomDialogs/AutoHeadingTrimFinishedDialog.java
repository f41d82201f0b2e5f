/*
 * Shows a one-button notice. OK runs the stored callback, if one was set, and then dismisses.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The notice after the automatic heading trim; the callback closes the screen. setCallbacks must
 * be called before the dialog is shown.
 */
public class AutoHeadingTrimFinishedDialog extends DialogFragment {

    private Runnable onConfirmed;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("The automatic heading trim is finished and the new trim is saved.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Null-checked, so without setCallbacks, OK only closes the notice.
                        // Dismissing with Back skips the callback.
                        if (onConfirmed != null)
                            onConfirmed.run();
                        dismiss();
                    }
                });
        setStyle(android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog);
        return builder.create();
    }

    public void setCallbacks(Runnable onConfirmed) {
        this.onConfirmed = onConfirmed;
    }
}
