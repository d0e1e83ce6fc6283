/*
 * Draws a compass bitmap that follows the map's rotation and tilt, read from the MapController,
 * and swaps to a pressed bitmap while it is touched. Releasing a touch calls animateToNormal on
 * the map unless the map is in sensor mode. init must run before any touch, since onTouchEvent
 * uses the map with no null check; draw does nothing until init supplies the bitmap.
 */
package com.zalmevex.mapview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.zalmevex.mapview.cobject.MapController;

class CompassView extends View {

	private MapController mMapController = null;
	private MapView.LMap lMap = null; //isSensorMap, animateToNormal
	private Rect scrRect = new Rect();
	private float width, height;
	private Bitmap compassBitmap = null;
	private Bitmap compassBitmapPressed = null;
	private boolean pressed = false;
	private Paint paint = null;

	public CompassView(Context context) {
		super(context);

	}
	
	void init(MapController mc, MapView.LMap lm, Bitmap img, Bitmap imgp) {
		lMap = lm;
		compassBitmap = img;
		compassBitmapPressed = imgp;
		mMapController = mc;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Centred on the origin because draw translates the canvas to the view's centre before
		// drawing into this rect.
		scrRect = new Rect(-w / 2, -h / 2, w / 2, h / 2);
		width = w;
		height = h;
	}

	@SuppressLint("ClickableViewAccessibility") 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// In sensor mode touches are still consumed (the true below) but change nothing.
		if(!lMap.isSensorMap()){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Skips the redraw when the view is already shown as pressed.
				if (!pressed) {
					pressed = true;
					invalidate();
				}
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				pressed = false;
				invalidate();
				lMap.animateToNormal();
			}
		}

		return true;
	}

	@Override
	public void draw(Canvas ca) {
		super.draw(ca);
		ca.drawColor(Color.TRANSPARENT);
		if (compassBitmap != null) {
			ca.translate(width / 2f, height / 2f);
			// Squashes the height to show tilt: a getRotateX() of -45 gives (90 - 45) / 90 = 0.5,
			// which halves it, while 0 leaves it unchanged.
			ca.scale(1f, (90f + mMapController.getRotateX()) / 90f);
			ca.rotate(-mMapController.getRotateZ());

			if (pressed) {
				ca.drawBitmap(compassBitmapPressed, null, scrRect, paint);
			} else {
				ca.drawBitmap(compassBitmap, null, scrRect, paint);
			}
		}
	}
}
