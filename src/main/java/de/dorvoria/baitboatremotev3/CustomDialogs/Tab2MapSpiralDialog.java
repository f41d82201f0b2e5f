/*
 * Shows a dialog where the user picks a raster style, a raster size and a start action for the
 * left and right side of a spiral. The positive button passes these choices to a RunnableWithArg,
 * and the negative button runs a second callback instead. Both callbacks come from setCallbacks,
 * and each button does nothing while its callback is null. bindSpinner fills each spinner from a
 * string-array resource, and the positive button reads the selected positions back from the same
 * inflated view.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import de.dorvoria.baitboatremotev3.Helper.Comperator.RunnableWithArg;
import de.dorvoria.baitboatremotev3.R;

public class Tab2MapSpiralDialog extends DialogFragment {
    /**
     * Receives size, style, left start and right start through setArgs just before run. While it
     * is null, the positive button only closes the dialog.
     */
    RunnableWithArg _createRaster = null;
    Runnable _addRoutePoint = null;

    /**
     * Fills the spinner with the given id inside v from a string-array resource. Selections are
     * later read as positions in that array, not as caption text.
     */
    public void bindSpinner(View v, int spinnerId, int captions) {
        Spinner spinner = (Spinner) v.findViewById(spinnerId);
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(v.getContext(), captions, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_spiraloptions, null);



        // Each spinner starts on its second entry, so an untouched dialog yields a raster size of
        // 20 and style, left-start and right-start positions of 1.
        bindSpinner(dialogView, R.id.raster_style, R.array.raster_style_selection);
        ((Spinner)(dialogView.findViewById(R.id.raster_style))).setSelection(1);
        bindSpinner(dialogView, R.id.raster_size_values, R.array.raster_size_selection);
        ((Spinner)(dialogView.findViewById(R.id.raster_size_values))).setSelection(1);

        bindSpinner(dialogView, R.id.spn_spiral_start_action_left, R.array.spiral_start_values);
        ((Spinner)(dialogView.findViewById(R.id.spn_spiral_start_action_left))).setSelection(1);
        bindSpinner(dialogView, R.id.spn_spiral_start_action_right, R.array.spiral_start_values);
        ((Spinner)(dialogView.findViewById(R.id.spn_spiral_start_action_right))).setSelection(1);

        builder.setView(dialogView)
                .setMessage(R.string.zz_raster_overlay_spiral_head)
                .setNegativeButton(R.string.zz_raster_overlay_btnNo, new DialogInterface.OnClickListener() {
                    // The negative button creates no raster; it only runs the route-point
                    // callback, if one was set.
                    public void onClick(DialogInterface dialog, int id) {
                        if (_addRoutePoint != null) {
                            _addRoutePoint.run();
                        }
                    }
                })
                .setPositiveButton(R.string.zz_raster_overlay_spiral_btnYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (_createRaster != null) {
                            Spinner s = (Spinner)(dialogView.findViewById(R.id.raster_size_values));
                            // The size is derived from the position: position 0 gives 10, position
                            // 1 gives 20, and position 2 gives 30.
                            Integer rasterSize = (s.getSelectedItemPosition() + 1) * 10;
                            Integer rasterStyle = ((Spinner)(dialogView.findViewById(R.id.raster_style))).getSelectedItemPosition();
                            Integer startLeft = ((Spinner)(dialogView.findViewById(R.id.spn_spiral_start_action_left))).getSelectedItemPosition();
                            Integer startRight = ((Spinner)(dialogView.findViewById(R.id.spn_spiral_start_action_right))).getSelectedItemPosition();
                            // The arguments are set right before run, in the order size, style,
                            // left start, right start, which the callback must expect.
                            _createRaster.setArgs(rasterSize, rasterStyle, startLeft, startRight);
                            _createRaster.run();
                        }
                    }
                });
        setStyle(android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Returns this fragment so the call can be chained before show; either callback may be null.
     */
    public DialogFragment setCallbacks(RunnableWithArg createRaster, Runnable addRoutePoint) {
        this._createRaster = createRaster;
        this._addRoutePoint = addRoutePoint;
        return this;
    }
}
