/*
 * Opens the Howto tab from the launched host and checks that its FragmentTabHost has a tab spec
 * for each of the three title strings. It then switches to the third tab and checks that the first
 * list item is "manual_placeholder.pdf". Tapping that item must start an ACTION_VIEW intent of
 * type application/pdf whose data ends in that name.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.Tabs.Howto.HowToTab3;

@RunWith(RobolectricTestRunner.class)
public class TabAboutActivityTest {

    @Test
    public void howToTabHasThreePagesAndOpensTheManual() throws Exception {
        TabAboutActivity about = AppHost.tab(AppHost.launch(), "Howto");
        FragmentTabHost tabs = (FragmentTabHost) about.findViewById(android.R.id.tabhost);
        ShadowTabHost shadow = shadowOf(tabs);
        // Tab tags are the resolved string values, so every lookup goes through getString.
        for (int page : new int[]{R.string.txtHowtoTab1, R.string.txtHowtoTab2, R.string.txtHowtoTab3})
            assertNotNull(shadow.getSpecByTag(about.getString(page)));

        tabs.setCurrentTabByTag(about.getString(R.string.txtHowtoTab3));
        ShadowLooper.idleMainLooper();
        // The fragment is found by the same tag, and its root view is the ListView.
        HowToTab3 manuals = (HowToTab3) about.getSupportFragmentManager().findFragmentByTag(about.getString(R.string.txtHowtoTab3));
        ListView list = (ListView) manuals.getView();
        assertEquals("manual_placeholder.pdf", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);

        // The started intent is read from the application's shadow.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("manual_placeholder.pdf", view.getData().getLastPathSegment());
    }
}
