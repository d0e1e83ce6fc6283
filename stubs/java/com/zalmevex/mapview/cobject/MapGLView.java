// Stands in for the map library's OpenGL renderer (a GLSurfaceView over the native engine): a plain
// View that draws the controller's current view with Canvas instead of OpenGL.
package com.zalmevex.mapview.cobject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class MapGLView extends View {

	/** 保留的切片数超过此数时，丢弃当前不可见的切片 */
	private static final int MAX_SLICES = 96;
	private static final int BACKGROUND_COLOR = 0xFFF0EEEA;

	private final MapController mc;
	private SurfaceHolder.Callback holderCallback;
	private boolean surfaceCreated = false;
	private int lightColor = Color.WHITE;
	private float diffuse = 0.6f;
	private final float density;

	private Bitmap undermost, unknown;
	private HashMap<String, Bitmap> slices = new HashMap<String, Bitmap>();
	private HashSet<String> asked = new HashSet<String>();
	private String regionKey;

	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public static class SliceImageInfo {
		public int level, x, y;
	}

	public MapGLView(Context context, MapController mc) {
		super(context);
		this.mc = mc;
		density = context.getResources().getDisplayMetrics().density;
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	/** 重绘 */
	public void drawFrame() {
		postInvalidate();
	}

	/**
	 * Stores the callback; surfaceCreated is called once the view has been laid out (at once if
	 * it already is), and surfaceChanged with each size. There is no real surface: the holder
	 * argument is always null (no caller reads it).
	 */
	public void setCustomHolderCallback(SurfaceHolder.Callback callback) {
		holderCallback = callback;
		surfaceCreated = false;
		if (getWidth() > 0 && getHeight() > 0)
			notifySurface();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0)
			notifySurface();
	}

	private void notifySurface() {
		post(new Runnable() {

			@Override
			public void run() {
				SurfaceHolder.Callback cb = holderCallback;
				if (cb == null)
					return;
				if (!surfaceCreated) {
					surfaceCreated = true;
					cb.surfaceCreated(null);
				}
				cb.surfaceChanged(null, PixelFormat.RGBA_8888, getWidth(), getHeight());
			}
		});
	}

	public void setLightColor(int color) {
		lightColor = color;
	}

	public void setDiffuse(float diffuse) {
		this.diffuse = diffuse;
	}

	// ------------------------------------------------------------------ slices

	/**
	 * 接收切片图片。pixels 为 copyPixelsToBuffer 写出的 RGBA 字节，行已被上下翻转（GL 纹理），此处翻回。
	 * type 0 底图，1 未知切片图，2 切片（info 指出哪一块）。返回 0。
	 */
	public int createSliceTexture(int type, SliceImageInfo info, int target,
			int level, int internalformat, int width, int height, int border,
			int format, int pixelType, ByteBuffer pixels) {
		if (pixels == null || width <= 0 || height <= 0)
			return -1;
		int rowBytes = width * 4;
		byte[] data = new byte[rowBytes * height];
		ByteBuffer src = pixels.duplicate();
		src.position(0);
		src.get(data);
		byte[] flipped = new byte[data.length];
		for (int r = 0; r < height; r++)
			System.arraycopy(data, (height - 1 - r) * rowBytes, flipped, r * rowBytes,
					rowBytes);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.copyPixelsFromBuffer(ByteBuffer.wrap(flipped));

		if (type == 1) {
			unknown = bmp;
		} else {
			checkRegion();
			if (type == 0)
				undermost = bmp;
			else if (info != null)
				slices.put(key(info.level, info.x, info.y), bmp);
		}
		return 0;
	}

	/** 当前视图需要、且尚未收到也未请求过的切片；每块只请求一次 */
	public ArrayList<SliceImageInfo> refreshMapTexture() {
		ArrayList<SliceImageInfo> list = new ArrayList<SliceImageInfo>();
		if (mc.mis.maxResolution <= 0 || mc.getScreenWidth() <= 0
				|| mc.getScreenHeight() <= 0)
			return list;
		checkRegion();
		int level = currentLevel();
		int[] r = visibleSlices(level);
		HashSet<String> visible = new HashSet<String>();
		for (int y = r[1]; y <= r[3]; y++) {
			for (int x = r[0]; x <= r[2]; x++) {
				String k = key(level, x, y);
				visible.add(k);
				if (!slices.containsKey(k) && !asked.contains(k)) {
					asked.add(k);
					SliceImageInfo info = new SliceImageInfo();
					info.level = level;
					info.x = x;
					info.y = y;
					list.add(info);
				}
			}
		}
		if (slices.size() > MAX_SLICES) {
			Iterator<String> it = slices.keySet().iterator();
			while (it.hasNext()) {
				String k = it.next();
				if (!visible.contains(k)) {
					it.remove();
					asked.remove(k);
				}
			}
		}
		return list;
	}

	private static String key(int level, int x, int y) {
		return level + "/" + x + "/" + y;
	}

	/** 地图范围变化时丢弃旧的切片 */
	private void checkRegion() {
		MapController.MapInitStruct mis = mc.mis;
		String k = Arrays.toString(mis.mapRegion) + mis.maxResolution
				+ Arrays.toString(mis.levelRegion);
		if (!k.equals(regionKey)) {
			regionKey = k;
			slices.clear();
			asked.clear();
			undermost = null;
		}
	}

	/** 当前比例对应的切片等级：log2(scale)，限制在 levelRegion 内 */
	private int currentLevel() {
		int[] lv = mc.mis.levelRegion != null ? mc.mis.levelRegion : new int[] { 0, 5 };
		int level = (int) Math.floor(Math.log(mc.getScale()) / Math.log(2) + 1e-3);
		return Math.max(lv[0], Math.min(Math.max(lv[0], lv[1]), level));
	}

	/** 可见切片范围 {x0, y0, x1, y1}（含），无可见时 x0 > x1 */
	private int[] visibleSlices(int level) {
		float[] box = mc.getVisibleWorldBox();
		double[] ll = new double[4];
		mc.map.transformWorld2fToMap(box, ll);
		double s = mc.map.sliceDegrees(level);
		int[] n = mc.map.sliceCount(level);
		double[] region = mc.mis.mapRegion;
		double west = Math.min(region[0], region[2]), north = Math.max(region[1],
				region[3]);
		int x0 = (int) Math.floor((ll[0] - west) / s);
		int x1 = (int) Math.floor((ll[2] - west) / s);
		int y0 = (int) Math.floor((north - ll[3]) / s);
		int y1 = (int) Math.floor((north - ll[1]) / s);
		if (x1 < 0 || y1 < 0 || x0 >= n[0] || y0 >= n[1])
			return new int[] { 0, 0, -1, -1 };
		return new int[] { Math.max(0, x0), Math.max(0, y0), Math.min(n[0] - 1, x1),
				Math.min(n[1] - 1, y1) };
	}

	// ------------------------------------------------------------------ drawing

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(BACKGROUND_COLOR);
		if (mc.mis.maxResolution > 0)
			drawImageBackground(canvas);
		drawPolygons(canvas);
		drawModels(canvas);
	}

	private void drawImageBackground(Canvas canvas) {
		float[] v = mc.map.underMostVertext;
		if (undermost != null && v != null)
			drawImage(canvas, undermost, v[0], v[1], v[4], v[5]);
		int level = currentLevel();
		int[] r = visibleSlices(level);
		for (int y = r[1]; y <= r[3]; y++) {
			for (int x = r[0]; x <= r[2]; x++) {
				Bitmap bmp = slices.get(key(level, x, y));
				if (bmp == null)
					bmp = unknown;
				if (bmp != null) {
					float[] b = mc.map.sliceWorldBox(level, x, y);
					drawImage(canvas, bmp, b[0], b[1], b[2], b[3]);
				}
			}
		}
	}

	/** 把图片画到世界范围 (x0,y0)-(x1,y1) 上，图片上边为北 */
	private void drawImage(Canvas canvas, Bitmap bmp, float x0, float y0,
			float x1, float y1) {
		float[] m = mc.getViewMatrix();
		float su = (x1 - x0) / bmp.getWidth(), sv = (y1 - y0) / bmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.setValues(new float[] { m[0] * su, -m[1] * sv,
				m[0] * x0 + m[1] * y1 + m[2], m[3] * su, -m[4] * sv,
				m[3] * x0 + m[4] * y1 + m[5], 0, 0, 1 });
		canvas.drawBitmap(bmp, matrix, bitmapPaint);
	}

	private static boolean intersects(float[] a, float[] b) {
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	private static Path path(float[] s, boolean close) {
		Path p = new Path();
		p.moveTo(s[0], s[1]);
		for (int i = 2; i + 1 < s.length; i += 2)
			p.lineTo(s[i], s[i + 1]);
		if (close)
			p.close();
		return p;
	}

	private void drawPolygons(Canvas canvas) {
		ArrayList<MapPolygon> ps = mc.getPolygons();
		float[] view = mc.getVisibleWorldBox();
		float k = mc.getScale() / mc.getWorldPerPx();
		MapPolygon selected = mc.selectedPolygon;
		for (int i = 0; i < ps.size(); i++) {
			MapPolygon p = ps.get(i);
			if (!p.isPolygonValid() || !intersects(p.box, view))
				continue;
			boolean sel = p == selected;
			int color = sel ? p.selectedColor : p.color;
			int border = sel ? p.selectedBorderColor : p.borderColor;
			float[] s = new float[p.worlds.length];
			mc.worldToScreen(p.worlds, s);
			if (p.road) {
				Path path = path(s, false);
				float w = Math.max(1f, p.lineWidth * k);
				if (border != -1) {
					strokePaint.setColor(border);
					strokePaint.setStrokeWidth(w + 2f * density);
					canvas.drawPath(path, strokePaint);
				}
				strokePaint.setColor(color);
				strokePaint.setStrokeWidth(w);
				canvas.drawPath(path, strokePaint);
			} else {
				Path path = path(s, true);
				fillPaint.setColor(color);
				canvas.drawPath(path, fillPaint);
				strokePaint.setColor(border);
				strokePaint.setStrokeWidth(density);
				canvas.drawPath(path, strokePaint);
			}
		}
	}

	private void drawModels(Canvas canvas) {
		ArrayList<MapModel> ms = new ArrayList<MapModel>(mc.getModels());
		if (ms.size() == 0)
			return;
		float[] view = mc.getVisibleWorldBox();
		final float[] m = mc.getViewMatrix();
		// 远处（屏幕上方）的先画
		Collections.sort(ms, new Comparator<MapModel>() {

			@Override
			public int compare(MapModel a, MapModel b) {
				float ya = m[3] * a.centerWorld[0] + m[4] * a.centerWorld[1];
				float yb = m[3] * b.centerWorld[0] + m[4] * b.centerWorld[1];
				return Float.compare(ya, yb);
			}
		});
		float lift = mc.getLiftPerMeter();
		float[] lp = mc.getLightPosition();
		float ll = (float) Math.sqrt(lp[0] * lp[0] + lp[1] * lp[1] + lp[2] * lp[2]);
		float lx = lp[0] / ll, ly = lp[1] / ll, lz = lp[2] / ll;
		float ambient = 1f - diffuse;
		strokePaint.setStrokeWidth(density * 0.75f);

		for (int i = 0; i < ms.size(); i++) {
			MapModel model = ms.get(i);
			int n = model.worlds.length / 2;
			if (n < 3 || !intersects(model.box, view))
				continue;
			float[] base = new float[model.worlds.length];
			mc.worldToScreen(model.worlds, base);
			float up = lift * model.height;
			float[] top = base.clone();
			for (int j = 1; j < top.length; j += 2)
				top[j] -= up;

			if (up >= 0.5f) {
				for (int a = 0; a < n; a++) {
					int b = (a + 1) % n;
					float ex = model.worlds[b * 2] - model.worlds[a * 2];
					float ey = model.worlds[b * 2 + 1] - model.worlds[a * 2 + 1];
					float nx = model.ccw ? ey : -ey, ny = model.ccw ? -ex : ex;
					float len = (float) Math.sqrt(nx * nx + ny * ny);
					// 只画朝向观察者（屏幕下方）的墙面
					if (len == 0 || m[3] * nx + m[4] * ny <= 0)
						continue;
					float bright = ambient + diffuse
							* Math.max(0f, (nx * lx + ny * ly) / len);
					Path wall = new Path();
					wall.moveTo(base[a * 2], base[a * 2 + 1]);
					wall.lineTo(base[b * 2], base[b * 2 + 1]);
					wall.lineTo(top[b * 2], top[b * 2 + 1]);
					wall.lineTo(top[a * 2], top[a * 2 + 1]);
					wall.close();
					fillPaint.setColor(shade(model.color, bright));
					canvas.drawPath(wall, fillPaint);
					strokePaint.setColor(shade(model.borderColor, bright));
					canvas.drawPath(wall, strokePaint);
				}
			}
			Path roof = path(top, true);
			fillPaint.setColor(shade(model.color, ambient + diffuse * Math.max(0f, lz)));
			canvas.drawPath(roof, fillPaint);
			strokePaint.setColor(model.borderColor);
			canvas.drawPath(roof, strokePaint);
		}
	}

	/** 按亮度和光源颜色调整颜色，保留透明度 */
	private int shade(int color, float bright) {
		int r = (int) Math.min(255f, Color.red(color) * bright * Color.red(lightColor) / 255f);
		int g = (int) Math.min(255f, Color.green(color) * bright
				* Color.green(lightColor) / 255f);
		int b = (int) Math.min(255f, Color.blue(color) * bright * Color.blue(lightColor)
				/ 255f);
		return Color.argb(Color.alpha(color), r, g, b);
	}
}
