/*
 * Draws a bitmap centred on a world point, with an optional touch rectangle given in pixels
 * relative to that point. updateScreen must run before screenRect and draw, because both read the
 * screen position it caches.
 */
package com.zalmevex.mapview.cobject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 地图标点：图片以世界坐标点为中心绘制。touchRect 为点周围的触摸范围（像素，相对该点）。
 */
public class MapMarker {
	final float[] world;
	final Bitmap bitmap;
	final RectF touchRect;
	private float screenX, screenY;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public MapMarker(float[] world, Bitmap bitmap, RectF touchRect) {
		this.world = new float[] { world[0], world[1] };
		this.bitmap = bitmap;
		this.touchRect = touchRect;
	}

	void updateScreen(MapController mc) {
		float[] s = new float[2];
		mc.worldToScreen(world, s);
		screenX = s[0];
		screenY = s[1];
	}

	/** 屏幕上所占范围：图片与触摸范围的并集 */
	RectF screenRect() {
		// Starting from an empty rectangle at the point gives a valid result even when both bitmap
		// and touchRect are null.
		RectF r = new RectF(screenX, screenY, screenX, screenY);
		if (bitmap != null)
			r.union(screenX - bitmap.getWidth() / 2f, screenY - bitmap.getHeight() / 2f,
					screenX + bitmap.getWidth() / 2f, screenY + bitmap.getHeight() / 2f);
		if (touchRect != null)
			r.union(screenX + touchRect.left, screenY + touchRect.top, screenX
					+ touchRect.right, screenY + touchRect.bottom);
		return r;
	}

	public void draw(Canvas canvas) {
		if (bitmap != null)
			canvas.drawBitmap(bitmap, screenX - bitmap.getWidth() / 2f,
					screenY - bitmap.getHeight() / 2f, paint);
	}
}
