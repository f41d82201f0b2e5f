package de.dorvoria.baitboatremotev3.CustomDialogs;

/**
 * Asks to switch the blackbox on for its firmware update, like PowerOnBaitBoatDialog does for the
 * boat.
 */
public class PowerOnBlackBoxDialog extends PowerOnBaitBoatDialog {

    public PowerOnBlackBoxDialog() {
        message = "Switch the blackbox off and on again now to start its update.";
    }
}
