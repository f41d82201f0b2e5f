// Stand-in for the app store's update check (com.github.javiersantos.appupdater): there is no
// store here, so the check never finds a newer version and shows nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;

import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater2 {
    private final Context context;
    private UpdateFrom updateFrom;

    public AppUpdater2(Context context) {
        this.context = context;
    }

    public AppUpdater2 setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    /** No newer version is found, so nothing is shown. */
    public void start() {
    }
}
