/*
 * Draws a black text centred over a horizontal progress bar. setText replaces the text and asks
 * for a redraw, and onDraw paints the bar first and the text on top of it. The text size is 14 sp,
 * scaled by the display's scaledDensity.
 */
package de.lordetor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with a text (e.g. "loading") drawn in its middle.
 */
public class TextProgressBar extends ProgressBar {
    private String text = "";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        // Without this style attribute ProgressBar would take its default, indeterminate spinner
        // style.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public synchronized void setText(String text) {
        // Null becomes "" so onDraw can always measure the text.
        this.text = text != null ? text : "";
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // Subtracting the bounds' centre puts the text's visual middle, not its baseline, at the
        // view's centre.
        float x = getWidth() / 2f - bounds.centerX();
        float y = getHeight() / 2f - bounds.centerY();
        canvas.drawText(text, x, y, textPaint);
    }
}
