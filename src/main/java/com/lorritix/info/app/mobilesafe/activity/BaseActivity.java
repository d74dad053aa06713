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
import com.google.a.e;

import d.a.h;

import rx.c.b_2;
import rx.e_2;

/**
 * Base for the app's screens. It inflates the layout, binds views, applies the saved language and
 * logs how long each screen was visible.
 */
public abstract class BaseActivity extends com.d.a.b.a.a_2{

    public h subscription;
    private long startTime;
    protected AnalyticsTracker analytics;

  /**
   * Runs only when no email is stored yet but a login id exists; otherwise it returns at once.
   */
  public void syncAccount() {
      if(!TextUtils.isEmpty(getSession().getLoggedUserEmail()))
          return;
      if(TextUtils.isEmpty(getSession().getLoginId()))
          return;
      // Any exception thrown while building or starting the request is printed and swallowed, so
      // the screen carries on.
      try {
          subscribe(new DeviceServiceTask().execute()
                  .a(new b_2<ApiResponse>() {
              @Override
              public void a(ApiResponse response) {
                  // The email is stored before the ResultCallback runs, so onSuccess sees the
                  // preference already set.
                  EmailPayload payload = new e().a(response.data, EmailPayload.class);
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
     * The action button is added only when both its text is non-empty and a listener is given.
     * Otherwise the snackbar has no action.
     */
    public void showSnackbar(View parentView, String playStoreActivity, String ok, View.OnClickListener listener) {
        final Snackbar snackbar = Snackbar.make(parentView, playStoreActivity, Snackbar.LENGTH_SHORT);
        if(!TextUtils.isEmpty(ok) && listener != null){
            snackbar.setAction(ok, listener);
        }
        // show() can throw IllegalStateException. It is logged to analytics instead of crashing
        // the screen.
        try {
            snackbar.show();
        }catch (IllegalStateException e) {
            AnalyticsTracker.getInstance().logError("Snackbar Illegal state error : BaseActivity");
        }
    }

    /**
     * The first step the user has not finished wins, in the order tutorial, terms, login,
     * dashboard. Only a user with a login id reaches the dashboard.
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

    public <T> void subscribe(e_2<T> observable, final ResultCallback<T> callback) {
        observable.a(this.<T>w())
                .a(new b_2<T>() {
                            @Override
                            public void a(final T t) {
                                // Both success and error are posted to the UI thread, so callbacks
                                // may touch views whatever thread the observable emits on.
                                BaseActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(t);
                                    }
                                });
                            }
                        }, new b_2<Throwable>() {
                            @Override
                            public void a(final Throwable throwable) {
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
        // A layout id of 0 fails fast here rather than inside setContentView.
        if(getLayoutId() == 0)
            throw new RuntimeException("Layout id not found");
        setContentView(getLayoutId());
        // Binding must come after setContentView, because the views it looks up exist only once
        // the layout is inflated.
        ButterKnife.bind(this);

        // analytics is assigned here, so onStart and onStop rely on onCreate having run first.
        analytics = AnalyticsTracker.getInstance();
        //Set app locale language
        LocaleUtils.setAppLocale(this, getSession().getLanguage());
        // Subclass hook. It runs last, after the views are bound and the locale is set.
        afterCreate();
    }

    protected void afterCreate() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The start time is reset on every onStart, so each visible period is timed on its own.
        startTime = System.currentTimeMillis();
        analytics.logEntry(getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The subscription is dropped before the exit is logged, so no result reaches a stopped
        // screen.
        unsubscribe();
        // Integer division gives whole seconds. For example, 2500 ms logs 2.
        analytics.logExit(getClass().getSimpleName(), (System.currentTimeMillis() - startTime)/1000);
    }

    /**
     * Safe to call repeatedly. The field is cleared, so a second call does nothing.
     */
    public void unsubscribe() {
        if(subscription != null){
            subscription.b();
            subscription = null;
        }
    }

    public boolean isSubscribed() {
        return subscription != null;
    }

    protected abstract int getLayoutId();

    protected AppPreferences getSession() {
        return AppPreferences.getInstance(this);
    }
}
