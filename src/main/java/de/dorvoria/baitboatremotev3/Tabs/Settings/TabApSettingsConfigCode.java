/*
 * Shows a config key built from the stored engine preferences and the current trim config, and
 * rebuilds it whenever the page becomes visible. A button opens a dialog for entering a code. When
 * the dialog reports a valid code, the activity finishes with RESULT_OK. The close button finishes
 * the activity without setting a result.
 */
package de.dorvoria.baitboatremotev3.Tabs.Settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.dorvoria.baitboatremotev3.CustomDialogs.EnterConfigCodeDialog;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigCode.ConfigKeyAnalyzer;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.R;

public class TabApSettingsConfigCode extends Fragment {
    /**
     * Stays null until onCreateView runs, which lets setUserVisibleHint tell whether there is a
     * view to update.
     */
    TextView txtConfigCode = null;

    /**
     * Each enabled preference ORs its own bit into configCode, and disabled ones leave theirs at
     * zero. For example, with only auto PID and ultrasonic on, the code holds exactly those two
     * bits. That code goes into the key together with max throttle, heading trim, channel trims 1
     * and 3, and the hit box radius.
     */
    private void UpdateConfigCode() {
        ConfigHelper.TrimConfigObject tc = ConfigHelper.getCurTrimConfig();

        int configCode = 0;
        if (PreferencesHelper.EngineSettings.getUseAutoPid())
            configCode |= ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_USE_AUTOPID;
        if (PreferencesHelper.EngineSettings.getSwapMainBackup())
            configCode |= ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_SWAP_MAIN_BACKUP;
        if (PreferencesHelper.EngineSettings.getAlternativeLightMode())
            configCode |= ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_ALT_LIGHT_MODE;
        if (PreferencesHelper.EngineSettings.getInvertLeftPwm())
            configCode |= ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_INVERT_LEFT_PWM;
        if (PreferencesHelper.EngineSettings.getInvertRightPwm())
            configCode |= ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_INVERT_RIGHT_PWM;
        if (PreferencesHelper.EngineSettings.getSwapEngineLeftRight())
            configCode |= ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_SWAP_ENGINE_LEFT_RIGHT;
        if (PreferencesHelper.EngineSettings.getHasUltraSonic())
            configCode |= ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_HAS_ULTRA_SONIC;


        // Only entries 1 and 3 of the channel trims are read, so the trim array needs at least
        // four entries.
        String key = ConfigKeyAnalyzer.CreateConfigKey(
                PreferencesHelper.EngineSettings.getEngineMaxThrottle(),
                PreferencesHelper.EngineSettings.getHeadingTrim(),
                configCode,
                tc.getChannelTrims()[1],
                tc.getChannelTrims()[3],
                PreferencesHelper.EngineSettings.getHitBoxRadius()
        );

        txtConfigCode.setText(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mv = inflater.inflate(R.layout.tab_ap_settings_configcode, container, false);

        txtConfigCode = (TextView)mv.findViewById(R.id.txtApSettingsConfigCode);

        ((Button)mv.findViewById(R.id.apSettingsEnterConfigCode)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new EnterConfigCodeDialog()
                                .setOnCodeValid(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // The result is set before finish so the calling
                                                // activity receives RESULT_OK.
                                                getActivity().setResult(Activity.RESULT_OK);
                                                getActivity().finish();
                                            }
                                        }
                                )
                                .show(getActivity().getFragmentManager(), "EnterConfigCodeDialog");
                    }
                }
        );

        ((Button)mv.findViewById(R.id.apSettingsClose)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                }
        );

        // Fills the key once when the view is first built. Later refreshes come from
        // setUserVisibleHint.
        UpdateConfigCode();

        return mv;
    }


    /**
     * The pager can call this before onCreateView, so the refresh waits for txtConfigCode to
     * exist. Refreshing on each show picks up preference changes made on other pages since the
     * last build.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Refresh only once the view has been created
        if (visible && txtConfigCode != null) {
            UpdateConfigCode();
        }
    }
}
