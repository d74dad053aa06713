/*
 * App list entry whose package name, label, icon and enabled flag are set at construction;
 * selected starts false and only toggleSelected flips it.
 */
package com.lorritix.info.app.mobilesafe.model2;

import android.graphics.drawable.Drawable;

public class MenuItem2 {

    public String packageName;
    public String label;
    public Drawable icon;
    public boolean enabled;
    public boolean selected;

    public MenuItem2(String packageName, String label, Drawable icon, boolean enabled) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.enabled = enabled;
    }

    /**
     * Returns the value after flipping, so a first call on a new item returns true.
     */
    public boolean toggleSelected() {
        selected = !selected;
        return selected;
    }
}
