package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Asks to switch the boat on for its firmware update. It has no buttons; the firmware screen
 * dismisses it once the update runs.
 */
public class PowerOnBaitBoatDialog extends DialogFragment {

    String message = "Switch the bait boat off and on again now to start its update.";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        setStyle(android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog);
        return builder.create();
    }
}
