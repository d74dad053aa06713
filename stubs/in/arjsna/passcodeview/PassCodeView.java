// Stand-in for PassCodeView (in.arjsna.passcodeview; the library is not served here): a digit keypad that collects a 4-digit code.
package in.arjsna.passcodeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a row of dots (one per digit typed) above a 4 x 3 keypad: 1-9, an empty key, 0 and DEL.
 * Digits come from taps on the keypad or from hardware number keys; each change is reported to
 * the TextChangeListener.
 */
public class PassCodeView extends View {

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "DEL"};
    private static final int DIGIT_LENGTH = 4;

    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private TextChangeListener listener;

    public PassCodeView(Context context) {
        this(context, null);
    }

    public PassCodeView(Context context, AttributeSet attrs) {
        // Here only View reads attrs, so the code always has 4 digits and the text size and
        // colours are fixed. The PassCodeView library reads the digit count and its sizes and
        // drawables from XML attributes.
        super(context, attrs);
        keyPaint.setTextAlign(Paint.Align.CENTER);
        keyPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28,
                getResources().getDisplayMetrics()));
        dotPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setKeyTextColor(Color.DKGRAY);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setKeyTextColor(int color) {
        keyPaint.setColor(color);
        dotPaint.setColor(color);
        invalidate();
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }

    public String getPassCodeText() {
        return text;
    }

    /** Clears the digits typed so far. */
    public void reset() {
        setText("");
    }

    private void setText(String value) {
        if (value.equals(text)) {
            return;
        }
        text = value;
        invalidate();
        if (listener != null) {
            listener.onTextChanged(text);
        }
    }

    private void press(String key) {
        if ("DEL".equals(key)) {
            if (text.length() > 0) {
                setText(text.substring(0, text.length() - 1));
            }
        } else if (key.length() > 0 && text.length() < DIGIT_LENGTH) {
            setText(text + key);
        }
    }

    private float keypadTop() {
        return getHeight() / 5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth() / (DIGIT_LENGTH * 4f), keypadTop() / 4f);
        float spacing = getWidth() / (float) (DIGIT_LENGTH + 1);
        for (int i = 0; i < DIGIT_LENGTH; i++) {
            dotPaint.setStyle(i < text.length() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(spacing * (i + 1), keypadTop() / 2, radius, dotPaint);
        }
        float cellWidth = getWidth() / 3f;
        float cellHeight = (getHeight() - keypadTop()) / 4f;
        float baseline = (keyPaint.descent() + keyPaint.ascent()) / 2;
        for (int i = 0; i < KEYS.length; i++) {
            float x = cellWidth * (i % 3) + cellWidth / 2;
            float y = keypadTop() + cellHeight * (i / 3) + cellHeight / 2 - baseline;
            canvas.drawText(KEYS[i], x, y, keyPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && event.getY() >= keypadTop()
                && event.getY() < getHeight() && event.getX() >= 0 && event.getX() < getWidth()) {
            int column = Math.min(2, (int) (event.getX() * 3 / getWidth()));
            int row = Math.min(3, (int) ((event.getY() - keypadTop()) * 4 / (getHeight() - keypadTop())));
            press(KEYS[row * 3 + column]);
            performClick();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            press(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            press("DEL");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
