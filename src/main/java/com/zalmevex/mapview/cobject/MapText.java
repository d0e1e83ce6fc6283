/*
 * Draws text centred on a world point with the given Paint. updateScreen caches the screen
 * position and the measured size, and screenRect and draw rely on both.
 */
package com.zalmevex.mapview.cobject;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 地图文字：以世界坐标点为中心绘制的文字。
 */
public class MapText {
	final String text;
	final float[] world;
	final Paint paint;
	/** 当前屏幕位置（文字中心） */
	float screenX, screenY;
	private float width, height;

	public MapText(String text, float[] world, Paint paint) {
		this.text = text;
		this.world = new float[] { world[0], world[1] };
		// The Paint is kept as given; Loader passes the same instance to every text on a floor, so
		// a change to it affects all of them.
		this.paint = paint;
	}

	void updateScreen(MapController mc) {
		float[] s = new float[2];
		mc.worldToScreen(world, s);
		screenX = s[0];
		screenY = s[1];
		width = paint.measureText(text);
		height = MapController.textHeight(paint);
	}

	/** 屏幕上所占的矩形，用于避让 */
	RectF screenRect() {
		// A two-pixel margin on each side makes neighbouring texts count as overlapping a little
		// before they touch.
		float pad = 2f;
		return new RectF(screenX - width / 2f - pad, screenY - height / 2f - pad,
				screenX + width / 2f + pad, screenY + height / 2f + pad);
	}

	public void draw(Canvas canvas) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// 基线使文字竖直居中
		float baseline = screenY - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(text, screenX - width / 2f, baseline, paint);
	}
}
