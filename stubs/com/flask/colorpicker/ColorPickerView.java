// Stand-in for the colour picker library (com.flask.colorpicker.ColorPickerView): a strip of
// `density` hues, each in a lighter and a darker row; a touch picks the colour under it and tells
// the listeners.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    /**
     * Only FLOWER exists here, while the library's enum also has CIRCLE.
     */
    public enum WHEEL_TYPE { FLOWER }

    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint();
    private int density = 10;
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
        setMinimumHeight(160);
    }

    public void setDensity(int density) {
        this.density = Math.max(1, density);
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        listeners.add(listener);
    }

    /** The colour of column `column` in row 0 (light) or 1 (dark). */
    int colorAt(int column, int row) {
        return Color.HSVToColor(new float[]{360f * column / density, 1f, row == 0 ? 1f : 0.55f});
    }

    /**
     * Paints two rows of flat hue blocks, while the library draws a colour wheel.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) density, h = getHeight() / 2f;
        for (int row = 0; row < 2; row++)
            for (int c = 0; c < density; c++) {
                paint.setColor(colorAt(c, row));
                canvas.drawRect(c * w, row * h, (c + 1) * w, (row + 1) * h, paint);
            }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int column = Math.min(density - 1, (int) (event.getX() * density / getWidth()));
            int row = event.getY() < getHeight() / 2f ? 0 : 1;
            selectedColor = colorAt(column, row);
            for (OnColorSelectedListener l : listeners) l.onColorSelected(selectedColor);
            invalidate();
        }
        return true;
    }
}
