/*
 * Keeps one static buffered file stream. StartLog opens it, AddLog appends single bytes, and
 * EndLog closes it. All three are synchronized, so bytes from the receiving thread and start or
 * stop from the UI don't race.
 */
package de.dorvoria.baitboatremotev3.Helper.FileHelper.StreamLogger;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the raw received stream to StreamLogs/stream_<time>.bin in the app's external files
 * while logging is on. Without storage permission StartLog and EndLog only ask for it, with the
 * request codes 1338 and 1339 that the calling activity handles.
 */
public class StreamLogger {
    /**
     * Null means logging is off; AddLog checks it to drop bytes.
     */
    private static OutputStream _log = null;

    private static boolean hasPermission(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        // Only asks; the permission result comes later to the activity, which must call StartLog
        // or EndLog again.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    public static synchronized void StartLog(Activity activity) {
        // A second StartLog while a log is open does nothing, so no second file is created.
        if (!hasPermission(activity, 1338) || _log != null)
            return;
        try {
            File dir = new File(activity.getExternalFilesDir(null), "StreamLogs");
            dir.mkdirs();
            // The millisecond timestamp in the name gives each session its own file. If opening
            // fails, _log stays null and bytes are dropped.
            _log = new BufferedOutputStream(new FileOutputStream(new File(dir, "stream_" + System.currentTimeMillis() + ".bin")));
        } catch (IOException e) {
            Log.e("STREAMLOG", "log not started", e);
        }
    }

    public static synchronized void EndLog(Activity activity) {
        if (!hasPermission(activity, 1339) || _log == null)
            return;
        try {
            // Closing flushes the buffer. Bytes still buffered reach the file only here.
            _log.close();
        } catch (IOException e) {
            Log.e("STREAMLOG", "log not closed", e);
        }
        _log = null;
    }

    public static synchronized void AddLog(byte data) {
        // Bytes arriving before StartLog or after EndLog are silently dropped.
        if (_log == null)
            return;
        try {
            _log.write(data);
        } catch (IOException e) {
            Log.e("STREAMLOG", "log write failed", e);
        }
    }
}
