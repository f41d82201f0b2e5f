// Stand-in for the colour picker library (com.flask.colorpicker.OnColorSelectedListener).
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
