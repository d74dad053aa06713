/*
 * Provides a shared shell for fragments: onCreateView inflates a base layout, places the subclass
 * layout from getLayoutId() inside its content frame, binds views, and then either hides the
 * banner ad or loads one before calling the onViewReady hook. A view flipper in that shell
 * switches between the content and a progress bar. Streams passed to subscribe are bound to the
 * fragment lifecycle, and their results reach callbacks on the UI thread only while the fragment
 * is attached. onStart and onStop log entry and visible seconds, and the tutorial helpers keep
 * their live tour guide in the hosting BaseActivity's tourGuide field.
 */
package com.lorritix.info.app.mobilesafe.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.lorritix.info.app.mobilesafe.analytics.AnalyticsTracker;
import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.util.AccountSession;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.knowhowprotector.R;

import tourguide.tourguide.ChainTourGuide;
import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.Sequence;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

import rx.Observable;

/**
 * Base abstract fragment.
 * <p>
 * Clients should implement {@code getLayoutId()} and {@code onViewReady()}
 */
public abstract class BaseFragment extends com.trello.rxlifecycle.components.support.RxFragment {

    /**
     * Base shell returned from onCreateView; ButterKnife binds against it, so only ids inside this
     * tree resolve.
     */
    protected View rootView;
    /**
     * Subclass layout, inflated with no parent and then added as the single child this class
     * places in the content_to_show frame.
     */
    protected View contentView;
    /**
     * Either hidden or sent an ad request in onCreateView, depending on the premium and feature
     * flags.
     */
    @BindView(R.id.adView)
    protected AdView adView;
    /**
     * Anchor view that showSnackbar passes to Snackbar.make.
     */
    @BindView(R.id.content_to_show)
    FrameLayout content;
    /**
     * Switched between its two children by showContent and showProgress.
     */
    @BindView(R.id.view_flipper)
    ViewFlipper flipper;
    @BindView(R.id.base_progress_bar)
    ProgressBar progressBar;
    /**
     * Assigned in onCreateView; onStart and onStop dereference it, so both rely on the view having
     * been created first.
     */
    protected AnalyticsTracker analytics;
    /**
     * Set in onStart() and read in onStop() to compute the visible duration that is logged.
     */
    private long startTime;


    /**
     * Uses the bound adView, so it only works after onCreateView has run ButterKnife.bind.
     */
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

    /**
     * Called last in onCreateView, after binding and ad setup, so overrides can use every bound
     * view; the default does nothing.
     */
    protected void onViewReady() {
    }

    /**
     * Wraps the stream with AccountSession.withSession, passing getActivity(); stream setup beyond that is
     * left to that helper.
     */
    public <T> Observable<T> applySchedulers(Observable<T> observable) {
        return AccountSession.withSession(observable, getActivity());
    }

    /**
     * Looked up again on every call instead of being cached in a field.
     */
    public AppPreferences getPrefManager() {
        return AppPreferences.getInstance(getContext());
    }

