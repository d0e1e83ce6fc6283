/*
 * Draws a two-button zoom control from four bitmaps and turns taps into animated zoom steps
 * through LMap. A press is recorded on ACTION_DOWN inside a button's area and shown with the
 * pressed bitmap. ACTION_UP fires that button's zoom, and ACTION_CANCEL releases it without
 * zooming. init must run before the first draw, since draw uses the bitmaps; LMap.showZoomView
 * calls it before adding the view.
 */
package com.zalmevex.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class ZoomView extends View {
	private MapView.LMap lMap;
	private Bitmap zoomInBitmap, zoomInBitmapPressed, zoomOutBitmap,
			zoomOutBitmapPressed;
	/**
	 * At most one of these is true, since a new press is ignored while either is set.
	 */
	private boolean isZoomInPressed = false, isZoomOutPressed = false;
	private Rect zoomInRect, zoomOutRect;

	public ZoomView(Context context) {
		super(context);
		zoomInRect = new Rect();
		zoomOutRect = new Rect();
	}

	public void init(Bitmap zoomInBitmap, Bitmap zoomInBitmapPressed,
			Bitmap zoomOutBitmap, Bitmap zoomOutBitmapPressed, MapView.LMap lMap) {
		this.zoomInBitmap = zoomInBitmap;
		this.zoomInBitmapPressed = zoomInBitmapPressed;
		this.zoomOutBitmap = zoomOutBitmap;
		this.zoomOutBitmapPressed = zoomOutBitmapPressed;
		this.lMap = lMap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 上2/5为放大按钮，下2/5为缩小按钮
		int hh = h / 5;
		zoomInRect = new Rect(0, 0, w, hh * 2);
		zoomOutRect = new Rect(0, hh * 3, w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A second down while a button is held is consumed without changing state.
			if (isZoomInPressed || isZoomOutPressed)
				return true;
			float x = event.getX();
			float y = event.getY();
			if (zoomInRect.contains((int) x, (int) y)) {
				isZoomInPressed = true;
			} else if (zoomOutRect.contains((int) x, (int) y)) {
				isZoomOutPressed = true;
			} else
				return false;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Lifting the finger anywhere, even outside the button, still fires that button's
			// zoom.
			if (isZoomInPressed) {
				isZoomInPressed = false;
				lMap.animateZoomIn();
			} else if (isZoomOutPressed) {
				isZoomOutPressed = false;
				lMap.animateZoomOut();
			}
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// The gesture was taken by a parent: the button is released without zooming.
			isZoomInPressed = false;
			isZoomOutPressed = false;
			invalidate();
		} else if (!isZoomInPressed && !isZoomOutPressed) {
			return false;
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		// A null source rect scales the whole bitmap into the button's rect.
		if (isZoomInPressed)
			canvas.drawBitmap(zoomInBitmapPressed, null, zoomInRect, null);
		else
			canvas.drawBitmap(zoomInBitmap, null, zoomInRect, null);
		if (isZoomOutPressed)
			canvas.drawBitmap(zoomOutBitmapPressed, null, zoomOutRect, null);
		else
			canvas.drawBitmap(zoomOutBitmap, null, zoomOutRect, null);
	}

}
