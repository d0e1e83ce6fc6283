/*
 * Keeps the map's view state (centre in world metres, scale, rotation, tilt) and turns it into one
 * world-to-screen affine matrix and its inverse, which updateMatrix rebuilds after every state
 * change. Touch input from onTouch flows into pan or twoFingers. Animations capture a start and a
 * clamped target, and each animateActive call interpolates between them. Both paths edit the same
 * fields under the instance lock. Overlay sources are replaced by the refreshMap* calls, and the
 * show* lists are rebuilt by projecting each overlay through the current matrix.
 */
package com.zalmevex.mapview.cobject;

import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * 地图控制器：地图的状态（中心、比例、旋转、倾斜）、手势、动画以及覆盖物的屏幕位置。
 * <p>
 * Coordinates: map = lon/lat degrees; world = metres east (x) and north (y) of the map region's
 * centre, with metres per degree taken at the region's centre latitude; screen = pixels, y down.
 * The view is one affine transform: px per metre = scale / worldPerPx, rotation about the screen
 * centre, and the tilt shown by compressing the vertical axis by cos(tilt).
 */
public class MapController {

	/** 地球半径下每度的米数 */
	private static final double METER_PER_DEGREE = Math.PI * 6378137.0 / 180.0;
	/** 动画时长 ms */
	private static final long ANIMATE_TIME = 300;

	/**
	 * initailize, which the constructor calls, sets its region centre, so every conversion is
	 * relative to a region centre.
	 */
	public MapCalculator map = new MapCalculator();

	/** 当前显示的覆盖物，只在UI线程读写 */
	public ArrayList<MapText> showTexts = new ArrayList<MapText>();
	/**
	 * The refresh methods replace these lists rather than editing them, so a holder of an older
	 * reference keeps an unchanged list.
	 */
	public ArrayList<MapLabel> showLabels = new ArrayList<MapLabel>();
	public ArrayList<MapLine> showLines = new ArrayList<MapLine>();
	public ArrayList<MapMarker> showMarkers = new ArrayList<MapMarker>();

	/**
	 * Source lists. The refreshMap* methods replace each one with a copy, and the show lists are
	 * filtered from them.
	 */
	private ArrayList<MapText> texts = new ArrayList<MapText>();
	private ArrayList<MapLabel> labels = new ArrayList<MapLabel>();
	private ArrayList<MapLine> lines = new ArrayList<MapLine>();
	private ArrayList<MapMarker> markers = new ArrayList<MapMarker>();
	private ArrayList<MapPolygon> polygons = new ArrayList<MapPolygon>();
	private ArrayList<MapModel> models = new ArrayList<MapModel>();

	/**
	 * Read later for the touch slop (density) and by MapCalculator for the imagery tile layout.
	 */
	MapInitStruct mis;
	/** 选中的可点击多边形 */
	MapPolygon selectedPolygon;

	private float screenWidth, screenHeight;
	/**
	 * Metres per screen pixel at scale 1. Pixels per metre is scale / worldPerPx, so it must stay
	 * positive.
	 */
	private float worldPerPx = 1f;
	private float centerX, centerY;
	private float scale = 1f;
	/**
	 * rotateZ is in degrees and is brought into [0, 360) by normalizeAngle. rotateX is the tilt in
	 * degrees, clamped by clampSkew.
	 */
	private float rotateZ, rotateX;
	/**
	 * Set from 2^level in initailize. For example, levels {0, 5} give 1..32.
	 */
	private float minScale = 1f, maxScale = 1f;
	/** 中心点可移动范围（世界坐标） minX, minY, maxX, maxY */
	private float[] moveBound = new float[4];
	private boolean rotateAble = true, skewAble = true;
	/**
	 * {min, max} in degrees. clampSkew reads index 0 as the lower bound.
	 */
	private float[] skewRegion = { -45f, 0f };
	private float[] lightPosition = { -0.5f, 1f, 1.5f };

	/** world -> screen: sx = a*x + b*y + tx, sy = c*x + d*y + ty, as {a, b, tx, c, d, ty} */
	private volatile float[] viewMatrix = new float[6];
	/** screen -> world, same layout */
	private volatile float[] inverseMatrix = new float[6];

	private OnClickListener clickListener;
	private OnScaleListener scaleListener;
	/**
	 * Scale thresholds. changeScale reports a crossing of any of them to scaleListener.
	 */
	private float[] needScales;

