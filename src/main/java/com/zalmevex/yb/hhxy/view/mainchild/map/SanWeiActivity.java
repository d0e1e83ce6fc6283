/*
 * Shows a campus map with tiled image background, clickable area polygons and one label at a time,
 * plus zoom, search and marker-panel buttons. onCreate configures the map's bounds, tile source
 * and click handlers, then starts an asynchronous load whose asyncRecvData callback turns the
 * first MapData set into polygons. The right title button opens SerchActivity with request code 2,
 * and a result with result code 2 becomes a label the map animates to. Polygon taps and search
 * results share the labels list, each clearing it and adding one label before refreshing.
 */
package com.zalmevex.yb.hhxy.view.mainchild.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.zalmevex.mapview.MapBackgroundTexture;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.cobject.MapText;
import com.zalmevex.mapview.util.datautil.MapDataUtil20;
import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.utils.URLUtil;
import com.zalmevex.yb.hhxy.model.utils.ZMapUtil;
import com.umeng.analytics.MobclickAgent;

import java.nio.ByteOrder;
import java.util.ArrayList;

public class SanWeiActivity extends BaseActivity implements MapDataUtil20.OnRecvDataLitener{

	SanWeiActivity context;

	MapView mapView;
	private MapView.LMap lMap;

	private Button btMarker;// 标注按钮

	private Button fangda, suoxiao;

	
	private MapMarker tcc1, tcc2, tcc3, tx1, gj1, gj2, cs1, marker, gj, cs,
			atm1, atm2, atm3;
	private Bitmap tingcBitmap, csbBitmap, gjbBitmap, atmBitmap, ydBitmap;
	private ArrayList<MapMarker> showMarkers = new ArrayList<MapMarker>();

	private RelativeLayout markerLayout;

	boolean tagIsShow = false;

	boolean isClickTX = false;
	boolean isClickGJ = false;
	boolean isClickCS = false;
	boolean isClickTCC = false;
	boolean isClickATM = false;
	ArrayList<MapMarker> markers = new ArrayList<MapMarker>();
	
	ArrayList<ArrayList<MapMarker>> mMarkers = new ArrayList<ArrayList<MapMarker>>();

	ArrayList<MapPolygon> polygons = new ArrayList<>();
	ArrayList<MapText> polTexts = new ArrayList<>();
	
