// Stand-in for MaterialScrollBar's AlphabetIndicator (com.turingtechnologies.materialscrollbar; the library is not served here).
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** A round bubble beside the scroll bar's thumb that shows the character of the element dragged to. */
public class AlphabetIndicator {

    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float radius;

    public AlphabetIndicator(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        radius = 24 * density;
        bubblePaint.setColor(0xff607d8b);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(radius);
    }

    void draw(Canvas canvas, float centerX, float centerY, Character character) {
        canvas.drawCircle(centerX, centerY, radius, bubblePaint);
        if (character != null) {
            float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(character), centerX, baseline, textPaint);
        }
    }
}
