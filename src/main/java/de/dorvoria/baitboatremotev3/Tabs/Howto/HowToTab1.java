/*
 * Shows the quick-start steps as one static text page.
 */
package de.dorvoria.baitboatremotev3.Tabs.Howto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * How-to page: quick start.
 */
public class HowToTab1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A padded TextView created in code stands in for a layout file.
        TextView text = new TextView(getActivity());
        text.setPadding(24, 24, 24, 24);
        text.setText("1. Switch on the blackbox and the boat.\n2. Settings: connect to the blackbox.\n3. Manuel: drive with the joystick, open the hoppers with their buttons.");
        return text;
    }
}
