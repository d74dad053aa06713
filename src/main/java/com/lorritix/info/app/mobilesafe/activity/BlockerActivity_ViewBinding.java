/*
 * Butter Knife binding that fills BlockerActivity's three view fields from its layout and routes
 * taps on the allow-once button to handleAllowOnceClicked; unbind reverses this and may be called
 * only once.
 */
package com.lorritix.info.app.mobilesafe.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.knowhowprotector.R;

public class BlockerActivity_ViewBinding implements Unbinder {
  private BlockerActivity target;

  private View allowOnceButtonView;

  @UiThread
  public BlockerActivity_ViewBinding(final BlockerActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the allowOnce field and the click handler, and the view is kept so
    // unbind can detach the listener; a missing id throws instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.allow_once_button, "field 'allowOnce' and method 'handleAllowOnceClicked'");
    target.allowOnce = Utils.castView(view, R.id.allow_once_button, "field 'allowOnce'", TextView.class);
    allowOnceButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleAllowOnceClicked();
      }
    });
    target.customBlockerMessage = Utils.findRequiredViewAsType(source, R.id.custom_blocker_message, "field 'customBlockerMessage'", TextView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.button_watch_ad, "field 'adView'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlockerActivity target = this.target;
    // A second unbind throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.allowOnce = null;
    target.customBlockerMessage = null;
    target.adView = null;

    // The anonymous listener captures the activity, so removing it drops that reference from the
    // view.
    allowOnceButtonView.setOnClickListener(null);
    allowOnceButtonView = null;
  }
}
