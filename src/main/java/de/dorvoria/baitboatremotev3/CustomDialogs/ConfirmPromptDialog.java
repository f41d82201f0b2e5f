/*
 * Shows a yes/no prompt whose message, title, confirm label and confirm action are set through
 * setText before the dialog is created. Confirming runs the action, if there is one, and then
 * closes the dialog; cancelling only closes it.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.dorvoria.baitboatremotev3.R;

public class ConfirmPromptDialog extends DialogFragment
{
    /**
     * Runs when the confirm button is pressed; when it is null, confirming only closes the dialog.
     */
    private Runnable onConfirmed;
    private String message;
    private String title;
    private String buttonTextOk;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // All the texts come from the fields, so setText has to be called before onCreateDialog
        // runs.
        builder.setMessage(message)
               .setTitle(title)
               .setPositiveButton(buttonTextOk, new DialogInterface.OnClickListener()
               {
                public void onClick(DialogInterface dialog, int id)
                {
                    if(onConfirmed != null)
                        onConfirmed.run();

                    ConfirmPromptDialog.this.dismiss();
                }
            }).setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id)
                   {
                       ConfirmPromptDialog.this.dismiss();
                   }
               });

        setStyle( android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog );

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Returns this dialog, so the call can be chained before showing it.
     */
    public DialogFragment setText(String message, String title, String okText, Runnable onConfirmed)
    {
        this.message = message;
        this.title = title;
        this.onConfirmed = onConfirmed;
        this.buttonTextOk = okText;
        return ConfirmPromptDialog.this;
    }
}
