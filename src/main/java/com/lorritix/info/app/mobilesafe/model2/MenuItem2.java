package com.lorritix.info.app.mobilesafe.model2;

import android.graphics.drawable.Drawable;

public class MenuItem2 {

    public String title;
    public String summary;
    public Drawable icon;
    public boolean enabled;
    /**
     * Starts false; the constructor does not set it.
     */
    public boolean selected;

    public MenuItem2(String title, String summary, Drawable icon, boolean enabled) {
        this.title = title;
        this.summary = summary;
        this.icon = icon;
        this.enabled = enabled;
    }

    /**
     * Flips the selection and returns the new state, for example false becomes true.
     */
    public boolean toggleSelected() {
        selected = !selected;
        return selected;
    }
}
