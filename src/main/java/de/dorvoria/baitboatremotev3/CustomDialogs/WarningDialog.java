/*
 * Shows a closable dialog with a title and message set through setText. Both values are kept in
 * the saved instance state, so a dialog the system recreates still shows them. onSaveInstanceState
 * writes them under the same keys that onCreateDialog reads back.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.dorvoria.baitboatremotev3.R;

public class WarningDialog extends DialogFragment {

    private String message;
    private String title;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog the system creates again gets its text back from the saved state.
        if (savedInstanceState != null && message == null) {
            // Restores only while message is still null, so text set by setText on a live instance
            // takes precedence over the saved state.
            message = savedInstanceState.getString("Message");
            title = savedInstanceState.getString("Title");
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setTitle(title)
                .setNegativeButton(R.string.global_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });
        setStyle(android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Message", message);
        outState.putString("Title", title);
    }

    /**
     * Must be called before the dialog is shown; without it, both the message and the title stay
     * null.
     */
    public DialogFragment setText(String msg, String title) {
        message = msg;
        this.title = title;
        return this;
    }
}
