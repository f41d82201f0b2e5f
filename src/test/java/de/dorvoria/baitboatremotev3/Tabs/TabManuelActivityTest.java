package de.dorvoria.baitboatremotev3.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabManuelActivityTest {

    private static SavedPointsHelper.SavedPointObject pointNamed(String name) {
        for (SavedPointsHelper.SavedPointObject p : SavedPointsHelper.getSavedPoints().getSavedPoints())
            if (p.pointName.equals(name)) return p;
        return null;
    }

    @Test
    public void listedPointIsDrivenToOrDeleted() throws Exception {
        TabManuelActivity manuel = AppHost.tab(AppHost.launch(), "Manuel");
        ListView points = (ListView) manuel.findViewById(R.id.lstManuelPoints);
        String name = (String) ((Map<?, ?>) points.getAdapter().getItem(1)).get("from");

        shadowOf(points).performItemClick(1);
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(NavigationHelper.NavigationMode.AUTODRIVE, NavigationHelper.curApStatus);
        assertEquals(pointNamed(name).getGeoPoint(), NavigationHelper.getRouteActions().get(0).getGeoPoint());
        NavigationHelper.stop();

        int before = SavedPointsHelper.getSavedPoints().getSavedPoints().size();
        shadowOf(points).performItemClick(1);
        AppHost.tapDialog(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(before - 1, SavedPointsHelper.getSavedPoints().getSavedPoints().size());
        assertNull(pointNamed(name));
    }
}
