package de.dorvoria.baitboatremotev3.CustomDialogs;

/**
 * The notice before the automatic heading trim. A ConfirmPromptDialog whose Start runs the
 * callback; setCallbacks must be called before the dialog is shown.
 */
public class AutoHeadingCorrectStartInfoDialog extends ConfirmPromptDialog {

    public void setCallbacks(Runnable onConfirmed) {
        setText("The boat drives straight ahead for a while and trims its heading by itself. Give it open water ahead.",
                null, "Start", onConfirmed);
    }
}
