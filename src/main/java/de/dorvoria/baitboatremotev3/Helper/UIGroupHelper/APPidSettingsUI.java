/*
 * Each click re-reads the stored throttle, applies the step and saves it, so the label always
 * shows the stored value. Each check box writes its state straight to the settings.
 */
package de.dorvoria.baitboatremotev3.Helper.UIGroupHelper;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;

/**
 * Binds the max-throttle stepper and the PID check boxes of a screen to EngineSettings. The
 * throttle moves in the steps and bounds of the settings screen (50..80 by 5).
 */
public class APPidSettingsUI {
    static final int MIN_THROTTLE = 50, MAX_THROTTLE = 80, STEP = 5;

    public static void BindUI(Button inc, Button dec, final TextView value, CheckBox batteryPid, CheckBox autoPid) {
        // Shows the stored value once at bind time; after that, step updates the label.
        value.setText(PreferencesHelper.EngineSettings.getEngineMaxThrottle() + "%");
        inc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(value, STEP);
            }
        });
        dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(value, -STEP);
            }
        });

        // The battery PID box is optional and may be null. The auto PID box is required.
        if (batteryPid != null) {
            batteryPid.setChecked(PreferencesHelper.EngineSettings.getBatteryBasedPid());
            batteryPid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    PreferencesHelper.EngineSettings.setBatteryBasedPid(checked);
                }
            });
        }
        // The state is set before the listener is attached, so binding does not write the setting
        // back.
        autoPid.setChecked(PreferencesHelper.EngineSettings.getUseAutoPid());
        autoPid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                PreferencesHelper.EngineSettings.setUseAutoPid(checked);
            }
        });
    }

    private static void step(TextView value, int delta) {
        // Starts from the stored value, not the label text, e.g. stored 75 plus 5 gives 80.
        int next = PreferencesHelper.EngineSettings.getEngineMaxThrottle() + delta;
        // Out-of-range steps are ignored: at 80, a further +5 would give 85, so nothing is saved
        // or shown.
        if (next < MIN_THROTTLE || next > MAX_THROTTLE)
            return;
        PreferencesHelper.EngineSettings.setEngineMaxThrottle(next);
        value.setText(next + "%");
    }
}
