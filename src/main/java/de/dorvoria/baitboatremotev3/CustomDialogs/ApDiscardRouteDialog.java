package de.dorvoria.baitboatremotev3.CustomDialogs;

/**
 * Asks whether the stopped route is discarded. A ConfirmPromptDialog whose Discard runs the
 * callback; setCallbacks must be called before the dialog is shown.
 */
public class ApDiscardRouteDialog extends ConfirmPromptDialog {

    public void setCallbacks(Runnable onConfirmed) {
        setText("The autopilot is stopped. Discard the current route?",
                null, "Discard", onConfirmed);
    }
}
