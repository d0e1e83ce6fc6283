/*
 * Shows a map as an OpenGL view with an overlay view stacked above it, plus an optional compass
 * and zoom control, and sends touch, sensor and API input into one shared MapController. Every
 * change ends in refreshMapView. While the controller is animating, refreshMapView reschedules
 * itself every 10 ms. Otherwise it starts the next queued move, rotate or skew animation, or marks
 * animation as finished and refreshes texts. It then redraws the GL frame and the overlays. LMap
 * is the public facade: its Handler lets worker threads hand over overlay lists, progress and
 * refresh requests, and the view's thread applies them.
 */
package com.zalmevex.mapview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalmevex.mapview.cobject.MapCObject;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapGLView;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapModel;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.cobject.MapText;

import java.util.ArrayList;
import java.util.LinkedList;

public class MapView extends RelativeLayout
{
	private MapGLView mapGLView;
	private MapBackgroundTexture mapBackgroundTexture;
	private MapOverlayView mapOverlayView;
	private MapController mMapController;
	private ZoomView zoomView;
	private CompassView compassView;
	private SensorManager sensorManager;
	private Sensor sensor;
	/**
	 * Start as the display size from initViews and are replaced by the view's own size in
	 * onSizeChanged; density turns dp sizes of the controls into pixels.
	 */
	private float width, height, density;
	/**
	 * True from ACTION_DOWN until ACTION_UP; while it is set, refreshMapView does not refresh the
	 * shown texts.
	 */
	private boolean isPressed = false;
	/**
	 * Set false while the controller reports an animation, and set back to true only when the
	 * controller is idle and the queue is empty. The sensor listener only rotates the map while
	 * this is true.
	 */
	private boolean isAnimateEnd = true;
	/**
	 * Holds queued animations that are played one at a time; any touch empties it.
	 */
	private AnimateQueue animateQueue = new AnimateQueue();
	private LMap lMap;

	public MapView(Context context) {
		super(context);
		initViews(context);
	}

