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

public class Tab2MapFillRasterDialog extends DialogFragment {
    Runnable _addRoutePoint;
    RunnableWithArg  _createRaster;

    /**
     * Fills the spinner with the given view id from a string-array resource, using the platform's
     * simple item layouts for both the closed view and the dropdown.
     */
    public void bindSpinner(View dialogView,int viewId, int rasterSelection){
        Spinner rasterSpinner = (Spinner) dialogView.findViewById(viewId);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                dialogView.getContext(),rasterSelection,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rasterSpinner.setAdapter(adapter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_rasteroptions, null);
        // Both spinners start at their second entry.
        bindSpinner(dialogView, R.id.raster_style,R.array.raster_style_selection);
        ((Spinner)dialogView.findViewById(R.id.raster_style)).setSelection(1);
        bindSpinner(dialogView, R.id.raster_size_values,R.array.raster_size_selection);
        ((Spinner)dialogView.findViewById(R.id.raster_size_values)).setSelection(1); //20m

        builder.setView(dialogView)
                .setMessage(R.string.zz_raster_overlay_head)
                .setNegativeButton(R.string.zz_raster_overlay_btnNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (_addRoutePoint != null) _addRoutePoint.run();
                    }
                })
                .setPositiveButton(R.string.zz_raster_overlay_btnYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (_createRaster != null) {
                            // The size comes from the list position, not the item text: position p
                            // gives (p+1)*10, so the preset position 1 gives 20 and position 0
                            // gives 10. The style is passed as the plain position index.
                            Integer sizeValue = (((Spinner)dialogView.findViewById(R.id.raster_size_values)).getSelectedItemPosition()+1) * 10;
                            Integer styleValue = ((Spinner)dialogView.findViewById(R.id.raster_style)).getSelectedItemPosition();
                            // The arguments are set on the callback object first, and run is
                            // called after that.
                            _createRaster.setArgs(sizeValue, styleValue);
                            _createRaster.run();
                        }
                    }
                });

        setStyle(android.R.style.Holo_ButtonBar_AlertDialog,
                android.R.style.Theme_Holo_Dialog);
        return builder.create();
    }

    /**
     * Returns this fragment so the setup can be chained before showing.
     */
    public DialogFragment setCallbacks(RunnableWithArg createRaster,Runnable addRoutePoint){
        this._createRaster = createRaster;
        this._addRoutePoint = addRoutePoint;
        return this;
    }
}
