/*
 * Builds and posts the app's four kinds of notification and cancels them by the same fixed ids:
 * the one-app lock notice, a general title and text notice, the ongoing usage-status summary, and
 * the most-used-apps strip. Each show method first makes sure the Android 8+ channels exist. It
 * then builds a pending intent back into the app and posts through one cached NotificationManager.
 * The usage-status path reads today's launch count and minutes from UsageDatabase, then chains
 * into the most-used path. That path asks AccountSession for a list asynchronously and posts only
 * when the callback runs. Whether the status and most-used notices appear depends on
 * AppPreferences: a login id and the matching setting must both be present unless the caller
 * forces the notice.
 */
package com.lorritix.info.app.mobilesafe.billing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.activity.NotificationHandlerActivity;
import com.lorritix.info.app.mobilesafe.activity.SplashActivity;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.lorritix.info.app.mobilesafe.service.NotifService;
import com.lorritix.info.app.mobilesafe.util.AccountSession;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.knowhowprotector.R;

import java.text.DecimalFormat;
import java.util.List;

public class NotificationHelper {
    /**
     * Each kind of notification has its own id, so posting one replaces only the earlier notice of
     * that kind and each cancel method removes exactly one. The same numbers also serve as
     * PendingIntent request codes.
     */
    private final static int NOTIF_ID_ONEAPP = 102454;
    private final static int NOTIF_ID_DEFAULT = 102455;
    private final static int NOTIF_ID_USAGE = 102456;
    private final static int NOTIF_ID_MOSTUSED = 102457;
    /**
     * Filled lazily by getNotificationManager and then reused for every post and cancel.
     */
    private static NotificationManager cachedManager;

    /**
     * Called at the start of every show method and does nothing below API 26. Registering an
     * existing channel id again does not reset its importance, so repeated calls keep user
     * changes. The id strings, including the "DEFUALT_NOTIF_CHANNEL_ID" spelling, must match the
     * builders exactly; a different spelling would create a separate channel.
     */
    private static void createNotificationChannels() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the NotificationChannels
            NotificationChannel defaultChannel = new NotificationChannel("DEFUALT_NOTIF_CHANNEL_ID",
                    MobileSafeApp.getContext().getString(R.string.default_notif_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            defaultChannel.setDescription(MobileSafeApp.getContext().getString(R.string.default_notif_channel_desc));

            // Uses the same name and description strings as the default channel but high
            // importance; the one-app notice posts here.
            NotificationChannel priorityChannel = new NotificationChannel("PRIORITY_NOTIF_CHANNEL_ID",
                    MobileSafeApp.getContext().getString(R.string.default_notif_channel_name), NotificationManager.IMPORTANCE_HIGH);
            priorityChannel.setDescription(MobileSafeApp.getContext().getString(R.string.default_notif_channel_desc));

            // From Android 8 on the channel's importance stands for the priority: the minimum for the
            // status notifications
            NotificationChannel statusChannel = new NotificationChannel("STATUS_NOTIF_CHANNEL_ID",
                    MobileSafeApp.getContext().getString(R.string.default_notif_channel_name), NotificationManager.IMPORTANCE_MIN);
            statusChannel.setDescription(MobileSafeApp.getContext().getString(R.string.default_notif_channel_desc));

            // This class-based getSystemService overload needs API 23 or newer, which the
            // surrounding API 26 check guarantees.
            NotificationManager notificationManager = MobileSafeApp.getContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(defaultChannel);
            notificationManager.createNotificationChannel(priorityChannel);
            notificationManager.createNotificationChannel(statusChannel);
        }
    }

    /**
     * appCode is passed as a package name to build the title label. The tap and the Cancel action
     * share one service PendingIntent, so both deliver ACTION_NOTIF_ONEAPP_CLICKED to
     * NotifService, and FLAG_CANCEL_CURRENT replaces any earlier intent under this request code.
     */
    public static void showOneAppNotification(String appCode) {
        createNotificationChannels();

        // Must create an Intent to give to the PendingIntent
        Intent notificationIntent = new Intent(MobileSafeApp.getContext(), NotifService.class);
        notificationIntent.setAction("ACTION_NOTIF_ONEAPP_CLICKED");
        PendingIntent pendingIntent = PendingIntent.getService(MobileSafeApp.getContext(),
                NOTIF_ID_ONEAPP,
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MobileSafeApp.getContext(), "PRIORITY_NOTIF_CHANNEL_ID")
                .setSmallIcon(android.R.drawable.ic_lock_idle_lock)
                .setContentTitle(MobileSafeApp.getContext().getString(R.string.one_app_notif_title) +
                        " - " +
                        InstalledApps.getAppLabelForPackage(appCode))
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentText(MobileSafeApp.getContext().getString(R.string.one_app_notif_text))
                .setContentIntent(pendingIntent)
                .addAction(R.drawable.lock_black_36x36, MobileSafeApp.getContext().getString(R.string.cancel), pendingIntent);

        // Posting under NOTIF_ID_ONEAPP replaces any earlier one-app notice. The notice is ongoing
        // and not auto-cancelled, so it stays until cancelOneAppNotification runs.
        getNotificationManager().notify(NOTIF_ID_ONEAPP, mBuilder.build());
    }

