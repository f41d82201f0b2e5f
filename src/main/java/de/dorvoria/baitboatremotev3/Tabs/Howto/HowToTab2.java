/*
 * Shows the autopilot steps as one static text page.
 */
package de.dorvoria.baitboatremotev3.Tabs.Howto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * How-to page: the autopilot.
 */
public class HowToTab2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setPadding(24, 24, 24, 24);
        // The three steps are split into lines with newlines in one string.
        text.setText("1. Points: save the boat's position or a position on the map.\n2. Routes: make a route of points and actions.\n3. Start the route; Autopilot shows it, Stop halts the boat, Home drives it back.");
        return text;
    }
}
