/*
 * A field bag with several aliases for the same roles (root view, icon, name, usage text) plus the
 * cell position. Each adapter sets only the names it reads, and the rest stay null.
 */
package com.lorritix.info.app.mobilesafe.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one grid cell, kept in the cell's tag. Each grid adapter fills the fields under the
 * names it uses.
 */
public class AppViewHolder {

    public View view;
    public View root;
    public View rootView;

    public ImageView icon;
    public ImageView iconView;

    public TextView appName;
    public TextView appNameView;
    public TextView nameView;
    public TextView label;

    public TextView usage;
    public TextView usageView;

    public int position;
}
