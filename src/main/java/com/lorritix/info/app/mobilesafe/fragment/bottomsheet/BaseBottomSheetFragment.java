package com.lorritix.info.app.mobilesafe.fragment.bottomsheet;

import android.app.Dialog;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.d_2;
import android.view.View;

import butterknife.ButterKnife;

import com.lorritix.info.app.mobilesafe.b.AnalyticsTracker;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;

import rx.c.b_2;
import rx.e_2;

/**
 * Base for bottom sheets: each subclass gives a non-zero layout id and may override initViews.
 */
public abstract class BaseBottomSheetFragment extends d_2 {

    View contentView;

    protected AnalyticsTracker tracker;

    /**
     * Inflates the layout, binds the views and initialises the sheet
     */
    @Override
    public void a(Dialog dialog, int style) {
        super.a(dialog, style);
        // Get layout
        if (getLayoutId() == 0) {
            throw new RuntimeException("Layout id not found");
        }

        View contentView = View.inflate(q(), getLayoutId(), null);
        dialog.setContentView(contentView);
        this.contentView = contentView;
        // Binding runs before initViews, so subclasses can use their bound view fields and the
        // tracker there.
        ButterKnife.a(this, contentView);
        tracker = AnalyticsTracker.getInstance();
        initViews();
    }

    protected abstract int getLayoutId();

    protected void initViews() {

    }

    protected BottomSheetBehavior.a_2 sheetCallback
            = new BottomSheetBehavior.a_2() {

        @Override
        public void a(View bottomSheet, int newState) {
            // Hiding the sheet by dragging it down runs the same close path as the close button.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                b();
            }
        }

        @Override
        public void a(View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Subscribe and listen for the response
     */
    public <T> void subscribe(com.d.a.b.a.b_2 dataSource, e_2<T> observable,
                              final ResultCallback<T> callback) {
        // Results are handed to the callback on the UI thread.
        observable.a(dataSource.au())
                .a(new b_2<T>() {
                    @Override
                    public void a(final T data) {
                        // A success result is dropped when the fragment is not active or no
                        // callback was given.
                        if (isActive() && callback != null) {
                            s().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(data);
                                }
                            });
                        }
                    }
                }, new b_2<Throwable>() {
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
     * Returns true if the fragment is in 'active' state
     */
    boolean isActive() {
        return s() != null && x() && !y();
    }

    private long openedAtMillis;

    /**
     * Records when the sheet was opened
     */
    @Override
    public void g() {
        super.g();
        // Start time for the open duration logged on exit.
        openedAtMillis = System.currentTimeMillis();
        tracker.logEntry(this.getClass().getSimpleName());
    }

    /**
     * Logs how many seconds the sheet was open
     */
    @Override
    public void h() {
        super.h();
        // Whole seconds with integer division; 2999 ms open logs as 2.
        tracker.logExit(this.getClass().getSimpleName(),
                (System.currentTimeMillis() - openedAtMillis)/1000);
    }
}
