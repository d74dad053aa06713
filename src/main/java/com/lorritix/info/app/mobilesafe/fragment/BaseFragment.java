package com.lorritix.info.app.mobilesafe.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorritix.info.app.mobilesafe.activity.BaseActivity;
import com.lorritix.info.app.mobilesafe.b.AnalyticsTracker;
import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.util.AccountSession;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.knowhowprotector.R;

import d.a.a_2;
import d.a.c_2;
import d.a.d_2;
import d.a.f;
import d.a.g;
import d.a.h;

import rx.e_2;

/**
 * Base abstract fragment.
 * <p>
 * Clients should implement {@code getLayoutId()} and {@code onViewReady()}
 */
public abstract class BaseFragment extends com.d.a.b.a.b_2 {

    /**
     * Root of fragment_base; the subclass layout from getLayoutId() is placed inside its
     * content_to_show frame.
     */
    protected View rootView;
    /**
     * The inflated subclass layout, the only child added to the content_to_show frame.
     */
    protected View contentView;
    @BindView
    protected AdView adView;
    @BindView
    FrameLayout content;
    @BindView
    ViewFlipper flipper;
    @BindView
    ProgressBar progressBar;
    protected AnalyticsTracker analytics;
    /**
     * Set in g() and read in h() to compute the visible duration that is logged.
     */
    private long startTime;


    protected void hideAdView() {
        adView.setVisibility(View.GONE);
    }

    /**
     * Implement this method to return the content layout that should be shown
     * in the content frame.
     *
     * @return The layout resource that should be shown in the content frame.
     */
    protected abstract int getLayoutId();

    protected void onViewReady() {
    }

    /**
     * Wraps the stream with AccountSession.withSession, passing s(); stream setup beyond that is
     * left to that helper.
     */
    public <T> e_2<T> applySchedulers(e_2<T> observable) {
        return AccountSession.withSession(observable, s());
    }

    public AppPreferences getPrefManager() {
        return AppPreferences.getInstance(q());
    }

