// Stand-in for MaterialScrollBar's DragScrollBar (com.turingtechnologies.materialscrollbar; the library is not served here).
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A scroll bar for the RecyclerView beside it in the same parent. Its thumb follows the list;
 * dragging along its right edge scrolls the list, and the indicator shows the character of the
 * element reached.
 */
public class DragScrollBar extends View {

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private RecyclerView recyclerView;
    private AlphabetIndicator indicator;
    private boolean addSpaceForIndicator;
    private boolean dragging;
    private int position;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            invalidate();
        }
    };

    /**
     * Reads no custom attributes from attrs and fixes the thumb grey, while MaterialScrollBar
     * reads its handle and bar colours from XML attributes.
     */
    public DragScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        thumbPaint.setColor(0xff9e9e9e);
    }

    /**
     * Takes only an AlphabetIndicator, while MaterialScrollBar's setIndicator accepts any
     * Indicator subclass, such as its date indicator or a custom one.
     */
    public DragScrollBar setIndicator(AlphabetIndicator indicator, boolean addSpace) {
        this.indicator = indicator;
        this.addSpaceForIndicator = addSpace;
        requestLayout();
        invalidate();
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof RecyclerView) {
                    recyclerView = (RecyclerView) parent.getChildAt(i);
                    recyclerView.addOnScrollListener(scrollListener);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) ((addSpaceForIndicator ? 72 : 24) * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private int itemCount() {
        return recyclerView == null || recyclerView.getAdapter() == null
                ? 0 : recyclerView.getAdapter().getItemCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        if (range <= extent) {
            return;
        }
        float thumbHeight = Math.max(32 * density, getHeight() * extent / (float) range);
        float fraction = recyclerView.computeVerticalScrollOffset() / (float) (range - extent);
        float thumbTop = (getHeight() - thumbHeight) * Math.min(1f, Math.max(0f, fraction));
        float thumbWidth = (dragging ? 10 : 6) * density;
        canvas.drawRect(getWidth() - thumbWidth, thumbTop, getWidth(), thumbTop + thumbHeight, thumbPaint);
        if (dragging && indicator != null
                && recyclerView.getAdapter() instanceof INameableAdapter && position < itemCount()) {
            Character character = ((INameableAdapter) recyclerView.getAdapter()).getCharacterForElement(position);
            float centerX = Math.max(indicator.radius, getWidth() - thumbWidth - indicator.radius * 1.5f);
            float centerY = Math.min(getHeight() - indicator.radius,
                    Math.max(indicator.radius, thumbTop + thumbHeight / 2));
            indicator.draw(canvas, centerX, centerY, character);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the strip along the right edge takes touches; the rest reaches the list.
                if (itemCount() == 0 || event.getX() < getWidth() - 24 * density) {
                    return false;
                }
                dragging = true;
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollTo(event.getY());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                return true;
            default:
                return dragging;
        }
    }

    private void scrollTo(float y) {
        int count = itemCount();
        if (count == 0 || getHeight() == 0) {
            return;
        }
        float fraction = Math.min(1f, Math.max(0f, y / getHeight()));
        position = Math.round(fraction * (count - 1));
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        invalidate();
    }
}
