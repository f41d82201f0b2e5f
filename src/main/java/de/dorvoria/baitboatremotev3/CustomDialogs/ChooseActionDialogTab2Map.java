/*
 * Lets the user pick actions for a position chosen on the map and reports every action of one
 * choice together, as a String array in ChooseActionDialogResult. Single-action buttons go through
 * the String overload, which wraps the name in a one-element array. Multi-step hopper stops build
 * the whole array themselves, so the callback runs once per tap. A no_action button reports that
 * literal string. A save-position button opens SavePositionDialog with the coordinates set through
 * setPosition. createdDialog is set in onCreateDialog and read by every handler.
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

import org.osmdroid.util.GeoPoint;

public class ChooseActionDialogTab2Map extends DialogFragment {
    /**
     * Assigned in onCreateDialog; every handler dismisses through it, so the handlers depend on
     * the dialog having been created.
     */
    private AlertDialog createdDialog;
    private RunnableWithArg addActionCallback;
    /**
     * Must be set with setPosition before the save-position button is tapped, because
     * initiatePopupWindow reads its latitude and longitude.
     */
    private GeoPoint p;

    /**
     * Passes one result holding the whole array with setArgs before run, so the callback sees
     * every action of a choice in a single call and must read them during run. Dismissal follows
     * whether or not a callback is set.
     */
    private void addActionResult(String[] actionNames, AlertDialog d) {
        ChooseActionDialogResult res = new ChooseActionDialogResult();
        res.actionNames = actionNames;
        if (addActionCallback != null) {
            addActionCallback.setArgs(res);
            addActionCallback.run();
        }
        d.dismiss();
    }

    /**
     * Wraps the single name, so every result carries an array, with length one for plain buttons.
     */
    private void addActionResult(String actionName, AlertDialog d) {
        addActionResult(new String[] { actionName }, d);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View dialogView = inflater.inflate(R.layout.dialog_choose_action_tab2map, null);
        builder.setView(dialogView).setMessage(R.string.zz_tab2map_choose_action_title)
                .setPositiveButton(R.string.global_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ChooseActionDialogTab2Map.this.dismiss();
                    }
                });

        setStyle(android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog);

        // Create the AlertDialog object and return it
        createdDialog = builder.create();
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

                (dialogView.findViewById(R.id.btnActionNoAction)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reported as the literal string no_action rather than as a
                        // SavedRoutesHelper constant.
                        addActionResult("no_action", createdDialog);
                    }
                });

                (dialogView.findViewById(R.id.btnSpiral0)).setOnClickListener(spiralButtonHandler);
                (dialogView.findViewById(R.id.btnSpiralL25)).setOnClickListener(spiralButtonHandler);
                (dialogView.findViewById(R.id.btnSpiralL50)).setOnClickListener(spiralButtonHandler);
                (dialogView.findViewById(R.id.btnSpiralL100)).setOnClickListener(spiralButtonHandler);
                (dialogView.findViewById(R.id.btnSpiralR25)).setOnClickListener(spiralButtonHandler);
                (dialogView.findViewById(R.id.btnSpiralR50)).setOnClickListener(spiralButtonHandler);
                (dialogView.findViewById(R.id.btnSpiralR100)).setOnClickListener(spiralButtonHandler);

                (dialogView.findViewById(R.id.btnStopHopperL)).setOnClickListener(pauseButtonHandler);
                (dialogView.findViewById(R.id.btnStopHopperLR)).setOnClickListener(pauseButtonHandler);
                (dialogView.findViewById(R.id.btnStopHopperR)).setOnClickListener(pauseButtonHandler);
            }

        });

        // Wired directly in onCreateDialog, not in the show listener like the other buttons.
        // Tapping it does not dismiss this dialog; SavePositionDialog opens on top of it.
        dialogView.findViewById(R.id.btnTab2MapSavePosition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiatePopupWindow();
            }
        });

        return createdDialog;
    }

    public void setPosition(GeoPoint p) {
        this.p = p;
    }

    /**
     * Uses the same tag rule as the route dialog: tag L50 gives Action_SpiralLeft followed by 50,
     * R-prefixed tags use Action_SpiralRight, and any other tag gives Action_SpiralStop. A button
     * without a tag fails on toString.
     */
    private View.OnClickListener spiralButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();
            Log.d("BTNTAG", tag);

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
     * Unlike the per-action calls in the route variant, hopper tags become one array, so the
     * callback runs once and the dialog is dismissed once.
     */
    private View.OnClickListener pauseButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();
            Log.d("BTNTAG", tag);

            // Kein Event, sondern Pause
            switch (tag) {
                // For hopper_left the result is [pause 5, hopper_left, pause 5], with the tag
                // itself as the middle action name.
                case "hopper_left":
                case "hopper_right":
                    String[] actions = new String[3];
                    actions[0] = SavedRoutesHelper.Action_ApPause + "5";
                    actions[1] = tag;
                    actions[2] = SavedRoutesHelper.Action_ApPause + "5";
                    addActionResult(actions, createdDialog);
                    break;
                // hopper_both places both hoppers between the same two pauses: four entries, with
                // left before right.
                case "hopper_both":
                    String[] actions2 = new String[4];
                    actions2[0] = SavedRoutesHelper.Action_ApPause + "5";
                    actions2[1] = SavedRoutesHelper.Action_HopperLeft;
                    actions2[2] = SavedRoutesHelper.Action_HopperRight;
                    actions2[3] = SavedRoutesHelper.Action_ApPause + "5";
                    addActionResult(actions2, createdDialog);
                    break;
                // Any other tag becomes a single pause whose value is the tag; for example, 10
                // gives Action_ApPause followed by 10.
                default:
                    addActionResult(SavedRoutesHelper.Action_ApPause + tag, createdDialog);
                    break;
            }
        }
    };

    /**
     * Converts the latitude and longitude of p to strings with String.valueOf. It then shows
     * SavePositionDialog through this fragment's manager, tagged with that class's simple name.
     */
    private void initiatePopupWindow() {
        new SavePositionDialog().setCallbacks(
            new Runnable() {
                @Override
                public void run() {

                }
            },
            new RunnableWithArg() {
                @Override
                public void run() {

                }
            })
            .setPosition(String.valueOf(p.getLatitude()), String.valueOf(p.getLongitude()))
                .show(getFragmentManager(), SavePositionDialog.class.getSimpleName());
    }

    /**
     * Returns this for chaining with show; setPosition returns nothing, so it has to be called as
     * a separate statement.
     */
    public DialogFragment setCallback(RunnableWithArg addActionCallback) {
        this.addActionCallback = addActionCallback;
        return this;
    }

    /**
     * Holds the action names of one choice in order: one entry for single buttons, three or four
     * for hopper stops.
     */
    public class ChooseActionDialogResult {
        public String[] actionNames;
    }
}
