package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.dorvoria.baitboatremotev3.R;

public class Tab2MapInfoDialog extends DialogFragment {
    Runnable _createRaster;
    Runnable _addRoutePoint;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.zz_overlay_tab2maphint3)
                .setPositiveButton(R.string.global_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                });
        setStyle(android.R.style.Holo_ButtonBar_AlertDialog,
                android.R.style.Theme_Holo_Dialog);

        return builder.create();
    }

    /**
     * Stores both runnables and returns this fragment so the setup can be chained before showing.
     */
    public DialogFragment setCallbacks(Runnable createRaster,Runnable addRoutePoint){
        this._createRaster = createRaster;
        this._addRoutePoint = addRoutePoint;
        return this;
    }
}
