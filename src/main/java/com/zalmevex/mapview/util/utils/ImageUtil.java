/*
 * Draws small control bitmaps on fresh ARGB_8888 canvases: a compass, zoom buttons and text tiles,
 * plus a lightened copy for pressed states and a scaled copy.
 */
package com.zalmevex.mapview.util.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 地图控件用的图片，全部用 Canvas 绘制。
 */
public class ImageUtil {

	/** 指南针：北半红色、南半灰色的指针，透明背景 */
	public static Bitmap createCompassImage(int size) {
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas ca = new Canvas(bmp);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		float c = size / 2f;
		// The needle half-length is 45% of size and its half-width 14%, drawn over a disc of
		// radius 48%.
		float half = size * 0.45f;
		float w = size * 0.14f;

		// 底盘
		p.setColor(0x66FFFFFF);
		ca.drawCircle(c, c, size * 0.48f, p);

		Path north = new Path();
		// The north triangle points toward smaller y, so the red tip faces the top of the bitmap.
		north.moveTo(c, c - half);
		north.lineTo(c + w, c);
		north.lineTo(c - w, c);
		north.close();
		p.setColor(0xFFE53935);
		ca.drawPath(north, p);

		Path south = new Path();
		south.moveTo(c, c + half);
		south.lineTo(c + w, c);
		south.lineTo(c - w, c);
		south.close();
		p.setColor(0xFF9E9E9E);
		ca.drawPath(south, p);

		p.setColor(Color.WHITE);
		ca.drawCircle(c, c, w * 0.4f, p);
		return bmp;
	}

	/** 高亮（按下状态）的副本 */
	public static Bitmap createBitmapHighlighted(Bitmap bmp) {
		Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas ca = new Canvas(out);
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		// Multiplies each colour channel by 0xDD/0xFF and adds 0x40 with clamping: a channel of 0
		// becomes 64 and 255 stays 255, so dark pixels lighten most.
		p.setColorFilter(new LightingColorFilter(0xFFDDDDDD, 0x00404040));
		ca.drawBitmap(bmp, 0, 0, p);
		return out;
	}

	/** 放大/缩小按钮："+" 或 "-" 在圆角方块中，size 以 dp 计 */
	public static Bitmap createZoomBitmap(int size, boolean zoomIn) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		// size is in dp and is converted with the system density, with a minimum of 1 pixel; for
		// example, 40 dp at density 2 gives 80 px.
		int px = Math.max(1, Math.round(size * density));
		Bitmap bmp = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
		Canvas ca = new Canvas(bmp);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		float stroke = Math.max(1f, px / 20f);
		// Inset by the stroke width so the outline is not clipped at the bitmap edge.
		RectF r = new RectF(stroke, stroke, px - stroke, px - stroke);
		float radius = px * 0.15f;
		p.setColor(0xEEFFFFFF);
		ca.drawRoundRect(r, radius, radius, p);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(stroke);
		p.setColor(0xFF999999);
		ca.drawRoundRect(r, radius, radius, p);

		p.setColor(0xFF555555);
		p.setStrokeWidth(Math.max(1f, px / 10f));
		float c = px / 2f, arm = px * 0.28f;
		// The horizontal bar is always drawn; zoom in adds the vertical bar to make a plus sign.
		ca.drawLine(c - arm, c, c + arm, c, p);
		if (zoomIn)
			ca.drawLine(c, c - arm, c, c + arm, p);
		return bmp;
	}

	/** 背景色矩形中居中的文字 */
	public static Bitmap createRectTextBitmap(String text, int textColor,
			int bgColor, float width, float height) {
		// Sizes are rounded and kept at least 1, because Bitmap.createBitmap rejects zero
		// dimensions.
		int w = Math.max(1, Math.round(width)), h = Math.max(1, Math.round(height));
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas ca = new Canvas(bmp);
		ca.drawColor(bgColor);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(textColor);
		p.setTextSize(h * 0.7f);
		float tw = p.measureText(text);
		// Text starts at 70% of the height and shrinks in proportion when wider than 90% of the
		// width. Example: w 100, h 40 gives size 28; a measured width of 120 gives 28 * 90 / 120 =
		// 21.
		if (tw > w * 0.9f && tw > 0)
			p.setTextSize(h * 0.7f * w * 0.9f / tw);
		Paint.FontMetrics fm = p.getFontMetrics();
		// The text is measured again after any resize to centre it horizontally, and the baseline
		// is offset by half of ascent plus descent to centre it vertically.
		ca.drawText(text, (w - p.measureText(text)) / 2f,
				h / 2f - (fm.ascent + fm.descent) / 2f, p);
		return bmp;
	}

	/** 缩放图片到指定宽高（像素） */
	public static Bitmap resizeBitmap(Bitmap bmp, float width, float height) {
		return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(width)),
				Math.max(1, Math.round(height)), true);
	}
}
