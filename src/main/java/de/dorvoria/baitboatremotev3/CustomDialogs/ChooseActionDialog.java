/*
 * Lets the user pick route actions from a grid of buttons and reports each one as a
 * ChooseActionDialogResult through the RunnableWithArg given to setCallback. Every button handler
 * turns its button into one or more action-name strings built from SavedRoutesHelper constants,
 * and addActionResult hands each name to the callback and then dismisses the dialog. Fixed buttons
 * map to one constant. Spiral buttons build the name from their view tag, and pause buttons either
 * append their tag as a pause value or wrap hopper actions in pauses. The handlers read the
 * createdDialog field, which onCreateDialog sets before the dialog is shown.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import de.dorvoria.baitboatremotev3.Helper.Comperator.RunnableWithArg;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.R;

public class ChooseActionDialog extends DialogFragment {
    /**
     * Set in onCreateDialog and read by every click handler, so the handlers work only after the
     * dialog has been created.
     */
    private AlertDialog createdDialog;
    /**
     * Optional; when it is null, a choice still dismisses the dialog but is reported nowhere.
     */
    private RunnableWithArg addActionCallback;


    /**
     * Puts the name in a new result object, passes it with setArgs and then calls run, so the
     * callback must read its arguments during run because the next call replaces them. Dismissal
     * comes after the callback and happens even when no callback is set.
     */
    private void addActionResult(String actionName, AlertDialog d) {
        ChooseActionDialogResult res = new ChooseActionDialogResult();
        res.actionName = actionName;
        if (addActionCallback != null) {
            addActionCallback.setArgs(res);
            addActionCallback.run();
        }
        d.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View dialogView = inflater.inflate(R.layout.dialog_choose_action, null);
        builder.setView(dialogView).setMessage("Choose Action")
                .setPositiveButton(R.string.global_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ChooseActionDialog.this.dismiss();
                    }
                });

        setStyle(android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog);

        // Create the AlertDialog object and return it
        createdDialog = builder.create();
        // The buttons are looked up and wired in the show listener, on the same view that was
        // passed to the builder.
        createdDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {

                (dialogView.findViewById(R.id.btnPopupOpenHopperLeft)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addActionResult(SavedRoutesHelper.Action_HopperLeft, createdDialog);
                    }
                });

                (dialogView.findViewById(R.id.btnPopupOpenHopperRight)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addActionResult(SavedRoutesHelper.Action_HopperRight, createdDialog);
                    }
                });

                (dialogView.findViewById(R.id.btnPopupOpenRelaseLeft)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addActionResult(SavedRoutesHelper.Action_OpenLeft, createdDialog);
                    }
                });

                (dialogView.findViewById(R.id.btnPopupOpenRelaseRight)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addActionResult(SavedRoutesHelper.Action_OpenRight, createdDialog);
                    }
                });

                (dialogView.findViewById(R.id.btnPopupSwitchLightOff)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addActionResult(SavedRoutesHelper.Action_LightSwitchOff, createdDialog);
                    }
                });

                (dialogView.findViewById(R.id.btnPopupPowerLedSwitch)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addActionResult(SavedRoutesHelper.Action_PowerLedOn, createdDialog);
                    }
                });

                (dialogView.findViewById(R.id.btnSpiral0)).setOnClickListener(spiralButtonHandler);
                (dialogView.findViewById(R.id.btnSpiralL25)).setOnClickListener(spiralButtonHandler);
                (dialogView.findViewById(R.id.btnSpiralL50)).setOnClickListener(spiralButtonHandler);
                (dialogView.findViewById(R.id.btnSpiralL100)).setOnClickListener(spiralButtonHandler);
                (dialogView.findViewById(R.id.btnSpiralR25)).setOnClickListener(spiralButtonHandler);
                (dialogView.findViewById(R.id.btnSpiralR50)).setOnClickListener(spiralButtonHandler);
                (dialogView.findViewById(R.id.btnSpiralR100)).setOnClickListener(spiralButtonHandler);

                (dialogView.findViewById(R.id.btnPause0)).setOnClickListener(pauseButtonHandler);
                (dialogView.findViewById(R.id.btnStopHopperL)).setOnClickListener(pauseButtonHandler);
                (dialogView.findViewById(R.id.btnStopHopperLR)).setOnClickListener(pauseButtonHandler);
                (dialogView.findViewById(R.id.btnStopHopperR)).setOnClickListener(pauseButtonHandler);
            }

        });

        return createdDialog;
    }

    /**
     * Builds the action from the clicked view's tag, so every button bound here must carry a tag;
     * a null tag fails on toString. For example, tag L25 gives Action_SpiralLeft followed by 25,
     * R100 gives Action_SpiralRight followed by 100, and a tag that starts with neither letter
     * gives Action_SpiralStop.
     */
    private View.OnClickListener spiralButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();
            Log.d("BTNTAG", tag);

            // startsWith is case sensitive, so a tag starting with a lowercase l or r falls
            // through to the stop action.
            if (tag.startsWith("L")) {
                addActionResult(SavedRoutesHelper.Action_SpiralLeft + tag.substring(1), createdDialog);
            } else if (tag.startsWith("R")) {
                addActionResult(SavedRoutesHelper.Action_SpiralRight + tag.substring(1), createdDialog);
            } else {
                addActionResult(SavedRoutesHelper.Action_SpiralStop, createdDialog);
            }
        }
    };

    /**
     * Turns pause and hopper-stop buttons into actions. Hopper tags report several actions, one
     * addActionResult call each, so the callback runs once per action and dismiss is requested
     * after each one.
     */
    private View.OnClickListener pauseButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();
            Log.d("BTNTAG", tag);

            // Kein Event, sondern Pause
            switch (tag) {
                // The tag hopper_left or hopper_right is reported unchanged as the action name,
                // between two Action_ApPause entries with the value 5. That gives three callbacks
                // in the order pause, tag, pause.
                case "hopper_left":
                case "hopper_right":
                    addActionResult(SavedRoutesHelper.Action_ApPause + "5", createdDialog);
                    addActionResult(tag, createdDialog);
                    addActionResult(SavedRoutesHelper.Action_ApPause + "5", createdDialog);
                    break;
                // hopper_both reports four actions in order: pause 5, left hopper, right hopper,
                // pause 5.
                case "hopper_both":
                    addActionResult(SavedRoutesHelper.Action_ApPause + "5", createdDialog);
                    addActionResult(SavedRoutesHelper.Action_HopperLeft, createdDialog);
                    addActionResult(SavedRoutesHelper.Action_HopperRight, createdDialog);
                    addActionResult(SavedRoutesHelper.Action_ApPause + "5", createdDialog);
                    break;
                // Any other tag is used as the pause value itself; a tag such as 10 yields
                // Action_ApPause followed by 10.
                default:
                    addActionResult(SavedRoutesHelper.Action_ApPause + tag, createdDialog);
                    break;
            }
        }
    };

    /**
     * Returns this so the call can be chained with show; the callback must be set before the user
     * taps a button, or the choice is not reported.
     */
    public DialogFragment setCallback(RunnableWithArg addActionCallback) {
        this.addActionCallback = addActionCallback;
        return this;
    }

    /**
     * A non-static inner class, so each instance holds a reference to the enclosing dialog
     * fragment; the callback receives it through setArgs.
     */
    public class ChooseActionDialogResult {
        public String actionName;
    }
}
