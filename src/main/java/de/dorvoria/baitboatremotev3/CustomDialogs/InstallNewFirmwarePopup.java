package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.Tabs.TabBootloaderActivity;

public class InstallNewFirmwarePopup extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.cc_requires_firmware_update)
                .setTitle(R.string.cc_requires_firmware_update_title)
                .setPositiveButton(R.string.cc_requires_firmware_start_update,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                Intent i = new Intent(getActivity(),
                                        TabBootloaderActivity.class);

                                // Starts the activity from the hosting activity; AlertDialog
                                // closes the dialog itself once this button handler returns.
                                startActivity(i);
                            }
                        }).setNegativeButton(R.string.cc_not_yet, null);
        setStyle(android.R.style.Holo_ButtonBar_AlertDialog,
                android.R.style.Theme_Holo_Dialog);
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
