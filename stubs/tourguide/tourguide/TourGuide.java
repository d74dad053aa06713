// Stand-in for TourGuide's TourGuide (tourguide.tourguide; the library is not served here): dims the screen, marks the target, shows the tooltip text; cleanUp removes it.
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TourGuide {

    public enum Technique { Click }

    protected final Activity activity;
    Technique technique;
    Pointer pointer;
    ToolTip toolTip;
    Overlay overlay;
    View target;
    private FrameLayout shown;

    protected TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        this.technique = technique;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    public TourGuide playOn(View target) {
        this.target = target;
        show();
        return this;
    }

    /** Removes what this guide shows and forgets its target. */
    public void cleanUp() {
        // The layer is removed at once, and the overlay's exit animation is never played.
        // TourGuide plays that animation before it removes its overlay.
        if (shown != null && shown.getParent() != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        shown = null;
        target = null;
    }

    /** Taps on the dimmed layer go to the overlay's listener. */
    void onOverlayClick(View view) {
        if (overlay != null && overlay.onClickListener != null) {
            overlay.onClickListener.onClick(view);
        }
    }

    void show() {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        if (root == null || target == null) {
            return;
        }
        FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(0x99000000);
        // The layer also covers the target and takes every tap, so the target can't be touched
        // while the guide shows. TourGuide cuts a hole over the target instead.
        layer.setClickable(true);
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOverlayClick(view);
            }
        });

        int[] rootPos = new int[2];
        int[] targetPos = new int[2];
        root.getLocationInWindow(rootPos);
        target.getLocationInWindow(targetPos);
        int top = targetPos[1] - rootPos[1];
        int bottom = top + target.getHeight();
        float density = activity.getResources().getDisplayMetrics().density;

        if (pointer != null) {
            int size = (int) (24 * density);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(pointer.color);
            View mark = new View(activity);
            mark.setBackground(dot);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.leftMargin = targetPos[0] - rootPos[0] + (target.getWidth() - size) / 2;
            params.topMargin = top + (target.getHeight() - size) / 2;
            layer.addView(mark, params);
        }

        if (toolTip != null && toolTip.title != null) {
            int padding = (int) (12 * density);
            TextView text = new TextView(activity);
            text.setText(toolTip.title);
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(0xff37474f);
            text.setPadding(padding, padding, padding, padding);
            if (toolTip.shadow) {
                text.setElevation(4 * density);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the vertical part of the gravity is read, and the text is always centred across
            // the screen. TourGuide also honours left and right gravity.
            if ((toolTip.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.bottomMargin = Math.max(0, root.getHeight() - top);
            } else {
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                params.topMargin = bottom;
            }
            layer.addView(text, params);
        }

        root.addView(layer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (overlay != null && overlay.enterAnimation != null) {
            layer.startAnimation(overlay.enterAnimation);
        }
        shown = layer;
    }
}
