package de.dorvoria.baitboatremotev3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import de.dorvoria.baitboatremotev3.Tabs.BaitBoatTabLayoutActivity;
import de.dorvoria.baitboatremotev3.Tabs.TabDebugOutputActivity;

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
        return AppHost.<T>tabController(host, tag).get();
    }

    /** The tab's activity, set up, with its controller for driving its lifecycle further. */
    public static <T extends Activity> ActivityController<T> tabController(TabActivity host, String tag) throws Exception {
        ActivityController<T> controller = controller(shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
        shadowOf(controller.get()).setParent(host);
        return controller.setup();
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

    /** Whether the debug output screen lists a line that starts with the prefix. */
    public static boolean debugOutputHas(TabDebugOutputActivity output, String prefix) {
        ListView lines = (ListView) output.findViewById(R.id.lstDebugOut);
        for (int i = 0; i < lines.getAdapter().getCount(); i++)
            if (String.valueOf(lines.getAdapter().getItem(i)).startsWith(prefix)) return true;
        return false;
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
