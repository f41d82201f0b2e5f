/*
 * Asks the user for a seven-character unlock code and checks it against a value the device derives
 * from its Android ID. getSerialIdentCode hashes the ID into a short hex tag, which the dialog
 * shows so the user can quote it. getConfirmationCode hashes that tag again, between two copies of
 * a fixed suffix, into six digits. validateInput compares the entered text with those digits in
 * the form four digits, a dash, two digits. On a match it closes the dialog and runs the callback
 * set through setOnCodeValid, and every check recomputes both hashes.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.dorvoria.baitboatremotev3.R;

import java.security.MessageDigest;

public class EnterMappingCodeDialog extends DialogFragment {
    /**
     * Run once after a successful check; if it stays null, a valid code only closes the dialog.
     */
    Runnable onCodeValid = null;

    /**
     * Takes the first three bytes of the SHA-1 digest of the UTF-8 Android ID and prints each as
     * two uppercase hex digits, so bytes 0x0A, 0xFF, 0x3C give 0AFF3C. Any exception, including a
     * null ID failing at getBytes, returns N.A. instead.
     */
    private String getSerialIdentCode() {
        String androidId = Settings.Secure.getString(this.getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            md.update(androidId.getBytes("UTF-8"));
            byte[] digest = md.digest();
            String return_identcode = "";
            for (int i = 0; i < 3; i++) return_identcode += String.format("%02X", digest[i]);

            return return_identcode;
        } catch (Exception e) {
        }

        return "N.A.";
    }

    /**
     * Folds the 20-byte SHA-1 digest into two values: bytes at even positions are XORed into slot
     * 0 and bytes at odd positions into slot 1, while slot 2 is never touched. The bytes are
     * signed, so a slot can go negative; masking to an unsigned long and taking the remainder by
     * 256 keeps only the low eight bits, a value from 0 to 255. Each is printed as three
     * zero-padded digits, so slots 7 and 213 give 007213.
     */
    private String getConfirmationCode() {
        String code_suffix = "c4rpl2";
        // When the ident code fell back to N.A., that text is hashed like any other tag.
        String codebase = code_suffix + getSerialIdentCode() + code_suffix;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            md.update(codebase.getBytes("UTF-8"));
            byte[] digest = md.digest();
            int[] return_identcode = new int[3];

            for (int i = 0; i < digest.length; i++)
                return_identcode[i % 2] = (return_identcode[i % 2] ^ digest[i]);

            String return_string = "";

            for (int i = 0; i < 2; i++) {
                long len = (long) return_identcode[i] & 0xffffffffL;
                return_string += String.format("%03d", len % 256);
            }
            return return_string;
        } catch (Exception e) {
        }
        return "N.A.";
    }

    private boolean validateCode(String codeenter) {
        String my_code = getConfirmationCode();
        // Puts the six digits into the entered form, so 007213 becomes 0072-13; the N.A. fallback
        // becomes N.A.- and can never equal a seven-character entry.
        my_code = (new StringBuilder(my_code)).insert(4, "-").toString();
        if (codeenter.equals(my_code)) return true;
        else return false;
    }

    private void validateInput(View dialogView, AlertDialog dialog) {
        String codeEntered = ((EditText) dialogView.findViewById(R.id.txtEnterMappingCode)).getText().toString();
        // The length test rejects partial input before both hashes are computed.
        if (codeEntered.length() == 7 && validateCode(codeEntered)) {
            dialog.dismiss();
            if(onCodeValid != null)onCodeValid.run();
        } else {
            // On failure the dialog stays open so the entry can be corrected; each failed try
            // overwrites the message rather than adding to it.
            TextView txtErrMsg = ((TextView) dialogView.findViewById(R.id.txtMappingCodeErrorMessage));
            txtErrMsg.setText("Code invalid.");
            txtErrMsg.setTextColor(Color.RED);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_enter_mapping_code, null);

        // The positive button gets a null listener here and its real one in onShow. A listener set
        // on the button view replaces the dialog's own click handling, so a wrong code does not
        // close the dialog.
        builder.setView(dialogView)
                .setMessage("Mapping Code")
                .setPositiveButton(R.string.cc_ecd_save_settings, null)
                .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EnterMappingCodeDialog.this.dismiss();
                    }
                });

        setStyle(android.R.style.Holo_ButtonBar_AlertDialog,
                android.R.style.Theme_Holo_Dialog);

        final AlertDialog ret = builder.create();

        String serialident = getSerialIdentCode();

        // Shows the hex tag under two fixed labels so the user can quote it when asking for a
        // code.
        String SerialNumberMsg = "- Name\n" +
                "- Rechnungsnummer\n" + "- ID: " + serialident;
        TextView txtSerial = (TextView) dialogView.findViewById(R.id.txtMappingSerialNumber);
        txtSerial.setText(SerialNumberMsg);

        // The listeners are attached in onShow because getButton only returns the positive button
        // once the dialog has been shown.
        ret.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button saveSettings = ret.getButton(ret.BUTTON_POSITIVE);
                saveSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        validateInput(dialogView, ret);
                    }
                });

                ((EditText) ret.findViewById(R.id.txtEnterMappingCode)).setOnKeyListener(new EditText.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Runs for every key event, down and up, so the dash is inserted as soon
                        // as a fifth character appears: typing 00721 leaves 0072-1.
                        EditText keycodeborder = (EditText) ret.findViewById(R.id.txtEnterMappingCode);
                        String keycode = ((EditText) ret.findViewById(R.id.txtEnterMappingCode)).getText().toString();
                        boolean change = false;

                        // Insert the separator after the fourth character
                        if (keycode.length() > 4 && keycode.charAt(4) != '-') {
                            change = true;
                            keycode = (new StringBuilder(keycode)).insert(4, "-").toString();
                        }

                        // Text is rewritten only when the dash was added, and setSelection then
                        // moves the cursor back to the end, since setText does not leave it there.
                        if (change) {
                            keycodeborder.setText(keycode);
                            keycodeborder.setSelection(keycodeborder.getText().length());
                        }

                        // Only the down event of Enter or the d-pad centre submits, so one press
                        // validates once; the soft keyboard is hidden first.
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                                InputMethodManager imm = (InputMethodManager) dialogView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                validateInput(dialogView, ret);
                            }

                        // Returning false leaves the key to the EditText's normal handling, so the
                        // typed character is still entered.
                        return false;
                    }
                });
            }
        });

        return ret;
    }

    /**
     * Stores the callback and returns this fragment so the call can be chained before showing.
     */
    public DialogFragment setOnCodeValid(Runnable onCodeValid){
        this.onCodeValid = onCodeValid;
        return this;
    }
}