	// 手势
	private float[] lastPoints;
	/**
	 * Position of the first finger at touch-down. It is used for the slop test and as the click
	 * point.
	 */
	private float downX, downY;
	/**
	 * Once true, releasing the gesture does not produce a click.
	 */
	private boolean moved;
	private MapLabel pressedLabel;

	// 动画
	private boolean animating;
	/**
	 * The pair of endpoints that animateActive interpolates between, set by startAnimate.
	 */
	private long animateStart;
	private float fromCX, fromCY, fromScale, fromRZ, fromRX;
	private float toCX, toCY, toScale, toRZ, toRX;

	/**
	 * Defaults to a 480x800 screen with density 1 and the small default region.
	 */
	public MapController() {
		initailize(createMapInitStruct(480, 800, 1f, null, null));
	}

	// ------------------------------------------------------------------ init

	public static class MapInitStruct {
		public float width, height, density;
		/** 地图范围 {minLon, minLat, maxLon, maxLat} */
		public double[] mapRegion;
		/** 中心点移动范围，null 时为地图范围 */
		public double[] mapMoveBound;
		/** 缩放等级范围 {minLevel, maxLevel}，scale = 2^level */
		public int[] levelRegion = { 0, 5 };
		/** 影像地图0级时每屏幕像素的经纬度，0为非影像地图 */
		public double maxResolution = 0;
		/** kept for the callers; not used by this engine */
		public float ratio = 1f;
	}

	/**
	 * mapRegion null gives a small default box; mapMoveBound null means the region (resolved in
	 * initailize, so a region set later on the struct is its own bound too).
	 */
	public static MapInitStruct createMapInitStruct(float width, float height,
			float density, double[] mapRegion, double[] mapMoveBound) {
		MapInitStruct mis = new MapInitStruct();
		mis.width = width;
		mis.height = height;
		mis.density = density;
		// The default box is ±0.005° around 0,0, about 1.1 km on a side at that latitude.
		mis.mapRegion = mapRegion != null ? mapRegion : new double[] { -0.005,
				-0.005, 0.005, 0.005 };
		mis.mapMoveBound = mapMoveBound;
		return mis;
	}

	/** 初始化地图：最低等级，地图范围中心，无旋转和倾斜 */
	public synchronized void initailize(MapInitStruct mis) {
		// Guarantees that r below can be indexed even when the struct was built by hand.
		if (mis.mapRegion == null)
			mis.mapRegion = new double[] { -0.005, -0.005, 0.005, 0.005 };
		this.mis = mis;
		double[] r = mis.mapRegion;
		// The region centre becomes world (0, 0). This keeps the float world values small.
		map.setRegion((r[0] + r[2]) / 2.0, (r[1] + r[3]) / 2.0);
		// Takes the size from the struct only while no size is known. A later initailize therefore
		// keeps the size that screenChange set.
		if (screenWidth <= 0 || screenHeight <= 0) {
			screenWidth = mis.width;
			screenHeight = mis.height;
		}
		int[] lv = mis.levelRegion != null ? mis.levelRegion : new int[] { 0, 5 };
		minScale = (float) Math.pow(2, lv[0]);
		// Using max means a reversed range collapses to one scale. {2, 1} gives min = max = 4.
		maxScale = (float) Math.pow(2, Math.max(lv[0], lv[1]));

		float[] box = map.boxToWorld(r);
		if (mis.maxResolution > 0) {
			// For imagery, a pixel spans maxResolution degrees, converted with the east-west
			// metres per degree at the region centre.
			worldPerPx = (float) (mis.maxResolution * map.meterPerDegreeLon);
		} else {
			float w = screenWidth > 0 ? screenWidth : 480;
			float h = screenHeight > 0 ? screenHeight : 800;
			// Fits the region inside the screen at minScale. A 1000 m square region on 480x800
			// gives max(2.083, 1.25) = 2.083 m/px, so the region spans 480 px in both directions.
			worldPerPx = minScale
					* Math.max((box[2] - box[0]) / w, (box[3] - box[1]) / h);
			// A region whose corners coincide gives 0 here. Without the fallback, k in
			// updateMatrix would be infinite.
			if (worldPerPx <= 0)
				worldPerPx = 1f;
		}
		moveBound = map.boxToWorld(mis.mapMoveBound != null ? mis.mapMoveBound : r);
		// Reads mis, so it must run after the assignment above.
		map.computeUndermost();

		animating = false;
		selectedPolygon = null;
		centerX = (box[0] + box[2]) / 2f;
		centerY = (box[1] + box[3]) / 2f;
		scale = minScale;
		rotateZ = 0;
		rotateX = 0;
		// Needed because the region centre can lie outside a separately given move bound.
		clampCenter();
		updateMatrix();
	}

