/*
 * Draws a speech-bubble label that points at a world point, with its text and optional left and
 * right bitmap buttons. Call updateScreen with the current controller before hitButton, bubbleRect
 * or draw, because those methods read the screen geometry it caches. A button is shown whenever
 * its normal bitmap is set, but hitButton only reports it when a listener is also set.
 * pressedButton is set from outside and chooses the pressed bitmap.
 */
package com.zalmevex.mapview.cobject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 地图标签：指向世界坐标点的气泡，内含文字，左右两端可带按钮图片。
 */
public class MapLabel {

	public interface OnLabelButtonClickListener {
		void onClick(MapLabel label);
	}

	final String text;
	/**
	 * Copied from the caller's array, so later edits to that array do not move the label.
	 */
	final float[] world;
	final float textSize;
	OnLabelButtonClickListener leftListener, rightListener;
	private Bitmap leftNormal, leftPressed, rightNormal, rightPressed;
	/** 按下的按钮：0 无，1 左，2 右（由 MapController 设置） */
	int pressedButton = 0;

	private float screenX, screenY;
	private RectF bubble = new RectF();
	private RectF leftRect, rightRect;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public MapLabel(String text, float[] world, float textSize, int textColor,
			int bgColor) {
		this.text = text;
		this.world = new float[] { world[0], world[1] };
		this.textSize = textSize;
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		bgPaint.setColor(bgColor);
		bgPaint.setStyle(Paint.Style.FILL);
		borderPaint.setColor(0xFF999999);
		borderPaint.setStyle(Paint.Style.STROKE);
		// The border width grows with the text size but never drops below one pixel; for example,
		// textSize 24 gives 2.
		borderPaint.setStrokeWidth(Math.max(1f, textSize / 12f));
	}

	/** 左侧按钮，图片为 null 时不显示、不可点击 */
	public void setOnLeftButtonClickListener(OnLabelButtonClickListener listener,
			Bitmap normal, Bitmap pressed) {
		leftListener = listener;
		leftNormal = normal;
		leftPressed = pressed;
	}

	/** 右侧按钮，图片为 null 时不显示、不可点击 */
	public void setOnRightButtonClickListener(OnLabelButtonClickListener listener,
			Bitmap normal, Bitmap pressed) {
		rightListener = listener;
		rightNormal = normal;
		rightPressed = pressed;
	}

	/** 按当前视图计算气泡和按钮的屏幕位置 */
	void updateScreen(MapController mc) {
		float[] s = new float[2];
		mc.worldToScreen(world, s);
		screenX = s[0];
		screenY = s[1];

		float pad = textSize * 0.4f;
		float btn = textSize * 1.6f;
		boolean hasLeft = leftNormal != null, hasRight = rightNormal != null;
		// The content height is the button size when either button exists, otherwise it is the
		// text height.
		float ch = (hasLeft || hasRight) ? btn : MapController.textHeight(textPaint);
		float bh = ch + pad * 2f;
		// Example: with textSize 20 and no buttons, pad is 8 and the width is 16 plus the text
		// width; each button adds 32 + 8 more.
		float bw = pad * 2f + textPaint.measureText(text) + (hasLeft ? btn + pad : 0)
				+ (hasRight ? btn + pad : 0);
		float arrow = textSize * 0.5f;
		// The bubble is centred horizontally on the point and lifted by the arrow height, which
		// leaves room for the pointer triangle below it.
		bubble = new RectF(screenX - bw / 2f, screenY - arrow - bh, screenX + bw / 2f,
				screenY - arrow);
		// Buttons are centred vertically in the bubble; a side without a normal bitmap gets a null
		// rect, so draw and hitButton skip it.
		float top = bubble.top + (bh - btn) / 2f;
		leftRect = hasLeft ? new RectF(bubble.left + pad, top, bubble.left + pad
				+ btn, top + btn) : null;
		rightRect = hasRight ? new RectF(bubble.right - pad - btn, top, bubble.right
				- pad, top + btn) : null;
	}

	RectF bubbleRect() {
		return bubble;
	}

	/** 屏幕点所在的按钮：0 无，1 左，2 右 */
	int hitButton(float x, float y) {
		// Each hit area is widened sideways by slop and covers the full bubble height, so taps
		// just outside the image still count; the left button is tested first.
		float slop = textSize * 0.4f;
		if (leftRect != null && leftListener != null
				&& x >= leftRect.left - slop && x <= leftRect.right + slop
				&& y >= bubble.top && y <= bubble.bottom)
			return 1;
		if (rightRect != null && rightListener != null
				&& x >= rightRect.left - slop && x <= rightRect.right + slop
				&& y >= bubble.top && y <= bubble.bottom)
			return 2;
		return 0;
	}

	public void draw(Canvas canvas) {
		float r = textSize * 0.4f;
		float arrowW = textSize * 0.5f;
		Path arrow = new Path();
		// The arrow base starts one pixel above the bubble bottom, so the two fills overlap and
		// leave no gap.
		arrow.moveTo(screenX - arrowW, bubble.bottom - 1);
		arrow.lineTo(screenX, screenY);
		arrow.lineTo(screenX + arrowW, bubble.bottom - 1);
		arrow.close();
		// Border strokes are drawn first and the fills over them, so the fill hides the inner half
		// of the stroke and the seam between bubble and arrow.
		canvas.drawRoundRect(bubble, r, r, borderPaint);
		canvas.drawPath(arrow, borderPaint);
		canvas.drawRoundRect(bubble, r, r, bgPaint);
		canvas.drawPath(arrow, bgPaint);

		if (leftRect != null) {
			// Uses the normal bitmap when no pressed bitmap was given.
			Bitmap b = pressedButton == 1 && leftPressed != null ? leftPressed : leftNormal;
			canvas.drawBitmap(b, null, leftRect, bitmapPaint);
		}
		if (rightRect != null) {
			Bitmap b = pressedButton == 2 && rightPressed != null ? rightPressed
					: rightNormal;
			canvas.drawBitmap(b, null, rightRect, bitmapPaint);
		}
		float textLeft = leftRect != null ? leftRect.right + textSize * 0.4f
				: bubble.left + textSize * 0.4f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Moving the baseline by half of ascent plus descent puts the middle of the glyphs on the
		// bubble centre line.
		float baseline = bubble.centerY() - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(text, textLeft, baseline, textPaint);
	}
}
