package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.dorvoria.baitboatremotev3.R;

/**
 * The notice before the automatic heading trim; the callback starts it. setCallbacks must be called before the dialog is shown.
 */
public class AutoHeadingCorrectStartInfoDialog extends DialogFragment {

    private Runnable onConfirmed;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("The boat drives straight ahead for a while and trims its heading by itself. Give it open water ahead.")
                .setPositiveButton("Start", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (onConfirmed != null)
                            onConfirmed.run();
                        dismiss();
                    }
                }).setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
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