	/**
	 * Keeps the centre, scale and angles. Only the projection changes, with the centre still at
	 * the screen middle.
	 */
	public synchronized void screenChange(float width, float height) {
		screenWidth = width;
		screenHeight = height;
		updateMatrix();
	}

	// ------------------------------------------------------------------ view state

	public synchronized void setCenter(double[] lonlat) {
		float[] w = new float[2];
		map.transformMapToWorld2f(lonlat, w);
		centerX = w[0];
		centerY = w[1];
		clampCenter();
		updateMatrix();
	}

	public synchronized void setScale(float s) {
		// Clamped to [minScale, maxScale], and may call the scale listener before the matrix is
		// rebuilt.
		changeScale(s);
		updateMatrix();
	}

	public float getScale() {
		return scale;
	}

	/** 比例为1时每个屏幕像素的世界坐标长度（米） */
	public float getWorldPerPx() {
		return worldPerPx;
	}

	/** 倾斜角度，0 到 如-45 */
	public float getRotateX() {
		return rotateX;
	}

	/** 旋转角度 */
	public float getRotateZ() {
		return rotateZ;
	}

	public void setRotateAble(boolean rotateAble) {
		this.rotateAble = rotateAble;
	}

	public void setSkewAble(boolean skewAble) {
		this.skewAble = skewAble;
	}

	public void setSkewRegion(float[] skewRegion) {
		this.skewRegion = skewRegion;
	}

	/** 光源位置，作为指向光源的方向 (东, 北, 上) 用于模型明暗 */
	public void setLightPosition(float x, float y, float z) {
		lightPosition = new float[] { x, y, z };
	}

	public float[] getLightPosition() {
		return lightPosition;
	}

	public float getScreenWidth() {
		return screenWidth;
	}

	public float getScreenHeight() {
		return screenHeight;
	}

	/** 当前的 world -> screen 仿射变换 {a, b, tx, c, d, ty}，可直接用于 Matrix.setValues 的前6项 */
	public float[] getViewMatrix() {
		return viewMatrix;
	}

	/** 每米高度在屏幕上向上抬起的像素数，随倾斜变化 */
	public float getLiftPerMeter() {
		// Pixels per metre times sin(-tilt). At scale/worldPerPx = 2 and rotateX = -30°, 1 m of
		// height lifts 1 px. At zero tilt there is no lift.
		return (float) (scale / worldPerPx * Math.sin(Math.toRadians(-rotateX)));
	}

	public ArrayList<MapPolygon> getPolygons() {
		return polygons;
	}

	public ArrayList<MapModel> getModels() {
		return models;
	}

	/** world 点 (可多个 x,y) 转屏幕像素 */
	public void worldToScreen(float[] world, float[] screen) {
		// Reads the volatile reference once, so every point in one call uses the same matrix even
		// if updateMatrix installs a new array meanwhile. A trailing odd element is ignored.
		float[] m = viewMatrix;
		for (int i = 0; i + 1 < world.length; i += 2) {
			float x = world[i], y = world[i + 1];
			screen[i] = m[0] * x + m[1] * y + m[2];
			screen[i + 1] = m[3] * x + m[4] * y + m[5];
		}
	}

	/** 屏幕像素 (可多个 x,y) 转 world */
	public void screenToWorld(float[] screen, float[] world) {
		float[] m = inverseMatrix;
		for (int i = 0; i + 1 < screen.length; i += 2) {
			float x = screen[i], y = screen[i + 1];
			world[i] = m[0] * x + m[1] * y + m[2];
			world[i + 1] = m[3] * x + m[4] * y + m[5];
		}
	}

	/** 当前屏幕可见的世界范围 {minX, minY, maxX, maxY} */
	public float[] getVisibleWorldBox() {
		// The four screen corners. Under rotation or tilt they map to a quadrilateral, and the box
		// is its bounds, so it can include area that is off screen.
		float[] s = { 0, 0, screenWidth, 0, screenWidth, screenHeight, 0,
				screenHeight };
		float[] w = new float[8];
		screenToWorld(s, w);
		float[] box = { w[0], w[1], w[0], w[1] };
		for (int i = 2; i < 8; i += 2) {
			box[0] = Math.min(box[0], w[i]);
			box[1] = Math.min(box[1], w[i + 1]);
			box[2] = Math.max(box[2], w[i]);
			box[3] = Math.max(box[3], w[i + 1]);
		}
		return box;
	}

