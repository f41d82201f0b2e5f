/*
 * Hosts the settings pages in a ViewPager and mirrors them with four action bar tabs. Swiping a
 * page selects the tab at the same position, and tapping a tab moves the pager to that tab's
 * position. The nth tab added therefore shows the pager's nth page.
 */
package de.dorvoria.baitboatremotev3.Tabs.Settings;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import de.dorvoria.baitboatremotev3.R;

public class TabApSettingsActivity extends FragmentActivity {

    TabApSettingsPagerAdapter mPagerAdapter;
    ViewPager mViewPager;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.new_settings_tablayout);

        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // ViewPager and its adapters use support library
        // fragments, so use getSupportFragmentManager.
        mPagerAdapter = new TabApSettingsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.settings_pager);
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps the tab bar following swipes. Selecting the tab calls the tab listener, which sets
        // the pager to the page it already shows.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getActionBar().setSelectedNavigationItem(position);
            }
        });

        // One listener is shared by all four tabs. It uses only the tab's position to pick the
        // page.
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            // Nothing is needed here because the pager already follows onTabSelected.
            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

            }
        };

        // The order of these addTab calls sets the tab positions 0 to 3, which the listener passes
        // straight to setCurrentItem.
        actionBar.addTab(
                actionBar.newTab()
                        .setText("Globale & PID")
                        .setTabListener(tabListener));
        actionBar.addTab(
                actionBar.newTab()
                        .setText("Trim")
                        .setTabListener(tabListener));
        actionBar.addTab(
                actionBar.newTab()
                        .setText("Config Code")
                        .setTabListener(tabListener));
        actionBar.addTab(
                actionBar.newTab()
                        .setText("Misc")
                        .setTabListener(tabListener));
    }
}
