/*
 * Represents a filled area or a road strip built from lon/lat points. The constructor converts the
 * points to world coordinates, marks non-finite or too-short input as invalid, and precomputes the
 * bounding box and the label position. contains runs hit tests in world space: ray casting for
 * areas and distance to segments for roads. MapModel reuses computeBox and centroid.
 */
package com.zalmevex.mapview.cobject;

import java.nio.ByteBuffer;

/**
 * 地图多边形（面），或按宽度描边的道路（线）。由 MapGLView 绘制。
 * pointData: 经纬度 double 对，每点16字节，按缓冲区自身的字节序读取，不移动 position。
 */
public class MapPolygon {
	/** 面为形心，道路为沿线的中点 */
	public float[] centerWorld;
	/**
	 * Free payload; FloorView's Loader stores the item name here for areas.
	 */
	public Object obj;

	/** 世界坐标 x0,y0,x1,y1... */
	final float[] worlds;
	final boolean road;
	final int color, borderColor;
	/** 道路宽度（米） */
	final float lineWidth;
	/** 世界范围 minX, minY, maxX, maxY（道路含半宽） */
	final float[] box = new float[4];
	private boolean valid;

	OnClickListener listener;
	int selectedColor, selectedBorderColor;

	public interface OnClickListener {
		void onClick(MapPolygon polygon, float[] screen, float[] world, double[] map);
	}

	/** 面 */
	public MapPolygon(ByteBuffer pointData, MapController.MapCalculator calc,
			int color, int borderColor) {
		this(pointData, calc, color, borderColor, 0f, false);
	}

	/** 道路：lineWidth 米宽的折线，borderColor 为 -1 时无边框 */
	public MapPolygon(ByteBuffer pointData, MapController.MapCalculator calc,
			int color, int borderColor, float lineWidth) {
		this(pointData, calc, color, borderColor, lineWidth, true);
	}

	private MapPolygon(ByteBuffer pointData, MapController.MapCalculator calc,
			int color, int borderColor, float lineWidth, boolean road) {
		this.color = color;
		this.borderColor = borderColor;
		this.lineWidth = lineWidth;
		this.road = road;
		int count = pointData.capacity() / 16;
		double[] lonlats = new double[count * 2];
		boolean finite = true;
		for (int i = 0; i < count * 2; i++) {
			lonlats[i] = pointData.getDouble(i * 8);
			if (Double.isNaN(lonlats[i]) || Double.isInfinite(lonlats[i]))
				finite = false;
		}
		worlds = new float[count * 2];
		calc.transformMapToWorld2f(lonlats, worlds);
		// Areas need at least three points and roads two; a NaN or infinite coordinate makes the
		// shape invalid, but worlds and box are still filled.
		valid = finite && count >= (road ? 2 : 3);
		computeBox(worlds, box);
		if (road) {
			// Widening the box by half the road width lets contains reject far points before
			// checking any segment.
			float h = lineWidth / 2f;
			box[0] -= h;
			box[1] -= h;
			box[2] += h;
			box[3] += h;
			centerWorld = middlePoint(worlds);
		} else {
			centerWorld = centroid(worlds, box);
		}
	}

	public boolean isPolygonValid() {
		return valid;
	}

	/**
	 * 设置点击事件，点击后该多边形以选中颜色显示，直到另一个被选中或点击了别处。
	 */
	public void setOnClickListener(OnClickListener listener, int selectedColor,
			int selectedBorderColor) {
		this.listener = listener;
		this.selectedColor = selectedColor;
		this.selectedBorderColor = selectedBorderColor;
	}

