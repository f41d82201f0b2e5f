package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.R;

/**
 * A saved point picked from the Manuel tab: drive there at once, delete it, or close.
 * setPointNameAndDistance and setCallbacks must be called before the dialog is shown.
 */
public class ApPointSelectQuickDrive extends DialogFragment {

    private String message;
    private Runnable onDrive;
    private Runnable onDelete;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton("Drive there", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onDrive.run();
                        dismiss();
                    }
                }).setNeutralButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onDelete.run();
                        dismiss();
                    }
                }).setNegativeButton(R.string.global_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });
        setStyle(android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog);
        return builder.create();
    }

    /**
     * The distance is in metres and is shown in the chosen units, m or ft, like the point lists.
     */
    public void setPointNameAndDistance(Context context, String pointName, double distance) {
        message = pointName + ": " + (int) AutoPilotHelper.convertToLocalUnits(distance)
                + (PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft");
    }

    public void setCallbacks(Runnable onDrive, Runnable onDelete) {
        this.onDrive = onDrive;
        this.onDelete = onDelete;
    }
}
