/*
 * Abstract base screen giving subclasses a shared lifecycle. onCreate inflates the subclass
 * layout, binds views, applies the saved language and then calls afterCreate, while onStart and
 * onStop log entry and exit with the time spent. subscribe ties an Observable to this screen's
 * lifecycle and delivers its outcome to a ResultCallback on the UI thread. syncAccount uses it to
 * fetch and store the account email.
 */
package com.lorritix.info.app.mobilesafe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.lorritix.info.app.mobilesafe.analytics.AnalyticsTracker;
import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.billing.LocaleUtils;
import com.lorritix.info.app.mobilesafe.task.DeviceServiceTask;
import com.lorritix.info.app.mobilesafe.model2.ApiResponse;
import com.lorritix.info.app.mobilesafe.model2.EmailPayload;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.google.gson.Gson;

import tourguide.tourguide.TourGuide;

import rx.functions.Action1;
import rx.Observable;

public abstract class BaseActivity extends com.trello.rxlifecycle.components.support.RxAppCompatActivity{

    /**
     * Guide currently shown, or null once dismissTourGuide has cleaned it up.
     */
    public TourGuide tourGuide;
    private long startTime;
    protected AnalyticsTracker analytics;

  /**
   * Runs only when no email is stored but a login id is. doOnNext parses the response data as JSON
   * into an EmailPayload and stores its email before the callback runs; a parse failure there
   * reaches onError and is logged as migration_fail.
   */
  public void syncAccount() {
      if(!TextUtils.isEmpty(getSession().getLoggedUserEmail()))
          return;
      if(TextUtils.isEmpty(getSession().getLoginId()))
          return;
      try {
          subscribe(new DeviceServiceTask().execute()
                  .doOnNext(new Action1<ApiResponse>() {
              @Override
              public void call(ApiResponse response) {
                  EmailPayload payload = new Gson().fromJson(response.data, EmailPayload.class);
                  AppPreferences.getInstance().setLoggedUserEmail(payload.email);
                  AnalyticsTracker.getInstance().logAction("login_service_success");
              }
          }), new ResultCallback<ApiResponse>() {
              @Override
              public void onSuccess(ApiResponse response) {
                  AnalyticsTracker.getInstance().logAction("migration_success");
              }

              @Override
              public void onError(Throwable e) {
                  AnalyticsTracker.getInstance().logAction("migration_fail");
              }
          });
      } catch (Exception e) {
          e.printStackTrace();
      }

  }

    /**
     * The action is added only when actionText is non-empty and listener is non-null.
     */
    public void showSnackbar(View parentView, String message, String actionText, View.OnClickListener listener) {
        final Snackbar snackbar = Snackbar.make(parentView, message, Snackbar.LENGTH_SHORT);
        if(!TextUtils.isEmpty(actionText) && listener != null){
            snackbar.setAction(actionText, listener);
        }
        // An IllegalStateException from show is logged as an error event rather than propagated.
        try {
            snackbar.show();
        }catch (IllegalStateException e) {
            AnalyticsTracker.getInstance().logError("Snackbar Illegal state error : BaseActivity");
        }
    }

    /**
     * The first unfinished step wins: tutorial, then terms, then login when no login id is stored,
     * and the dashboard only when all three are done.
     */
    public void routeToStartScreen() {
        if(!getSession().isTutorialShown()){
            startActivity(new Intent(this, TutorialActivity.class));
        } else if(!getSession().isTermsShown()){
            startActivity(new Intent(this, TermsAndConditionsActivity.class));
        } else if(TextUtils.isEmpty(getSession().getLoginId())){
            AppUtils.openLoginScreen(this);
        } else {
            UiUtils.openDashboard(this);
        }
    }

    /**
     * bindToLifecycle ends the subscription at the matching lifecycle event. Both outcomes go
     * through runOnUiThread because the observable may emit on a background thread.
     */
    public <T> void subscribe(Observable<T> observable, final ResultCallback<T> callback) {
        observable.compose(this.<T>bindToLifecycle())
                .subscribe(new Action1<T>() {
                            @Override
                            public void call(final T t) {
                                BaseActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(t);
                                    }
                                });
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(final Throwable throwable) {
                                BaseActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(throwable);
                                    }
                                });
                            }
                        }
                );
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero layout id throws before any view is set.
        if(getLayoutId() == 0)
            throw new RuntimeException("Layout id not found");
        setContentView(getLayoutId());
        // Binding needs the content view, so it follows setContentView.
        ButterKnife.bind(this);

        analytics = AnalyticsTracker.getInstance();
        //Set app locale language
        LocaleUtils.setAppLocale(this, getSession().getLanguage());
        // Runs last, so subclass setup sees bound views, the tracker and the locale.
        afterCreate();
    }

    /**
     * Empty by default; subclasses override it for setup that needs bound views.
     */
    protected void afterCreate() {
    }

    @Override
    public void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
        analytics.logEntry(getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The tour guide is removed before the exit is logged, so none stays over a stopped
        // screen.
        dismissTourGuide();
        // Whole seconds by integer division: a start at 10,000 ms and a stop at 95,400 ms logs 85.
        analytics.logExit(getClass().getSimpleName(), (System.currentTimeMillis() - startTime)/1000);
    }

    public void dismissTourGuide() {
        if(tourGuide != null){
            tourGuide.cleanUp();
            tourGuide = null;
        }
    }

    public boolean isTourGuideShown() {
        return tourGuide != null;
    }

    protected abstract int getLayoutId();

    protected AppPreferences getSession() {
        return AppPreferences.getInstance(this);
    }
}
