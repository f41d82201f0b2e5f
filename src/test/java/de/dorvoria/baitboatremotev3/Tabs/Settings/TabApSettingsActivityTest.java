/*
 * Checks that TabApSettingsActivity's pager and action bar each hold four pages, and that
 * selecting tab i moves the pager to page i with an attached fragment of the expected class that
 * has a view.
 */
package de.dorvoria.baitboatremotev3.Tabs.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.R;

@RunWith(RobolectricTestRunner.class)
public class TabApSettingsActivityTest {

    @Test
    public void pagerShowsTheFourSettingsPagesInTabOrder() throws Exception {
        AppHost.launch();
        TabApSettingsActivity settings = Robolectric.buildActivity(TabApSettingsActivity.class).setup().get();
        ViewPager pager = (ViewPager) settings.findViewById(R.id.settings_pager);
        // Listed in tab order, so index i pairs with navigation item i.
        Class<?>[] pages = {TabApSettingsEngineSettings.class, TabApSettingsTrimSettings.class,
                TabApSettingsConfigCode.class, TabApSettingsMisc.class};

        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, settings.getActionBar().getTabCount());
        for (int i = 0; i < pages.length; i++) {
            settings.getActionBar().setSelectedNavigationItem(i);
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
            boolean shown = false;
            // The flag is ORed over every attached fragment, since the pager also keeps
            // neighbouring pages attached.
            for (Fragment f : settings.getSupportFragmentManager().getFragments())
                shown |= pages[i].isInstance(f) && f.getView() != null;
            // The failure message names the page class that was missing.
            assertTrue(pages[i].getSimpleName(), shown);
        }
    }
}
