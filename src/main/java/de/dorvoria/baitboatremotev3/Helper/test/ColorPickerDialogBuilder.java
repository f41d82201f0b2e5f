/*
 * Fluent wrapper around an AlertDialog.Builder and one ColorPickerView. Every setter configures
 * one of the two and returns this, and build creates the dialog from their current state.
 */
package de.dorvoria.baitboatremotev3.Helper.test;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;

/**
 * Builds the colour-picker dialog: a ColorPickerView in an AlertDialog. The positive button hands
 * the picked colour to its listener.
 */
public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder builder;
    private final ColorPickerView pickerView;

    /**
     * Private, so with is the only way to get a builder.
     */
    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        // The same picker view is set as the dialog content and read by the positive button.
        pickerView = new ColorPickerView(context);
        builder.setView(pickerView);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        // Only sets the colour the picker starts from; the selection changes as the user picks.
        pickerView.setInitialColor(color);
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        pickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        // Adds a listener; calling it again adds a second one instead of replacing the first.
        pickerView.addOnColorSelectedListener(listener);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The colour is read at click time, so the listener gets the final pick, passed
                // both as an int and as a one-element array.
                listener.onClick(dialog, pickerView.getSelectedColor(), new Integer[]{pickerView.getSelectedColor()});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /**
     * Buttons and listeners must be set before this call.
     */
    public AlertDialog build() {
        return builder.create();
    }
}
