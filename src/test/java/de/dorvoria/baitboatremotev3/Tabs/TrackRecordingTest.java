/*
 * Exercises the mapping tab's record button from start to finish. Wifi reports a completed
 * connection to "RM-Sonar", a paired box reports a position and a satellite count, and a sonar
 * object on the loopback address sends depths over the Raymarine ports. The first attempt, with 2
 * satellites and no depth, gives a refusal dialog that names both reasons and hides OK. Once there
 * are 9 satellites and a depth, naming the track "lake" starts recording. Three position and depth
 * steps are then recorded, and stopping leaves lake.log, which loadFromNMEALog reads back. The
 * wifi and sonar settings are made before the app is launched.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.FrameLayout;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.BlackBoxPairing;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.KMLStorage;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.TrackRecorder;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.NMEAConnect.Packages.RaymarinePacketBase;
import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.standin.StandInBlackBox;
import de.dorvoria.baitboatremotev3.standin.StandInSonar;
import io.github.jdiemke.triangulation.Vector2D;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackRecordingTest {

    @Test
    public void startCheckRefusesWithoutSatellitesAndDepthThenTheTrackIsRecordedWithItsDepths() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("RM-Sonar");
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        manager.setWifiEnabled(true);
        // This connection info is already in place when the app launches later in the test.
        shadowOf(manager).setConnectionInfo(wifi);
        final StandInBlackBox box = BlackBoxPairing.attach(BlackBoxPairing.pair(), 51.3060, 6.5730);
        // Only 2 satellites, so the first start check must refuse.
        box.satellites = 2;
        // Points the app at the loopback address where the sonar object is opened on the send and
        // receive ports.
        PreferencesHelper.EngineSettings.setSonarHost("127.0.0.1");
        final StandInSonar sonar = new StandInSonar(InetAddress.getByName("127.0.0.1"),
                RaymarinePacketBase.PORT_SEND, RaymarinePacketBase.PORT_RECEIVE);
        BaitBoatTabLayoutActivity host = AppHost.launch();
        BaitBoatComHelper.connect(BlackBoxPairing.ADDRESS);
        // Readings arrive asynchronously, so the test waits until the helper has taken in the
        // satellite count.
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.GetSatellitesUsed() == 2);
        AddPointsMapActivity mapping = AppHost.tab(host, "Mapping");

        mapping.findViewById(R.id.btnStartRecord).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        AlertDialog check = (AlertDialog) ShadowDialog.getLatestDialog();
        String refusal = shadowOf(check).getMessage().toString();
        assertTrue(refusal.contains(mapping.getString(R.string.zz_tab2map_not_enough_sats)));
        assertTrue(refusal.contains(mapping.getString(R.string.zz_tab2map_no_depth_data)));
        // With OK hidden, the refusal dialog cannot start a recording.
        assertEquals(View.GONE, check.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        check.dismiss();

        box.satellites = 9;
        sonar.sendDepth(4.25f);
        // Both shortcomings are fixed, and the test waits until the helper has taken in both new
        // readings.
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.GetSatellitesUsed() == 9 && BaitBoatComHelper.getCurrentDepth() == 4.25f);
        mapping.findViewById(R.id.btnStartRecord).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        check = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) check.findViewById(android.R.id.custom)).getChildAt(0)).setText("lake");
        check.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(TrackRecorder.getIsRecording());
        // While recording, the button shows the stop icon.
        assertEquals(R.drawable.media_playback_stop, shadowOf(((ImageButton) mapping.findViewById(R.id.btnStartRecord)).getDrawable()).getCreatedFromResId());

        // Step 1 to 3 gives latitudes 51.3061, 51.3062 and 51.3063 with depths 5.25, 6.25 and
        // 7.25. Each depth is sent before its position, and the loop waits until the new latitude
        // is seen before the next step.
        for (int step = 1; step <= 3; step++) {
            final double lat = 51.3060 + step * 0.0001;
            sonar.sendDepth(4.25f + step);
            box.latitude = lat;
            BlackBoxPairing.waitFor(() -> Math.abs(BaitBoatComHelper.getCurrentPosition().getLatitude() - lat) < 1e-6);
        }
        // A second press stops the recording.
        mapping.findViewById(R.id.btnStartRecord).performClick();
        assertFalse(TrackRecorder.getIsRecording());

        File log = new File(KMLStorage.getKMLStorageDir(mapping), "lake.log");
        // $GPDBT is the NMEA depth sentence, so the depths reached the log.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("$GPDBT"));
        Vector<Vector2D> track = TrackRecorder.loadFromNMEALog(mapping, log.getPath());
        // At least the three stepped positions must be read back.
        assertTrue(track.size() >= 3);
        Vector2D last = track.get(track.size() - 1);
        // The last point is step 3: 51.3060 plus 0.0003 gives 51.3063, at depth 4.25 plus 3, which
        // is 7.25.
        assertEquals(51.3063, last.x, 1e-5);
        assertEquals(7.25, last.depth, 1e-2);
        PreferencesHelper.EngineSettings.setHasChirp(false);
        sonar.close();
    }
}
