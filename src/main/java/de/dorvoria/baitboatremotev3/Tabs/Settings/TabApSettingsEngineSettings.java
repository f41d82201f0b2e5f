/*
 * A settings page that binds switches and spinners to the stored engine preferences. Each control
 * is preset from its stored value, and each change made by the user is written back at once.
 * Turning the ultrasonic switch on also sends an enable request to the boat. A timer then resends
 * the request until the boat acknowledges it or the retries run out, and status text reports
 * progress and outcome. Two buttons open the heading trim curve screen and close the activity.
 */
package de.dorvoria.baitboatremotev3.Tabs.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import de.dorvoria.baitboatremotev3.CurvesConfigHeadingTrim;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.R;

import java.util.Timer;
import java.util.TimerTask;

public class TabApSettingsEngineSettings extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept final because the ultrasonic timer callbacks reach into it long after
        // this method returns.
        final View rootView = inflater.inflate(R.layout.tab_ap_settings_enginesettings, container, false);

        ((Switch)rootView.findViewById(R.id.swShowPointNamesOnMap)).setChecked(PreferencesHelper.EngineSettings.getShowPointNamesOnMap());
        ((Switch)rootView.findViewById(R.id.swShowPointNamesOnMap)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                // Only changes made while the switch is physically pressed are stored. Checked
                // state set from code leaves the preference untouched. Every switch below uses the
                // same guard.
                if (!compoundButton.isPressed())
                    return;

                PreferencesHelper.EngineSettings.setShowPointNamesOnMap(active);
            }
        });

        ((Switch)rootView.findViewById(R.id.swApSettingsHasChirp)).setChecked(PreferencesHelper.EngineSettings.getHasChirp());
        ((Switch)rootView.findViewById(R.id.swApSettingsHasChirp)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                if (!compoundButton.isPressed())
                    return;

                PreferencesHelper.EngineSettings.setHasChirp(active);
            }
        });

        ((Switch)rootView.findViewById(R.id.swApSettingsHasLownois)).setChecked(PreferencesHelper.EngineSettings.getHasLowNoise());
        ((Switch)rootView.findViewById(R.id.swApSettingsHasLownois)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                if (!compoundButton.isPressed())
                    return;

                PreferencesHelper.EngineSettings.setHasLowNoise(active);
            }
        });

        ((Switch)rootView.findViewById(R.id.swApSettingsAutoAdjustPid)).setChecked(PreferencesHelper.EngineSettings.getUseAutoPid());
        ((Switch)rootView.findViewById(R.id.swApSettingsAutoAdjustPid)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                if (!compoundButton.isPressed())
                    return;

                PreferencesHelper.EngineSettings.setUseAutoPid(active);
            }
        });

        ((Switch)rootView.findViewById(R.id.swApSettingsUseGpsHeading)).setChecked(PreferencesHelper.EngineSettings.getUseGPSHeading());
        ((Switch)rootView.findViewById(R.id.swApSettingsUseGpsHeading)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                if (!compoundButton.isPressed())
                    return;

                PreferencesHelper.EngineSettings.setUseGPSHeading(active);
            }
        });

        ((Switch)rootView.findViewById(R.id.swApSettingsBatBasedSpeed)).setChecked(PreferencesHelper.EngineSettings.getBatteryBasedPid());
        ((Switch)rootView.findViewById(R.id.swApSettingsBatBasedSpeed)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                if (!compoundButton.isPressed())
                    return;

                PreferencesHelper.EngineSettings.setBatteryBasedPid(active);
            }
        });

        Spinner spnHitBoxRadius = (Spinner)rootView.findViewById(R.id.spnApSettingsHitBoxRadius);
        // The spinner's item index itself is what gets stored as the hit box radius, so the stored
        // value is a position in the list. It is not a distance.
        spnHitBoxRadius.setSelection(PreferencesHelper.EngineSettings.getHitBoxRadius());
        spnHitBoxRadius.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                PreferencesHelper.EngineSettings.setHitBoxRadius(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        final Spinner spnUnits = (Spinner)rootView.findViewById(R.id.spnApSettingsUnits);
        spnUnits.setSelection(PreferencesHelper.EngineSettings.getIsMetricUnits()? 0 : 1);
        spnUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinners have no pressed-state guard, so a selection event fired after setup
                // rewrites the same value.
                PreferencesHelper.EngineSettings.setIsMetricUnits(i == 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ((Switch)rootView.findViewById(R.id.swApSettingsUseModeV2)).setChecked(PreferencesHelper.EngineSettings.getUseModeV2());
        ((Switch)rootView.findViewById(R.id.swApSettingsUseModeV2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                if (!compoundButton.isPressed())
                    return;

                PreferencesHelper.EngineSettings.setUseModeV2(active);
            }
        });

        ((Switch)rootView.findViewById(R.id.swApSettingsBlackBoxExternalBat)).setChecked(PreferencesHelper.EngineSettings.getBlackBoxExtAccuMode());
        ((Switch)rootView.findViewById(R.id.swApSettingsBlackBoxExternalBat)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                if (!compoundButton.isPressed())
                    return;

                PreferencesHelper.EngineSettings.setBlackBoxExtAccuMode(active);
            }
        });

        ((Switch)rootView.findViewById(R.id.swApSettingsAltLightMode)).setChecked(PreferencesHelper.EngineSettings.getAlternativeLightMode());
        ((Switch)rootView.findViewById(R.id.swApSettingsAltLightMode)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                if (!compoundButton.isPressed())
                    return;

                PreferencesHelper.EngineSettings.setAlternativeLightMode(active);
            }
        });

        ((Switch)rootView.findViewById(R.id.swApSettingsSwapMainBackup)).setChecked(PreferencesHelper.EngineSettings.getSwapMainBackup());
        ((Switch)rootView.findViewById(R.id.swApSettingsSwapMainBackup)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                if (!compoundButton.isPressed())
                    return;

                PreferencesHelper.EngineSettings.setSwapMainBackup(active);
            }
        });

        ((Switch)rootView.findViewById(R.id.swApSettingsInvertLeftPwm)).setChecked(PreferencesHelper.EngineSettings.getInvertLeftPwm());
        ((Switch)rootView.findViewById(R.id.swApSettingsInvertLeftPwm)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                if (!compoundButton.isPressed())
                    return;

                PreferencesHelper.EngineSettings.setInvertLeftPwm(active);
            }
        });

        ((Switch)rootView.findViewById(R.id.swApSettingsInvertRightPwm)).setChecked(PreferencesHelper.EngineSettings.getInvertRightPwm());
        ((Switch)rootView.findViewById(R.id.swApSettingsInvertRightPwm)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                if (!compoundButton.isPressed())
                    return;

                PreferencesHelper.EngineSettings.setInvertRightPwm(active);
            }
        });

        ((Switch)rootView.findViewById(R.id.swApSettingsSwapLeftRight)).setChecked(PreferencesHelper.EngineSettings.getSwapEngineLeftRight());
        ((Switch) rootView.findViewById(R.id.swApSettingsSwapLeftRight)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                if (!compoundButton.isPressed())
                    return;

                PreferencesHelper.EngineSettings.setSwapEngineLeftRight(active);
            }
        });

        ((Switch) rootView.findViewById(R.id.btn_ApSettings_enable_ultra_sonic)).setChecked(PreferencesHelper.EngineSettings.getHasUltraSonic());
        ((Switch) rootView.findViewById(R.id.btn_ApSettings_enable_ultra_sonic)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                if (!compoundButton.isPressed())
                    return;

                // The preference is saved before anything is sent, so the checks below already see
                // the new state. Turning the switch off only stores the preference and sends
                // nothing.
                PreferencesHelper.EngineSettings.setHasUltraSonic(active);
                // The same delay byte is passed with the first request and with every resend.
                final byte delay = (byte)51;
                if (active) {
                    if (PreferencesHelper.EngineSettings.getHasUltraSonic())
                        BaitBoatComHelper.SendEnableUltraSonic(delay);
                    // Each switch-on creates its own timer. The timer is cancelled only from
                    // inside its task.
                    final Timer enableUltraSonicTimer = new Timer();
                    ((TextView) rootView.findViewById(R.id.txtEnableUltraSonicStatus)).setText("");
                    // Resend the enable request every 100 ms until it is acknowledged or retries run out
                    enableUltraSonicTimer.schedule(new TimerTask() {
                        // The retry count belongs to this task and is only changed on the UI
                        // thread.
                        int retries = 0;
                        @Override
                        public void run() {
                            // Once the page is closed the retries end with it.
                            if (!isAdded()) {
                                enableUltraSonicTimer.cancel();
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This is checked again because the fragment can detach
                                    // between posting this runnable and running it.
                                    if (!isAdded())
                                        return;
                                    // At most 100 resends are made, about 100 ms apart, so the
                                    // wait lasts about ten seconds. For example, if the
                                    // acknowledgement arrives after three resends, the status
                                    // shows three dots and then the success text.
                                    if (retries < 100) {
                                        // If the user turns the switch off mid-wait, the
                                        // preference reads false. The loop then stops resending
                                        // and falls through to report the result.
                                        if (PreferencesHelper.EngineSettings.getHasUltraSonic() && !BaitBoatComHelper.ReceivedEnableUltraSonic()) {
                                            BaitBoatComHelper.SendEnableUltraSonic(delay);
                                            ((TextView) rootView.findViewById(R.id.txtEnableUltraSonicStatus)).append(".");
                                            ++retries;
                                            return;
                                        }
                                    }

                                    TextView txtStatus = ((TextView) rootView.findViewById(R.id.txtEnableUltraSonicStatus));
                                    // The outcome depends only on whether an acknowledgement has
                                    // arrived. Running out of retries, or turning the switch off
                                    // before any reply, shows the failure text.
                                    if (BaitBoatComHelper.ReceivedEnableUltraSonic()) {
                                        txtStatus.setText("Enabled Ultra Sonic Module!");
                                        txtStatus.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                                    } else {
                                        txtStatus.setText("Smt went wrong!");
                                        txtStatus.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                                    }

                                    // Cancelling stops further timer runs, and purge drops the
                                    // cancelled task from the timer's queue.
                                    enableUltraSonicTimer.cancel();
                                    enableUltraSonicTimer.purge();
                                }
                            });
                        }
                    }, 100, 100);
                }
            }
        });



        ((Button)rootView.findViewById(R.id.btnApSettingsCurvesConfigStartHeadingTrim)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the heading trim curve screen on top of this activity, so
                        // returning from it comes back to this page.
                        Intent intent = new Intent(getActivity(), CurvesConfigHeadingTrim.class);
                        startActivity(intent);
                    }
                }
        );

        ((Button)rootView.findViewById(R.id.apSettingsClose)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finishes without setting a result, unlike the valid-code path on the
                        // config code page, which sets RESULT_OK first.
                        getActivity().finish();
                    }
                }
        );


        return rootView;
    }
}
