/*
 * Shows a dialog for a route point marker, titled with the marker's title and listing the marker's
 * ACTION meta entries. setMarker must be called before the dialog is created, because
 * onCreateDialog reads the marker's title. setCallbacks supplies the actions for the drive-home
 * and save buttons. The buttons are wired in onShow: one only closes the dialog, while the
 * drive-home and save buttons close the dialog and then run their callbacks.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import de.dorvoria.baitboatremotev3.Helper.GoogleMap.MarkerHelper;
import de.dorvoria.baitboatremotev3.R;

import java.util.ArrayList;

public class EditRoutePointTab2Map extends DialogFragment
{
    private Marker marker;
    /**
     * Builds the info text from the base string followed by one "\n - " line per ACTION meta
     * entry, or a single no-action line when there are none. With no marker, only the base string
     * is shown. Two entries "A" and "B" give the base string + "\n - A\n - B".
     */
    private void setHomePosInfo(TextView txtDialogHomeInfo)
    {

        txtDialogHomeInfo.setText(R.string.zz_tab2map_edit_routepoint_info);
        if(marker != null) {

            ArrayList<String> metaActions = MarkerHelper.getMarkerMetaList(marker, "ACTION");

            if(metaActions.isEmpty())
                txtDialogHomeInfo.setText(txtDialogHomeInfo.getText().toString() + "\n - " + getString(R.string.zz_tab2map_edit_routepoint_noaction));
            else{
                // Each entry is appended to the text already in the view, so earlier lines are
                // kept.
                for(String metaAction : metaActions){
                    txtDialogHomeInfo.setText(txtDialogHomeInfo.getText().toString() + "\n - " + metaAction);
                }
            }
        }
    }

    public void setMarker(Marker marker)
    {
        this.marker = marker;
    }

    /**
     * Run after the drive-home and save buttons have dismissed the dialog; either may be null, and
     * then that button only closes the dialog.
     */
    private Runnable driveHomeCallback;
    private Runnable savePosCallback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.dialog_edit_routepoint_tab2map, null);

        builder.setView(dialogView)
                .setMessage(R.string.zz_tab2map_edit_routepoint_more1)
                .setPositiveButton(R.string.zz_tab2map_edit_routepoint_done, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        EditRoutePointTab2Map.this.dismiss();
                    }
                });

        setStyle( android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog );
        // Create the AlertDialog object and return it
        final AlertDialog ret = builder.create();
        TextView txtDialogHomeInfo = (TextView) dialogView.findViewById(R.id.txtDialogHomeInfo);
        // The text is filled in before the dialog is shown, so it is in place on first display.
        setHomePosInfo(txtDialogHomeInfo);

        // Needs a marker, so setMarker must have been called first.
        ret.setTitle(marker.getTitle());

        ret.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog)
            {
                final Button driveHome = (Button) dialogView.findViewById(R.id.btnHomePopupDriveHome);
                final Button savePos = (Button) dialogView.findViewById(R.id.btnHomePopupSaveHome);
                // This button only closes the dialog.
                Button btnHomePopupSaveHome2 = (Button) dialogView.findViewById(R.id.btnHomePopupSaveHome2);
                btnHomePopupSaveHome2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ret.dismiss();
                    }
                });
                driveHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing comes first, so the callback runs while the dialog is already
                        // closing.
                        ret.dismiss();
                        if(driveHomeCallback != null)
                            driveHomeCallback.run();
                    }
                });
                savePos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ret.dismiss();
                        if(savePosCallback != null)
                            savePosCallback.run();
                    }
                });
            }
        });
        return ret;
    }

    /**
     * Stores both callbacks and returns this dialog for chaining.
     */
    public DialogFragment setCallbacks(Runnable driveHomeCallback, Runnable savePosCallback)
    {
        this.driveHomeCallback = driveHomeCallback;
        this.savePosCallback = savePosCallback;

        return EditRoutePointTab2Map.this;
    }
}
