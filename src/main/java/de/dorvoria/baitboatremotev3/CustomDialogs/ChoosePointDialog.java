/*
 * Shows a dialog listing saved points so the user can pick one and hand its id to a callback.
 * loadPopupPoints reads the saved points, sorts them and filters them by distance from the boat
 * against the range spinner value. It then fills the list with a header row followed by one row
 * per point, while PopupDisplayUUIDs keeps the ids in the same order. The list is built in onShow
 * and rebuilt whenever the range spinner changes. Clicking a row stores its id in selectedPointId
 * and enables the add button, which passes the id through setChoosePointResult to the callback set
 * by setCallback before the dialog closes.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.Comperator.RunnableWithArg;
import de.dorvoria.baitboatremotev3.Helper.Comperator.SavePointsDateComperator;
import de.dorvoria.baitboatremotev3.Helper.Comperator.SpinnerRangeFilter;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import org.osmdroid.util.GeoPoint;

public class ChoosePointDialog extends DialogFragment
{

    /**
     * Receives a ChoosePointDialogResult through setArgs right before run is called; while it is
     * null, pressing the add button only closes the dialog.
     */
    private RunnableWithArg choosePointCallback;

    /**
     * Carries the chosen point's id to the callback; as an inner class, each instance is tied to a
     * dialog instance.
     */
    public class ChoosePointDialogResult
    {
        public UUID selectedPointId;
    }

    /**
     * Adds one row to listData with the three values under the keys "train", "from" and "to",
     * which the SimpleAdapter in loadPopupPoints binds to the three cells of a row.
     */
    private void addItemToHashMap(String name, String date, String distance, ArrayList < HashMap<String, String> > listData)
    {
        HashMap < String, String > map = new HashMap < String, String >();
        map.put("train", name);
        map.put("from", date);
        map.put("to", distance);
        listData.add(map);
    }

    private ListView lstEditRouteAddPointPopup;
    /**
     * Ids of the listed points in display order; entry i belongs to list row i + 1 because row 0
     * is the header. A new list is built on every reload.
     */
    private ArrayList<UUID> PopupDisplayUUIDs;
    /**
     * Id of the last clicked row, read when the add button is pressed.
     */
    private UUID selectedPointId;

    private void loadPopupPoints()
    {
        SavedPointsHelper.SavePointsContainer savedPoints = SavedPointsHelper.getSavedPoints();

        // Without a saved points container, the list and PopupDisplayUUIDs are left as they were.
        if(savedPoints == null)
            return;

        GeoPoint homePos = AutoPilotHelper.get_homePosition();


        PopupDisplayUUIDs = new ArrayList<UUID>();
        ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();

        // The distance column header mentions home only when a home position exists, matching the
        // bracketed home distance appended to each row below.
        String homeString = homePos != null ? "Entfernung(home)" : "Entfernung";
        addItemToHashMap("Name" , "Datum", homeString, listData);
        GeoPoint boatPos = BaitBoatComHelper.getCurrentPosition();

        ArrayList<SavedPointsHelper.SavedPointObject> savedpoints = savedPoints.getSavedPoints();
        // Sorts the list in place into the reverse of the order SavePointsDateComperator defines.
        Collections.sort(savedpoints, Collections.reverseOrder(new SavePointsDateComperator()));

        for(SavedPointsHelper.SavedPointObject savePoint : savedpoints)
        {
            // A point without a position is always listed. Other points are listed only when their
            // distance from boatPos is at most SpinnerRangeFilter.CurrentValue.
            if(savePoint._geoPoint == null || savePoint._geoPoint.distanceTo(boatPos) <= SpinnerRangeFilter.CurrentValue) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

                String dateInsert = savePoint.dateInsert != null ? sdf.format(savePoint.dateInsert) : "N/A";
                String pointName = savePoint.pointName;

                String distanceString = "";
                if(savePoint._geoPoint != null) {
                    // The distance from the boat is converted to local units and truncated to an
                    // int, so 37.9 becomes "37". It is then suffixed with "m" or "ft" according to
                    // the metric setting.
                    distanceString = String.valueOf((int) (AutoPilotHelper.convertToLocalUnits(savePoint._geoPoint.distanceTo(BaitBoatComHelper.getCurrentPosition())))) + (PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft");

                    String homePosString = "";
                    if (homePos != null) {
                        // Appended after the boat distance, so a point 120 units from the boat and
                        // 45 from home reads "120m(45m)" in metric.
                        homePosString = "(" + String.valueOf((int) (AutoPilotHelper.convertToLocalUnits(homePos.distanceTo(savePoint._geoPoint)))) + (PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft") + ")";
                    }

                    distanceString += homePosString;
                }
                else
                {
                    // Points without a position show "-" in the distance column.
                    distanceString = "-";
                }

                addItemToHashMap(pointName, dateInsert, distanceString, listData);
                // Added right after its row, so the id list stays aligned with rows 1 to n.
                PopupDisplayUUIDs.add(savePoint._identifier);
            }
        }

        // Sets a new adapter on the list, so each reload rebuilds all rows.
        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), listData, R.layout.points_table_row_black, new String[] {"train","from","to"}, new int[] {R.id.TRAIN_CELL, R.id.FROM_CELL, R.id.TO_CELL});
        lstEditRouteAddPointPopup.setAdapter(simpleAdapter);
    }

    private void setChoosePointResult(AlertDialog ret)
    {
        // The callback gets the id of the last clicked row and runs before the dialog is
        // dismissed.
        ChoosePointDialogResult result = new ChoosePointDialogResult();
        result.selectedPointId = selectedPointId;

        if(choosePointCallback != null)
        {
            choosePointCallback.setArgs(result);
            choosePointCallback.run();
        }

        ret.dismiss();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.dialog_choose_point, null);

        // The add button gets no listener here; its click handler is attached in onShow.
        builder.setView(dialogView)
                .setMessage("Choose Point")
                .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        ChoosePointDialog.this.dismiss();
                    }
                }).setPositiveButton(R.string.global_add, null);

        setStyle( android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog );

        // Create the AlertDialog object and return it
        final AlertDialog ret = builder.create();
        // The buttons and the list are wired up in onShow because getButton returns the positive
        // button only once the dialog has been created.
        ret.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                final Button b = ret.getButton(AlertDialog.BUTTON_POSITIVE);
                // The button stays disabled until a row is clicked, so no result can be sent
                // without a selection.
                b.setEnabled(false);

                lstEditRouteAddPointPopup = (ListView) dialogView.findViewById(R.id.lstEditRouteAddPointPopup);
                lstEditRouteAddPointPopup.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                loadPopupPoints();

                Spinner sp = (Spinner) dialogView.findViewById(R.id.spnRangeFilter);
                ArrayAdapter adapter = ArrayAdapter.createFromResource(ChoosePointDialog.this.getActivity(), R.array.country_arrays, R.layout.spinner_entry_black);
                sp.setAdapter(adapter);

                // Each change of the range spinner rebuilds the list using the new
                // SpinnerRangeFilter.CurrentValue.
                SpinnerRangeFilter.setOnSpinnerChanged(sp, new Runnable() {
                    @Override
                    public void run()
                    {
                        loadPopupPoints();
                    }
                });

                lstEditRouteAddPointPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int p, long arg3) {

                        // row 0 is the header row and selects nothing
                        if (p < 1)
                            return;
                        // Row p maps to index p - 1 of PopupDisplayUUIDs, so the first point row,
                        // p = 1, picks index 0.
                        selectedPointId = PopupDisplayUUIDs.get(p - 1);

                        // Clears the highlight from each row the list currently holds as a child,
                        // then highlights the clicked row.
                        for (int i = 0; i < adapter.getChildCount(); i++) {
                            adapter.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                        }
                        v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));

                        b.setEnabled(true);
                    }
                });

                // Setting a View.OnClickListener on the button replaces AlertDialog's default
                // handling, so the dialog closes only through the dismiss in setChoosePointResult.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setChoosePointResult(ret);
                    }
                });

            }
        });
        return ret;
    }

    /**
     * Stores the callback and returns this dialog, so the call can be chained before showing it.
     */
    public DialogFragment setCallback(RunnableWithArg choosePointCallback)
    {
        this.choosePointCallback = choosePointCallback;

        return ChoosePointDialog.this;
    }
}
