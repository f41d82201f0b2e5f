package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.dorvoria.baitboatremotev3.R;

/**
 * Offers to connect to the last known blackbox. An alternative text replaces the plain question,
 * e.g. after a failed try. The callback runs on connect.
 */
public class AutoconnectPopup extends DialogFragment {

    private String deviceName;
    private String altText;
    private Runnable onConnect;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(altText != null ? altText : "Connect to " + deviceName + "?")
                .setTitle(deviceName)
                .setPositiveButton("Connect", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onConnect.run();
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

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }

    public void setCallbacks(Runnable onConnect) {
        this.onConnect = onConnect;
    }
}
