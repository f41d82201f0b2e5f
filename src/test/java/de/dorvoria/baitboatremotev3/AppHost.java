package de.dorvoria.baitboatremotev3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import de.dorvoria.baitboatremotev3.Tabs.BaitBoatTabLayoutActivity;

/**
 * The host's part that Robolectric leaves out: a tab's activity is built from its tab's content
 * Intent with the tab host as its parent, as Android's TabActivity does.
 */
public class AppHost {

    /** Launches the app on a device whose external storage is mounted, as a tablet's is. */
    public static BaitBoatTabLayoutActivity launch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(BaitBoatTabLayoutActivity.class).setup().get();
    }

    public static <T extends Activity> T tab(TabActivity host, String tag) throws Exception {
        Intent content = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(content.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, content);
        shadowOf(controller.get()).setParent(host);
        return controller.setup().get();
    }

    /** Taps a button of the dialog shown last. */
    public static void tapDialog(int whichButton) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(whichButton).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
