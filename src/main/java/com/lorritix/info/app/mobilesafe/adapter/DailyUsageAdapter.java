/*
 * Renders one cursor row per usage event. Each row shows the app name and icon, a time of day, a
 * colored action label, and a formatted duration for allowed events only. getView positions the
 * adapter's cursor, reuses the tagged DailyUsageViewHolder when a view is recycled, builds a
 * UsageRecord from the row's columns, and fills the holder from it. App names come from the map
 * passed to the constructor, with a fallback label for packages missing from it.
 */
package com.lorritix.info.app.mobilesafe.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.knowhowprotector.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

/**
 * Adapter to bind usage data (UsageRecord) to UI.
 *
 */
public class DailyUsageAdapter extends SimpleCursorAdapter {
    final Resources resources = MobileSafeApp.getAppContext().getResources();
    final PackageManager packageManager = MobileSafeApp.getAppContext().getPackageManager();
    Cursor cursor;
    /**
     * Maps a package name to a display name; an absent or empty entry shows label_uninstalled.
     */
    HashMap<String, String> labels;

    public DailyUsageAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                             int flags, HashMap<String, String> usageNameRegistry) {
        super(context, layout, c, from, to, flags);
        this.labels = usageNameRegistry;
        this.cursor = c;
    }

    // method to bind data to view holders
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Takes the adapter's current cursor, so a swapped cursor is the one read, then moves it
        // to the row being drawn.
        cursor = getCursor();
        cursor.moveToPosition(position);
        DailyUsageViewHolder holder = null;
        // New rows inflate item_per_day_usage and store the holder as the view's tag, so recycled
        // views skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_per_day_usage, null);
            holder = new DailyUsageViewHolder();
            convertView.setTag(holder);
            holder.accessTimeView = (TextView) convertView.findViewById(R.id.access_time);
            holder.appNameView = (TextView) convertView.findViewById(R.id.app_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.allowedView = (TextView) convertView.findViewById(R.id.allowed);
            holder.accessTimeView = (TextView) convertView.findViewById(R.id.access_time);
            holder.iconView = (CircleImageView) convertView.findViewById(R.id.icon);
        } else {
            holder = (DailyUsageViewHolder) convertView.getTag();
        }

        // Column 5 holds a 1-based action index: a stored 1 maps to values()[0]. A stored 0, or a
        // value above the number of actions, throws ArrayIndexOutOfBoundsException.
        UsageRecord usage = new UsageRecord(cursor.getString(1), cursor.getString(2),
                UsageRecord.Action.values()[cursor.getInt(5) - 1], cursor.getString(3), cursor.getLong(4));
        // Non-ALLOW rows clear the duration text, so a recycled view does not keep the previous
        // row's value.
        if (usage.action.equals(UsageRecord.Action.ALLOW)) {
            holder.accessTimeView.setText(AppUtils.formatDuration(usage.duration));
        } else {
            holder.accessTimeView.setText("");
        }

        // Color and label both key on the action's getValue(): 1, 2 and 3 have entries, and any
        // other value gives black text and an empty label.
        holder.allowedView.setTextColor(colorFor(usage.action.getValue()));
        holder.allowedView.setText(labelFor(usage.action.getValue()));
        String appName = labels.get(usage.pkgName);
        if (TextUtils.isEmpty(appName)) {
            appName = MobileSafeApp.getAppContext().getString(R.string.label_uninstalled);
        }

        holder.appNameView.setText(appName);
        holder.timeView.setText(formatDate(usage.startTime));
        holder.packageName = usage.pkgName;

        // A package that is no longer installed makes getApplicationIcon throw, and the row shows
        // ic_default instead.
        try {
            holder.iconView.setImageDrawable(packageManager.getApplicationIcon(usage.pkgName));
        } catch (Exception e) {
            holder.iconView.setImageDrawable(resources.getDrawable(R.mipmap.ic_default));
        }

        return convertView;
    }

    // method to format the time of day stored in the timestamp
    private String formatDate(String date) {
        // Reads fixed positions: characters 1-2, 4-5 and 7-8 are parsed as the three numbers. If
        // those positions read 09, 30 and 15, the call receives 9, 30 and 15. A shorter string
        // throws StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        return AppUtils.formatTime12hWithSeconds(Integer.valueOf(date.substring(1, 3)),
                Integer.valueOf(date.substring(4, 6)), Integer.valueOf(date.substring(7, 9)));
    }

    // method to set color
    private int colorFor(int status) {
        switch (status) {
            case 1:
                return resources.getColor(R.color.access_color);
            case 2:
                return resources.getColor(R.color.block_color);
            case 3:
                return resources.getColor(R.color.exempt_color);
            default:
                // Opaque black for any status without its own color.
                return 0xFF000000;
        }
    }

    // method to display status
    private String labelFor(int status) {
        switch (status) {
            case 1:
                return MobileSafeApp.getAppContext().getResources().getString(R.string.label_accessed);
            case 2:
                return MobileSafeApp.getAppContext().getResources().getString(R.string.label_blocked);
            case 3:
                return MobileSafeApp.getAppContext().getResources().getString(R.string.label_exempted);
            default:
                return "";
        }
    }

    // view holder class
    public static class DailyUsageViewHolder {

        public TextView appNameView;
        public TextView timeView;
        public TextView allowedView;
        public TextView accessTimeView;
        public String packageName;
        public CircleImageView iconView;
    }

}
