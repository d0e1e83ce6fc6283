/*
 * Builds an extruded footprint. It reads lon/lat pairs from the buffer, converts them to world
 * coordinates, and precomputes the bounding box, the centroid and the winding direction for the
 * renderer.
 */
package com.zalmevex.mapview.cobject;

import java.nio.ByteBuffer;

/**
 * 地图模型：多边形底面升高 height 米的立体，由 MapGLView 绘制。
 * pointData 与 MapPolygon 相同：经纬度 double 对，每点16字节。
 */
public class MapModel {
	/** 底面形心 */
	public float[] centerWorld;

	/** 底面世界坐标 x0,y0,x1,y1... */
	final float[] worlds;
	final int color, borderColor;
	/** 高度（米） */
	final float height;
	final float[] box = new float[4];
	/** 底面是否为逆时针（决定墙面外法线方向） */
	final boolean ccw;

	public MapModel(ByteBuffer pointData, MapController.MapCalculator calc,
			int color, int borderColor, float height) {
		this.color = color;
		this.borderColor = borderColor;
		this.height = height;
		// Each point is two 8-byte doubles read by absolute index, so the buffer position is
		// unchanged and leftover bytes smaller than a point are ignored.
		int count = pointData.capacity() / 16;
		double[] lonlats = new double[count * 2];
		for (int i = 0; i < count * 2; i++)
			lonlats[i] = pointData.getDouble(i * 8);
		worlds = new float[count * 2];
		calc.transformMapToWorld2f(lonlats, worlds);
		MapPolygon.computeBox(worlds, box);
		centerWorld = MapPolygon.centroid(worlds, box);
		double a = 0;
		// Shoelace sum over the edges from the previous vertex j to vertex i; a positive signed
		// area means counterclockwise in world axes.
		for (int i = 0, j = count - 1; i < count; j = i++)
			a += (double) worlds[j * 2] * worlds[i * 2 + 1] - (double) worlds[i * 2]
					* worlds[j * 2 + 1];
		ccw = a > 0;
	}
}
