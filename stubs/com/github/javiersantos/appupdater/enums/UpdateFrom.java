// Stand-in for the app store's update check (com.github.javiersantos.appupdater.enums.UpdateFrom).
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom { GOOGLE_PLAY }
