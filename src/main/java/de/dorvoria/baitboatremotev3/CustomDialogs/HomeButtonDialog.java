package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.R;

import org.osmdroid.util.GeoPoint;

public class HomeButtonDialog extends DialogFragment {
    private Runnable driveHomeCallback;

    private void setHomePosInfo(TextView textView) {
        GeoPoint homePos = AutoPilotHelper.get_homePosition();
        // Prints both coordinates with Java's default double formatting, or N/A while no home is
        // set.
        final String homePosInfo = "Home Pos: " + (homePos!=null ?     homePos.getLatitude() + " " + homePos.getLongitude() : "N/A");
        textView.setText((homePosInfo));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_home_button, null);
        builder.setView(dialogView)
                .setMessage(R.string.dialog_home_action_title)
                .setPositiveButton(R.string.global_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HomeButtonDialog.this.dismiss();
                    }
                });
        setStyle(android.R.style.Holo_ButtonBar_AlertDialog,
                android.R.style.Theme_Holo_Dialog);
        final AlertDialog ret = builder.create();
        final TextView infoText = (TextView) dialogView.findViewById(R.id.txtDialogHomeInfo);

        // Filled at creation, so the label shows the home as it was when the dialog was built.
        setHomePosInfo(infoText);
        ret.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button driveHome = (Button) dialogView.findViewById(R.id.btnHomePopupDriveHome);
                Button saveCurrentPosAsHome = (Button) dialogView.findViewById(R.id.btnHomePopupSaveHome);

                driveHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes first and the caller's action then runs; with no
                        // callback set, the button only closes the dialog.
                        ret.dismiss();
                        if (driveHomeCallback != null) driveHomeCallback.run();
                    }
                });
                saveCurrentPosAsHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the boat's position as reported at the moment of the click; unlike
                        // the drive-home button, this one runs no callback.
                        AutoPilotHelper.set_homePosition(BaitBoatComHelper.getCurrentPosition());
                        setHomePosInfo(infoText);
                        ret.dismiss();
                    }
                });

            }
        });

        return ret;
    }

    /**
     * Returns this fragment for chaining; the callback is not saved in any Bundle, so a recreated
     * dialog has none.
     */
    public DialogFragment setCallback(Runnable driveHomeCallback){
        this.driveHomeCallback = driveHomeCallback;
        return this;
    }
}
