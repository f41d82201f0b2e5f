// Stand-in for android-maps-utils (com.google.maps.android.ui.IconGenerator): draws its content
// view, or the text on a coloured label, into a Bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class IconGenerator {
    private final Context context;
    private View contentView;
    /**
     * White fill; the real default is a bubble.
     */
    private Drawable background = new ColorDrawable(0xFFFFFFFF);

    public IconGenerator(Context context) {
        this.context = context;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setColor(int color) {
        background = new ColorDrawable(color);
    }

    public Bitmap makeIcon(CharSequence text) {
        // Text is dropped when a content view is set; the real generator can still show it in that
        // view.
        View view = contentView;
        if (view == null) {
            TextView label = new TextView(context);
            label.setText(text);
            label.setTextColor(0xFF000000);
            label.setPadding(8, 4, 8, 4);
            view = label;
        }
        view.setBackground(background);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int w = Math.max(1, view.getMeasuredWidth()), h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
