/*
 * Draws the overlay above the map. It asks each text, marker, line and label the MapController
 * lists for showing to draw itself, in that order, then adds an optional scale bar and an optional
 * progress bar along the bottom. Callers toggle showMeasure and showProgress and set progress and
 * its message directly through the package-visible fields.
 */
package com.zalmevex.mapview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalmevex.mapview.cobject.MapController;

class MapOverlayView extends View {
	
	private float density = 1f;
	private MapController mMapController = null;
	private float width, height;

	public MapOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * The context must be an Activity, as the cast below requires. Text size scales with the
	 * shorter screen side at 26 px per 480, so a 1080-pixel side gives 58.5 px.
	 */
	public MapOverlayView(Context context, MapController mc) {
		super(context);
		mMapController = mc;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		density = dm.density;
		int d = dm.widthPixels < dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;

		progressMessagePaint.setTextSize(d / 480f * 26f);
		progressMessagePaint.setColor(Color.WHITE);

		measuerLinePaint.setColor(Color.RED);
		measuerLinePaint.setStrokeWidth(dm.density);
		
		measuerTextPaint.setTextSize(dm.density*20f);
		measuerTextPaint.setColor(Color.BLUE);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int d = w < h ? w : h;

		progressMessagePaint.setTextSize(d / 480f * 26f);
		
		// Replaces the constructor's 20 dp scale text size with 10 dp, and places the scale bar 20
		// dp in from the left and bottom edges.
		measuerTextPaint.setTextSize(density*10f);
		measureX =  20*density;
		measureY = h-measureX;
		measureTextY =  measureY-7*density;
		width = w;
		height = h;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		drawTexts(canvas);
		drawMarkers(canvas);
		drawLines(canvas);
		drawLabels(canvas);

		// Scale bar and progress bar are drawn last so they sit above every map item.
		if (showMeasure) {
			drawMeasure(canvas);
		}
		
		if (showProgress) {
			drawProgress(canvas);
		}
	}

	private void drawTexts(Canvas ca) {
		int size = mMapController.showTexts.size();
		for (int i = 0; i < size; i++) {
			mMapController.showTexts.get(i).draw(ca);
		}
	}
	
	private void drawLabels(Canvas ca) {
		int size = mMapController.showLabels.size();
		for (int i = 0; i < size; i++) {
			mMapController.showLabels.get(i).draw(ca);
		}
	}

	private void drawLines(Canvas ca) {
		int size = mMapController.showLines.size();
		for (int i = 0; i < size; i++) {
			mMapController.showLines.get(i).draw(ca);
		}
	}

	private void drawMarkers(Canvas ca) {
		int size = mMapController.showMarkers.size();
		for (int i = 0; i < size; i++) {
			mMapController.showMarkers.get(i).draw(ca);
		}
	}

	boolean showProgress = false;
	float progress = 0f;
	Paint progressMessagePaint = new Paint();
	String progressMessage = "df";
	int progressBackColor = 0x88888888;
	int progressColor = 0xff548800;

	private void drawProgress(Canvas ca) {
		
		// The bar is as tall as the text and filled from the left by progress, so 0.5 fills half
		// the width. The text is centred horizontally, and subtracting the negative ascent puts
		// its baseline that far below the bar's top.
		float barHeight = progressMessagePaint.getTextSize();
		float x = this.width/2f-progressMessagePaint.measureText(progressMessage)/2f;
		float y = this.height-barHeight-progressMessagePaint.ascent();
		
		Paint p = new Paint();
		p.setColor(progressBackColor);
		ca.drawRect(new RectF(0, this.height - barHeight, this.width, this.height), p);
		p.setColor(progressColor);
		ca.drawRect(new RectF(0, this.height - barHeight, this.width*progress, this.height),p);
		
		ca.drawText(progressMessage, x, y, progressMessagePaint);
	}

	boolean showMeasure = false;
	private float measureX, measureY,measureTextY;
	Paint measuerLinePaint = new Paint();
	Paint measuerTextPaint = new Paint();
	private void drawMeasure(Canvas ca) {
		if(mMapController.map!=null){
			// World units per on-screen pixel at the current zoom; the scale bar aims at a length
			// near 60 dp.
			float worldPerPx = mMapController.getWorldPerPx()/mMapController.getScale();
			float m = mMapController.map.getMeterFromWorld(60f*density*worldPerPx);
			
			float[] meters = {5000f,2000f,1000f,500f,200f,100f,50f,20f,10f,5f,2f,1f};
			int i = 0;
			// Picks the largest round distance not above the 60 dp distance, so 730 m becomes 500
			// m; anything under 1 m falls through to 1 m.
			for(i = 0; i<meters.length; i++){
				if(m>=meters[i]){
					m = meters[i];
					break;
				}
			}
			if(i==meters.length){
				m = 1;
			}
			
			// Converts the round distance back to pixels, so the bar is 60 dp or shorter except in
			// the 1 m fallback.
			float length = mMapController.map.getWorldFromMeter(m)/worldPerPx ;
			
			String str = null;
			// Kilometre values are cut to whole numbers: 2000 shows as 2 with the kilometre
			// suffix.
			if(m>=1000){
				str = new StringBuilder(String.valueOf((int)(m/1000f))).append("千米").toString();
			}else{
				str = new StringBuilder(String.valueOf((int)(m))).append("米").toString();
			}
			
			float textlen = measuerTextPaint.measureText(str);
			float measureTextX = measureX+length/2f-textlen/2f;
			
			// A base line with 5 dp ticks rising at both ends, and the label centred above it.
			ca.drawLine(measureX, measureY-5*density, measureX, measureY, measuerLinePaint);
			ca.drawLine(measureX, measureY, measureX+length, measureY, measuerLinePaint);
			ca.drawLine(measureX+length, measureY, measureX+length, measureY-5*density, measuerLinePaint);
			ca.drawText(str, measureTextX, measureTextY, measuerTextPaint);
		}
	}
}
