package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper.BaitBoatActionHelper;
import de.dorvoria.baitboatremotev3.R;

/**
 * Info dialog with an optional picture. Set the picture and callback through the chaining setters
 * before show().
 */
public class BaitSpiralInfoPopup extends DialogFragment{
    /**
     * Null means no picture was set, and the image view keeps its layout background.
     */
    private Integer baitSpiralPicId = null;
    private Runnable onSuccess = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View dialogView = inflater.inflate(R.layout.dialog_route_spiral_info, null);
        builder.setView(dialogView).setMessage("Info")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BaitSpiralInfoPopup.this.dismiss();
                        // Dismissal comes first, then SetSpiral(50), then the callback, in that
                        // order.
                        BaitBoatActionHelper.BaitSpiral.SetSpiral(50);
                        // Runs onSuccess with no null check, so SetCallback must have been given a
                        // Runnable before Ok is pressed.
                        onSuccess.run();
                    }
                })
                .setNegativeButton(R.string.global_cancel, null);

        setStyle(android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog);

        // Create the AlertDialog object and return it
        AlertDialog d = builder.create();
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The picture is applied in onShow, so a SetPicture call made after the dialog is
                // created but before it is shown still takes effect. The spiral is set only by Ok.
                ImageView picField = (ImageView)dialogView.findViewById(R.id.imgViewBaitSpiralInfo);
                if (baitSpiralPicId != null)
                    picField.setBackground(dialogView.getResources().getDrawable(baitSpiralPicId));
            }
        });
        return d;
    }

    /**
     * Returns this so SetPicture and SetCallback can be chained before show().
     */
    public BaitSpiralInfoPopup SetPicture(int resId) {
        baitSpiralPicId = resId;
        return this;
    }

    public BaitSpiralInfoPopup SetCallback(Runnable onSuccess) {
        this.onSuccess = onSuccess;
        return this;
    }
}
