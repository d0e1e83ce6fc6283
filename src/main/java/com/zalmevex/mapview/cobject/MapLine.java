/*
 * Holds a polyline in world coordinates, converts every vertex to screen space in updateScreen,
 * and strokes it with round caps and joins. screenBounds and draw both use the screen array from
 * the latest update.
 */
package com.zalmevex.mapview.cobject;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 地图线：经过世界坐标点 (x0,y0,x1,y1...) 的折线，宽度为像素。
 */
public class MapLine {
	final float[] worlds;
	private float[] screens;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapLine(float[] worlds, float width, int color) {
		this.worlds = worlds.clone();
		// Has the same length as worlds, so worldToScreen writes one screen pair for each world
		// pair.
		screens = new float[worlds.length];
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	void updateScreen(MapController mc) {
		mc.worldToScreen(worlds, screens);
	}

	/** 屏幕范围（含线宽） */
	RectF screenBounds() {
		if (screens.length < 2)
			return new RectF();
		RectF r = new RectF(screens[0], screens[1], screens[0], screens[1]);
		for (int i = 2; i + 1 < screens.length; i += 2)
			r.union(screens[i], screens[i + 1]);
		// Grown by half the stroke width plus one pixel so the round caps and joins fit inside the
		// bounds.
		float h = paint.getStrokeWidth() / 2f + 1f;
		r.inset(-h, -h);
		return r;
	}

	public void draw(Canvas canvas) {
		// A line with fewer than two points draws nothing.
		if (screens.length < 4)
			return;
		Path path = new Path();
		path.moveTo(screens[0], screens[1]);
		for (int i = 2; i + 1 < screens.length; i += 2)
			path.lineTo(screens[i], screens[i + 1]);
		canvas.drawPath(path, paint);
	}
}
