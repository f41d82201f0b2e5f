/*
 * Saves generated depth-map bitmaps with optional meta data as zip archives in the app's external
 * KMLFiles folder, reads them back, and lists candidate map file names. StoreBitmapAsZip writes a
 * .bmp-named image entry and an optional meta.txt entry. ExtractZippedBitmap scans any archive's
 * entries, parses meta.txt into a BarycentricMapMetaInfo and attaches the decoded image to it.
 */
package de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.BarycentricMapMetaInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class GeneratedDepthMapStorage
{
    private static String LOG_TAG = "DEPTH_MAP_STORAGE";
    private static String MAP_FOLDER = "/KMLFiles/";

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * mkdirs also returns false when the folder already exists, so the error is logged on most
     * calls; the File is returned either way.
     */
    public static File getMapFolderStorageDirectory(Activity context)
    {
        String dir = MAP_FOLDER;
        File file = new File(context.getExternalFilesDir(null) + dir);
        if (!file.mkdirs())
        {
            Log.e(LOG_TAG, "Directory not created");
        }
        return file;
    }

    /**
     * Extensions are matched with contains, so any name holding ".kml", ".kmz" or ".zip" anywhere
     * is listed.
     */
    private static String[] ListGeneratedMaps(Activity activity)
    {
        File storageDir = getMapFolderStorageDirectory(activity);
        ArrayList<String> logArray = new ArrayList<>();
        for (File tmp : storageDir.listFiles())
        {
            if (tmp.getName().contains(".kml") || tmp.getName().contains(".kmz") || tmp.getName().contains(".zip"))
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
     * Returns names in the reverse of the order listFiles produced. When storage is not mounted,
     * the single element is a message rather than a file name.
     */
    public static String[] GetGeneratedMaps(Activity activity)
    {
        String[] result;
        if (isExternalStorageWritable())
        {
            List<String> strList = Arrays.asList(ListGeneratedMaps(activity));
            Collections.reverse(strList);
            result = strList.toArray(new String[strList.size()]);
            return result;
        }
        else
            result = new String[]{"External Storage not available."};
        return result;
    }

    /**
     * Returns null on any exception or when no entry name contains "meta.txt"; the bitmap stays
     * null when no ".bmp" entry exists or decoding fails.
     */
    public static BarycentricMapMetaInfo ExtractZippedBitmap(String zipFile)
    {
        Bitmap bmp = null;
        BarycentricMapMetaInfo meta = null;
        try
        {
            FileInputStream fileInputStream = new FileInputStream(zipFile);
            ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
            ZipEntry ze;
            byte[] buffer = new byte[2048];
            int count;

            // read every entry and pick out the meta data and the bitmap
            while ((ze = zipInputStream.getNextEntry()) != null)
            {
                // Extract data from zip
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // read returns -1 at the end of the current entry, so each pass collects exactly
                // one entry's bytes, reusing the 2048-byte buffer.
                while ((count = zipInputStream.read(buffer)) > 0)
                {
                    baos.write(buffer, 0, count);
                }
                byte[] bytes = baos.toByteArray();
                baos.close();
                if (ze.getName().contains("meta.txt"))
                {
                    meta = BarycentricMapMetaInfo.createFromFile(bytes, null);
                }
                else if (ze.getName().contains(".bmp"))
                {
                    bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            }
        }
        catch (Exception ex)
        {
            return null;
        }
        if (meta != null)
        {
            // The bitmap is attached only after the loop, because meta.txt and the image may
            // appear in either order.
            meta.loadedBitmap = bmp;
        }
        return meta;
    }

    /**
     * Returns the archive's path, or null if any step throws; an existing archive with the same
     * name is overwritten.
     */
    public static String StoreBitmapAsZip(Activity activity, Bitmap bmp, String name, byte[] meta)
    {
        String bmpName = name + ".bmp";
        File dest = new File(getMapFolderStorageDirectory(activity), name + ".zip");
        try
        {
            FileOutputStream fos = new FileOutputStream(dest);
            ZipOutputStream zos = new ZipOutputStream(fos);
            ByteArrayOutputStream bmpBao = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 has no effect; the entry keeps the .bmp
            // name, and BitmapFactory still decodes it by content when read back.
            bmp.compress(Bitmap.CompressFormat.PNG, 0, bmpBao);
            byte[] bmpBytes = bmpBao.toByteArray();
            bmpBao.close();
            zos.putNextEntry(new ZipEntry(bmpName));
            zos.write(bmpBytes);
            zos.closeEntry();
            if (meta != null)
            {
                zos.putNextEntry(new ZipEntry("meta.txt"));
                zos.write(meta);
                zos.closeEntry();
            }
            // Closing finishes the archive and closes the file stream; without it the zip is
            // incomplete and cannot be read.
            zos.close();
        }
        catch (Exception ex)
        {
            return null;
        }
        return dest.getPath();
    }
}
