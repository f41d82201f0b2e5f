// Stand-in for the app store's update check (com.github.javiersantos.appupdater): there is no
// store here. It holds the store's newest versionCode, which is the installed one unless a test
// sets another, compares it with the installed versionCode and shows a plain notice when the
// store's is newer.
package com.github.javiersantos.appupdater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {
    /** The store's newest versionCode; null stands for the installed one. */
    private static Integer storeVersionCode = null;

    private final Context context;
    private UpdateFrom updateFrom;

    public AppUpdater(Context context) {
        this.context = context;
    }

    /** For tests only: the versionCode the store offers, null for the installed one. */
    public static void setStoreVersionCode(Integer versionCode) {
        storeVersionCode = versionCode;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public void start() {
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (storeVersionCode != null && storeVersionCode > installed)
            new AlertDialog.Builder(context)
                    .setMessage("An update of this app is available in the store.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
    }
}
