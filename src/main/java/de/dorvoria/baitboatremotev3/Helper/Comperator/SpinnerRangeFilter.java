/*
 * Keeps one integer, picked from string-valued spinners, in a static field that every spinner
 * using this class shares. setOnSpinnerChanged first selects the item matching the stored value.
 * It then installs a listener that parses each new selection into that field and runs the
 * callback. updateSpinner only reselects from the field.
 */
package de.dorvoria.baitboatremotev3.Helper.Comperator;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class SpinnerRangeFilter {
    /**
     * Integer.MAX_VALUE stands for a selection that is not a number, and selecting by value maps
     * it to the adapter's last item.
     */
    public static int CurrentValue = Integer.MAX_VALUE;

    private static void SelectSpinnerItemByValue(Spinner spinner, int value) {
        ArrayAdapter<String> adapter = (ArrayAdapter<String>)spinner.getAdapter();
        // The loop still runs after this and replaces the last-item choice only if an item's
        // trimmed text equals the value itself, e.g. 50 matches " 50 ".
        if( value == Integer.MAX_VALUE ){
            spinner.setSelection(adapter.getCount() - 1);
        }
        for (int position = 0; position < adapter.getCount(); position++) {
            String v = String.valueOf(adapter.getItem(position)).trim();
            String vc = String.valueOf(value).trim();
            if( v.equals(vc) ){
                spinner.setSelection(position);
                return;
            }
        }
    }
    public static void updateSpinner(Spinner spinner){
        SelectSpinnerItemByValue(spinner, CurrentValue);
    }
    public static void setOnSpinnerChanged(Spinner spinner, final Runnable onSpinnerChanged ){
        SelectSpinnerItemByValue(spinner, CurrentValue);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String selected = parent.getItemAtPosition(pos).toString();
                // Empty entries are ignored entirely: the shared value keeps its old number and no
                // callback runs.
                if( !selected.equals("") ) {
                    try {
                        CurrentValue = Integer.parseInt(selected.trim());
                    } catch (NumberFormatException nfe) {
                        CurrentValue = Integer.MAX_VALUE;
                    }

                    if (onSpinnerChanged != null) {
                        onSpinnerChanged.run();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


    }

}
