/*
 * A singleton that hands screens RxJava streams over the stored app lists and usage data. Each
 * loader wraps a synchronous query in fromCallable and subscribes on io, so no query runs until
 * something subscribes. Callers then pass the stream through withSession or one of its aliases to
 * get results on the main thread. They use execute instead when cloud API error codes should
 * arrive as ordinary values. The usage loaders drop hidden apps before handing the list on.
 */
package com.lorritix.info.app.mobilesafe.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.activity.BaseActivity;
import com.lorritix.info.app.mobilesafe.billing.InstalledApps;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.model.AppItem;
import com.lorritix.info.app.mobilesafe.model2.ApiException;
import com.lorritix.info.app.mobilesafe.model2.ApiResponse;
import com.lorritix.info.app.mobilesafe.model2.MenuItem2;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The signed-in user's data as streams for the screens: the app lists from InstalledApps and the
 * usage totals from UsageDatabase, loaded on the io scheduler. The wrappers run a stream on io and
 * deliver on the main thread.
 */
public class AccountSession {

    /**
     * Created by the first getInstance call; later calls ignore the context they pass.
     */
    private static AccountSession instance;

    private Context context;

    private AccountSession(Context context) {
        this.context = context;
    }

    public static AccountSession getInstance() {
        return getInstance(MobileSafeApp.getAppContext());
    }

    public static AccountSession getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the singleton does not
            // keep an Activity alive.
            instance = new AccountSession(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Seeds the default rules again after a logout wiped them.
     */
    public void onLoggedIn() {
        UsageDatabase.initDefaultRules(context);
    }

    public void getMostUsedApps(Action1<List<WeightedTag>> onNext, Action1<Throwable> onError) {
        // There is no observeOn here, so onNext and onError run on an io thread, not on the main
        // thread.
        getAppUsageTotals().subscribe(onNext, onError);
    }

    public static <T> Observable<T> withSession(Observable<T> observable, FragmentActivity activity) {
        // subscribeOn moves the upstream work to io, and observeOn delivers each item and the
        // terminal event on the main thread.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable<T> withActivity(Observable<T> observable, FragmentActivity activity) {
        return withSession(observable, activity);
    }

    public static <T> Observable<T> bind(Observable<T> observable, FragmentActivity activity) {
        return withSession(observable, activity);
    }

    public static <T> Observable<T> bindSession(Observable<T> observable, FragmentActivity activity) {
        return withSession(observable, activity);
    }

    public static <T> Observable<T> observe(Observable<T> observable, FragmentActivity activity) {
        return withSession(observable, activity);
    }

    /**
     * Like withSession, but an error code the cloud API answers (an ApiException that wraps no
     * other failure) reaches the subscriber as that ApiResponse, so the screen can tell the codes
     * apart; any other failure stays an error.
     */
    public static Observable<ApiResponse> execute(Observable<ApiResponse> observable, FragmentActivity activity) {
        return withSession(observable.onErrorResumeNext(new Func1<Throwable, Observable<ApiResponse>>() {
            @Override
            public Observable<ApiResponse> call(Throwable e) {
                // Example: an ApiException with code 3 and no cause becomes one fresh ApiResponse
                // with code set to 3 and the stream completes. The same exception with a cause, or
                // any other exception, still ends the stream with an error.
                if (e instanceof ApiException && e.getCause() == null) {
                    ApiResponse response = new ApiResponse();
                    response.code = ((ApiException) e).code;
                    return Observable.just(response);
                }
                return Observable.error(e);
            }
        }), activity);
    }

    public static <T> void subscribe(BaseActivity activity, Observable<T> observable, ResultCallback<T> callback) {
        activity.subscribe(observable, callback);
    }

    /**
     * Launchable apps whose hidden flag equals the argument, this app's own row included.
     */
    public static Observable<List<MenuItem2>> getApps(final boolean hidden) {
        return Observable.fromCallable(new Callable<List<MenuItem2>>() {
            @Override
            public List<MenuItem2> call() {
                // The query runs at subscription time, on io, not when getApps is called.
                return InstalledApps.getAppRecordsForFlag(hidden);
            }
        }).subscribeOn(Schedulers.io());
    }

    public static Observable<List<MenuItem2>> getAppList(boolean hidden) {
        return getApps(hidden);
    }

    public static Observable<List<AppItem>> installedApps(boolean hidden) {
        return getApps(hidden).map(new Func1<List<MenuItem2>, List<AppItem>>() {
            @Override
            public List<AppItem> call(List<MenuItem2> records) {
                // The map runs on the io thread that emitted the list, so each icon lookup also
                // stays off the main thread. The result keeps the record order, and every item is
                // unselected.
                List<AppItem> apps = new ArrayList<>(records.size());
                for (MenuItem2 record : records) {
                    apps.add(new AppItem(record.packageName, record.label,
                            InstalledApps.getAppIcon(record.packageName), false));
                }
                return apps;
            }
        });
    }

    /**
     * All-time usage per package (label = package, weight = seconds), most used first, hidden
     * apps left out.
     */
    public static Observable<List<WeightedTag>> getAppUsageTotals() {
        return Observable.fromCallable(new Callable<List<WeightedTag>>() {
            @Override
            public List<WeightedTag> call() {
                UsageDatabase.getHelper();
                List<WeightedTag> usage = UsageDatabase.getRankedUsageByTime();
                // The return value is not used, so the list passed in is the one that gets
                // filtered.
                AppUtils.removeHiddenEntries(usage);
                return usage;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Usage per package on one date (label = package, weight = seconds), most used first, hidden
     * apps left out.
     */
    public static Observable<List<WeightedTag>> getUsageForDate(final String date) {
        return Observable.fromCallable(new Callable<List<WeightedTag>>() {
            @Override
            public List<WeightedTag> call() {
                UsageDatabase.getHelper();
                // Only the first element of the returned pair is used.
                List<WeightedTag> usage = UsageDatabase.getUsageTotals(date).first;
                AppUtils.removeHiddenEntries(usage);
                Collections.sort(usage, new Comparator<WeightedTag>() {
                    @Override
                    public int compare(WeightedTag o1, WeightedTag o2) {
                        // The arguments are reversed to sort in descending order: weights 30 and
                        // 120 come out as 120, then 30. Sorting happens after filtering, so only
                        // the remaining apps are ordered.
                        return Float.compare(o2.weight, o1.weight);
                    }
                });
                return usage;
            }
        }).subscribeOn(Schedulers.io());
    }
}
