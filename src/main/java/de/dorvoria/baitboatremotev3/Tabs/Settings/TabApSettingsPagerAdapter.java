package de.dorvoria.baitboatremotev3.Tabs.Settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The settings pages in the order of the action bar's tabs: 0 engine and PID, 1 trim, 2 config
 * code, 3 misc.
 */
public class TabApSettingsPagerAdapter extends FragmentStatePagerAdapter {

    public TabApSettingsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TabApSettingsEngineSettings();
            case 1:
                return new TabApSettingsTrimSettings();
            case 2:
                return new TabApSettingsConfigCode();
            default:
                return new TabApSettingsMisc();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
