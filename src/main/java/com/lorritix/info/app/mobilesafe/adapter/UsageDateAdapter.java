/*
 * Shows one row per usage date from a cursor. Each row has a round badge with the day of the
 * month, colored by cycling through chart colors, plus the day and month names. It also shows the
 * day's total usage in seconds or minutes, colored by thresholds. A position's total is fetched
 * from UsageDatabase the first time that position is drawn and then kept in secondsCache, so later
 * scrolls skip the database.
 */
package com.lorritix.info.app.mobilesafe.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.knowhowprotector.R;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Presents a list of dates on which usage was recorded.
 */
public class UsageDateAdapter extends SimpleCursorAdapter {

    /**
     * It holds total seconds per list position. Because it is keyed by position,
     * it must be cleared whenever the cursor's rows change, or old totals appear next to new
     * dates.
     */
    HashMap<Integer, Float> secondsCache;
    Cursor cursor;
    DecimalFormat decimalFormat = new DecimalFormat();

    public UsageDateAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                            int flags) {
        super(context, layout, c, from, to, flags);
        this.cursor = c;
        secondsCache = new HashMap<Integer, Float>();
        decimalFormat.setMaximumFractionDigits(1);
    }

    /**
     * Clears the cache
     */
    public void clearCache() {
        // After clearing, the next getView for each position reloads its total from UsageDatabase.
        secondsCache.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the adapter's current cursor, so a swapped cursor is read, and moves it to the row
        // being drawn.
        cursor = getCursor();
        cursor.moveToPosition(position);
        UsageDateViewHolder holder = null;
        // New rows inflate item_usage_date and store the holder as the view's tag; recycled views
        // reuse it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_usage_date, null);
            holder = new UsageDateViewHolder();
            convertView.setTag(holder);
            holder.dateView = (ImageView) convertView.findViewById(R.id.date);
            holder.fullDateView = (TextView) convertView.findViewById(R.id.date_full);
            holder.dayOfWeekView = (TextView) convertView.findViewById(R.id.day_of_week);
            holder.monthView = (TextView) convertView.findViewById(R.id.month);
        } else {
            holder = (UsageDateViewHolder) convertView.getTag();
        }

        String dateString = cursor.getString(0);
        // Joda-Time parses the column-0 string as an ISO date; an unparseable value throws
        // IllegalArgumentException.
        org.joda.time.DateTime dt = new org.joda.time.DateTime(dateString);
        holder.dateString = dateString;
        // The badge color index is position modulo the CHART_COLORS length, so the colors repeat
        // after that many rows.
        com.amulyakhare.textdrawable.TextDrawable textDrawable = com.amulyakhare.textdrawable.TextDrawable.builder()
                .beginConfig().fontSize(28)
                .height(40).width(40).endConfig()
                .buildRound(String.valueOf(dt.getDayOfMonth()), AppUtils.CHART_COLORS[position % AppUtils.CHART_COLORS.length]);

        Float seconds = secondsCache.get(position);

        // Cache miss: the day's weight from UsageDatabase is used as total seconds and stored for
        // this position.
        if (seconds == null) {
            seconds = UsageDatabase.getUsage(dateString).weight;
            secondsCache.put(position, seconds);
        }
        String s = "";
        // Exactly 60 seconds reads as one singular minute, and more is truncated to whole minutes,
        // e.g. 150 gives 2 mins. Under 60 shows whole seconds, e.g. 45.7 gives 45 sec.
        if (seconds == 60) {
            s = (int) (seconds / 60) + " " + mContext.getString(R.string.string_min);
        } else if (seconds > 60) {
            s = (int) (seconds / 60) + " " + mContext.getString(R.string.string_mins);
        } else {
            s = (int) (seconds / 1) + " " + mContext.getString(R.string.string_sec);
        }

        holder.dateView.setImageDrawable(textDrawable);
        holder.fullDateView.setText(s);
        // intValue truncates the total before the color thresholds are applied.
        holder.fullDateView.setTextColor(colorForSeconds(seconds.intValue()));
        holder.dayOfWeekView.setText(AppUtils.getDayName(mContext, dt));
        holder.monthView.setText(AppUtils.getMonthName(mContext, dt));

        return convertView;
    }

    /**
     * Example: 5400 seconds is neither at least 7200 nor below 3600, so it gets color_normal.
     */
    private int colorForSeconds(int seconds) {
        // two hours or more is negative, under one hour positive
        if (seconds >= 7200) {
            return MobileSafeApp.getAppContext().getResources().getColor(R.color.color_negative);
        } else if (seconds < 3600) {
            return MobileSafeApp.getAppContext().getResources().getColor(R.color.color_positve);
        } else {
            return MobileSafeApp.getAppContext().getResources().getColor(R.color.color_normal);
        }
    }

    public static class UsageDateViewHolder {

        public String dateString;

        ImageView dateView;
        TextView fullDateView;
        TextView dayOfWeekView;
        TextView monthView;

    }
}
