/*
 * Builds a three-button alert from the two stored callbacks. Resume and Restart each run their
 * callback and then close the dialog. Cancel only closes it.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.dorvoria.baitboatremotev3.R;

/**
 * Asks how a route that is under way goes on: resume from the current point, or restart it from
 * its first point. setCallbacks must be called before the dialog is shown.
 */
public class ApStartRouteDialog extends DialogFragment {

    /**
     * Both callbacks are run without a null check, so setCallbacks must have set them before a
     * button is pressed.
     */
    private Runnable onResume;
    private Runnable onRestart;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("This route is under way. Resume it or start it again from its first point?")
                .setPositiveButton("Resume", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The callback runs before dismiss, while the fragment is still attached.
                        onResume.run();
                        dismiss();
                    }
                }).setNeutralButton("Restart", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onRestart.run();
                        dismiss();
                    }
                }).setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    // Cancel leaves the route untouched; no callback runs.
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });
        setStyle(android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog);
        return builder.create();
    }

    /**
     * Only stores the callbacks. The buttons read them at click time, so calling this before the
     * dialog is shown is enough.
     */
    public void setCallbacks(Runnable onResume, Runnable onRestart) {
        this.onResume = onResume;
        this.onRestart = onRestart;
    }
}
