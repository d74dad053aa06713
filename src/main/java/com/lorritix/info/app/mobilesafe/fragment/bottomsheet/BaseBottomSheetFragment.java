/*
 * Provides the shared base for bottom sheet dialogs: setupDialog inflates the subclass layout,
 * binds views with ButterKnife, fetches the analytics tracker and then calls the initViews hook.
 * subscribe routes an Observable's result or error to a ResultCallback on the UI thread, tied to
 * another RxFragment's lifecycle and dropped once this fragment is no longer attached. onStart and
 * onStop log entry and exit under the concrete class's simple name, with the time between them in
 * whole seconds.
 */
package com.lorritix.info.app.mobilesafe.fragment.bottomsheet;

import android.app.Dialog;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import butterknife.ButterKnife;

import com.lorritix.info.app.mobilesafe.analytics.AnalyticsTracker;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;

import rx.functions.Action1;
import rx.Observable;

public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Holds the inflated root so code in this package can reach it; setupDialog fills it in after
     * inflating.
     */
    View contentView;

    protected AnalyticsTracker tracker;

    /**
     * Inflates the layout, binds the views and initialises the sheet
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Get layout
        if (getLayoutId() == 0) {
            // A subclass returning 0 has no layout to inflate, so setup fails at once rather than
            // showing an empty dialog.
            throw new RuntimeException("Layout id not found");
        }

        View contentView = View.inflate(getContext(), getLayoutId(), null);
        dialog.setContentView(contentView);
        this.contentView = contentView;
        // Binding happens before initViews so the subclass's @BindView fields are set when its
        // hook runs.
        ButterKnife.bind(this, contentView);
        // Assigned here, before initViews runs and before onStart and onStop use it.
        tracker = AnalyticsTracker.getInstance();
        initViews();
    }

    protected abstract int getLayoutId();

    protected void initViews() {

    }

    /**
     * Dismisses the fragment when a sheet it is attached to reaches STATE_HIDDEN; slide offsets
     * are ignored.
     */
    protected BottomSheetBehavior.BottomSheetCallback sheetCallback
            = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Subscribe and listen for the response
     */
    public <T> void subscribe(com.trello.rxlifecycle.components.support.RxFragment dataSource, Observable<T> observable,
                              final ResultCallback<T> callback) {
        // The subscription ends with the given fragment's lifecycle, not this sheet's, which is
        // why each delivery is also checked with isActive.
        observable.compose(dataSource.bindToLifecycle())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(final T data) {
                        if (isActive() && callback != null) {
                            // Delivery is posted to the UI thread since the observable may emit on
                            // another thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(data);
                                }
                            });
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable e) {
                        // Errors are dropped the same way.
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
     * Returns true if the fragment is in 'active' state
     */
    boolean isActive() {
        // Requires a host activity, an added fragment and no detach; subscribe relies on this
        // before it calls getActivity().
        return getActivity() != null && isAdded() && !isDetached();
    }

    private long openedAtMillis;

    /**
     * Records when the sheet was opened
     */
    @Override
    public void onStart() {
        super.onStart();
        openedAtMillis = System.currentTimeMillis();
        tracker.logEntry(this.getClass().getSimpleName());
    }

    /**
     * Logs how many seconds the sheet was open
     */
    @Override
    public void onStop() {
        super.onStop();
        // Integer division truncates, so a sheet open for 2999 ms logs 2 seconds.
        tracker.logExit(this.getClass().getSimpleName(),
                (System.currentTimeMillis() - openedAtMillis)/1000);
    }
}
