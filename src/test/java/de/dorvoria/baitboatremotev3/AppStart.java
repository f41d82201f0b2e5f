/*
 * Boots the whole app under Robolectric on a 1280x800 landscape screen and writes snapshots
 * instead of asserting. It pairs and attaches the blackbox before the launcher runs, so the app's
 * first socket reaches it. It then saves a PNG of the tab host and of each tab, lets the header
 * refresh for a while and prints its text fields. Output goes to target/screens, relative to the
 * working directory.
 */
package de.dorvoria.baitboatremotev3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;


/**
 * The start: runs the app as Android does, under Robolectric, with the stand-in blackbox paired
 * as the last known device. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AppStart {

    /**
     * The order matters: the storage state, the pairing and the stored address must all be set
     * before the launch activity is built, because attach only serves the socket the app opens
     * after it.
     */
    @Test
    public void start() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.bluetooth.BluetoothDevice device = BlackBoxPairing.pair();
        PreferencesHelper.EngineSettings.setLastConnectedAddress(BlackBoxPairing.ADDRESS);
        BlackBoxPairing.attach(device, 51.3060, 6.5730);

        // Looks up the activity from the manifest's launcher entry instead of naming it, and
        // builds it with that Intent so it starts the way Android would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        TabActivity host = (TabActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Confirms the dialog that the launch leaves open; tapDialog idles the looper first, so
        // the dialog is already shown when the button is tapped.
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);

        File screens = new File("target/screens");
        screens.mkdirs();
        save(host, new File(screens, "0-tabhost.png"));

        String[] tags = {"Autopilot", "Manuel", "Mapping", "Points", "Routes", "Settings", "Howto"};
        // File names are numbered from 1 in tag order, for example 1-Autopilot.png through
        // 7-Howto.png, after 0-tabhost.png.
        for (int i = 0; i < tags.length; i++)
            save(AppHost.tab(host, tags[i]), new File(screens, (i + 1) + "-" + tags[i] + ".png"));

        // A few ticks of the header's 3-second refresh.
        for (int tick = 0; tick < 140; tick++) {
            // 140 ticks of about 50 ms each give roughly 7 seconds, enough for two full 3-second
            // refreshes.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        for (int id : new int[]{R.id.txtHeaderSignalStrength, R.id.txtDistanceToHome, R.id.txtAPState, R.id.txtDistanceToPoint,
                R.id.txtSatsInView, R.id.txtBatteryInformationMain, R.id.txtBatteryInformationBackup,
                R.id.txtBatteryInformationReceiver, R.id.txtDepth})
            System.out.println("header: " + ((TextView) host.findViewById(id)).getText());
        System.out.println("screens: " + screens.getAbsolutePath());
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // still yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
