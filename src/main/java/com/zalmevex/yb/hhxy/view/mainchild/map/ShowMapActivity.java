/*
 * Shows a campus map and serves either to pick a point or to show a route, chosen by the
 * "isNative" intent extra. initNetMap installs the tap listener and requests the "map,vectorMap"
 * group; onRecvList sizes mUtils and requests each listed data key, and asyncRecvData builds
 * mUtils[0] and draws it through refleshData. refleshData and the scale listener share textList
 * and markers and choose room-level or building-level content around CHANGE_SCALE. Handler message
 * 1 hides the progress bar and, when navigating, starts the route search whose result draws the
 * line and the start and end markers.
 */
package com.zalmevex.yb.hhxy.view.mainchild.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapText;
import com.zalmevex.mapview.util.datautil.MapDataUtil20;
import com.zalmevex.mapview.util.utils.ImageUtil;
import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.bean.SelectPointEvent;
import com.zalmevex.yb.hhxy.model.utils.MapLoadingUtil;
import com.zalmevex.yb.hhxy.model.utils.MapViewGuidUtil;
import com.zalmevex.yb.hhxy.model.utils.ToastUtil;
import com.zalmevex.yb.hhxy.model.utils.URLUtil;
import com.zalmevex.yb.hhxy.model.utils.ZMapUtil;
import com.zalmevex.yb.hhxy.view.view.MyProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 展示校园地图
 * <p>须传入经纬度的flag,标记起点
 */
public class ShowMapActivity extends BaseActivity implements MapDataUtil20.OnRecvDataLitener {

	/**
	 * Bitmap for the picking label's button, passed as both of its images.
	 */
	private Bitmap bmLeft;

	private String flag;

	private MapMarker locationmarker;

	private MapView mapView;

	private Context context;

	/**
	 * Text posted with the picked point: "起点已选定" when the "flag" extra is "start", otherwise
	 * "终点已选定".
	 */
	private String PointStr;

	/**
	 * Becomes true once asyncRecvData has drawn the first map data; from then on the progress bar
	 * shows no percentage text.
	 */
	private boolean isMapInitFinish = false;

	private String path;

	private String rootURL;

	/**
	 * Key sent with both map data requests.
	 */
	final String managerKey = "bztc";

	/**
	 * Has one slot per entry of the first list in onRecvList, but only slot 0 is filled; every
	 * read uses index - 1, which is 0 while index is 1.
	 */
	public MapLoadingUtil[] mUtils;

	MapViewGuidUtil guidUtil;

	private Paint paint;

	/**
	 * Scale threshold: above 20 the map shows room texts and detail markers, at or below 20 it
	 * shows building models and building texts.
	 */
	public static final float CHANGE_SCALE = 20;

	private Bitmap startbmp, endBmp;

	private Boolean isClick = false;

	private ArrayList<MapMarker> markers = new ArrayList<MapMarker>();

	private ArrayList<MapLine> lineList = new ArrayList<MapLine>();

	private List<MapMarker> locationMarkers = new ArrayList<MapMarker>();

	// 地图对象
	private MapView.LMap lMap;

	/**
	 * Shown in initView, hidden by handler message 1 or 987, and set by message 457.
	 */
	private MyProgressBar pv;

	/**
	 * Holds at most the one picking label, because each tap clears it first.
	 */
	ArrayList<MapLabel> labels = new ArrayList<MapLabel>();

	// 地图加载序号
	private int index = 1;

	private MapMarker markerStart = null;

	private MapMarker markerEnd = null;

	/**
	 * Read from the intent only in navigation mode, and reset to null after the route search ends
	 * or fails.
	 */
	private double[] startLatlon;

	private double[] endLatlon;

	/**
	 * Set from the "isNative" extra; it picks the title, turns off tap picking and triggers the
	 * route search after loading.
	 */
	private boolean isNavigate = false;

	/**
	 * Reused for every text refresh and cleared before each rebuild, so no texts from the old
	 * level are left on screen.
	 */
	ArrayList<MapText> textList = new ArrayList<MapText>();

