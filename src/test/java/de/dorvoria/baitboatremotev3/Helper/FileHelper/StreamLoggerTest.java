/*
 * Drives the debug screen's stream log switch against a paired, connected black box. Without
 * storage permission, switching it on requests permission with code 1338 and writes nothing. Once
 * the permission is granted, one second of logging leaves exactly one file under StreamLogs that
 * contains "$GPINF".
 */
package de.dorvoria.baitboatremotev3.Helper.FileHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.Switch;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.BlackBoxPairing;
import de.dorvoria.baitboatremotev3.DebugActivity;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreamLoggerTest {

    @Test
    public void debugScreenLogsTheRawStreamOnceStorageIsAllowed() throws Exception {
        BlackBoxPairing.attach(BlackBoxPairing.pair(), 51.3060, 6.5730);
        AppHost.launch();
        BaitBoatComHelper.connect(BlackBoxPairing.ADDRESS);
        // The log switch is tried only once the connection is up, so the stream has data to
        // record.
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.isConnected);
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        Switch log = (Switch) debug.findViewById(R.id.swLogOnOff);
        File logs = new File(debug.getExternalFilesDir(null), "StreamLogs");

        log.setChecked(true);
        assertEquals(1338, shadowOf(debug).getLastRequestedPermission().requestCode);
        assertFalse(logs.exists() && logs.list().length > 0);

        // Switching off first lets the next setChecked(true) count as a change again, this time
        // with the permission granted.
        log.setChecked(false);
        shadowOf(debug.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        log.setChecked(true);
        Thread.sleep(1000);
        log.setChecked(false);

        File[] files = logs.listFiles();
        assertEquals(1, files.length);
        // ISO_8859_1 maps every byte to one character, so raw stream bytes cannot break the text
        // check.
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1).contains("$GPINF"));
    }
}