	private void updateMatrix() {
		// Worked example at zero angles: k = 2 and centre (10, 5) on 480x800 give a = 2, d = -2,
		// tx = 220, ty = 410. World (10, 5) lands at (240, 400).
		float k = scale / worldPerPx;
		double t = Math.toRadians(-rotateZ);
		float cos = (float) Math.cos(t), sin = (float) Math.sin(t);
		float ct = (float) Math.cos(Math.toRadians(rotateX));
		// d is negative because north is up in world space and y points down on screen. Tilt
		// scales only the row that produces screen y, by cos(rotateX).
		float a = k * cos, b = k * sin, c = k * sin * ct, d = -k * cos * ct;
		float tx = screenWidth / 2f - a * centerX - b * centerY;
		float ty = screenHeight / 2f - c * centerX - d * centerY;
		// det equals -k²·cos(rotateX), so the inverse exists while the tilt stays away from ±90°.
		float det = a * d - b * c;
		float ia = d / det, ib = -b / det, ic = -c / det, id = a / det;
		// New arrays are assigned rather than written into, so readers never see a half-updated
		// matrix.
		viewMatrix = new float[] { a, b, tx, c, d, ty };
		inverseMatrix = new float[] { ia, ib, -(ia * tx + ib * ty), ic, id,
				-(ic * tx + id * ty) };
	}

	private void clampCenter() {
		centerX = Math.max(moveBound[0], Math.min(moveBound[2], centerX));
		centerY = Math.max(moveBound[1], Math.min(moveBound[3], centerY));
	}

	private float clampScale(float s) {
		return Math.max(minScale, Math.min(maxScale, s));
	}

	/** 改变比例并在越过 needScales 时通知 */
	private void changeScale(float s) {
		float prev = scale;
		scale = clampScale(s);
		if (scaleListener != null && needScales != null && prev != scale) {
			for (int i = 0; i < needScales.length; i++) {
				float n = needScales[i];
				if (prev <= n && n < scale) {
					scaleListener.onScale(this, scale, true);
				} else if (prev > n && n >= scale) {
					scaleListener.onScale(this, scale, false);
				}
			}
		}
	}

	// ------------------------------------------------------------------ listeners

	public interface OnClickListener {
		void onClick(MapController mc, float[] screen, float[] world, double[] map);
	}

	public interface OnScaleListener {
		void onScale(MapController mc, float scale, boolean in);
	}

