/*
 * Manages the app's KML and CSV folders under its external files directory, queues downloads into
 * the KML folder through the system DownloadManager, and lists the .log and .csv files found
 * there. The selectedKMLs field is shared static state that is never assigned in these methods.
 */
package de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KMLStorage
{
    private static String LOG_TAG = "KML_STORAGE";
    private static String KML_FOLDER = "/KMLFiles/";
    private static String CSV_FOLDER = "/CsvExport/";
    public static String[] selectedKMLs;

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * As with the CSV folder, mkdirs returns false when the folder already exists, so the log line
     * is not by itself a failure.
     */
    public static File getKMLStorageDir(Activity context)
    {
        File file = new File(context.getExternalFilesDir(null) + KML_FOLDER);
        if (!file.mkdirs())
        {
            Log.e(LOG_TAG, "Directory not created");
        }
        return file;
    }

    public static File getCSVStorageDir(Activity context)
    {
        File file = new File(context.getExternalFilesDir(null) + CSV_FOLDER);
        if (!file.mkdirs())
        {
            Log.e(LOG_TAG, "Directory not created");
        }
        return file;
    }

    /**
     * Only queues the request and returns at once; the file appears in the KML folder under
     * filename once the system finishes downloading, and the download id from enqueue is
     * discarded.
     */
    public static void DownloadFileFromURL(Activity activity, String url, String filename)
    {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("KML Download: " + filename);
        request.setTitle(filename);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // The path is resolved under the app's external files root with no type subfolder, so the
        // file lands in the same folder that getKMLStorageDir returns.
        request.setDestinationInExternalFilesDir(activity.getApplicationContext(), null, KML_FOLDER + filename);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /**
     * Selects names ending in ".log" or ".csv" (case-sensitive), not .kml files.
     */
    private static String[] ListKMLs(File storageDir)
    {
        ArrayList<String> logArray = new ArrayList<>();
        for (File tmp : storageDir.listFiles())
        {
            if (tmp.getName().endsWith(".log") || tmp.getName().endsWith(".csv"))
            {
                logArray.add(tmp.getName());
            }
        }
        String[] resArray = new String[logArray.size()];
        for (int i = 0; i < logArray.size(); i++)
        {
            resArray[i] = logArray.get(i);
        }
        return resArray;
    }
    /**
     * Returns the names in the reverse of the listing order, or a single message string when
     * external storage is not mounted.
     */
    public static String[] GetInternalKMLFiles(Activity activity)
    {
        String[] result;
        if (isExternalStorageWritable())
        {
            List<String> strList = Arrays.asList(ListKMLs(KMLStorage.getKMLStorageDir(activity)));
            Collections.reverse(strList);
            result = strList.toArray(new String[strList.size()]);
            return result;
        }
        else
            result = new String[]{"External Storage not available."};
        return result;
    }

}
