package de.dorvoria.baitboatremotev3.CustomDialogs;

/**
 * The hint shown before the autopilot drives. A ConfirmPromptDialog whose Start runs the callback;
 * setCallbacks must be called before the dialog is shown.
 */
public class ApStartHintDialog extends ConfirmPromptDialog {

    public void setCallbacks(Runnable onConfirmed) {
        setText("The boat starts driving on its own now. Keep the route clear and stay ready to stop it.",
                null, "Start", onConfirmed);
    }
}
