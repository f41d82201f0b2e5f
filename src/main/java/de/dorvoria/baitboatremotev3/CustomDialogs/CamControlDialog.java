/*
 * Shows a camera control dialog whose only dialog button is Close; the buttons in its layout talk
 * to BaitBoatActionHelper's camera system. onCreateDialog builds the AlertDialog, and its show
 * listener wires the light switch and the two camera buttons, so nothing reaches the camera system
 * until the user taps one of them.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper.BaitBoatActionHelper;
import de.dorvoria.baitboatremotev3.R;

public class CamControlDialog extends DialogFragment{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View dialogView = inflater.inflate(R.layout.dialog_cam_ctrl, null);
        builder.setView(dialogView).setMessage(R.string.tm_cam_config)
                .setPositiveButton(R.string.global_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CamControlDialog.this.dismiss();
                    }
                });

        setStyle(android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog);

        // Create the AlertDialog object and return it
        AlertDialog d = builder.create();
        // Wiring happens in onShow on the same inflated view passed to the builder, so the helper
        // and the click listeners get the buttons of the dialog being shown.
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {

                BaitBoatActionHelper.Various.CamSystem.CamLight.BindUIButton(dialogView, R.id.btnCamLightSwitch);

                (dialogView.findViewById(R.id.btnSwitchToCam1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first camera button passes false and the second passes true; that
                        // boolean is the only difference between the two selections.
                        BaitBoatActionHelper.Various.CamSystem.CamSelect.SetSelected(false);
                    }
                });

                (dialogView.findViewById(R.id.btnSwitchToCam2)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaitBoatActionHelper.Various.CamSystem.CamSelect.SetSelected(true);
                    }
                });
            }

        });
        return d;
    }
}
