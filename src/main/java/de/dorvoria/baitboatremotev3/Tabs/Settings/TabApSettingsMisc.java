/*
 * Shows the autopilot's miscellaneous settings and the import and export actions for saved data.
 * Each NumberSelectionFragment is bound to a label, three numeric arguments, the currently stored
 * value and a callback. The callback writes the picked value, read as getArgs()[0], back to
 * PreferencesHelper.EngineSettings. Export and import of routes and points go through
 * SavedRoutesHelper and SavedPointsHelper. Log export starts TabApSettingsMiscChooseLog for a
 * result and converts the returned paths in onActivityResult. That round trip depends on request
 * code 123 being used both when starting the chooser and when checking its result.
 */
package de.dorvoria.baitboatremotev3.Tabs.Settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import de.dorvoria.baitboatremotev3.CustomDialogs.ConfirmPromptDialog;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper.BaitBoatActionHelper;
import de.dorvoria.baitboatremotev3.Helper.Comperator.RunnableWithArg;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.TrackRecorder;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.R;

import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class TabApSettingsMisc extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout defined in XML for this fragment
        View view = inflater.inflate(R.layout.tab_ap_settings_misc, container, false);

        NumberSelectionFragment nfsTargetZoneSpeed = ((NumberSelectionFragment)view.findViewById(R.id.apSettingsTargetZoneSpeed));
        // Each change from the widget is saved at once through the setter, so nothing needs saving
        // when the fragment closes. The same pattern repeats for every selector below.
        nfsTargetZoneSpeed.bind(getString(R.string.ap_target_zone_speed), 50,80,5, PreferencesHelper.EngineSettings.getEngineTargetZoneMaxThrottle(), new RunnableWithArg() {
            @Override
            public void run() {
                PreferencesHelper.EngineSettings.setEngineTargetZoneMaxThrottle((Integer)getArgs()[0]);
            }
        });

        NumberSelectionFragment nfsTargetZone = ((NumberSelectionFragment)view.findViewById(R.id.apSettingsTargetZone));
        nfsTargetZone.bind(getString(R.string.ap_target_zone_radius), 10,50,5, PreferencesHelper.EngineSettings.getTargetZoneRadius(), new RunnableWithArg() {
            @Override
            public void run() {
                PreferencesHelper.EngineSettings.setTargetZoneRadius((Integer)getArgs()[0]);
            }
        });

        NumberSelectionFragment pauseTime = ((NumberSelectionFragment)view.findViewById(R.id.apSettingsPauseTime));
        pauseTime.bind(getString(R.string.settings_misc_pause_delay), 1,20,1, PreferencesHelper.EngineSettings.getPauseTime(), new RunnableWithArg() {
            @Override
            public void run() {
            PreferencesHelper.EngineSettings.setPauseTime((Integer)getArgs()[0]);
            }
        });

        NumberSelectionFragment pauseRadius = ((NumberSelectionFragment)view.findViewById(R.id.apSettingsPauseRadius));
        pauseRadius.bind(getString(R.string.settings_misc_pause_radius), 5,100,1, PreferencesHelper.EngineSettings.getPauseRadius(), new RunnableWithArg() {
            @Override
            public void run() {
                PreferencesHelper.EngineSettings.setPauseRadius((Integer)getArgs()[0]);
            }
        });

        NumberSelectionFragment pauseSpeed = ((NumberSelectionFragment)view.findViewById(R.id.apSettingsPauseSpeed));
        pauseSpeed.bind(getString(R.string.settings_misc_pause_speed), 5,45,5, PreferencesHelper.EngineSettings.getPauseSpeed(), new RunnableWithArg() {
            @Override
            public void run() {
                PreferencesHelper.EngineSettings.setPauseSpeed((Integer)getArgs()[0]);
            }
        });

        NumberSelectionFragment trimErrorSetting = ((NumberSelectionFragment)view.findViewById(R.id.apTrimSettingsMaxError));
        // This label and the cycles label below are literal strings, not string resources, so they
        // are not translated with the rest of the screen.
        trimErrorSetting.bind("Trim - Max Error", 1,45,1, PreferencesHelper.EngineSettings.getTrimMaxError(), new RunnableWithArg() {
            @Override
            public void run() {
                PreferencesHelper.EngineSettings.setTrimMaxError((Integer)getArgs()[0]);
            }
        });


        NumberSelectionFragment nfsMaxCycles = ((NumberSelectionFragment)view.findViewById(R.id.apTrimSettingsCycles));
        nfsMaxCycles.bind("Trim - Cycles (x0.2s)", 1,100,1, PreferencesHelper.EngineSettings.getTrimCycles(), new RunnableWithArg() {
            @Override
            public void run() {
                PreferencesHelper.EngineSettings.setTrimCycles((Integer)getArgs()[0]);
            }
        });

        ((Switch)view.findViewById(R.id.swApUseTargetZone)).setChecked(PreferencesHelper.EngineSettings.getUseTargetZoneSpeed());
        ((Switch)view.findViewById(R.id.swApUseTargetZone)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // setChecked above runs before this listener is attached, but the guard also
                // ignores any later change not caused by the user pressing the switch, such as a
                // restored view state. Only a real tap reaches the preference setter.
                if (!compoundButton.isPressed())
                    return;
                PreferencesHelper.EngineSettings.setUseTargetZoneSpeed(b);
            }
        });

        ((Button)view.findViewById(R.id.apSettingsClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole hosting activity rather than just this tab.
                getActivity().finish();
            }
        });

        BaitBoatActionHelper.Various.S2.BindUIButton(view, R.id.btnToggleS2);

        // The path is used only in the two toast messages; neither the export calls nor the import
        // calls receive it.
        final String path = getActivity().getExternalFilesDir(null) + "/Export/";
        ((Button)view.findViewById(R.id.btnExportPoints)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes are written before points, and the toast appears only after both calls
                // have returned on the UI thread.
                SavedRoutesHelper.ExportSavedRoutes();
                SavedPointsHelper.ExportSavedPoints();
                Toast.makeText(getActivity(), "Exported Routes & Points to: \n " + path, Toast.LENGTH_LONG).show();
            }
        });

        ((Button)view.findViewById(R.id.btnExportLogsAsCsv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;

                // This value must equal the 123 checked in onActivityResult, or the chosen logs
                // are never converted.
                int pickerCode = 123;

                intent = new Intent(getContext(), TabApSettingsMiscChooseLog.class);
                startActivityForResult(intent, pickerCode);
            }
        });


        ((Button)view.findViewById(R.id.btnImportPoints)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Import is deferred until the user confirms the warning dialog; only then does
                // the Runnable import routes and then points. Cancelling the dialog changes
                // nothing. The dialog is shown on the activity's platform FragmentManager under
                // the tag "POINT_IMPORT".
                new ConfirmPromptDialog().
                        setText(getActivity().getString(R.string.import_warning_text),
                                getActivity().getString(R.string.import_warning_headline),
                                getActivity().getString(R.string.import_warning_button), new Runnable() {
                            @Override
                            public void run() {
                                SavedRoutesHelper.ImportRoutes();
                                SavedPointsHelper.ImportSavedPoints();
                                Toast.makeText(getActivity(), "Imported Routes & Points from: \n" + path, Toast.LENGTH_LONG).show();
                            }
                        }).show(getActivity().getFragmentManager(), "POINT_IMPORT");

            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Handles only the log chooser's result: code 123 with RESULT_OK. A cancelled chooser, for
     * example via its back button, falls through without doing anything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //Convert the selected NMEA logs to CSV
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {

            //Fetch all selected Items
            String[] selectedItems = data.getStringArrayExtra("selected_items");

            //Iterate over all selected Logs
            Vector<String> createdFiles = new Vector<>();
            // A missing "selected_items" extra is treated like an empty selection, and no toast is
            // shown.
            if (selectedItems != null)
                for (String curFile : selectedItems) {
                    // A null return means that log produced no CSV file. It is left out of the
                    // report rather than stopping the loop, so the other logs are still converted.
                    String csvFileName = TrackRecorder.convertNMEALogToCSV(getActivity(), curFile);

                    if (csvFileName != null)
                        createdFiles.add(csvFileName);
                }

            //Create a nice info String with all created Files
            if (createdFiles.size() > 0) {
                // With two created files a.csv and b.csv, the message reads "Exported 2 Logs to:
                // a.csv\nb.csv", one path per line.
                String createdFileString = StringUtils.join(createdFiles, "\n");
                String message = String.format("Exported %d Logs to: %s", createdFiles.size(), createdFileString);

                //Publish it
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }

    }

}