    /**
     * Delivers results and errors through runOnUiThread on getActivity(). Both are dropped when callback
     * is null or isActive() is false at emission time.
     */
    public <T> void subscribe(Observable<T> observable, final ResultCallback<T> callback) {
        // bindToLifecycle ends the subscription at the lifecycle event matching the one in which
        // it was made, e.g. a stream subscribed in onCreateView ends at onDestroyView.
        observable.compose(bindToLifecycle())
                .subscribe(new rx.functions.Action1<T>() {
                    @Override
                    public void call(final T result) {
                        // Checked before posting, so getActivity() is non-null when runOnUiThread
                        // is called on it.
                        if (isActive() && callback != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(result);
                                }
                            });
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(final Throwable e) {
                        // When inactive or without a callback the error is dropped here and never
                        // rethrown.
                        if (!isActive() || callback == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                });
    }

    /**
     * Requires getActivity() to be non-null, isAdded() true and isDetached() false; all three are read fresh on every call.
     */
    boolean isActive() {
        return getActivity() != null && isAdded() && !isDetached();
    }

    /**
     * Clears any tutorial or showcase tour guide held by the activity before timing starts.
     * showTutorial and showSequence store theirs in that same field.
     */
    @Override
    public void onStart() {
        // super.onStart() runs first; the cast below requires the host activity to be a
        // BaseActivity.
        super.onStart();
        ((BaseActivity) getActivity()).dismissTourGuide();
        startTime = System.currentTimeMillis();
        // Logged under the runtime subclass's simple name, so each concrete fragment is tracked
        // separately.
        analytics.logEntry(getClass().getSimpleName());
    }

    /**
     * playLater only records the target; nothing shows until the step is passed to showSequence.
     */
    protected ChainTourGuide createShowcase(String title, View target) {
        return ChainTourGuide.init(getActivity())
                .setPointer(createPointer())
                .setToolTip(createToolTip(title))
                .playLater(target);
    }

    /**
     * Identical to createShowcase except that the tool tip is placed above the target.
     */
    protected ChainTourGuide createTopShowcase(String title, View target) {
        return ChainTourGuide.init(getActivity())
                .setPointer(createPointer())
                .setToolTip(createToolTip(title).setGravity(Gravity.TOP))
                .playLater(target);
    }

    /**
     * Stores the result in BaseActivity.tourGuide. The click listener clears it again, after
     * checking that it is still set.
     */
    protected void showTutorial(String title, View target) {
        ((BaseActivity) getActivity()).tourGuide = TourGuide.init(getActivity()).with(TourGuide.Technique.Click)
                .setPointer(createPointer())
                .setToolTip(createToolTip(title))
                .setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (((BaseActivity) getActivity()).tourGuide != null) {
                            ((BaseActivity) getActivity()).tourGuide.cleanUp();
                            ((BaseActivity) getActivity()).tourGuide = null;
                        }
                    }
                }).setExitAnimation(createFadeOutAnimation()).setEnterAnimation(createFadeInAnimation()))
                .playOn(target);
    }

    /**
     * A new Pointer per call, so tutorial steps never share one instance.
     */
    private Pointer createPointer() {
        return new Pointer().setColor(Color.parseColor("#ff0099cc"));
    }

    private ToolTip createToolTip(String title) {
        return new ToolTip().setTitle(title).setShadow(false);
    }

    private Animation createFadeInAnimation() {
        // Alpha goes from 0 to 1 over 600 ms; setFillAfter keeps the final alpha once the
        // animation ends.
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(600);
        fadeIn.setFillAfter(true);
        return fadeIn;
    }

    private Animation createFadeOutAnimation() {
        // Mirror of the fade-in: alpha 1 to 0 over 600 ms, holding the final value.
        Animation fadeOut = new AlphaAnimation(1.00f, 0.0f);
        fadeOut.setDuration(600);
        fadeOut.setFillAfter(true);
        return fadeOut;
    }

    /**
     * Overwrites BaseActivity.tourGuide, so a tutorial started earlier by showTutorial is no
     * longer referenced from the activity.
     */
    protected void showSequence(ChainTourGuide... targets) {
        // All steps share one overlay that fades in and out and advances through
        // ContinueMethod.Overlay.
        Sequence sequence = new Sequence.SequenceBuilder()
                .add(targets)
                .setDefaultOverlay(new Overlay()
                        .setEnterAnimation(createFadeInAnimation())
                        .setExitAnimation(createFadeOutAnimation())
                        .disableClick(true)
                        .disableClickThroughHole(true))
                .setDefaultPointer(null)
                .setContinueMethod(Sequence.ContinueMethod.Overlay)
                .build();

        ((BaseActivity) getActivity()).tourGuide = ChainTourGuide.init(getActivity()).playInSequence(sequence);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Whole seconds by integer division, so a 2999 ms visit is logged as 2.
        analytics.logExit(getClass().getSimpleName(), (System.currentTimeMillis() - startTime) / 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // A subclass returning 0 fails here, before anything is inflated.
        if (getLayoutId() == 0) {
            throw new RuntimeException("Layout id not found");
        }

        // attachToRoot is false because the framework itself adds the returned view to container.
        rootView = inflater.inflate(R.layout.fragment_base, container, false);
        FrameLayout mainFrame = (FrameLayout) rootView.findViewById(R.id.content_to_show);
        // With a null parent the content root's layout_ attributes are not applied; the frame
        // supplies its default parameters on addView.
        contentView = inflater.inflate(getLayoutId(), null);
        mainFrame.addView(contentView);

        // Binding runs after the content layout is added, so @BindView fields declared by
        // subclasses that point into that layout resolve as well.
        ButterKnife.bind(this, rootView);
        analytics = AnalyticsTracker.getInstance();

        // Any one of the three flags suppresses ads; a request is built only when all three are
        // false.
        if (getPrefManager().isPremium() || AppUtils.isProtectorEnabled() || AppUtils.isUsageEnabled()) {
            adView.setVisibility(View.GONE);
            // hide ad
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        onViewReady();
        return rootView;
    }

    protected void setToolbarTitle(String title) {
        getActivity().setTitle(title);
    }

    protected void showContent() {
        // fragment_base has the content child at index 0 and the progress child at index 1.
        flipper.setDisplayedChild(0);
    }

    protected void showProgress() {
        // Index 1 shows the progress bar and hides the content child.
        flipper.setDisplayedChild(1);
    }

    protected void showErrorDialog(String title, String message) {
        // The dialog's button goes back through the activity's onBackPressed, so dismissing the
        // error leaves this screen.
        UiUtils.showDialog(getActivity(),
                title, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                }, true, getString(R.string.go_back_label), null, null);
    }

    protected void showNoDataDialog() {
        // Same go-back dialog as showErrorDialog, with fixed no-data strings.
        UiUtils.showDialog(getActivity(),
                getString(R.string.no_data_avail_title),
                getString(R.string.no_data_avail_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                }, true, getString(R.string.go_back_label), null, null);
    }

    public void showSnackbar(String message, String actionText, View.OnClickListener onClickListener) {
        // Anchored on the content frame, so Snackbar searches upward from there for its parent.
        Snackbar snackbar = Snackbar
                .make(content, message, Snackbar.LENGTH_SHORT);

        // The action is added only when both text and listener are present; otherwise a plain
        // short message is shown.
        if (!TextUtils.isEmpty(actionText) && onClickListener != null) {
            snackbar.setAction(actionText, onClickListener);

        }
        snackbar.show();
    }
}