	public void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}

	public void setOnScaleListener(OnScaleListener listener, float[] needScales) {
		scaleListener = listener;
		this.needScales = needScales;
	}

	// ------------------------------------------------------------------ touch

	/**
	 * 一指 {x, y} 平移，两指 {x0, y0, x1, y1} 缩放/旋转/倾斜，null 为手势结束。没有移动的手势为点击。
	 */
	public synchronized void onTouch(float[] points) {
		// Ending a gesture clicks at the touch-down point, and only if a gesture had started and
		// never moved.
		if (points == null) {
			if (lastPoints != null && !moved)
				click(downX, downY);
			if (pressedLabel != null)
				pressedLabel.pressedButton = 0;
			pressedLabel = null;
			lastPoints = null;
			return;
		}
		if (lastPoints == null) {// 手势开始
			animating = false;
			downX = points[0];
			downY = points[1];
			// A gesture that starts with two fingers counts as moved, so it can never become a
			// click.
			moved = points.length > 2;
			if (!moved) {
				// Searches from the end of the list and takes the first label whose button is hit.
				for (int i = showLabels.size() - 1; i >= 0; i--) {
					int button = showLabels.get(i).hitButton(downX, downY);
					if (button != 0) {
						pressedLabel = showLabels.get(i);
						pressedLabel.pressedButton = button;
						break;
					}
				}
			}
			lastPoints = points;
			return;
		}
		if (points.length == 2 && lastPoints.length == 2) {
			if (!moved) {
				// The slop is 8 dp. At density 2 a finger must move more than 16 px on either axis
				// before panning starts.
				float slop = 8f * (mis.density > 0 ? mis.density : 1f);
				if (Math.abs(points[0] - downX) > slop
						|| Math.abs(points[1] - downY) > slop) {
					moved = true;
					if (pressedLabel != null)
						pressedLabel.pressedButton = 0;
					pressedLabel = null;
				} else {
					return;// 未移动时保留起点，避免丢失位移
				}
			}
			pan(lastPoints[0], lastPoints[1], points[0], points[1]);
		} else if (points.length >= 4 && lastPoints.length >= 4) {
			twoFingers(lastPoints, points);
		}
		if (points.length >= 4) {
			moved = true;
			if (pressedLabel != null)
				pressedLabel.pressedButton = 0;
			pressedLabel = null;
		}
		lastPoints = points;
	}

	private void pan(float x0, float y0, float x1, float y1) {
		float[] w = new float[4];
		screenToWorld(new float[] { x0, y0, x1, y1 }, w);
		// Moves the centre opposite to the finger. At 2 px per metre with no rotation, a 10 px
		// drag to the right lowers centerX by 5 m.
		centerX += w[0] - w[2];
		centerY += w[1] - w[3];
		clampCenter();
		updateMatrix();
	}

	private void twoFingers(float[] p0, float[] p1) {
		float dx0 = p1[0] - p0[0], dy0 = p1[1] - p0[1];
		float dx1 = p1[2] - p0[2], dy1 = p1[3] - p0[3];
		float d0 = dist(p0), d1 = dist(p1);
		// Tilt applies only when both fingers move mostly vertically in the same direction and
		// their spacing changes by less than half the larger vertical move. Otherwise the gesture
		// is a pinch or rotate.
		if (skewAble && dy0 * dy1 > 0 && Math.abs(dy0) > Math.abs(dx0)
				&& Math.abs(dy1) > Math.abs(dx1)
				&& Math.abs(d1 - d0) < Math.max(Math.abs(dy0), Math.abs(dy1)) * 0.5f) {
			// 两指竖直同向拖动：倾斜，向上拖倾斜增大
			float h = screenHeight > 0 ? screenHeight : 800;
			// The average vertical move maps to degrees over the screen height. Dragging 80 px up
			// on an 800 px screen adds -9°.
			rotateX = clampSkew(rotateX + (dy0 + dy1) / 2f * 90f / h);
			updateMatrix();
			return;
		}
		float mx0 = (p0[0] + p0[2]) / 2f, my0 = (p0[1] + p0[3]) / 2f;
		float mx1 = (p1[0] + p1[2]) / 2f, my1 = (p1[1] + p1[3]) / 2f;
		float[] before = new float[2];
		// Computed with the old matrix, before scale and rotation change.
		screenToWorld(new float[] { mx0, my0 }, before);
		// A zero finger spacing would make the ratio 0 or infinite, so the scale is then left
		// unchanged.
		if (d0 > 0 && d1 > 0)
			changeScale(scale * d1 / d0);
		if (rotateAble) {
			double a0 = Math.atan2(p0[3] - p0[1], p0[2] - p0[0]);
			double a1 = Math.atan2(p1[3] - p1[1], p1[2] - p1[0]);
			rotateZ = normalizeAngle(rotateZ - (float) Math.toDegrees(a1 - a0));
		}
		updateMatrix();
		// 两指中点下的地图点保持跟随手指
		float[] after = new float[2];
		// Computed with the updated matrix. The difference below shifts the centre so that the map
		// point that was under the old midpoint sits under the new one.
		screenToWorld(new float[] { mx1, my1 }, after);
		centerX += before[0] - after[0];
		centerY += before[1] - after[1];
		// At the move bound the clamp can stop the map point from fully following the fingers.
		clampCenter();
		updateMatrix();
	}

	private static float dist(float[] p) {
		float dx = p[2] - p[0], dy = p[3] - p[1];
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private float clampSkew(float s) {
		return Math.max(skewRegion[0], Math.min(skewRegion[1], s));
	}

	private static float normalizeAngle(float a) {
		// Java's % keeps the sign, so -30 becomes -30 and then 330. 725 becomes 5.
		a = a % 360f;
		return a < 0 ? a + 360f : a;
	}

	/** 点击：标签按钮 > 可点击多边形 > 地图 */
	private void click(float x, float y) {
		if (pressedLabel != null) {
			MapLabel label = pressedLabel;
			// Button 1 goes to the left listener and 2 to the right one. Any other result falls
			// through to the polygon and map tests.
			int button = label.hitButton(x, y);
			if (button == 1) {
				label.leftListener.onClick(label);
				return;
			} else if (button == 2) {
				label.rightListener.onClick(label);
				return;
			}
		}
		float[] screen = { x, y };
		float[] world = new float[2];
		screenToWorld(screen, world);
		double[] lonlat = new double[2];
		map.transformWorld2fToMap(world, lonlat);

		ArrayList<MapPolygon> ps = polygons;
		// Searches from the end of the list. The first polygon that has a listener and contains
		// the point becomes selectedPolygon. A miss clears the selection and goes to the map
		// listener.
		for (int i = ps.size() - 1; i >= 0; i--) {
			MapPolygon p = ps.get(i);
			if (p.listener != null && p.contains(world[0], world[1])) {
				selectedPolygon = p;
				p.listener.onClick(p, screen, world, lonlat);
				return;
			}
		}
		selectedPolygon = null;
		if (clickListener != null)
			clickListener.onClick(this, screen, world, lonlat);
	}

	// ------------------------------------------------------------------ animation

	private void startAnimate(float cx, float cy, float s, float rz, float rx) {
		fromCX = centerX;
		fromCY = centerY;
		fromScale = scale;
		fromRZ = rotateZ;
		fromRX = rotateX;
		// Target centre and scale are clamped here. Tilt is taken as given, and animateToSkew
		// clamps it before passing it in.
		toCX = Math.max(moveBound[0], Math.min(moveBound[2], cx));
		toCY = Math.max(moveBound[1], Math.min(moveBound[3], cy));
		toScale = clampScale(s);
		// 旋转走较近的方向
		float drz = normalizeAngle(rz) - normalizeAngle(rotateZ);
		if (drz > 180f)
			drz -= 360f;
		else if (drz < -180f)
			drz += 360f;
		toRZ = rotateZ + drz;
		toRX = rx;
		animateStart = SystemClock.uptimeMillis();
		animating = true;
	}

	public synchronized void animateZoomIn() {
		// While an animation runs, the new one builds on the pending target, so two quick taps
		// from scale 1 aim at 4.
		float base = animating ? toScale : scale;
		startAnimate(animating ? toCX : centerX, animating ? toCY : centerY,
				base * 2f, animating ? toRZ : rotateZ, animating ? toRX : rotateX);
	}

	public synchronized void animateZoomOut() {
		float base = animating ? toScale : scale;
		startAnimate(animating ? toCX : centerX, animating ? toCY : centerY,
				base / 2f, animating ? toRZ : rotateZ, animating ? toRX : rotateX);
	}

	public synchronized void animateToCenter(double[] lonlat) {
		float[] w = new float[2];
		map.transformMapToWorld2f(lonlat, w);
		startAnimate(w[0], w[1], scale, rotateZ, rotateX);
	}

	public synchronized void animateToRotate(float rotate) {
		startAnimate(centerX, centerY, scale, rotate, rotateX);
	}

	public synchronized void animateToSkew(float skew) {
		startAnimate(centerX, centerY, scale, rotateZ, clampSkew(skew));
	}

	public synchronized void animateToNormal() {
		startAnimate(centerX, centerY, scale, 0f, 0f);
	}

	/** 推进当前动画，动画结束前返回 true */
	public synchronized boolean animateActive() {
		// Meant to be called once per frame until it returns false. Touch-down cancels by clearing
		// animating.
		if (!animating)
			return false;
		float t = (SystemClock.uptimeMillis() - animateStart) / (float) ANIMATE_TIME;
		boolean end = t >= 1f;
		if (end)
			t = 1f;
		// Smoothstep easing: t = 0.25 gives e = 0.15625, and t = 0.5 gives 0.5.
		float e = t * t * (3f - 2f * t);
		centerX = fromCX + (toCX - fromCX) * e;
		centerY = fromCY + (toCY - fromCY) * e;
		// Scale is interpolated geometrically, so 1 → 4 passes 2 at e = 0.5. The last frame uses
		// toScale exactly instead of the pow result.
		changeScale(end ? toScale : (float) (fromScale * Math.pow(toScale
				/ fromScale, e)));
		rotateZ = fromRZ + (toRZ - fromRZ) * e;
		rotateX = fromRX + (toRX - fromRX) * e;
		if (end) {
			// Between frames rotateZ can leave [0, 360), for example 370 mid-way. It is normalized
			// only on the final frame.
			rotateZ = normalizeAngle(rotateZ);
			animating = false;
		}
		updateMatrix();
		return !end;
	}

	// ------------------------------------------------------------------ overlays

	private static <T> ArrayList<T> copy(ArrayList<T> list) {
		// Later edits to the caller's list do not reach the controller. A null list becomes empty.
		return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
	}

	public void refreshMapTexts(ArrayList<MapText> texts) {
		this.texts = copy(texts);
	}

	public void refreshMapLabels(ArrayList<MapLabel> labels) {
		this.labels = copy(labels);
	}

	public void refreshMapLines(ArrayList<MapLine> lines) {
		this.lines = copy(lines);
	}

	public void refreshMapMarkers(ArrayList<MapMarker> markers) {
		this.markers = copy(markers);
	}

	public void refreshMapPolygons(ArrayList<MapPolygon> polygons) {
		this.polygons = copy(polygons);
		// The selection is dropped when it is no longer in the new list, as judged by contains.
		if (selectedPolygon != null && !this.polygons.contains(selectedPolygon))
			selectedPolygon = null;
	}

	public void refreshMapModels(ArrayList<MapModel> models) {
		this.models = copy(models);
	}

	/** 计算可显示的文字：在屏幕内且互不重叠 */
	public void refreshShowTexts() {
		// Greedy in list order: a text is kept when its rectangle is on screen and intersects no
		// text kept before it. Earlier entries therefore win over later ones.
		ArrayList<MapText> result = new ArrayList<MapText>();
		ArrayList<RectF> rects = new ArrayList<RectF>();
		RectF screen = new RectF(0, 0, screenWidth, screenHeight);
		ArrayList<MapText> ts = texts;
		for (int i = 0; i < ts.size(); i++) {
			MapText t = ts.get(i);
			t.updateScreen(this);
			RectF r = t.screenRect();
			if (!RectF.intersects(r, screen))
				continue;
			boolean overlap = false;
			for (int j = 0; j < rects.size(); j++) {
				if (RectF.intersects(rects.get(j), r)) {
					overlap = true;
					break;
				}
			}
			if (!overlap) {
				rects.add(r);
				result.add(t);
			}
		}
		showTexts = result;
	}

	/** 刷新标签、线、标点（以及已显示文字）的屏幕位置和显示列表 */
	public void refreshShowOverlaysExceptTexts() {
		RectF screen = new RectF(0, 0, screenWidth, screenHeight);
		// Only re-projects texts that are already shown. A text hidden earlier stays hidden until
		// refreshShowTexts runs again.
		for (int i = 0; i < showTexts.size(); i++)
			showTexts.get(i).updateScreen(this);

		ArrayList<MapLabel> ls = new ArrayList<MapLabel>();
		for (int i = 0; i < labels.size(); i++) {
			MapLabel l = labels.get(i);
			l.updateScreen(this);
			if (RectF.intersects(l.bubbleRect(), screen))
				ls.add(l);
		}
		showLabels = ls;

		ArrayList<MapLine> lns = new ArrayList<MapLine>();
		for (int i = 0; i < lines.size(); i++) {
			MapLine l = lines.get(i);
			l.updateScreen(this);
			if (RectF.intersects(l.screenBounds(), screen))
				lns.add(l);
		}
		showLines = lns;

		ArrayList<MapMarker> ms = new ArrayList<MapMarker>();
		for (int i = 0; i < markers.size(); i++) {
			MapMarker m = markers.get(i);
			m.updateScreen(this);
			if (RectF.intersects(m.screenRect(), screen))
				ms.add(m);
		}
		showMarkers = ms;
	}

	/** 文字的高度（像素） */
	static float textHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float h = fm.descent - fm.ascent;
		// Falls back to the text size when the font metrics give a non-positive height.
		return h > 0 ? h : paint.getTextSize();
	}

	// ------------------------------------------------------------------ calculator

	public static class UndermostImageNeed {
		public int level, x, y;
		/** 在拼合范围中的位置比例；Y 从范围的南边算起（GL 纹理上下翻转） */
		public float fromXCoord, fromYCoord, toXCoord, toYCoord;
	}

	/** 经纬度与世界坐标（米）的换算 */
	public class MapCalculator {
		public ArrayList<UndermostImageNeed> underMostImages = new ArrayList<UndermostImageNeed>();
		/** 底图拼合范围的四个角（世界坐标）：西南, 东南, 东北, 西北，各 x,y */
		public float[] underMostVertext;

		private volatile double lon0, lat0;
		private volatile double meterPerDegreeLon = METER_PER_DEGREE,
				meterPerDegreeLat = METER_PER_DEGREE;

		void setRegion(double centerLon, double centerLat) {
			lon0 = centerLon;
			lat0 = centerLat;
			meterPerDegreeLat = METER_PER_DEGREE;
			// Metres per degree of longitude shrink with cos(latitude). At 60° they are half of
			// METER_PER_DEGREE, about 55 660 m.
			meterPerDegreeLon = METER_PER_DEGREE * Math.cos(Math.toRadians(centerLat));
		}

		/** 经纬度 (lon,lat)*n 转世界坐标 (x,y)*n */
		public void transformMapToWorld2f(double[] lonlats, float[] worlds) {
			for (int i = 0; i + 1 < lonlats.length; i += 2) {
				// Subtracts the region centre before the cast to float, so the stored magnitudes
				// stay small. An odd trailing value is ignored.
				worlds[i] = (float) ((lonlats[i] - lon0) * meterPerDegreeLon);
				worlds[i + 1] = (float) ((lonlats[i + 1] - lat0) * meterPerDegreeLat);
			}
		}

		/** 世界坐标 (x,y)*n 转经纬度 (lon,lat)*n */
		public void transformWorld2fToMap(float[] world, double[] lonlat) {
			for (int i = 0; i + 1 < world.length; i += 2) {
				lonlat[i] = lon0 + world[i] / meterPerDegreeLon;
				lonlat[i + 1] = lat0 + world[i + 1] / meterPerDegreeLat;
			}
		}

		/** 世界坐标即米 */
		public float getMeterFromWorld(float world) {
			return world;
		}

		public float getWorldFromMeter(float meter) {
			return meter;
		}

		/** 经纬度范围转世界范围 {minX, minY, maxX, maxY} */
		float[] boxToWorld(double[] box) {
			float[] w = new float[4];
			// Orders the corners, so a box may be given with either corner first.
			transformMapToWorld2f(new double[] { Math.min(box[0], box[2]),
					Math.min(box[1], box[3]), Math.max(box[0], box[2]),
					Math.max(box[1], box[3]) }, w);
			return w;
		}

		/** 影像地图 level 级每块切片的经纬度边长 */
		double sliceDegrees(int level) {
			// Tiles are 256 px, so at level 0 a tile spans 256·maxResolution degrees, halving with
			// each level.
			return 256.0 * mis.maxResolution / Math.pow(2, level);
		}

		/** level 级切片在 x, y 方向的数量 */
		int[] sliceCount(int level) {
			double s = sliceDegrees(level);
			double[] r = mis.mapRegion;
			// The small subtraction stops floating-point error from adding a tile. A 0.2° region
			// with 0.1° tiles gives 2, not 3.
			int nx = (int) Math.ceil(Math.abs(r[2] - r[0]) / s - 1e-9);
			int ny = (int) Math.ceil(Math.abs(r[3] - r[1]) / s - 1e-9);
			return new int[] { Math.max(1, nx), Math.max(1, ny) };
		}

		/** 切片的世界范围 {minX, minY, maxX, maxY}；x 从西边、y 从北边算起 */
		float[] sliceWorldBox(int level, int x, int y) {
			double s = sliceDegrees(level);
			double[] r = mis.mapRegion;
			// Tile columns count east from the west edge and rows count south from the north edge.
			double west = Math.min(r[0], r[2]), north = Math.max(r[1], r[3]);
			return boxToWorld(new double[] { west + x * s, north - (y + 1) * s,
					west + (x + 1) * s, north - y * s });
		}

		private void computeUndermost() {
			ArrayList<UndermostImageNeed> list = new ArrayList<UndermostImageNeed>();
			float[] vertext = null;
			if (mis.maxResolution > 0) {
				// The tiles are laid out at the lowest level only. Without imagery the list is
				// empty and the vertices are null.
				int level = mis.levelRegion != null ? mis.levelRegion[0] : 0;
				int[] n = sliceCount(level);
				for (int y = 0; y < n[1]; y++) {
					for (int x = 0; x < n[0]; x++) {
						UndermostImageNeed uin = new UndermostImageNeed();
						uin.level = level;
						uin.x = x;
						uin.y = y;
						uin.fromXCoord = x / (float) n[0];
						uin.toXCoord = (x + 1) / (float) n[0];
						// Flips Y. With two rows, row 0 (north) maps to 0.5..1 and row 1 maps to
						// 0..0.5.
						uin.fromYCoord = (n[1] - y - 1) / (float) n[1];
						uin.toYCoord = (n[1] - y) / (float) n[1];
						list.add(uin);
					}
				}
				float[] sw = sliceWorldBox(level, 0, n[1] - 1);
				float[] ne = sliceWorldBox(level, n[0] - 1, 0);
				// Spans whole tiles, from the south-west tile to the north-east tile, so it can
				// reach past the region's east and south edges.
				vertext = new float[] { sw[0], sw[1], ne[2], sw[1], ne[2], ne[3],
						sw[0], ne[3] };
			}
			underMostImages = list;
			underMostVertext = vertext;
		}
	}
}
