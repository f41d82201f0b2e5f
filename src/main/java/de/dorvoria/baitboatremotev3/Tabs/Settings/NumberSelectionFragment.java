/*
 * A vertical compound view that inflates a title, a read-only number field and decrement and
 * increment buttons. Call bind after construction to fill these and wire the buttons. Each button
 * click moves the value by one step, stays within min and max, writes the new value back into the
 * field and passes it to the given callback.
 */
package de.dorvoria.baitboatremotev3.Tabs.Settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dorvoria.baitboatremotev3.Helper.Comperator.RunnableWithArg;
import de.dorvoria.baitboatremotev3.R;

public class NumberSelectionFragment extends LinearLayout {
    public NumberSelectionFragment(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.zz_layout_number_selection, this, true);
    }

    /**
     * The field text is the only store of the current value. Each click parses it, steps it and,
     * if the result is in range, writes it back before calling the callback. defaultValue is shown
     * as given, even if it lies outside min and max.
     */
    public void bind(String title, final int min, final int max, final int step, int defaultValue, final RunnableWithArg valueChanged) {
        ((TextView)this.findViewById(R.id.txtNumberSelectionTitle)).setText(title);
        final EditText valueText = ((EditText)this.findViewById(R.id.txtNumberSelectionValue));
        // Disabling the field means only the buttons can change its text, so parseInt only ever
        // sees numbers this code wrote.
        valueText.setEnabled(false);
        valueText.setText(String.valueOf(defaultValue));

        ((Button)this.findViewById(R.id.btnNumberSelectionDec)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int current = Integer.parseInt(valueText.getText().toString());
                current -= step;
                // A step past the bound is dropped rather than clamped. For example, with min 0,
                // step 5 and a current value of 3, the result is -2, so the click does nothing and
                // the value stays at 3.
                if (current < min)
                    return;

                valueText.setText(String.valueOf(current));
                // The argument is set before run so the callback reads the value just accepted.
                valueChanged.setArgs(current);
                valueChanged.run();
            }
        });

        ((Button)this.findViewById(R.id.btnNumberSelectionInc)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int current = Integer.parseInt(valueText.getText().toString());
                current += step;
                if (current > max)
                    return;

                valueText.setText(String.valueOf(current));
                valueChanged.setArgs(current);
                valueChanged.run();
            }
        });
    }
}
