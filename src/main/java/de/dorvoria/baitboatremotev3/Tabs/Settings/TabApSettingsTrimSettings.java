/*
 * Edits trim and steering settings for the boat's engines. Channel trims live in one
 * TrimConfigObject fetched once from ConfigHelper. Each change writes into its array and saves the
 * whole object again through SaveTrimConfig. All other selectors read and write single values
 * through PreferencesHelper.EngineSettings setters. Every setting is persisted immediately on each
 * change, so closing the screen needs no save step.
 */
package de.dorvoria.baitboatremotev3.Tabs.Settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper.BaitBoatActionHelper;
import de.dorvoria.baitboatremotev3.Helper.Comperator.RunnableWithArg;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.R;

public class TabApSettingsTrimSettings extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout defined in XML for this fragment
        View view = inflater.inflate(R.layout.tab_ap_settings_trim, container, false);

        // The object is declared final so the anonymous callbacks can capture it. Both channel
        // callbacks share this one instance, so saving after a channel 4 change also writes the
        // channel 2 value currently held in it.
        final ConfigHelper.TrimConfigObject trimConfig = ConfigHelper.getCurTrimConfig();

        // Channel 2 trim is stored at index 1
        NumberSelectionFragment nfsCH2Trim = ((NumberSelectionFragment)view.findViewById(R.id.apSettingsTrimChannel2));
        nfsCH2Trim.bind(getString(R.string.cc_trimvalue_ch2), -500,500,25, trimConfig.getChannelTrims()[1], new RunnableWithArg() {
            @Override
            public void run() {
                Integer ch2Value = (Integer)getArgs()[0];
                // The value is stored into the array returned by getChannelTrims(), and the whole
                // config object is then handed to SaveTrimConfig.
                trimConfig.getChannelTrims()[1] = ch2Value;
                // Saving on every change means each step of the selector is persisted, not just
                // the final value.
                ConfigHelper.SaveTrimConfig(trimConfig);
            }
        });

        // Channel 4 trim is stored at index 3
        NumberSelectionFragment nfsCH4Trim = ((NumberSelectionFragment)view.findViewById(R.id.apSettingsTrimChannel4));
        nfsCH4Trim.bind(getString(R.string.cc_trim_val4), -500,500,25, trimConfig.getChannelTrims()[3], new RunnableWithArg() {
            @Override
            public void run() {
                Integer ch4Value = (Integer)getArgs()[0];
                trimConfig.getChannelTrims()[3] = ch4Value;
                ConfigHelper.SaveTrimConfig(trimConfig);
            }
        });


        NumberSelectionFragment nfsMaxThrottle = ((NumberSelectionFragment)view.findViewById(R.id.apSettingsMaxEngineThrottle));
        nfsMaxThrottle.bind(getString(R.string.cc_max_engine_throttle), 50,80,5, PreferencesHelper.EngineSettings.getEngineMaxThrottle(), new RunnableWithArg() {
            @Override
            public void run() {
                PreferencesHelper.EngineSettings.setEngineMaxThrottle((Integer)getArgs()[0]);
            }
        });


        NumberSelectionFragment baitSpiralTrimSpread = ((NumberSelectionFragment)view.findViewById(R.id.apSettingsBaitSpiralTrim));
        // The label is a literal string rather than a string resource, unlike most selectors here.
        baitSpiralTrimSpread.bind("Trim for BaitSpiral", -100,100,1, PreferencesHelper.EngineSettings.getBaitSpiralTrim(), new RunnableWithArg() {
            @Override
            public void run() {
                PreferencesHelper.EngineSettings.setBaitSpiralTrim((Integer)getArgs()[0]);
                // After the new trim is stored, SetSpiral is called with 50. Every change of this
                // selector therefore triggers that call in addition to updating the preference.
                BaitBoatActionHelper.BaitSpiral.SetSpiral(50);
            }
        });


        NumberSelectionFragment vtailMixCh2 = ((NumberSelectionFragment)view.findViewById(R.id.apSettingsVtailCH2));
        vtailMixCh2.bind(getString(R.string.cc_vtail_ch2_mix), 0,100,10, PreferencesHelper.EngineSettings.getVtailCH2Mix(), new RunnableWithArg() {
            @Override
            public void run() {
                PreferencesHelper.EngineSettings.setVtailCH2Mix((Integer)getArgs()[0]);
            }
        });

        NumberSelectionFragment vtailMixCh4 = ((NumberSelectionFragment)view.findViewById(R.id.apSettingsVtailCH4));
        vtailMixCh4.bind(getString(R.string.cc_vtail_ch4_mix), 0,100,10, PreferencesHelper.EngineSettings.getVtailCH4Mix(), new RunnableWithArg() {
            @Override
            public void run() {
                PreferencesHelper.EngineSettings.setVtailCH4Mix((Integer)getArgs()[0]);
            }
        });



        NumberSelectionFragment turnSpeedMin = ((NumberSelectionFragment)view.findViewById(R.id.apSettingsTurnSpeedMin));
        turnSpeedMin.bind(getString(R.string.cc_min_turn_speed), 0,100,10, PreferencesHelper.EngineSettings.getMinTurnSpeed(), new RunnableWithArg() {
            @Override
            public void run() {
                PreferencesHelper.EngineSettings.setMinTurnSpeed((Integer)getArgs()[0]);
            }
        });

        NumberSelectionFragment turnSpeedMax = ((NumberSelectionFragment)view.findViewById(R.id.apSettingsTurnSpeedMax));
        turnSpeedMax.bind(getString(R.string.cc_max_turn_speed), 0,500,10, PreferencesHelper.EngineSettings.getMaxTurnSpeed(), new RunnableWithArg() {
            @Override
            public void run() {
                PreferencesHelper.EngineSettings.setMaxTurnSpeed((Integer)getArgs()[0]);
            }
        });

        NumberSelectionFragment maxChange = ((NumberSelectionFragment)view.findViewById(R.id.apSettingsTurnThresholdDegrees));
        maxChange.bind(getString(R.string.cc_turn_threshold), 10,90,10, PreferencesHelper.EngineSettings.getTurnThreshold(), new RunnableWithArg() {
            @Override
            public void run() {
                PreferencesHelper.EngineSettings.setTurnThreshold((Integer)getArgs()[0]);
            }
        });

        ((Button)view.findViewById(R.id.apSettingsClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole hosting activity; every value has already been saved by its
                // callback.
                getActivity().finish();
            }
        });

        return view;
    }

}
