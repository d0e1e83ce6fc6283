/*
 * Draws a rounded horizontal bar: a grey track, a blue fill for progress percent and optional
 * centred text. setProgress clamps and stores the value, setProgressListener sets the text source,
 * and both redraw. onDraw asks the listener for text on every draw, so the text always matches the
 * current progress.
 */
package com.zalmevex.yb.hhxy.view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 地图加载进度条
 * <p>A horizontal bar filled to the progress (0 to 100), with the listener's text drawn in its
 * middle.
 */
public class MyProgressBar extends View {

    /**
     * Supplies the text drawn on the bar for a progress value; "" draws no text.
     */
    public interface ProgressListener {
        String getText(int progress);
    }

    /**
     * Always within 0..100, because setProgress clamps it.
     */
    private int progress = 0;
    private ProgressListener progressListener;
    private Paint bgPaint;
    private Paint barPaint;
    private Paint textPaint;
    private RectF rect = new RectF();
    private float density;

    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0xFFDDDDDD);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(0xFF1E90FF);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        invalidate();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gives a 20dp high bar.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // An exact height is used as given, and an at-most limit can shrink it: at density 2, 40px
        // is wanted, and a 30px limit gives 30.
        int height = resolveSize((int) (20 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding can leave no room; then nothing is drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Half the height as radius gives round ends.
        float radius = h / 2f;

        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        // At 0 only the track is drawn.
        if (progress > 0) {
            // Fill width scales with progress: w 200 and progress 37 give 74px.
            rect.set(left, top, left + w * progress / 100f, top + h);
            canvas.drawRoundRect(rect, radius, radius, barPaint);
        }

        // A null listener or a null return both mean no text.
        String text = progressListener == null ? "" : progressListener.getText(progress);
        if (text != null && text.length() > 0) {
            // Vertically centred on the bar: the baseline is shifted by half the text height.
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // ascent is negative: with ascent -11 and descent 3 the baseline sits 4px below the
            // centre.
            float baseline = top + h / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, left + w / 2f, baseline, textPaint);
        }
    }
}