	/**
	 * REFLUSH_MAP pushes showMarkers to the map and redraws it; INI_IS_SUCCESS, sent from
	 * onRecvEnd, has no action here.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case INI_IS_SUCCESS:
				break;
			case REFLUSH_MAP:
				lMap.refreshMapMarkersAsync(showMarkers);
				lMap.refreshMapAsync();
				break;
			}
		}
	};
	
	public SanWeiActivity() {

	}

	@Override
	protected void onResume() {

		try {
			JPushInterface.onResume(context);
			MobclickAgent.onResume(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {

		try {
			JPushInterface.onPause(context);
			MobclickAgent.onPause(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}
	
	
	static final int INI_IS_SUCCESS = 0X0001;
	static final int REFLUSH_MAP = 0X0002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes ahead of
		// super.onCreate and setContentLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		try {
			// Assigned first because onResume, the map data request and several listeners all pass
			// context.
			context = this;
			
			setContentLayout(R.layout.yb_main);
			mapView = (MapView) findViewById(R.id.main_mmv_map3d);
			lMap = mapView.getLMap();
			// lMap must be obtained before this call, which configures it and starts the data
			// download.
			initMapViewWithImageBackground();

			setViews(); // 初始化视图
			setListeners();// 设置监听器

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private ArrayList<MapLabel> labels = new ArrayList<>();
	
	private Bitmap bmLeft;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 is what SerchActivity sets when a place is picked. Its latlan array is
		// ordered longitude then latitude, e.g. {117.98, 37.385}, and is passed unchanged to the
		// conversion and the animation.
		if (resultCode == 2) {
			double[] latlan = data.getExtras().getDoubleArray("latlan");
			final String serchName = data.getExtras().getString("serchName");
			final String Intro = data.getExtras().getString("Intro");

			// The right button opens DeliteActivity with the picked place's intro text, and
			// bmLeft, decoded in setViews, serves as both button images.
			MapLabel label = new MapLabel(serchName,
					ZMapUtil.map2World2f(lMap, latlan),
					ZMapUtil.font_size(lMap), Color.BLACK, Color.WHITE);
			label.setOnRightButtonClickListener(new MapLabel.OnLabelButtonClickListener() {
				
				@Override
				public void onClick(MapLabel label) {
					startActivity(new Intent(context, DeliteActivity.class).putExtra("delite", Intro));
				}
			}, bmLeft,bmLeft);

			lMap.animateToLonlat(latlan);
			labels.clear();
			labels.add(label);
			lMap.refreshMapLabelsAsync(labels);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds one polygon per entry in md.polygonDatas. A failure inside one entry is printed and
	 * the loop moves on; the polygon is added to the list before its name is read, so a name
	 * decode failure leaves it in the list with no name set.
	 */
	private void initMap(MapData md) {
		for (int i = 0; i < md.polygonDatas.size(); i++) {
			MapData.SingleData singleData = md.polygonDatas.get(i);
			try {
				// Reorders the color buffer to the device's native byte order before the polygon
				// is built from this entry.
				singleData.color.order(ByteOrder.nativeOrder());
				MapPolygon polygon = new MapPolygon(singleData.pointData,
						lMap.getMapCalculator(), 0, 0);
				polygon.setOnClickListener(new MapPolygon.OnClickListener() {

					@Override
					public void onClick(MapPolygon polygon, float[] screen,
							float[] world, double[] map) {
						// The label text is polygon.obj + "", so a polygon whose obj was never set
						// shows the text "null".
						MapLabel label = new MapLabel(polygon.obj + "", world,
								ZMapUtil.font_size(lMap), Color.rgb(51, 102,
										153), Color.WHITE);
						labels.clear();
						labels.add(label);
						lMap.refreshMapLabelsAsync(labels);
						lMap.refreshMapAsync();
					}
				}, Color.argb(150, 0, 240, 20), 0);
				polygons.add(polygon);
				singleData.other.position(0);
				// The whole name buffer, up to its capacity, is copied out as UTF-8, then rewound
				// to position 0 so it can be read again later.
				int len = singleData.name.capacity();
				byte[] dst = new byte[len];
				singleData.name.get(dst);
				singleData.name.position(0);
				String namt = new String(dst, "utf-8");
				if (namt != null || !namt.equals("null")) {
					polygon.obj = namt;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// All polygons are handed to the map in one call after the loop, not one by one.
		lMap.refreshMapPolygonsAsync(polygons);
	}
	
	
	/**
	 * 初始化影像背景的mapView
	 */
	private void initMapViewWithImageBackground() {
		// The same box serves as the map region and the move bound, so panning cannot leave the
		// area covered by the tiles.
		MapController.MapInitStruct mis = lMap.createDefaultInitStruct();
		mis.mapRegion = new double[] { 117.971112, 37.378066, 117.989814,
				37.392771 }; // 地图范围
		mis.mapMoveBound = new double[] { 117.971112, 37.378066,
				117.989814, 37.392771 };// 地图移动范围
		mis.maxResolution = 1.33658144E-5; // 最大分辨率
		mis.ratio = 0.1f;
		mis.levelRegion = new int[] { 0, 3 };
		lMap.initMapView(mis);

		lMap.setSkewAble(false);
		lMap.setRotateAble(false);
		// Only surface creation does work: it redraws, creates a 512 undermost texture and sets
		// the loading drawable as the image for tiles not yet known.
		lMap.setMapSurfaceHolderCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder arg0) {
				lMap.refreshMapAsync();
				lMap.createUndermostTexture(512);
				lMap.setMapBackgroundTextureUnknowImage(BitmapFactory
						.decodeResource(getResources(),
								R.drawable.loading));

			}

			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
					int arg3) {

			}
		});
		lMap.setMapBackgroundTexture(new MapBackgroundTexture() {

			@Override
			public String getImageURL(int level, int x, int y) {
				// Tiles are addressed by level and grid position: level 2, x 1, y 3 gives rootURL
				// + "map/data/1001/mobile/2/1/3.jpg".
				return URLUtil.rootURL + "map/data/1001/mobile/"
						+ level + "/" + x + "/" + y + ".jpg";
			}

			@Override
			public String getImageFilePath(int level, int x, int y) {
				// The local copy of the same tile is the file "2-1-3" under the app's external
				// "images" directory.
				return getExternalFilesDir("images").toString() + "/" + level
						+ "-" + x + "-" + y;
			}
		});

