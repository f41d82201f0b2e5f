package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.R;

import org.osmdroid.util.GeoPoint;

public class HomeActionDialog extends DialogFragment {
    private Runnable driveHomeCallback;
    private Runnable savePosCallback;
    private GeoPoint curGeoPoint;
    /**
     * Null means the point has no name of its own, and it is then labelled Home.
     */
    private String pointName = null;

    private String getPointName() {
        return pointName == null ? "Home" : pointName;
    }

    private void setHomePosInfo(TextView textView) {
        textView.setText("Home Pos: " +
                formatPosition(curGeoPoint));
    }

    /**
     * Prints the name and both coordinates with four decimals in the default locale, e.g. Home -
     * Lat: 52.5200 - Lon: 13.4050. The point's getters are called directly, so the point must be
     * set first.
     */
    private String formatPosition (GeoPoint geoPoint) {
        return String.format("%s - Lat: %.4f - Lon: %.4f",getPointName(), geoPoint.getLatitude(), geoPoint.getLongitude());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog the system creates again gets its point back from the saved state.
        if (savedInstanceState != null && curGeoPoint == null) {
            curGeoPoint = (GeoPoint) savedInstanceState.getParcelable("GeoPoint");
            pointName = savedInstanceState.getString("PointName");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_home_action, null);
        builder.setView(dialogView)
                .setMessage(R.string.dialog_home_action_title)
                .setPositiveButton(R.string.global_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HomeActionDialog.this.dismiss();
                    }
                });
        setStyle(android.R.style.Holo_ButtonBar_AlertDialog,
                android.R.style.Theme_Holo_Dialog);
        final AlertDialog ret = builder.create();
        final TextView infoText = (TextView) dialogView.findViewById(R.id.txtDialogHomeInfo);

        // The label is filled once at creation, from the point as it stands then.
        setHomePosInfo(infoText);
        ret.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button driveHome = (Button) dialogView.findViewById(R.id.btnHomePopupDriveHome);
                Button saveCurrentPosAsHome = (Button) dialogView.findViewById(R.id.btnHomePopupSaveHome);

                driveHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes first and the caller's drive-home action then runs;
                        // with no callback set, the button only closes the dialog.
                        ret.dismiss();
                        if (driveHomeCallback != null) driveHomeCallback.run();
                    }
                });
                saveCurrentPosAsHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the point shown in this dialog, not the boat's live position, then
                        // refreshes the label before closing.
                        AutoPilotHelper.set_homePosition(curGeoPoint);
                        setHomePosInfo(infoText);
                        ret.dismiss();

                        if (savePosCallback != null) savePosCallback.run();
                    }
                });

            }
        });

        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("GeoPoint", curGeoPoint);
        outState.putString("PointName", pointName);
    }

    public HomeActionDialog setGeoPoint(GeoPoint geoPoint, String name) {
        curGeoPoint = geoPoint;
        pointName = name;
        return this;
    }
    /**
     * The callbacks are not written to the Bundle, so after the system recreates the dialog both
     * are null and the null checks skip them.
     */
    public DialogFragment setCallbacks(Runnable driveHomeCallback, Runnable savePosCallback){
        this.driveHomeCallback = driveHomeCallback;
        this.savePosCallback = savePosCallback;
        return this;
    }
}
