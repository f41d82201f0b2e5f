/*
 * Provides a settings screen for the boat's engine, trim and sensor options, reading each value
 * from PreferencesHelper and ConfigHelper and writing changes back as soon as the user makes them.
 * onCreate fills every widget from stored values and attaches listeners. Most listeners then call
 * UpdateConfigCode, which rebuilds the configuration code from the stored settings and shows it.
 * SaveTrimConfig is the only path that stores the two channel trims, and it runs before
 * UpdateConfigCode because the code reads the trims back from ConfigHelper. The activity returns
 * RESULT_CANCELED unless the save button or a valid entered code finishes it with RESULT_OK.
 * Firmware versions and the ultrasonic module handshake are fetched off the main thread and shown
 * through runOnUiThread.
 */
package de.dorvoria.baitboatremotev3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import de.dorvoria.baitboatremotev3.CustomDialogs.EnterConfigCodeDialog;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper.BaitBoatActionHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.Comperator.RunnableWithArg;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigCode.ConfigKeyAnalyzer;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity whose whole UI is wired in onCreate. Aside from configCodeDialog, its state lives in
 * the views and in the static helpers, so every handler reads its current value back from a view
 * or from PreferencesHelper instead of from a field.
 */
public class CurvesConfig extends Activity {

    /**
     * Checked in onCreate and dismissed if set. The dialog opened by the enter-code button is a
     * new instance and is not assigned here.
     */
    EnterConfigCodeDialog configCodeDialog = null;

    /**
     * Builds a six-entry trim array from the two trim fields and stores it. Index 1 comes from
     * editText2, index 3 comes from editText4, and the rest are 0. For example, texts "3" and "-2"
     * give {0, 3, 0, -2, 0, 0}. Integer.parseInt throws on text that is not an integer, so the
     * fields must hold plain numbers. They are disabled in onCreate, so only the buttons write to
     * them.
     */
    private void SaveTrimConfig() {
        EditText trim2Input = findViewById(R.id.editText2);
        EditText trim4Input = findViewById(R.id.editText4);

        ConfigHelper.TrimConfigObject config = new ConfigHelper.TrimConfigObject();
        // Positions 1 and 3 must match the indexes that UpdateConfigCode and onCreate read from
        // getChannelTrims().
        config.setChannelTrims(new int[] {0,
                Integer.parseInt(trim2Input.getText().toString()),
                0,
                Integer.parseInt(trim4Input.getText().toString()), 0, 0});

        ConfigHelper.SaveTrimConfig(config);
        // The code is redrawn after saving because UpdateConfigCode takes the trims from
        // ConfigHelper.getCurTrimConfig(), not from the text fields.
        UpdateConfigCode();
    }


    /**
     * Recomputes the configuration code from stored settings only and writes it into
     * txtCurConfigurationCode. It reads the max throttle, heading trim, a flag word, channel trims
     * 1 and 3, and the hit box radius, and passes them to ConfigKeyAnalyzer.CreateConfigKey in
     * that order. It runs from onCreate, onResume and from every listener whose setting belongs in
     * the code.
     */
    private void UpdateConfigCode () {
        TextView currentConfig = findViewById(R.id.txtCurConfigurationCode);

        ConfigHelper.TrimConfigObject trimConfig = ConfigHelper.getCurTrimConfig();

        //Append other bool options:
        int toAppend = 0;
        if (PreferencesHelper.EngineSettings.getUseAutoPid()) {
            toAppend |= ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_USE_AUTOPID;
        }
        if (PreferencesHelper.EngineSettings.getSwapMainBackup()) {
            toAppend |= ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_SWAP_MAIN_BACKUP;
        }
        if (PreferencesHelper.EngineSettings.getAlternativeLightMode()) {
            toAppend |= ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_ALT_LIGHT_MODE;
        }
        if (PreferencesHelper.EngineSettings.getInvertLeftPwm()) {
            toAppend |= ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_INVERT_LEFT_PWM;
        }
        if (PreferencesHelper.EngineSettings.getInvertRightPwm()) {
            toAppend |= ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_INVERT_RIGHT_PWM;
        }
        if (PreferencesHelper.EngineSettings.getSwapEngineLeftRight()) {
            toAppend |= ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_SWAP_ENGINE_LEFT_RIGHT;
        }
        if (PreferencesHelper.EngineSettings.getHasUltraSonic()) {
            toAppend |= ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_HAS_ULTRA_SONIC;
        }

            // The argument order is the order CreateConfigKey expects. Swapping two int arguments
            // would still compile but would produce a different code.
            currentConfig.setText(ConfigKeyAnalyzer.CreateConfigKey(
                    PreferencesHelper.EngineSettings.getEngineMaxThrottle(),
                    PreferencesHelper.EngineSettings.getHeadingTrim(),
                    toAppend,
                    trimConfig.getChannelTrims()[1],
                    trimConfig.getChannelTrims()[3],
                    PreferencesHelper.EngineSettings.getHitBoxRadius()
            ));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.curves_config);

