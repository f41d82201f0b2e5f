package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Offers to connect to the last known blackbox. An alternative text replaces the plain question,
 * e.g. after a failed try. A ConfirmPromptDialog whose Connect runs the callback.
 */
public class AutoconnectPopup extends ConfirmPromptDialog {

    private String deviceName;
    private String altText;
    private Runnable onConnect;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setText(altText != null ? altText : "Connect to " + deviceName + "?", deviceName, "Connect", onConnect);
        return super.onCreateDialog(savedInstanceState);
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