    /**
     * Delivers results and errors through runOnUiThread on s(). Results are dropped when callback
     * is null or isActive() is false at emission time; errors are always posted.
     */
    public <T> void subscribe(e_2<T> observable, final ResultCallback<T> callback) {
        observable.a(au())
                .a(new rx.c.b_2<T>() {
                    @Override
                    public void a(final T o) {
                        // Checked when each item arrives, not at subscribe time, so items emitted
                        // after the fragment stops being active never reach callback.
                        if (isActive() && callback != null) {
                            s().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(o);
                                }
                            });
                        }
                    }
                }, new rx.c.b_2<Throwable>() {
                    @Override
                    public void a(final Throwable e) {
                        s().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                });
    }

    /**
     * Requires s() to be non-null, x() true and y() false; all three are read fresh on every call.
     */
    boolean isActive() {
        return s() != null && x() && !y();
    }

    /**
     * Clears any tutorial or showcase subscription held by the activity before timing starts.
     * showTutorial and showSequence store theirs in that same field.
     */
    @Override
    public void g() {
        super.g();
        ((BaseActivity) s()).unsubscribe();
        startTime = System.currentTimeMillis();
        // Entry and exit are logged under the concrete subclass's simple name, so each screen is
        // reported separately.
        analytics.logEntry(getClass().getSimpleName());
    }

    protected a_2 createShowcase(String title, View target) {
        return a_2.a(s())
                .a(createColorConfig())
                .a(createViewTarget(title))
                .b(target);
    }

    /**
     * Identical to createShowcase except that a(48) is applied to the view target.
     */
    protected a_2 createLargeShowcase(String title, View target) {
        return a_2.a(s())
                .a(createColorConfig())
                .a(createViewTarget(title).a(48))
                .b(target);
    }

    /**
     * Stores the result in BaseActivity.subscription. The click listener clears it again, after
     * checking that it is still set.
     */
    protected void showTutorial(String title, View target) {
        ((BaseActivity) s()).subscription = h.b(s()).b(h.b_2.Click)
                .b(createColorConfig())
                .b(createViewTarget(title))
                .b(new c_2().a(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (((BaseActivity) s()).subscription != null) {
                            ((BaseActivity) s()).subscription.b();
                            ((BaseActivity) s()).subscription = null;
                        }
                    }
                }).b(createFadeOutAnimation()).a(createFadeInAnimation()))
                .a(target);
    }

    private d_2 createColorConfig() {
        return new d_2().a(Color.parseColor("#ff0099cc"));
    }

    private g createViewTarget(String title) {
        return new g().a(title).a(false);
    }

    private Animation createFadeInAnimation() {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(600);
        // fillAfter keeps alpha at 1.0 once the 600 ms fade ends.
        fadeIn.setFillAfter(true);
        return fadeIn;
    }

    private Animation createFadeOutAnimation() {
        Animation fadeOut = new AlphaAnimation(1.00f, 0.0f);
        fadeOut.setDuration(600);
        // fillAfter keeps the view at alpha 0 after the fade instead of snapping back to visible.
        fadeOut.setFillAfter(true);
        return fadeOut;
    }

    /**
     * Overwrites BaseActivity.subscription, so a tutorial started earlier by showTutorial is no
     * longer referenced from the activity.
     */
    protected void showSequence(a_2... targets) {
        f sequence = new f.b_2()
                .a(targets)
                .a(new c_2()
                        .a(createFadeInAnimation())
                        .b(createFadeOutAnimation())
                        .a(true)
                        .b(true))
                .a((d_2) null)
                .a(f.a_2.Overlay)
                .a();

        ((BaseActivity) s()).subscription = a_2.a(s()).a(sequence);
    }

    @Override
    public void h() {
        super.h();
        // Integer division truncates to whole seconds, e.g. 90,999 ms elapsed logs 90.
        analytics.logExit(getClass().getSimpleName(), (System.currentTimeMillis() - startTime) / 1000);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // A subclass returning 0 fails fast here, before anything is inflated.
        if (getLayoutId() == 0) {
            throw new RuntimeException("Layout id not found");
        }

        rootView = inflater.inflate(R.layout.fragment_base, container, false);
        FrameLayout mainFrame = (FrameLayout) rootView.findViewById(R.id.content_to_show);
        // Inflated without a parent, so the root element's layout_ attributes are not applied when
        // it is added to mainFrame.
        contentView = inflater.inflate(getLayoutId(), null);
        mainFrame.addView(contentView);

        // Binding runs after contentView is attached, so fields pointing into the subclass layout
        // resolve from rootView.
        ButterKnife.a(this, rootView);
        analytics = AnalyticsTracker.getInstance();

        // Any one of premium, protector enabled or usage enabled is enough to skip loading an ad.
        if (getPrefManager().isPremium() || AppUtils.isProtectorEnabled() || AppUtils.isUsageEnabled()) {
            adView.setVisibility(View.GONE);
            // hide ad
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // Called last, so subclasses see bound views, analytics set and the ad state already
        // decided.
        onViewReady();
        return rootView;
    }

    protected void setToolbarTitle(String title) {
        s().setTitle(title);
    }

    protected void showProgress() {
        // Index 0 is assumed to be the progress child of view_flipper, and index 1 the content
        // child.
        flipper.setDisplayedChild(0);
    }

    protected void showContent() {
        flipper.setDisplayedChild(1);
    }

    protected void showErrorDialog(String title, String message) {
        UiUtils.showDialog(s(),
                title, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        s().onBackPressed();
                    }
                }, true, a(R.string.go_back_label), null, null);
    }

    protected void showNoDataDialog() {
        UiUtils.showDialog(s(),
                a(R.string.no_data_avail_title),
                a(R.string.no_data_avail_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        s().onBackPressed();
                    }
                }, true, a(R.string.go_back_label), null, null);
    }

    public void showSnackbar(String letter, String actionText, View.OnClickListener onClickListener) {
        Snackbar snackbar = Snackbar
                .a(content, letter, Snackbar.LENGTH_SHORT);

        // The action is added only when the label is non-empty and a listener is given. Otherwise
        // the snackbar shows the text alone.
        if (!TextUtils.isEmpty(actionText) && onClickListener != null) {
            snackbar.a(actionText, onClickListener);

        }
        snackbar.b();
    }
}
