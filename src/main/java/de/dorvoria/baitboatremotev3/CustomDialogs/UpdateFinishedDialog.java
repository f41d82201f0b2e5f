/*
 * Shows a single-button message after an update has finished. Pressing the button runs the
 * callback given to setCallbacks, or only closes the dialog when no callback was set.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.dorvoria.baitboatremotev3.R;

public class UpdateFinishedDialog extends DialogFragment {
    Runnable _onSuccess = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.modal_update_finished_title)
                .setPositiveButton(R.string.modal_update_finished_btntext, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (_onSuccess != null) {
                            _onSuccess.run();
                        }
                    }
                });

        setStyle(android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog);
        // Create the AlertDialog object and return it
        return builder.create();
    }


    /**
     * Returns this fragment so the call can be chained before show. A null callback is allowed and
     * is skipped on click.
     */
    public DialogFragment setCallbacks(Runnable onSuccess) {
        this._onSuccess = onSuccess;
        return this;
    }
}
