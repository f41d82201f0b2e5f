/*
 * Walks the mapping wizard to its third step. It checks that picking a colour for the first range
 * replaces the initial red background with the colour the picker reports. Wizard pages are found
 * by fragment class in the support fragment manager, and the picker by searching the dialog's view
 * tree.
 */
package de.dorvoria.baitboatremotev3.Tabs.MappingController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.Tabs.MappingController.Fragments.MGFragmentContainer;
import de.dorvoria.baitboatremotev3.Tabs.MappingController.Fragments.MGStep1Fragment;
import de.dorvoria.baitboatremotev3.Tabs.MappingController.Fragments.MGStep2Fragment;
import de.dorvoria.baitboatremotev3.Tabs.MappingController.Fragments.MGStep3Fragment;

@RunWith(RobolectricTestRunner.class)
public class MGStep3ColorPickTest {

    /**
     * Depth first search of a view tree. It returns the view itself if it is a picker, otherwise
     * the first picker found among its children in order, or null when there is none.
     */
    private static ColorPickerView findPicker(View v) {
        if (v instanceof ColorPickerView) return (ColorPickerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ColorPickerView found = findPicker(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Returns the view of the first fragment in the support fragment manager that is an instance
     * of page, or null when none is.
     */
    private static View step(MGFragmentContainer wizard, Class<? extends Fragment> page) {
        for (Fragment f : wizard.getSupportFragmentManager().getFragments())
            if (page.isInstance(f)) return f.getView();
        return null;
    }

    @Test
    public void pickedColourBecomesTheRangesColour() throws Exception {
        AppHost.launch();
        MGFragmentContainer wizard = Robolectric.buildActivity(MGFragmentContainer.class).setup().get();
        // Clicking button3 on step 1 and then on step 2 leads to step 3. Idling the looper after
        // each click lets the page change run before the next page is looked up.
        step(wizard, MGStep1Fragment.class).findViewById(R.id.button3).performClick();
        ShadowLooper.idleMainLooper();
        step(wizard, MGStep2Fragment.class).findViewById(R.id.button3).performClick();
        ShadowLooper.idleMainLooper();
        View step3 = step(wizard, MGStep3Fragment.class);
        View range = step3.findViewById(R.id.imgViewColorRange1);
        assertEquals(Color.RED, ((ColorDrawable) range.getBackground()).getColor());

        range.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = findPicker(dialog.getWindow().getDecorView());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at 40 percent of the picker's width and 25 percent of its height
        // selects the colour under that point.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                picker.getWidth() * 0.4f, picker.getHeight() * 0.25f, 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        int picked = ((ColorDrawable) range.getBackground()).getColor();
        // The range must take exactly the picker's selected colour, and that colour must differ
        // from the initial red, so an unchanged background cannot pass.
        assertEquals(picker.getSelectedColor(), picked);
        assertNotEquals(Color.RED, picked);
    }
}