        // This is the default result, so leaving with the back button reports cancel. Only the
        // save button and the valid-code callback replace it with RESULT_OK.
        setResult(RESULT_CANCELED);

        // Runs after setContentView because UpdateConfigCode looks up its TextView in the inflated
        // layout.
        UpdateConfigCode();

        if (configCodeDialog != null) {
            configCodeDialog.dismiss();
            configCodeDialog = null;
        }

        // Opens a fresh EnterConfigCodeDialog. When the dialog reports a valid code, the activity
        // finishes with RESULT_OK without calling SaveTrimConfig, so whatever the dialog stored is
        // left as is.
        findViewById(R.id.btnEnterConfigCode)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new EnterConfigCodeDialog().setOnCodeValid(new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }).show(getFragmentManager(), "EnterConfigCodeDialog");
                    }
                });


        ((TextView)findViewById(R.id.txtConnectedBtId))
                .setText(BaitBoatComHelper.getConnectedDeviceAddress());
        ((TextView)findViewById(R.id.txtVersionApp))
                .setText(String.format("v.%d", 366));

        // These locals are final so the anonymous callbacks below can capture them.
        final TextView txtVersionSensorSystem = findViewById(R.id.txtVersionSensorSystem);
        final TextView txtVersionTransmitter = findViewById(R.id.txtVersionTransmitter);
        // Takes a success callback, whose args carry the two version byte arrays, and a failure
        // Runnable. Both wrap their work in runOnUiThread, so the TextView updates happen on the
        // main thread whichever thread calls them.
        BaitBoatComHelper.startGetVersionsAsync(new RunnableWithArg() {
            @Override
            public void run() {
                // Keeps a reference to the RunnableWithArg, because inside the inner Runnable
                // `this` refers to that Runnable and not to the object holding the args.
                final RunnableWithArg _this = this;

                CurvesConfig.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // args[0] is the sensor system version and args[1] is the transmitter
                        // version. Elements 0 and 1 of each are printed as "v.major.minor", so {1,
                        // 4} shows as "v.1.4".
                        byte[] sensorSystemVersion = (byte[]) _this.getArgs()[0];
                        byte[] transmitterVersion = (byte[]) _this.getArgs()[1];

                        txtVersionSensorSystem
                                .setText(String.format("v.%d.%d",
                                        sensorSystemVersion[0], sensorSystemVersion[1]));

                        txtVersionTransmitter
                                .setText(String.format("v.%d.%d",
                                        transmitterVersion[0], transmitterVersion[1]));
                    }
                });
            }
        }, new Runnable() {
            // The failure path replaces both version labels with "n/a...". The app version label
            // set above is not touched.
            @Override
            public void run() {
                CurvesConfig.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtVersionTransmitter
                                .setText("n/a...");
                        txtVersionSensorSystem
                                .setText("n/a...");
                    }
                });
            }
        });


        // The fields start from the stored trims, using the same indexes 1 and 3 that
        // SaveTrimConfig writes.
        ConfigHelper.TrimConfigObject trimConfig = ConfigHelper.getCurTrimConfig();

        EditText trim2Input = findViewById(R.id.editText2);
        trim2Input.setText(String.valueOf(trimConfig.getChannelTrims()[1]));
        EditText trim4Input = findViewById(R.id.editText4);
        trim4Input.setText(String.valueOf(trimConfig.getChannelTrims()[3]));

        ((EditText)findViewById(R.id.editText2)).setEnabled(false);
        ((EditText)findViewById(R.id.editText4)).setEnabled(false);

        // Lowers channel 2 trim by one and saves straight away. For example, "0" becomes "-1".
        // There is no lower or upper bound on trim steps.
        findViewById(R.id.btnSubChannel2)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText tv = findViewById(R.id.editText2);
                        tv.setText(String.valueOf(
                                Integer.parseInt(tv.getText().toString()) - 1));

                        SaveTrimConfig();
                    }
                });

        // Same as the channel 2 buttons, but works on editText4, which is stored at trim index 3.
        findViewById(R.id.btnSubChannel4)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText tv = findViewById(R.id.editText4);
                        tv.setText(String.valueOf(
                                Integer.parseInt(tv.getText().toString()) - 1));

                        SaveTrimConfig();
                    }
                });

        // Raises channel 4 trim by one and saves, which also refreshes the code.
        findViewById(R.id.btnAddChannel4)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText tv = findViewById(R.id.editText4);
                        tv.setText(String.valueOf(
                                Integer.parseInt(tv.getText().toString()) + 1));

                        SaveTrimConfig();
                    }
                });

        // Raises channel 2 trim by one and saves, which also refreshes the code.
        findViewById(R.id.btnAddChannel2)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText tv = findViewById(R.id.editText2);
                        tv.setText(String.valueOf(
                                Integer.parseInt(tv.getText().toString()) + 1));

                        SaveTrimConfig();
                    }
                });

        // Resets only the two fields. The stored trims and the shown code change the next time
        // SaveTrimConfig runs, for example from the save button or another trim button.
        findViewById(R.id.btnResetAllTrim)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((EditText)findViewById(R.id.editText2)).setText("0");
                        ((EditText)findViewById(R.id.editText4)).setText("0");
                    }
                });

        ((Switch)findViewById(R.id.swInvertLeftPwm))
                .setChecked(PreferencesHelper.EngineSettings.getInvertLeftPwm());
        ((Switch)findViewById(R.id.swInvertLeftPwm))
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    // Each switch below follows the same pattern: it starts from the stored value,
                    // and on every change it writes the preference at once. Where the listener
                    // also calls UpdateConfigCode, the shown code is rebuilt from the stored
                    // settings.
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferencesHelper.EngineSettings.setInvertLeftPwm(b);
                        UpdateConfigCode();
                    }
                });

        ((Switch)findViewById(R.id.swInvertRightPwm))
                .setChecked(PreferencesHelper.EngineSettings.getInvertRightPwm());
        ((Switch)findViewById(R.id.swInvertRightPwm))
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferencesHelper.EngineSettings.setInvertRightPwm(b);
                        UpdateConfigCode();
                    }
                });

        ((Switch)findViewById(R.id.swSwapLeftRight))
                .setChecked(PreferencesHelper.EngineSettings.getSwapEngineLeftRight());
        ((Switch)findViewById(R.id.swSwapLeftRight))
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferencesHelper.EngineSettings.setSwapEngineLeftRight(b);
                        UpdateConfigCode();
                    }
                });

        ((Switch)findViewById(R.id.swAltLightMode))
                .setChecked(PreferencesHelper.EngineSettings.getAlternativeLightMode());
        ((Switch)findViewById(R.id.swAltLightMode))
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferencesHelper.EngineSettings.setAlternativeLightMode(b);
                        UpdateConfigCode();
                    }
                });

        ((Switch)findViewById(R.id.swBlackBoxExternalBat))
                .setChecked(PreferencesHelper.EngineSettings.getBlackBoxExtAccuMode());
        ((Switch)findViewById(R.id.swBlackBoxExternalBat))
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferencesHelper.EngineSettings.setBlackBoxExtAccuMode(b);
                        UpdateConfigCode();
                    }
                });

        ((Switch)findViewById(R.id.swSwapMainBackup))
                .setChecked(PreferencesHelper.EngineSettings.getSwapMainBackup());
        ((Switch)findViewById(R.id.swSwapMainBackup))
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferencesHelper.EngineSettings.setSwapMainBackup(b);
                        UpdateConfigCode();
                    }
                });

        ((Switch)findViewById(R.id.swLownoiseEngine))
                .setChecked(PreferencesHelper.EngineSettings.getHasLowNoise());
        ((Switch)findViewById(R.id.swLownoiseEngine))
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferencesHelper.EngineSettings.setHasLowNoise(b);
                        UpdateConfigCode();
                    }
                });

        ((Switch)findViewById(R.id.swUseAutoPid))
                .setChecked(PreferencesHelper.EngineSettings.getUseAutoPid());
        ((Switch)findViewById(R.id.swUseAutoPid))
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferencesHelper.EngineSettings.setUseAutoPid(b);
                        UpdateConfigCode();
                    }
                });

        ((Switch)findViewById(R.id.swUseModeV2))
                .setChecked(PreferencesHelper.EngineSettings.getUseModeV2());
        ((Switch)findViewById(R.id.swUseModeV2))
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    // This switch and the next three only store their preference. None of these
                    // settings is passed to CreateConfigKey, so there is nothing to refresh.
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferencesHelper.EngineSettings.setUseModeV2(b);
                    }
                });

        ((Switch)findViewById(R.id.swBatteryBasedThrottle))
                .setChecked(PreferencesHelper.EngineSettings.getBatteryBasedPid());
        ((Switch)findViewById(R.id.swBatteryBasedThrottle))
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferencesHelper.EngineSettings.setBatteryBasedPid(b);
                    }
                });

        ((Switch)findViewById(R.id.swGPSCompassOnly))
                .setChecked(PreferencesHelper.EngineSettings.getUseGPSHeading());
        ((Switch)findViewById(R.id.swGPSCompassOnly))
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferencesHelper.EngineSettings.setUseGPSHeading(b);
                    }
                });

        ((Switch)findViewById(R.id.swHasChirp))
                .setChecked(PreferencesHelper.EngineSettings.getHasChirp());
        ((Switch)findViewById(R.id.swHasChirp))
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferencesHelper.EngineSettings.setHasChirp(b);
                    }
                });

        ((EditText)findViewById(R.id.txtMaxEngineThrottle))
                .setText(String.valueOf(
                        PreferencesHelper.EngineSettings.getEngineMaxThrottle()
                ));

        // Lowers max throttle in steps of 20 and refuses any value below 100. For example, 120
        // becomes 100, but pressing again at 100 gives 80, which is rejected and changes nothing.
        // Throttle is part of the config code, so the code is refreshed.
        findViewById(R.id.btnSubEngineThrottle)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText tv = findViewById(R.id.txtMaxEngineThrottle);
                        int val = Integer.parseInt(tv.getText().toString()) - 20;

                        if (val < 100) return;

                        tv.setText(String.valueOf(val));
                        PreferencesHelper.EngineSettings.setEngineMaxThrottle(val);

                        UpdateConfigCode();
                    }
                });

        // Raises max throttle in steps of 20 up to 300. From 280 it reaches 300. If the stored
        // value were off the 20 grid, such as 290, the next step would be 310, which is rejected,
        // so 290 would stay the top.
        findViewById(R.id.btnAddEngineThrottle)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText tv = findViewById(R.id.txtMaxEngineThrottle);
                        int val = Integer.parseInt(tv.getText().toString()) + 20;

                        if (val > 300) return;

                        tv.setText(String.valueOf(val));
                        PreferencesHelper.EngineSettings.setEngineMaxThrottle(val);

                        UpdateConfigCode();
                    }
                });

        ((EditText)findViewById(R.id.txtMaxTurnspeed))
                .setText(String.valueOf(
                        PreferencesHelper.EngineSettings.getMaxTurnSpeed()
                ));
        // Turn speed moves in steps of 10 within 0..500. It is not part of the config code, so the
        // handler stores it without calling UpdateConfigCode.
        findViewById(R.id.btnDecTurnspeed)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText tv = findViewById(R.id.txtMaxTurnspeed);
                        int val = Integer.parseInt(tv.getText().toString()) - 10;

                        if (val < 0) return;

                        tv.setText(String.valueOf(val));
                        PreferencesHelper.EngineSettings.setMaxTurnSpeed(val);
                    }
                });
        // The upper bound is 500, so 490 becomes 500 and 500 stays 500.
        findViewById(R.id.btnIncTurnSpeed)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText tv = findViewById(R.id.txtMaxTurnspeed);
                        int val = Integer.parseInt(tv.getText().toString()) + 10;

                        if (val > 500) return;

                        tv.setText(String.valueOf(val));
                        PreferencesHelper.EngineSettings.setMaxTurnSpeed(val);
                    }
                });

        ((EditText)findViewById(R.id.txtMinTurnSpeed))
                .setText(String.valueOf(
                        PreferencesHelper.EngineSettings.getMinTurnSpeed()
                ));
        // Minimum turn speed moves in steps of 10 and may not go below 0.
        findViewById(R.id.btnDecMinTurnspeed)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText tv = findViewById(R.id.txtMinTurnSpeed);
                        int val = Integer.parseInt(tv.getText().toString()) - 10;

                        if (val < 0) return;

                        tv.setText(String.valueOf(val));
                        PreferencesHelper.EngineSettings.setMinTurnSpeed(val);
                    }
                });
        // Minimum turn speed is capped at 100, so 100 stays 100.
        findViewById(R.id.btnIncMinTurnspeed)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText tv = findViewById(R.id.txtMinTurnSpeed);
                        int val = Integer.parseInt(tv.getText().toString()) + 10;

                        if (val > 100) return;

                        tv.setText(String.valueOf(val));
                        PreferencesHelper.EngineSettings.setMinTurnSpeed(val);
                    }
                });

        ((EditText)findViewById(R.id.txtTurnThreshold))
                .setText(String.valueOf(
                        PreferencesHelper.EngineSettings.getTurnThreshold()
                ));
        // Turn threshold moves in steps of 10 and may not go below 10.
        findViewById(R.id.btnDecTurnThreshold)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText tv = findViewById(R.id.txtTurnThreshold);
                        int val = Integer.parseInt(tv.getText().toString()) - 10;

                        if (val < 10) return;

                        tv.setText(String.valueOf(val));
                        PreferencesHelper.EngineSettings.setTurnThreshold(val);
                    }
                });
        // Turn threshold is capped at 90, so 90 stays 90.
        findViewById(R.id.btnIncTurnThreshold)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText tv = findViewById(R.id.txtTurnThreshold);
                        int val = Integer.parseInt(tv.getText().toString()) + 10;

                        if (val > 90) return;

                        tv.setText(String.valueOf(val));
                        PreferencesHelper.EngineSettings.setTurnThreshold(val);
                    }
                });

        ((EditText)findViewById(R.id.txtBaitSpiralTrim))
                .setText(String.valueOf(
                        PreferencesHelper.EngineSettings.getBaitSpiralTrim()
                ));
        // Bait spiral trim moves by one with no bounds. After storing it, the handler calls
        // BaitBoatActionHelper.BaitSpiral.SetSpiral(50). The increase button below does the same.
        findViewById(R.id.btnBaitSpiralDecrease)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText tv = findViewById(R.id.txtBaitSpiralTrim);
                        int val = Integer.parseInt(tv.getText().toString()) - 1;

                        tv.setText(String.valueOf(val));
                        PreferencesHelper.EngineSettings.setBaitSpiralTrim(val);

                        BaitBoatActionHelper.BaitSpiral.SetSpiral(50);
                    }
                });
        // Mirror of the decrease handler, with +1.
        findViewById(R.id.btnBaitSpiralIncrease)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText tv = findViewById(R.id.txtBaitSpiralTrim);
                        int val = Integer.parseInt(tv.getText().toString()) + 1;

                        tv.setText(String.valueOf(val));
                        PreferencesHelper.EngineSettings.setBaitSpiralTrim(val);

                        BaitBoatActionHelper.BaitSpiral.SetSpiral(50);
                    }
                });

        ((Switch)findViewById(R.id.cc_enable_ultra_sonic))
                .setChecked(PreferencesHelper.EngineSettings.getHasUltraSonic());

        ((Switch)findViewById(R.id.cc_enable_ultra_sonic))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Stores the choice first. Only when switching on does it send the enable
                    // command and start polling for the boat's acknowledgement. Switching off just
                    // stores the choice and redraws the code.
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferencesHelper.EngineSettings.setHasUltraSonic(b);

                        if (b) {
                            if (PreferencesHelper.EngineSettings.getHasUltraSonic()) {
                                BaitBoatComHelper.SendEnableUltraSonic((byte) 51);
                            }

                            // A java.util.Timer runs its tasks on its own background thread, so
                            // each tick hands its work to the UI thread.
                            final Timer enableUltraSonicTimer = new Timer();

                            ((TextView)findViewById(R.id.txtEnableUltraSonicStatus))
                                    .setText("");
                            // The first tick runs after 100 ms, then one every 100 ms. Each tick
                            // re-sends the command and adds a dot to the status line until one of
                            // three things happens: an acknowledgement arrives, the switch is
                            // turned off, or 100 resends have been made, which is about ten
                            // seconds. If the acknowledgement comes after seven resends, the line
                            // shows seven dots and the next tick shows success.
                            enableUltraSonicTimer.schedule(new TimerTask() {
                                // The counter is a field of the TimerTask, so it survives between
                                // ticks. It is only read and changed inside the UI-thread
                                // Runnable.
                                int retries = 0;
                                @Override
                                public void run() {
                                    CurvesConfig.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (retries < 100
                                                    && PreferencesHelper.EngineSettings.getHasUltraSonic()
                                                    && !BaitBoatComHelper.ReceivedEnableUltraSonic()) {
                                                BaitBoatComHelper.SendEnableUltraSonic((byte) 51);

                                                ((TextView) findViewById(R.id.txtEnableUltraSonicStatus))
                                                        .append(".");
                                                retries++;
                                            } else {
                                                TextView txt = findViewById(R.id.txtEnableUltraSonicStatus);
                                                // The acknowledgement is checked again to pick the
                                                // message. Stopping because the switch was turned
                                                // off, or because the retries ran out, shows the red
                                                // text unless an acknowledgement came in meanwhile.
                                                if (BaitBoatComHelper.ReceivedEnableUltraSonic()) {
                                                    txt.setText("Enabled Ultra Sonic Module!");
                                                    txt.setTextColor(CurvesConfig.this.getResources().getColor(android.R.color.holo_green_light));
                                                } else {
                                                    txt.setText("Smt went wrong!");
                                                    txt.setTextColor(CurvesConfig.this.getResources().getColor(android.R.color.holo_red_light));
                                                }
                                                // cancel stops further scheduling, and purge drops
                                                // the cancelled task from the timer's queue.
                                                enableUltraSonicTimer.cancel();
                                                enableUltraSonicTimer.purge();
                                            }
                                        }
                                    });
                                }
                            }, 100, 100);
                        }

                        // Runs when the switch turns on and when it turns off, because the
                        // ultrasonic setting sets its own bit in the config code.
                        UpdateConfigCode();
                    }
                });


        // The stored radius is used directly as the spinner position, and the listener stores the
        // chosen position back. Stored value and item index must therefore keep the same
        // numbering.
        Spinner hitBoxRadiusSpinner = findViewById(R.id.spnHitBoxRadius);
        hitBoxRadiusSpinner
                .setSelection(PreferencesHelper.EngineSettings.getHitBoxRadius());

        hitBoxRadiusSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        PreferencesHelper.EngineSettings.setHitBoxRadius(i);
                        UpdateConfigCode();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

        // All other settings are already stored as they change, so saving only has to store the
        // trims before returning RESULT_OK.
        findViewById(R.id.button_save_curves)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SaveTrimConfig();

                        setResult(RESULT_OK);
                        finish();
                    }
                });

        // Opens the heading trim screen without asking for a result. When it closes, onResume
        // redraws the code, which picks up any heading trim stored in the meantime.
        findViewById(R.id.btnCurvesConfigStartHeadingTrim)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CurvesConfig.this, CurvesConfigHeadingTrim.class);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Runs after onCreate and each time the activity comes back to the front. On first launch the
     * code is therefore computed twice, and later any settings stored elsewhere appear in it.
     */
    @Override
    public void onResume() {
        super.onResume();
        UpdateConfigCode();
    }
}