	/** 世界坐标点是否在面内（道路：在线宽内） */
	boolean contains(float x, float y) {
		// Invalid shapes never report a hit; the box test rejects most points cheaply before the
		// edge loop.
		if (!valid || x < box[0] || x > box[2] || y < box[1] || y > box[3])
			return false;
		float[] w = worlds;
		int n = w.length / 2;
		if (road) {
			float h = lineWidth / 2f;
			// A point hits the road when it lies within half the width of any segment; for
			// example, width 4 and a distance of 1.5 counts as a hit.
			for (int i = 0; i + 1 < n; i++) {
				if (segmentDistance(x, y, w[i * 2], w[i * 2 + 1], w[i * 2 + 2],
						w[i * 2 + 3]) <= h)
					return true;
			}
			return false;
		}
		boolean in = false;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			float xi = w[i * 2], yi = w[i * 2 + 1], xj = w[j * 2], yj = w[j * 2 + 1];
			// Even-odd ray casting: each edge that crosses the horizontal line through y to the
			// right of x flips in. The (yi > y) != (yj > y) test skips horizontal edges, so yj -
			// yi is never zero here.
			if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
				in = !in;
		}
		return in;
	}

	static void computeBox(float[] w, float[] box) {
		// With less than one full point the box is left unchanged, which is all zeros for a new
		// array.
		if (w.length < 2)
			return;
		box[0] = box[2] = w[0];
		box[1] = box[3] = w[1];
		for (int i = 2; i + 1 < w.length; i += 2) {
			box[0] = Math.min(box[0], w[i]);
			box[1] = Math.min(box[1], w[i + 1]);
			box[2] = Math.max(box[2], w[i]);
			box[3] = Math.max(box[3], w[i + 1]);
		}
	}

	/** 面积形心，面积为0时取范围中心 */
	static float[] centroid(float[] w, float[] box) {
		int n = w.length / 2;
		double a = 0, cx = 0, cy = 0;
		// 相对第一点计算，减少浮点误差
		float ox = n > 0 ? w[0] : 0, oy = n > 0 ? w[1] : 0;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			double xi = w[i * 2] - ox, yi = w[i * 2 + 1] - oy;
			double xj = w[j * 2] - ox, yj = w[j * 2 + 1] - oy;
			// Shoelace term; a ends up as twice the signed area, so each centroid coordinate is
			// its sum divided by 3a.
			double f = xj * yi - xi * yj;
			a += f;
			cx += (xj + xi) * f;
			cy += (yj + yi) * f;
		}
		// Collinear or too-few points give zero area, so the centre of the box is used instead.
		if (Math.abs(a) < 1e-9)
			return new float[] { (box[0] + box[2]) / 2f, (box[1] + box[3]) / 2f };
		return new float[] { (float) (cx / (3 * a)) + ox, (float) (cy / (3 * a)) + oy };
	}

	/** 折线长度一半处的点 */
	static float[] middlePoint(float[] w) {
		int n = w.length / 2;
		if (n == 0)
			return new float[2];
		double total = 0;
		for (int i = 0; i + 1 < n; i++)
			total += Math.hypot(w[i * 2 + 2] - w[i * 2], w[i * 2 + 3] - w[i * 2 + 1]);
		double half = total / 2, run = 0;
		for (int i = 0; i + 1 < n; i++) {
			double len = Math.hypot(w[i * 2 + 2] - w[i * 2], w[i * 2 + 3] - w[i * 2 + 1]);
			// Skipping zero-length segments avoids dividing by zero. Example: with segments of
			// length 3 and 5, half is 4, so the point lies on the second segment at t = 0.2.
			if (run + len >= half && len > 0) {
				float t = (float) ((half - run) / len);
				return new float[] { w[i * 2] + (w[i * 2 + 2] - w[i * 2]) * t,
						w[i * 2 + 1] + (w[i * 2 + 3] - w[i * 2 + 1]) * t };
			}
			run += len;
		}
		// Reached with a single point or when the total length is zero.
		return new float[] { w[0], w[1] };
	}

	static float segmentDistance(float px, float py, float x0, float y0,
			float x1, float y1) {
		float dx = x1 - x0, dy = y1 - y0;
		float l2 = dx * dx + dy * dy;
		// t is the projection onto the segment, clamped to [0,1] so the distance is measured to
		// the nearest point including the endpoints; a zero-length segment measures to (x0,y0).
		float t = l2 == 0 ? 0 : ((px - x0) * dx + (py - y0) * dy) / l2;
		t = Math.max(0, Math.min(1, t));
		return (float) Math.hypot(px - (x0 + t * dx), py - (y0 + t * dy));
	}
}
