/*
 * Plain mutable holder for one app row: package name, display label, icon and a selection flag.
 * AccountSession.installedApps builds these with selected set to false.
 */
package com.lorritix.info.app.mobilesafe.model;

import android.graphics.drawable.Drawable;

/**
 * One launchable app as the one-app screens show it.
 */
public class AppItem {

    public String packageName;
    public String label;
    public Drawable icon;
    public boolean selected;

    public AppItem(String packageName, String label, Drawable icon, boolean selected) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.selected = selected;
    }
}
