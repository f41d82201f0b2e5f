package de.dorvoria.baitboatremotev3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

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
        ActivityController<T> controller = controller(shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
        shadowOf(controller.get()).setParent(host);
        return controller.setup().get();
    }

    /** The activity that the given one started last, built from its Intent. */
    public static <T extends Activity> T started(Activity from) throws Exception {
        return AppHost.<T>controller(shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static <T extends Activity> ActivityController<T> controller(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent);
    }

    /** The messages of the alert dialogs shown so far, in the order they were shown. */
    public static List<String> shownDialogMessages() {
        List<String> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            shown.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        return shown;
    }

    /** Taps a button of the dialog shown last. */
    public static void tapDialog(int whichButton) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(whichButton).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
