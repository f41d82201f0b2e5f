/*
 * Copies the PDF files bundled as app assets into a PDFFiles folder under the app's external files
 * directory, then opens one of them in another app's PDF viewer. CopyAssetsToPDFFolder asks
 * GetPDFList for the asset names ending in ".pdf", resolves the folder through getPDFStorageDir
 * and streams each asset across with copyFile. StartPDFActivity builds its path from the same
 * folder, so a file must be copied before it can be shown.
 */
package de.dorvoria.baitboatremotev3.Helper.FileHelper.PDFHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PDFStorage
{
    private static String LOG_TAG = "PDF_STORAGE";
    private static String PDF_FOLDER = "/PDFFiles/";

    public static boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static File getPDFStorageDir(Activity activity)
    {
        // PDF folder inside the app's external files directory
        File file = new File(activity.getExternalFilesDir(null) + PDF_FOLDER);
        // mkdirs returns false when the folder already exists as well as when creation fails, so
        // this log line alone does not mean the folder is missing.
        if (!file.mkdirs())
            Log.e(LOG_TAG, "Directory not created");
        return file;
    }

    public static String[] GetPDFList(Activity activity)
    {
        // List PDF assets
        String[] pdfList = null;
        List<String> tmp = new ArrayList<String>();
        AssetManager assetManager = activity.getAssets();
        try
        {
            // The empty path lists only the top level of the assets, not subfolders.
            pdfList = assetManager.list("");
        } catch (IOException e)
        {
            Log.e("tag", e.getMessage());
        }

        for (int i = 0; i < pdfList.length; i++)
        {
            String name = pdfList[i];
            //Filter PDF Files!
            if (name.endsWith(".pdf"))
                tmp.add(name);
        }

        String[] pdfFiles = new String[tmp.size()];
        for (int i = 0; i < tmp.size(); i++)
            pdfFiles[i] = tmp.get(i);

        return pdfFiles;
    }

    public static String[] CopyAssetsToPDFFolder(Activity activity)
    {
        AssetManager assetManager = activity.getAssets();
        String[] pdfFiles = GetPDFList(activity);
        for (int i = 0; i < pdfFiles.length; i++)
        {
            try
            {
                // FileOutputStream replaces any existing file of the same name, so copying again
                // refreshes the PDFs.
                String out = getPDFStorageDir(activity).getAbsolutePath() + "/" + pdfFiles[i];

                InputStream in = assetManager.open(pdfFiles[i]);
                OutputStream fout = new FileOutputStream(out);
                copyFile(in, fout);
                in.close();
                fout.flush();
                fout.close();
            } catch (Exception e)
            {
                // A failure on one file is logged and the loop moves on; the returned array still
                // lists every PDF name found, copied or not.
                Log.e("tag", e.getMessage());
            }
        }
        return pdfFiles;
    }

    public static void StartPDFActivity(Activity activity, String name)
    {
        File file = new File(getPDFStorageDir(activity).getAbsolutePath() + "/" + name);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the earlier value, leaving FLAG_ACTIVITY_NEW_TASK, which a start from
        // the application context needs.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            if (Build.VERSION.SDK_INT >= 24)
            {
                // Allow passing a file:// Uri to another app
                try
                {
                    // The method is looked up by reflection because it is not part of the public
                    // SDK; if that fails, the trace is printed and the launch is still tried.
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            activity.getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e)
        {
            Toast.makeText(activity, "NO Pdf Viewer", Toast.LENGTH_SHORT).show();
        }
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1)
        {
            // Only the bytes actually read are written, so a short final chunk is not padded; the
            // caller closes both streams.
            out.write(buffer, 0, read);
        }
    }
}