	@Override
	protected void onResume() {
		// Failures of the push or analytics calls are only logged, so super.onResume still runs.
		try {
			JPushInterface.onResume(context);
			MobclickAgent.onResume(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();

	}

	public ShowMapActivity() {
		super();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// As in onResume, errors are logged so super.onPause is still reached.
		try {
			JPushInterface.onPause(context);
			MobclickAgent.onPause(context);

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			this.setContentLayout(R.layout.activity_show_map);
			// context must be set before initView, which decodes bmLeft through
			// context.getResources().
			context = this;

			initView();

			mapView = (MapView) findViewById(R.id.mapView);

			path = getExternalFilesDir("map").getAbsolutePath();

			// lMap must exist before the paint's text size is read from it and before initNetMap
			// registers its listeners.
			lMap = mapView.getLMap();

			// -------------------加载部分--------------------
			paint = new Paint();

			paint.setTextSize(ZMapUtil.font_size(lMap));

			startbmp = BitmapFactory.decodeResource(getResources(), R.drawable.qidian);

			endBmp = BitmapFactory.decodeResource(getResources(), R.drawable.zhongdian);

			initNetMap();
			setNavigate();

			setOnClick();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setNavigate() {
		// The callbacks run after startSearchRoad, which handler message 1 calls in navigation
		// mode.
		guidUtil = new MapViewGuidUtil(context, new MapViewGuidUtil.MapViewGuidListener() {

			@Override
			public void onGuidError() {
				// Clearing both coordinates means a second search needs new coordinates.
				ToastUtil.showShort(context, "导航失败");
				startLatlon = null;
				endLatlon = null;
			}

			@Override
			public void onGuidEnd(MapLine line) {
				ArrayList<MapLine> lines = new ArrayList<MapLine>();
				lines.add(line);
				lMap.refreshMapLinesAsync(lines);

				// A scale of 5.01 is below CHANGE_SCALE, so the route is shown at building level.
				lMap.animateToLonlat(startLatlon);
				lMap.setMapScale(5.01f);

				// Clearing drops markers that refleshData added, leaving the current level's
				// always-visible markers plus the two route ends.
				markers.clear();
				markers.addAll(mUtils[index - 1].alwaysMarkers);
				markerStart = new MapMarker(ZMapUtil.map2World2f(lMap, startLatlon), startbmp, ZMapUtil.getRectF(ShowMapActivity.this));
				markerEnd = new MapMarker(ZMapUtil.map2World2f(lMap, endLatlon), endBmp, ZMapUtil.getRectF(ShowMapActivity.this));
				markers.add(markerStart);
				markers.add(markerEnd);
				lMap.refreshMapMarkersAsync(markers);

				startLatlon = null;
				endLatlon = null;
			}
		}, mapView, "ALL,1,1");

	}

	@Override
	public void finish() {
		super.finish();
	}

	private void setOnClick() {

	}

	private void initView() {

		isNavigate = getIntent().getBooleanExtra("isNative", false);
		if (isNavigate) {
			// 导航进入
			setTitle("校园导航");

		} else {
			// 正常进入

			setTitle("校园地图");

		}

		pv = (MyProgressBar) findViewById(R.id.progressBar1);
		bmLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.dituxuandian_xuanze);

		pv.setVisibility(View.VISIBLE);
		pv.setProgressListener(new MyProgressBar.ProgressListener() {

			@Override
			public String getText(int progress) {
				// For example, a progress of 42 shows "42%", and an empty string once loading is
				// done.
				String ret = progress + "%";
				if (isMapInitFinish) {
					ret = "";
				}

				return ret;
			}
		});
		
		// In picking mode both coordinates stay null.
		if (isNavigate) {
			startLatlon = getIntent().getDoubleArrayExtra("startLatlon");
			endLatlon = getIntent().getDoubleArrayExtra("endLatlon");

		}
	}

	private void initNetMap() {

		ArrayList<String> group = new ArrayList<String>();

		group.add("map,vectorMap");

		lMap.showMeasure(true, Color.BLUE, Color.RED);// 显示尺子

		lMap.setOnMapClickListener(new MapController.OnClickListener() {

			@Override
			public void onClick(MapController mc, float[] screen, float[] world,
			        double[] map) {
				try {

					// Picking mode only: each tap replaces the label at the tapped world position.
					if (!isNavigate) {
						labels.clear();

						MapLabel label;

						// The "flag" extra must be present; if it is null, equals throws, the
						// catch logs it and no label appears.
						if (getIntent().getStringExtra("flag").equals("start")) {

							label = new MapLabel("起点", world, ZMapUtil.font_size(lMap), Color.BLACK, Color.WHITE);

						} else {

							label = new MapLabel("终点", world, ZMapUtil.font_size(lMap), Color.BLACK, Color.WHITE);

						}

						label.setOnLeftButtonClickListener(new MapLabel.OnLabelButtonClickListener() {

							@Override
							public void onClick(MapLabel clickedLabel) {

								try {
									if (getIntent().getStringExtra("flag").equals("start")) {
										PointStr = "起点已选定";
									} else {
										PointStr = "终点已选定";
									}

									// Sends the tapped map coordinates with the message to
									// EventBus subscribers, then closes this screen.
									EventBus.getDefault().post(new SelectPointEvent(map, PointStr));

									// 关闭地图
									finish();

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}, bmLeft, bmLeft);
						labels.add(label);
						lMap.refreshMapLabelsAsync(labels);

						lMap.refreshMapAsync();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		lMap.setMapSurfaceHolderCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Runs each time the surface is created, so the diffuse value is set again after
				// the surface is rebuilt.
				lMap.setDiffuse(0.7f);

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}
		});

		MapDataUtil20.asyncGetMapData(ShowMapActivity.this, path, URLUtil.rootURL + "map_getMapData?", managerKey, group);

	}

	public void refleshData() {

		// Registers CHANGE_SCALE as the only threshold. Zooming in clears models and loads
		// polygons and room texts; zooming out loads models and building texts; road texts are
		// appended in both cases.
		lMap.setOnScaleListener(new MapController.OnScaleListener() {

			@Override
			public void onScale(MapController map, float scale, boolean isToIn) {

				if (isToIn) {
					textList.clear();
					lMap.refreshMapModelsAsync(null);
					lMap.refreshMapPolygonsAsync(mUtils[index - 1].polygons);
					textList.addAll(mUtils[index - 1].roomTexts);
					lMap.refreshMapTextsAsync(textList);
					lMap.refreshMapModelsAsync(null);

				} else {
					textList.clear();
					lMap.refreshMapModelsAsync(mUtils[index - 1].models);

					textList.addAll(mUtils[index - 1].buildingTexts);

				}

				textList.addAll(mUtils[index - 1].roadTexts);
				lMap.refreshMapTextsAsync(textList);

			}
		}, new float[] {
			CHANGE_SCALE
		});

		// Initial content follows the current scale: at 25, room texts and detail markers are
		// shown; at 5, models, building texts and always-visible markers. markers is appended to
		// without being cleared.
		if (lMap.getMapScale() > CHANGE_SCALE) {
			textList.clear();
			lMap.refreshMapModelsAsync(null);
			markers.addAll(mUtils[index - 1].markers);
			textList.addAll(mUtils[index - 1].roomTexts);
		} else {
			textList.clear();
			markers.addAll(mUtils[index - 1].alwaysMarkers);
			lMap.refreshMapModelsAsync(mUtils[index - 1].models);
			textList.addAll(mUtils[index - 1].buildingTexts);

		}
		textList.addAll(mUtils[index - 1].roadTexts);

		lMap.refreshMapPolygonsAsync(mUtils[index - 1].polygons);
		lMap.refreshMapTextsAsync(textList);
		lMap.refreshMapMarkersAsync(markers);

	}

	@Override
	public void onRecvEnd(ArrayList<String> dataKeys, int errorInfo) {

	}

	@Override
	public void onRecvList(ArrayList<MapDataUtil20.DataInfo> rootInfo, ArrayList<ArrayList<MapDataUtil20.DataInfo>> infos) {
		ArrayList<String> group = new ArrayList<String>();
		// For example, three entries in infos.get(0) give three slots and three keys in the second
		// request; an empty infos throws, since nothing here is caught.
		mUtils = new MapLoadingUtil[infos.get(0).size()];
		for (int i = 0; i < infos.get(0).size(); i++) {
			group.add(infos.get(0).get(i).dataKeys);
		}

		MapDataUtil20.asyncGetMapData(ShowMapActivity.this, path, URLUtil.rootURL + "map_getMapData?", managerKey, group);

	}

	@Override
	public void onRecvData(ArrayList<MapDataUtil20.DataInfo> info, Object obj) {

		// Shows a compass from a 100-size image, with a highlighted copy of it.
		isClick = true;
		lMap.showCompass(true, ImageUtil.createCompassImage(100), ImageUtil.createBitmapHighlighted(ImageUtil.createCompassImage(100)));

	}

	@Override
	public void asyncStringMessage(String msg) {

	}

	@Override
	public void asyncProgress(float progress) {

	}

	@Override
	public Object asyncRecvData(ArrayList<MapDataUtil20.DataInfo> info, ArrayList<MapData> data) {
		try {

			// Empty data returns null before any setup, so mUtils[0] stays unset.
			if (data.size() < 1)
				return null;
			Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
			paint.setTypeface(font);
			paint.setFakeBoldText(false);

			// The map settings from the first data are applied before the loader is built from
			// that same data.
			MapLoadingUtil.setMapSetting(data.get(0), lMap);

			mUtils[0] = new MapLoadingUtil(context, lMap, data.get(0), paint, 1, handler);
			// Must follow the mUtils[0] assignment, since refleshData reads it.
			refleshData();
			isMapInitFinish = true;

			// Message 1 with arg 0 runs on the handler's thread, where it hides the bar and may
			// start route search.
			handler.sendMessage(handler.obtainMessage(1, 0, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data.get(0);

	}

	/**
	 * Created with the activity and bound to the looper of that thread. It handles 987 (hide the
	 * bar if shown), 1 (hide the bar and navigate) and 457 (progress from arg1); other codes are
	 * ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 987:
				try {
					if (pv.getVisibility() == View.VISIBLE) {
						pv.setVisibility(View.GONE);
						pv.clearAnimation();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 1:

				pv.setVisibility(View.GONE);

				if (isNavigate) {
					guidUtil.startSearchRoad(startLatlon, endLatlon);
				}

				break;

			case 457:

				pv.setProgress(msg.arg1);
				break;
			}
		}
	};

}
