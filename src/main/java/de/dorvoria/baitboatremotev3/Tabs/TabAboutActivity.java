/*
 * Shows the how-to section as three fragment tabs, HowToTab1 to HowToTab3, in a support
 * FragmentTabHost, titled from string resources and with white title text.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.Tabs.Howto.HowToTab1;
import de.dorvoria.baitboatremotev3.Tabs.Howto.HowToTab2;
import de.dorvoria.baitboatremotev3.Tabs.Howto.HowToTab3;

public class TabAboutActivity extends FragmentActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_tablayout_howto);

        mTabHost = findViewById(android.R.id.tabhost);
        // setup must run before addTab; it binds the host to this activity's fragment manager and
        // to the realtabcontent container, where the selected fragment is placed.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Each title also serves as its tab's tag.
        String tabTitles[] = {getString(R.string.txtHowtoTab1), getString(R.string.txtHowtoTab2), getString(R.string.txtHowtoTab3) };

        mTabHost.addTab(mTabHost.newTabSpec(tabTitles[0]).setIndicator(tabTitles[0]),
                HowToTab1.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(tabTitles[1]).setIndicator(tabTitles[1]),
                HowToTab2.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(tabTitles[2]).setIndicator(tabTitles[2]),
                HowToTab3.class, null);

        // Runs after all three tabs exist, so every title gets recoloured.
        for(int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    private FragmentTabHost mTabHost;
}