	public MapView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initViews(context);
	}

	public MapView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		initViews(context);
	}

	/**
	 * Only called through LMap.setMapBackgroundTexture, which also builds the under-most texture.
	 */
	private void setMapBackgroundTexture(
			MapBackgroundTexture mapBackgroundTexture) {
		this.mapBackgroundTexture = mapBackgroundTexture;
	}

	/**
	 * initViews already creates the instance, so this normally returns that same object.
	 */
	public LMap getLMap() {
		if (lMap == null)
			lMap = new LMap();
		return lMap;
	}

	/**
	 * Drives every redraw and each animation step. Each pass either keeps polling a running
	 * animation, starts one queued item, or finishes. Then, in all three cases, it redraws.
	 */
	private void refreshMapView() {
		if (mMapController.animateActive()) {// 如果还在动画，在10ms后执行动画
			isAnimateEnd = false;
			// getHandler() is null while the view is detached; no next step is then posted, and
			// the animation continues only on the next call from elsewhere.
			if (getHandler() != null) {
				// Removing before posting keeps at most one pending animateRunnable, however often
				// refresh is called.
				getHandler().removeCallbacks(animateRunnable);
				getHandler().postDelayed(animateRunnable, 10);
			}
		} else if (animateQueue.hasAnimate()) {// 处理队列中的动画
			// Only one item is taken per pass; the next pass sees the controller busy and polls
			// until it finishes, so items play strictly in order.
			AnimateQueue.AnimateItem item = animateQueue.firstAnimate();
			if (item.type == 0)// 移动到指定中心点动画
				mMapController.animateToCenter(item.lonlat);
			else if (item.type == 1)// 旋转到指定角度动画
				mMapController.animateToRotate(item.rotate);
			else if (item.type == 2)// 变化到指定倾斜角度动画
				mMapController.animateToSkew(item.skew);
			if (getHandler() != null) {
				getHandler().removeCallbacks(animateRunnable);
				getHandler().postDelayed(animateRunnable, 10);
			}
		} else {// 当前已没有动画，动画结束
			isAnimateEnd = true;
			// Texts are placed only when the map is idle and no finger is down.
			if (!isPressed)
				mMapController.refreshShowTexts();
		}

		// The background texture is refreshed before drawFrame so the new frame uses it.
		if (mapBackgroundTexture != null)
			mapBackgroundTexture.refreshMainThread(mapGLView);
		mMapController.refreshShowOverlaysExceptTexts();
		mapGLView.drawFrame();// 渲染绘制地图
		mapOverlayView.postInvalidate();// 绘制地图覆盖物，以及界面功能
		if (compassView != null)// 刷新旋转罗盘
			compassView.postInvalidate();
	}

	/**
	 * Stores the new size, passes it to the controller and redraws at once.
	 */
	private void screenChange(float width, float height) {
		this.width = width;
		this.height = height;
		mMapController.screenChange(width, height);
		refreshMapView();
	}

	/**
	 * Builds the view tree and reads the screen size.
	 */
	private void initViews(Context context) {
		MapCObject.register(context);
		mMapController = new MapController();
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mapGLView = new MapGLView(context, mMapController);// GLSurfaceView
		mapOverlayView = new MapOverlayView(context, mMapController);// 地图覆盖层
		mapGLView.setLayoutParams(layout);
		mapOverlayView.setLayoutParams(layout);
		// The GL view is added first, so the overlay added next is drawn on top of it.
		addView(mapGLView);
		addView(mapOverlayView);// 将覆盖层添加到ViewGroup中

		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		density = dm.density;
		// Creating LMap here binds its Handler to the looper of the thread that runs the
		// constructor.
		if (lMap == null)
			lMap = new LMap();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		screenChange(w, h);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Sensor rotation that was on when the view left its window starts again.
		if (sensorManager != null)
			sensorManager.registerListener(sensorListener, sensor,
					SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onDetachedFromWindow() {
		// A closed screen leaves no sensor listener holding the view and redrawing it.
		if (sensorManager != null)
			sensorManager.unregisterListener(sensorListener, sensor);
		super.onDetachedFromWindow();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMapController != null) {
			animateQueue.clearAnimate();
			// Masking removes the pointer index, so a second finger's down or up still matches the
			// POINTER_ constants.
			int action = event.getAction() & MotionEvent.ACTION_MASK;

			if (action == MotionEvent.ACTION_MOVE) {// 手指移动
				if (event.getPointerCount() == 1) {
					mMapController
							.onTouch(new float[] { event.getX(0),
									event.getY(0) });
				} else if (event.getPointerCount() > 1) {// 当两只手指在屏幕上时
					mMapController
							.onTouch(new float[] { event.getX(0),
									event.getY(0), event.getX(1),
									event.getY(1) });
				}
			} else if (action == MotionEvent.ACTION_DOWN) {// 第一点落下
				isPressed = true;
				mMapController.onTouch(new float[] { event.getX(0),
						event.getY(0) });
			} else if (action == MotionEvent.ACTION_POINTER_UP) {// 其中一点抬起
				// The index bits are masked but not shifted. So a value of 0 means pointer 0 was
				// lifted, and pointer 1 goes on as the single touch. For example, lifting index 1
				// gives 0x0100, which is not 0, so pointer 0 goes on.
				int pointerUp = event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK;
				if (pointerUp == 0)
					mMapController.onTouch(new float[] { event.getX(1),
							event.getY(1) });
				else
					mMapController.onTouch(new float[] { event.getX(0),
							event.getY(0) });
			} else if (action == MotionEvent.ACTION_UP) {// 所有点抬起
				isPressed = false;
				// A null array tells the controller that every finger is up.
				mMapController.onTouch(null);// 后续处理，如缩放滑动
			}
			refreshMapView();
		}
		// Always consumes the event, even when no controller exists.
		return true;
	}

	/** 地图动画处理线程 */
	private Runnable animateRunnable = new Runnable() {

		@Override
		public void run() {
			refreshMapView();
		}
	};

	/** 监控罗盘角度，罗盘角度变化时旋转地图。 */
	private SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Readings are skipped while any animation is playing, so the sensor does not fight a
			// running rotate or move.
			if (event.values != null && isAnimateEnd) {
				mMapController.animateToRotate(event.values[0]);// 地图旋转角度与罗盘旋转角度相同
				refreshMapView();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};

	/** 动画队列 */
	class AnimateQueue {
		LinkedList<AnimateItem> items = new LinkedList<AnimateItem>();

		void addMoveAnimate(double[] lonlat) {
			AnimateItem item = new AnimateItem();
			item.type = 0;
			item.lonlat = lonlat;
			items.add(item);
		}

		void addRotateAnimate(float rotate) {
			AnimateItem item = new AnimateItem();
			item.type = 1;
			item.rotate = rotate;
			items.add(item);
		}

		void addSkewAnimate(float skew) {
			AnimateItem item = new AnimateItem();
			item.type = 2;
			item.skew = skew;
			items.add(item);
		}

		void clearAnimate() {
			items.clear();
		}

		/**
		 * Throws if the queue is empty, so callers check hasAnimate first.
		 */
		AnimateItem firstAnimate() {
			return items.removeFirst();
		}

		boolean hasAnimate() {
			return items.size() > 0;
		}

		/**
		 * Only the field that matches type is filled; the other fields keep their defaults.
		 */
		class AnimateItem {
			/**
			 * 动画类型<br/>
			 * 0:移动至指定地理位置动画<br/>
			 * 1:旋转至指定角度动画<br/>
			 * 2:变化至指定倾斜角动画
			 */
			int type;
			double[] lonlat;
			float rotate;
			float skew;
		}
	}

	/**
	 * Public API of the map. Methods marked Async may be called from worker threads; the other
	 * methods touch the controller and redraw on the calling thread.
	 */
	public class LMap {
		/** 使用Hanlder完成OpenGL与其他主界面控件的交互，避免其他主界面控件刷新影响OpenGL线程的不稳定行 */
		Handler handler = new Handler(new Handler.Callback() {

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MSG_REFRESH_MAP) {
					refreshMapView();
				} else if (msg.what == MSG_SHOW_PROGRESS) {
					// 设置进度显示
					mapOverlayView.showProgress = (Boolean) msg.obj;
					mapOverlayView.invalidate();
				} else if (msg.what == MSG_SET_PROGRESS) {
					// 设置进度
					mapOverlayView.progress = (Float) msg.obj;
					mapOverlayView.invalidate();
				} else if (msg.what == MSG_SET_PROGRESS_MESSAGE) {
					// 设置进度说明
					mapOverlayView.progressMessage = (String) msg.obj;
					mapOverlayView.invalidate();
				} else if (msg.what == MSG_REFRESH_MAPTEXTS) {
					// Each overlay list replaces what the controller shows and is followed by a
					// redraw.
					mMapController.refreshMapTexts((ArrayList) msg.obj);
					refreshMapView();
				} else if (msg.what == MSG_REFRESH_MAPLABELS) {
					mMapController.refreshMapLabels((ArrayList) msg.obj);
					refreshMapView();
				} else if (msg.what == MSG_REFRESH_MAPLINES) {
					mMapController.refreshMapLines((ArrayList) msg.obj);
					refreshMapView();
				} else if (msg.what == MSG_REFRESH_MAPMARKERS) {
					mMapController.refreshMapMarkers((ArrayList) msg.obj);
					refreshMapView();
				} else if (msg.what == MSG_REFRESH_MAPPOLYGON) {
					mMapController.refreshMapPolygons((ArrayList) msg.obj);
					refreshMapView();
				} else if (msg.what == MSG_REFRESH_MAPMODEL) {
					mMapController.refreshMapModels((ArrayList) msg.obj);
					refreshMapView();
				}
				return true;
			}

		});

		public float getDensity() {
			return density;
		}

		/**
		 * 初始化地图并刷新。
		 * 
		 * @param mis
		 *            地图初始化信息
		 */
		public void initMapView(MapController.MapInitStruct mis) {
			// The scale is read and set again after initialisation so that it is applied through
			// setScale. The refresh goes through the handler, and any pending refresh is dropped
			// first.
			mMapController.initailize(mis);
			mMapController.setScale(mMapController.getScale());
			handler.removeMessages(MSG_REFRESH_MAP);
			handler.sendEmptyMessage(MSG_REFRESH_MAP);
		}

		/** 创建MapInitStruct，更多设置参照MapInitStruct */
		public MapController.MapInitStruct createDefaultInitStruct() {
			// Uses the current width and height: the display size until layout, then the view
			// size.
			return MapController.createMapInitStruct(width, height, density,
					null, null);
		}

		/** 创建最底层纹理图像 */
		public boolean createUndermostTexture(int size) {
			// Returns false if no background texture has been set.
			if (mapBackgroundTexture == null)
				return false;
			else {
				return mapBackgroundTexture.createUnderMostTexture(mapGLView,
						mMapController, size);
			}
		}

		public MapController.MapCalculator getMapCalculator() {
			return mMapController.map;
		}

		public MapController getMapController() {
			return mMapController;
		}

		public void setMapBackgroundTexture(
				MapBackgroundTexture mapBackgroundTexture) {
			MapView.this.setMapBackgroundTexture(mapBackgroundTexture);
			// A new texture gets a 512 under-most texture straight away; passing null only clears
			// the field.
			if (mapBackgroundTexture != null) {
				// 创建最底层纹理
				mapBackgroundTexture.createUnderMostTexture(mapGLView,
						mMapController, 512);
			}
		}

		public boolean setMapBackgroundTextureUnknowImage(Bitmap unknowImage) {
			if (mapBackgroundTexture == null)
				return false;
			else {
				return mapBackgroundTexture.createUnknowImage(mapGLView,
						unknowImage);
			}
		}

		/** 设置地图是否允许旋转 */
		public void setRotateAble(boolean rotateAble) {
			mMapController.setRotateAble(rotateAble);
		}

		/** 设置地图是否允许倾斜 */
		public void setSkewAble(boolean skewAble) {
			mMapController.setSkewAble(skewAble);
		}

		/**
		 * 设置地图倾斜区域
		 */
		public void setSkewRegion(float[] skewRegion) {
			mMapController.setSkewRegion(skewRegion);
		}

		/**
		 * 设置地图点击事件
		 * 
		 * @param listener
		 *            地图点击事件监听器
		 */
		public void setOnMapClickListener(MapController.OnClickListener listener) {
			mMapController.setOnClickListener(listener);
		}

		/**
		 * 设置地图缩放的监听器和所需要的地图缩放等级。
		 * 
		 * @param listener
		 *            监听器
		 * @param needScales
		 *            所需要的所有缩放等级的scale值
		 */
		public void setOnScaleListener(MapController.OnScaleListener listener,
				float[] needScales) {
			mMapController.setOnScaleListener(listener, needScales);
		}

		/**
		 * 设置地图中心点
		 * 
		 * @param mapCenter
		 *            世界坐标中点
		 */
		public void setMapCenter(float[] mapCenter) {
			// Converts world coordinates into map coordinates with the controller's calculator
			// before centering.
			double[] data = new double[2];
			mMapController.map.transformWorld2fToMap(mapCenter, data);
			mMapController.setCenter(data);
			refreshMapView();
		}

		/**
		 * 设置地图中心点
		 * 
		 * @param mapCenter
		 *            经纬度中点
		 */
		public void setMapCenter(double[] mapCenter) {
			mMapController.setCenter(mapCenter);
			refreshMapView();
		}

		/**
		 * 设置地图缩放级别
		 * 
		 * @param scale
		 *            所需要的缩放等级
		 */
		public void setMapScale(float scale) {
			mMapController.setScale(scale);
			refreshMapView();
		}

		/** 获取地图的当前的比例尺 */
		public float getMapScale() {
			return mMapController.getScale();
		}

		/** 可在子线程中调用，通过Handler在主线程刷新地图 */
		public void refreshMapAsync() {
			// Removing pending refreshes first merges many calls into one queued redraw.
			handler.removeMessages(MSG_REFRESH_MAP);
			handler.sendEmptyMessage(MSG_REFRESH_MAP);
		}

		/** 可在子线程中调用，通过Handler在主线程刷新地图多边形 */
		public void refreshMapPolygonsAsync(ArrayList<MapPolygon> polygons) {
			handler.sendMessage(handler.obtainMessage(MSG_REFRESH_MAPPOLYGON,
					polygons));
		}

		/** 可在子线程中调用，通过Handler在主线程刷新地图模型 */
		public void refreshMapModelsAsync(ArrayList<MapModel> models) {
			handler.sendMessage(handler.obtainMessage(MSG_REFRESH_MAPMODEL,
					models));
		}

		/** 可在子线程中调用，通过Handler在主线程刷新地图文本标签覆盖层 */
		public void refreshMapTextsAsync(ArrayList<MapText> texts) {
			handler.sendMessage(handler
					.obtainMessage(MSG_REFRESH_MAPTEXTS, texts));
		}

		/** 可在子线程中调用，通过Handler在主线程刷新地图标签覆盖层 */
		public void refreshMapLabelsAsync(ArrayList<MapLabel> labels) {
			handler.sendMessage(handler.obtainMessage(MSG_REFRESH_MAPLABELS,
					labels));
		}

		/** 可在子线程中调用，通过Handler在主线程刷新地图线覆盖层 */
		public void refreshMapLinesAsync(ArrayList<MapLine> lines) {
			handler.sendMessage(handler
					.obtainMessage(MSG_REFRESH_MAPLINES, lines));
		}

		/** 可在子线程中调用，通过Handler在主线程刷新标点覆盖层 */
		public void refreshMapMarkersAsync(ArrayList<MapMarker> markers) {
			handler.sendMessage(handler.obtainMessage(MSG_REFRESH_MAPMARKERS,
					markers));
		}

		/** 在子线程中，是否显示加载进度 */
		public void showProgressAsync(boolean isShow) {
			// The boolean is boxed here and unboxed by the cast in handleMessage.
			handler.sendMessage(handler.obtainMessage(MSG_SHOW_PROGRESS,
					isShow));
		}

		/** 在子线程中，设置加载进度 */
		public void setProgressAsync(float progress) {
			handler.sendMessage(handler.obtainMessage(MSG_SET_PROGRESS,
					progress));
		}

		/** 在子线程中，设置加载进度说明 */
		public void setProgressMessageAsync(String message) {
			handler.sendMessage(handler.obtainMessage(
					MSG_SET_PROGRESS_MESSAGE, message));
		}

		/**
		 * 展示测量方案<br/>
		 * 颜色为0时保持原颜色。
		 */
		public void showMeasure(boolean showMeasure, int measureTextColor,
				int measureLineColor) {
			// No redraw is triggered here; the change shows on the overlay's next draw.
			mapOverlayView.showMeasure = showMeasure;
			if (measureTextColor != 0)
				mapOverlayView.measuerTextPaint.setColor(measureTextColor);
			if (measureLineColor != 0)
				mapOverlayView.measuerLinePaint.setColor(measureLineColor);
		}

		/**
		 * 展示指南针
		 * 
		 * @param show
		 *            是否显示
		 * @param compassBitmap
		 *            指南针图标
		 * @param compassBitmapPressed
		 *            指南针按钮按下时显示的图片。
		 * @return 指南针视图
		 */
		public View showCompass(boolean show, Bitmap compassBitmap,
				Bitmap compassBitmapPressed) {
			// The compass is built once: 50 dp square, 25 dp from the top-left.
			if (compassView == null) {
				compassView = new CompassView(getContext());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						(int) (50 * density), (int) (50 * density));
				lp.alignWithParent = true;
				lp.leftMargin = (int) (25 * density);
				lp.topMargin = (int) (25 * density);
				compassView.setLayoutParams(lp);
			}
			// Removing before adding lets repeated calls toggle the compass; adding a view that
			// already has a parent would throw.
			removeView(compassView);
			if (show) {
				compassView.init(mMapController, this, compassBitmap,
						compassBitmapPressed);
				addView(compassView);
			}
			return compassView;
		}

		/**
		 * 展示放大缩小控件
		 * 
		 * @param show
		 *            是否显示
		 * @param zoomInBitmap
		 *            放大按钮
		 * @param zoomInBitmapPressed
		 *            放大按钮按下时显示的图片。
		 * @param zoomOutBitmap
		 *            缩小按钮
		 * @param zoomOutBitmapPressed
		 *            缩小按钮按下时显示的图片。
		 * @return 放大缩小控件视图
		 */
		public View showZoomView(boolean show, Bitmap zoomInBitmap,
				Bitmap zoomInBitmapPressed, Bitmap zoomOutBitmap,
				Bitmap zoomOutBitmapPressed) {
			// The zoom control is built once: 40 by 100 dp at the bottom right, 20 dp from the
			// right and 80 dp from the bottom.
			if (zoomView == null) {
				zoomView = new ZoomView(getContext());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						(int) (40 * density), (int) (100 * density));
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);
				lp.rightMargin = (int) (20 * density);
				lp.bottomMargin = (int) (80 * density);
				zoomView.setLayoutParams(lp);
			}
			// As with the compass, removing first lets the control be shown again without being
			// added twice.
			removeView(zoomView);
			if (show) {
				zoomView.init(zoomInBitmap, zoomInBitmapPressed, zoomOutBitmap,
						zoomOutBitmapPressed, this);
				addView(zoomView);
			}
			return zoomView;
		}

		/** 获取是否启用罗盘导航 */
		public boolean isSensorMap() {
			// A non-null sensorManager is what marks sensor rotation as on.
			return sensorManager == null ? false : true;
		}

		/** 启用或关闭根据方向传感器旋转地图 */
		public void showSensorMap(boolean show) {
			if (show) {
				// The manager and sensor are looked up only on the first enable after creation or
				// after a disable.
				if (sensorManager == null) {
					sensorManager = (SensorManager) getContext()
							.getSystemService(Context.SENSOR_SERVICE);
					sensor = sensorManager
							.getDefaultSensor(Sensor.TYPE_ORIENTATION);
				}
				sensorManager.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_UI);
			} else {
				if (sensorManager != null)
					sensorManager.unregisterListener(sensorListener, sensor);
				// Clearing the manager also stops onAttachedToWindow from registering the listener
				// again.
				sensorManager = null;
			}
		}

		/**
		 * 地图变化成正常状态，方向为原始方向。
		 */
		public void animateToNormal() {
			// These call the controller directly and skip the queue, so they start at once.
			mMapController.animateToNormal();
			refreshMapView();
		}

		/**
		 * 地图放大一个等级级别
		 */
		public void animateZoomIn() {
			mMapController.animateZoomIn();
			refreshMapView();
		}

		/**
		 * 地图缩小一个级别
		 */
		public void animateZoomOut() {
			mMapController.animateZoomOut();
			refreshMapView();
		}

		/**
		 * 地图变换到指定倾斜度动画
		 */
		public void animateToSkew(float skew) {
			// Queued animations start at once if nothing is running, or else after the ones before
			// them; a touch drops them.
			animateQueue.addSkewAnimate(skew);
			refreshMapView();
		}

		/**
		 * 地图变换到指定旋转角度动画
		 */
		public void animateToRotate(float rotate) {
			animateQueue.addRotateAnimate(rotate);
			refreshMapView();
		}

		/**
		 * 地图移动到指定中心点动画
		 */
		public void animateToLonlat(double[] lonlat) {
			animateQueue.addMoveAnimate(lonlat);
			refreshMapView();
		}

		/** 设置地图的绘制线程相关的Holder */
		public void setMapSurfaceHolderCallback(SurfaceHolder.Callback callback) {
			mapGLView.setCustomHolderCallback(callback);
		}

		/** 设置光源位置坐标 */
		public void setLightPosition(float x, float y, float z) {
			mMapController.setLightPosition(x, y, z);
		}

		/** 设置光源颜色 */
		public void setLightColor(int color) {
			mapGLView.setLightColor(color);
		}

		/** 设置漫反射光照比例 */
		public void setDiffuse(float diffuse) {
			mapGLView.setDiffuse(diffuse);
		}

	}

	/**
	 * Message codes for the LMap handler; each must be distinct for its dispatch to pick the right
	 * branch.
	 */
	private final static int MSG_REFRESH_MAP = 0;
	private final static int MSG_SHOW_PROGRESS = 2;
	private final static int MSG_SET_PROGRESS = 3;
	private final static int MSG_SET_PROGRESS_MESSAGE = 4;
	private final static int MSG_REFRESH_MAPTEXTS = 5;
	private final static int MSG_REFRESH_MAPLABELS = 6;
	private final static int MSG_REFRESH_MAPLINES = 7;
	private final static int MSG_REFRESH_MAPMARKERS = 8;
	private final static int MSG_REFRESH_MAPPOLYGON = 9;
	private final static int MSG_REFRESH_MAPMODEL = 10;
}