		lMap.setOnMapClickListener(new MapController.OnClickListener() {

			@Override
			public void onClick(MapController mc, float[] screen, float[] world,
					double[] map) {
				// A tap on the map outside a polygon passes null as the label list.
				lMap.refreshMapLabelsAsync(null);
				
			}
		});
		
		// The activity is passed as the first argument and implements
		// MapDataUtil20.OnRecvDataLitener; the single key "ALL,1001,3D" is requested and the
		// parsed data comes back through asyncRecvData.
		String path = getExternalFilesDir("imageMap").getAbsolutePath();
		String rootURL = URLUtil.rootURL + "appMap_getMapData?";
		ArrayList<String> dataKeys = new ArrayList<String>();
		dataKeys.add("ALL,1001,3D");
		MapDataUtil20.asyncGetMapData(context, path, rootURL, "xiaoyuan", dataKeys);
	}

	// 初始化界面
	private void setViews() {
				setTitle("三维地图");
				visibleBtn_right();
				setbtn_rightRes(R.drawable.search_btn_click);
				fangda = (Button) findViewById(R.id.fangdaBtn);
				suoxiao = (Button) findViewById(R.id.suoxiaoBtn);
				markerLayout = (RelativeLayout) findViewById(R.id.biaozhu_rl);
				bmLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.sanwei_map_left_xiangqing);
				btMarker = (Button) findViewById(R.id.fenleidebutton1);
		if (getIntent().getBooleanExtra("isHome", false)) {
		}
	}

	private void setListeners() {
		
		getbtn_right().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SanWeiActivity.this, SerchActivity.class);
				intent.putExtra("isSanw", true);
				// Request code 2 pairs with the result code 2 that onActivityResult checks for.
				startActivityForResult(intent, 2);
			}
		});
		
		fangda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lMap.animateZoomIn();
			}
		});

		suoxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lMap.animateZoomOut();
			}
		});

		// Toggles the marker panel: hidden if it is currently shown, shown otherwise.
		btMarker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (markerLayout.isShown()) {
						markerLayout.setVisibility(View.GONE);
					} else {
						markerLayout.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {

		try {
			clearData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {

		try {
			clearData();
		} catch (Exception e) {
		}
		super.onStop();
	}

	/**
	 * Called from both onStop and onDestroy.
	 */
	private void clearData() {
		markers = null;
	}

	@Override
	public void onRecvEnd(ArrayList<String> dataKeyss, int info_error) {
		handler.sendEmptyMessage(INI_IS_SUCCESS);
	}
	
	@Override
	public void onRecvList(ArrayList<MapDataUtil20.DataInfo> rootInfo, ArrayList<ArrayList<MapDataUtil20.DataInfo>> infos) {
		
	}
	
	@Override
	public void onRecvData(ArrayList<MapDataUtil20.DataInfo> info, Object obj) {
		
	}
	
	@Override
	public void asyncStringMessage(String msg) {
		
	}
	
	@Override
	public void asyncProgress(float progress) {
		
	}
	
	@Override
	public Object asyncRecvData(ArrayList<MapDataUtil20.DataInfo> info, ArrayList<MapData> data) {
		// Only the first MapData set is used; an empty list leaves the map without polygons, and
		// null is always returned.
		if(data.size() >= 1) {
			initMap(data.get(0));
		}
		return null;
	}
}
