/*
 * Asks for a configuration code and, when the code parses, writes the settings it carries into the
 * trim config and the engine preferences. The save button's handler is attached in onShow so that
 * a bad code keeps the dialog open. Codes of three characters or fewer are ignored, and parser
 * errors are shown in the dialog. Only a code without errors is applied, after which the dialog
 * closes and onCodeValid runs. While the user types, a key listener inserts ':' separators at
 * fixed positions.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigCode.ConfigKeyAnalyzer;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.R;

public class EnterConfigCodeDialog extends DialogFragment
{
    /**
     * Runs after a valid code has been saved and the dialog dismissed; when it is null, nothing
     * runs.
     */
    Runnable onCodeValid = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.dialog_enter_config_code, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView)
                .setMessage("Configuration Code")
                .setPositiveButton(R.string.cc_ecd_save_settings, null)
                .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        EnterConfigCodeDialog.this.dismiss();
                    }
                });

        EnterConfigCodeDialog.this.setStyle( android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog );
        // Create the AlertDialog object and return it
        final AlertDialog ret = builder.create();
        ret.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                final Button b = ret.getButton(AlertDialog.BUTTON_POSITIVE);

                // A View.OnClickListener set on the button replaces AlertDialog's default
                // handling, so the dialog does not close by itself and stays open after a failed
                // parse.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String cfgInput = ((EditText)dialogView.findViewById(R.id.txtEnterConfigCode)).getText().toString();

                        // Input of three characters or fewer is ignored: nothing is saved and the
                        // dialog stays open.
                        if(cfgInput.length() > 3) {
                            ConfigKeyAnalyzer keyParser = new ConfigKeyAnalyzer(cfgInput);

                            // Any non-empty parser message stops the handler here before anything
                            // is saved, so settings are written only for a code without errors.
                            if(keyParser.ParserErrorMsg != null && !keyParser.ParserErrorMsg.isEmpty()) {
                                ((TextView) dialogView.findViewById(R.id.txtParserErrorMsg)).setText(keyParser.ParserErrorMsg);
                                return;
                            }

                            ConfigHelper.TrimConfigObject newTrimConfigObject = new ConfigHelper.TrimConfigObject();
                            // Six channel trim slots: the left engine trim goes into index 1, the
                            // right engine trim into index 3, and the others are 0.
                            newTrimConfigObject.setChannelTrims(new int[]{0, keyParser.getLeftEngineTrimValue(), 0, keyParser.getRightEngineTrimValue(), 0, 0});
                            ConfigHelper.SaveTrimConfig(newTrimConfigObject);

                            // Each flag is read from the code's bit field and stored in the engine
                            // preferences.
                            PreferencesHelper.EngineSettings.setUseAutoPid(keyParser.checkConfigBitField(ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_USE_AUTOPID));

                            PreferencesHelper.EngineSettings.setSwapMainBackup(keyParser.checkConfigBitField(ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_SWAP_MAIN_BACKUP));
                            PreferencesHelper.EngineSettings.setAlternativeLightMode(keyParser.checkConfigBitField(ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_ALT_LIGHT_MODE));
                            PreferencesHelper.EngineSettings.setInvertLeftPwm(keyParser.checkConfigBitField(ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_INVERT_LEFT_PWM));
                            PreferencesHelper.EngineSettings.setInvertRightPwm(keyParser.checkConfigBitField(ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_INVERT_RIGHT_PWM));
                            PreferencesHelper.EngineSettings.setSwapEngineLeftRight(keyParser.checkConfigBitField(ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_SWAP_ENGINE_LEFT_RIGHT));
                            PreferencesHelper.EngineSettings.setHasUltraSonic(keyParser.checkConfigBitField(ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_HAS_ULTRA_SONIC));

                            PreferencesHelper.EngineSettings.setEngineMaxThrottle(keyParser.getEngineTrimValue());
                            PreferencesHelper.EngineSettings.setHeadingTrim(keyParser.getHeadingTrimValue());
                            PreferencesHelper.EngineSettings.setHitBoxRadius(keyParser.getHitRadius());

                            // The dialog is dismissed before onCodeValid runs.
                            ret.dismiss();
                            if(onCodeValid != null)
                                onCodeValid.run();
                        }
                    }
                });

                // Inserts ':' separators into the code while typing
                ((EditText)ret.findViewById(R.id.txtEnterConfigCode)).setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        // Re-reads the field's text on every key event. The listener returns
                        // false, so the EditText still handles the key normally.
                        EditText txtEnterConfigCode = (EditText) ret.findViewById(R.id.txtEnterConfigCode);
                        String cfgInput = txtEnterConfigCode.getText().toString();

                        boolean changed = false;

                        // The separators are checked in order on the updated string, so each
                        // insert shifts the later positions. The result reads as groups of 2, 2, 3
                        // and 2 characters followed by the rest, with ':' at indices 2, 5, 9 and
                        // 12. For example, "12345" becomes "12:345" and then "12:34:5".
                        if(cfgInput.length() > 2 && cfgInput.charAt(2) != ':')
                        {
                            cfgInput = new StringBuilder(cfgInput).insert(2, ":").toString();
                            changed = true;
                        }

                        if(cfgInput.length() > 5 && cfgInput.charAt(5) != ':')
                        {
                            cfgInput = new StringBuilder(cfgInput).insert(5, ":").toString();
                            changed = true;
                        }

                        if(cfgInput.length() > 9 && cfgInput.charAt(9) != ':')
                        {
                            cfgInput = new StringBuilder(cfgInput).insert(9, ":").toString();
                            changed = true;
                        }

                        if(cfgInput.length() > 12 && cfgInput.charAt(12) != ':')
                        {
                            cfgInput = new StringBuilder(cfgInput).insert(12, ":").toString();
                            changed = true;
                        }

                        // The text is replaced only when a separator was added, and the cursor
                        // moves to the end so typing continues after it.
                        if(changed){
                            txtEnterConfigCode.setText(cfgInput);
                            txtEnterConfigCode.setSelection(txtEnterConfigCode.getText().length());
                        }

                        return false;
                    }
                });

            }
        });
        return ret;
    }

    /**
     * Stores the callback and returns this dialog for chaining.
     */
    public DialogFragment setOnCodeValid(Runnable onCodeValid)
    {
        this.onCodeValid = onCodeValid;

        return EnterConfigCodeDialog.this;
    }
}