    /**
     * Opens SplashActivity on tap. With auto-cancel off and not ongoing, it stays after a tap but
     * can be swiped away or removed by cancelDefaultNotification.
     */
    public static void showDefaultNotification(String title, String text) {
        createNotificationChannels();

        // Must create an Intent to give to the PendingIntent
        Intent notificationIntent = new Intent(MobileSafeApp.getContext(), SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(MobileSafeApp.getContext(),
                NOTIF_ID_DEFAULT,
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MobileSafeApp.getContext(), "DEFUALT_NOTIF_CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_k_not)
                .setContentTitle(title)
                .setAutoCancel(false)
                .setContentText(text)
                .setContentIntent(pendingIntent);

        getNotificationManager().notify(NOTIF_ID_DEFAULT, mBuilder.build());
    }

    /**
     * Renders any drawable at its intrinsic size into an ARGB_8888 bitmap. The drawable must
     * report a positive width and height, because createBitmap rejects a zero or negative size.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas; otherwise the drawable draws at whatever bounds it
        // already had.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * From Oreo on, app icons may be drawables other than BitmapDrawable, such as adaptive icons,
     * so they are rendered through drawableToBitmap. On older versions the icon is cast directly
     * and must be a BitmapDrawable.
     */
    private static void setIconBitmap(RemoteViews notifView, int resId, String packageName) {
        if (AppUtils.isOreoOrNewer()) {
            notifView.setImageViewBitmap(resId,
                    drawableToBitmap(InstalledApps.getAppIcon(packageName))
            );
        } else {
            notifView.setImageViewBitmap(resId,
                    ((BitmapDrawable) InstalledApps.getAppIcon(packageName)).getBitmap());
        }
    }

    /**
     * isFromPremiumTap skips the login and setting checks so the strip can be shown on demand.
     * Otherwise, a missing login id or the setting being off cancels any shown strip and returns.
     * The list arrives in the AccountSession callback, so the notice is posted later. An error is
     * ignored, leaving any earlier strip as it was.
     */
    public static void showMostUsedNotification(final boolean isFromPremiumTap) {
        createNotificationChannels();

        if (!isFromPremiumTap) {
            if (TextUtils.isEmpty(AppPreferences.getInstance().getLoginId()) ||
                    !AppPreferences.getInstance().isMostUsedNotification()) {
                // if not logged in || disabled from settings
                cancelMostUsedNotification();
                return;
            }
        }

        AccountSession.getInstance().getMostUsedApps(
                new rx.functions.Action1<List<WeightedTag>>() {
                    @Override
                    public void call(List<WeightedTag> apps) {
                        // apps list may have some removed apps, filter it
                        AppUtils.filterByKeys(apps, InstalledApps.getInstalledAppLabels());

                        // Must create an Intent to give to the PendingIntent
                        Intent notificationIntent = new Intent(MobileSafeApp.getContext(), SplashActivity.class);
                        // Tapping the body opens SplashActivity; the NOTIF_ID_MOSTUSED request
                        // code keeps this pending intent apart from the usage-status one.
                        PendingIntent pendingIntent = PendingIntent.getActivity(MobileSafeApp.getContext(),
                                NOTIF_ID_MOSTUSED,
                                notificationIntent,
                                android.app.PendingIntent.FLAG_CANCEL_CURRENT);

                        // The layout is inflated from the package named here, so this string must
                        // name the package that owns R.layout.notif_most_used.
                        RemoteViews notifView = new RemoteViews("com.knowhowprotector",
                                R.layout.notif_most_used);
                        // A null or empty list posts the strip with no icons set, leaving the
                        // layout's defaults. Up to five entries fill the slots in list order; with
                        // three apps, slots 4 and 5 stay at their defaults.
                        if (apps != null && apps.size() > 0) {
                            if (apps.size() >= 1) {
                                setIconBitmap(notifView, R.id.most_used_1_icon, apps.get(0).label);

                                Intent clickIntent = new Intent(MobileSafeApp.getContext(), NotificationHandlerActivity.class);
                                clickIntent.setAction("ACTION_NOTIF_MOSTUSED_CLICKED");
                                clickIntent.putExtra("com.knowhowprotector", apps.get(0).label);
                                // Each slot uses its own request code, 0 to 4. The click intents
                                // differ only in their extra, which PendingIntent matching
                                // ignores, so a shared code would let FLAG_CANCEL_CURRENT cancel
                                // the earlier slots' intents and leave only the last icon working.
                                PendingIntent appPendingIntent = PendingIntent.getActivity(MobileSafeApp.getContext(),
                                        0,
                                        clickIntent,
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                                notifView.setOnClickPendingIntent(R.id.most_used_1_icon, appPendingIntent);
                            } else {
                                // no app in this position
                                setIconBitmap(notifView, R.id.most_used_1_icon, "com.knowhowprotector");

                                Intent clickIntent = new Intent(MobileSafeApp.getContext(), NotificationHandlerActivity.class);
                                clickIntent.setAction("ACTION_NOTIF_MOSTUSED_CLICKED");
                                clickIntent.putExtra("com.knowhowprotector", "com.knowhowprotector");
                                PendingIntent appPendingIntent = PendingIntent.getActivity(MobileSafeApp.getContext(),
                                        0,
                                        clickIntent,
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                                notifView.setOnClickPendingIntent(R.id.most_used_1_icon, appPendingIntent);
                            }
                            if (apps.size() >= 2) {
                                setIconBitmap(notifView, R.id.most_used_2_icon, apps.get(1).label);

                                Intent clickIntent = new Intent(MobileSafeApp.getContext(), NotificationHandlerActivity.class);
                                clickIntent.setAction("ACTION_NOTIF_MOSTUSED_CLICKED");
                                clickIntent.putExtra("com.knowhowprotector", apps.get(1).label);
                                PendingIntent appPendingIntent = PendingIntent.getActivity(MobileSafeApp.getContext(),
                                        1,
                                        clickIntent,
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                                notifView.setOnClickPendingIntent(R.id.most_used_2_icon, appPendingIntent);
                            }
                            if (apps.size() >= 3) {
                                setIconBitmap(notifView, R.id.most_used_3_icon, apps.get(2).label);

                                Intent clickIntent = new Intent(MobileSafeApp.getContext(), NotificationHandlerActivity.class);
                                clickIntent.setAction("ACTION_NOTIF_MOSTUSED_CLICKED");
                                clickIntent.putExtra("com.knowhowprotector", apps.get(2).label);
                                PendingIntent appPendingIntent = PendingIntent.getActivity(MobileSafeApp.getContext(),
                                        2,
                                        clickIntent,
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                                notifView.setOnClickPendingIntent(R.id.most_used_3_icon, appPendingIntent);
                            }
                            if (apps.size() >= 4) {
                                setIconBitmap(notifView, R.id.most_used_4_icon, apps.get(3).label);

                                Intent clickIntent = new Intent(MobileSafeApp.getContext(), NotificationHandlerActivity.class);
                                clickIntent.setAction("ACTION_NOTIF_MOSTUSED_CLICKED");
                                clickIntent.putExtra("com.knowhowprotector", apps.get(3).label);
                                PendingIntent appPendingIntent = PendingIntent.getActivity(MobileSafeApp.getContext(),
                                        3,
                                        clickIntent,
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                                notifView.setOnClickPendingIntent(R.id.most_used_4_icon, appPendingIntent);
                            }
                            if (apps.size() >= 5) {
                                setIconBitmap(notifView, R.id.most_used_5_icon, apps.get(4).label);

                                Intent clickIntent = new Intent(MobileSafeApp.getContext(), NotificationHandlerActivity.class);
                                clickIntent.setAction("ACTION_NOTIF_MOSTUSED_CLICKED");
                                clickIntent.putExtra("com.knowhowprotector", apps.get(4).label);
                                PendingIntent appPendingIntent = PendingIntent.getActivity(MobileSafeApp.getContext(),
                                        4,
                                        clickIntent,
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                                notifView.setOnClickPendingIntent(R.id.most_used_5_icon, appPendingIntent);
                            }
                        }

                        // setOngoing(true) keeps the strip from being swiped away, while
                        // setAutoCancel(true) removes it when its body is tapped. PRIORITY_MIN
                        // sets the rank on versions without channels.
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MobileSafeApp.getContext(), "STATUS_NOTIF_CHANNEL_ID")
                                .setSmallIcon(R.drawable.ic_k_not)
                                .setAutoCancel(true)
                                .setOngoing(true)
                                .setContent(notifView)
                                .setContentIntent(pendingIntent)
                                .setPriority(Notification.PRIORITY_MIN);

                        getNotificationManager().notify(NOTIF_ID_MOSTUSED, mBuilder.build());
                    }
                },
                new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    public static void cancelMostUsedNotification() {
        getNotificationManager().cancel(NOTIF_ID_MOSTUSED);
    }

    /**
     * Applies the login and setting checks; use showUsageStatusNotificationIfNeeded(true) to
     * bypass them.
     */
    public static void showUsageStatusNotification() {
        showUsageStatusNotificationIfNeeded(false);
    }

    /**
     * force skips the login-id and ongoing-usage checks. Without it, a missing login or the
     * setting being off cancels the status notice and returns before any usage is read.
     */
    public static void showUsageStatusNotificationIfNeeded(boolean force) {
        createNotificationChannels();

        if (!force) {
            if (TextUtils.isEmpty(AppPreferences.getInstance().getLoginId()) ||
                    !AppPreferences.getInstance().isOngoingUsage()) {
                // if not logged in || disabled from settings
                cancelUsageStatusNotification();
                return;
            }
        }

        // Must create an Intent to give to the PendingIntent
        Intent notificationIntent = new Intent(MobileSafeApp.getContext(), SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(MobileSafeApp.getContext(),
                NOTIF_ID_USAGE,
                notificationIntent,
                android.app.PendingIntent.FLAG_CANCEL_CURRENT);

        // The first ten characters of the ISO-8601 timestamp are the yyyy-MM-dd date in the
        // default time zone, which is the day key passed to UsageDatabase.
        String todayDate = org.joda.time.DateTime.now().toString().substring(0, 10);
        // Counts today's records with action ALLOW; the notice shows this as the launch count.
        long launchCount = UsageDatabase.getHelper().countUsageByAction(todayDate, UsageRecord.Action.ALLOW);
        Float usage = 0f;
        // A null result means no usage recorded for the day and leaves usage at 0.
        WeightedTag todayUsage = UsageDatabase.getUsageMinutes(todayDate);
        if (todayUsage != null) {
            usage = todayUsage.weight;
        }

        // Formats with at most one decimal and the default locale's grouping: 12.34 shows as "12.3
        // mins", 5.0 as "5 mins", and 1234.5 as "1,234.5 mins" in an English locale.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);

        RemoteViews notifUsageView = new RemoteViews("com.knowhowprotector",
                R.layout.not_status);
        notifUsageView.setTextViewText(R.id.widget_usage, df.format(usage).toString() + " mins");
        notifUsageView.setTextViewText(R.id.widget_launch, String.valueOf(launchCount) + " times");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MobileSafeApp.getContext(), "STATUS_NOTIF_CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_k_not)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContent(notifUsageView)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MIN);

        // The status notice is ongoing and not auto-cancelled, so only
        // cancelUsageStatusNotification removes it.
        getNotificationManager().notify(NOTIF_ID_USAGE, mBuilder.build());

        // Always chained and passed false, so the most-used strip still applies its own checks
        // even when this call was forced.
        showMostUsedNotification(false);
    }

    public static void cancelOneAppNotification() {
        getNotificationManager().cancel(NOTIF_ID_ONEAPP);
    }

    public static void cancelUsageStatusNotification() {
        getNotificationManager().cancel(NOTIF_ID_USAGE);
    }

    public static void cancelDefaultNotification() {
        getNotificationManager().cancel(NOTIF_ID_DEFAULT);
    }

    /**
     * Removes all four kinds by their fixed ids; notices posted under any other id are left alone.
     */
    public static void cancelAllNotifications() {
        cancelOneAppNotification();
        cancelDefaultNotification();
        cancelUsageStatusNotification();
        cancelMostUsedNotification();
    }

    /**
     * Fetched once from the application context and cached in cachedManager for every later post
     * or cancel.
     */
    private static NotificationManager getNotificationManager() {
        if (cachedManager == null) {
            cachedManager = (NotificationManager)
                    MobileSafeApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return cachedManager;
    }
}
