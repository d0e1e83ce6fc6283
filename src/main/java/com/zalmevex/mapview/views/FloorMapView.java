/*
 * Composite map widget: init stacks a full-size MapView and a full-width FloorView above it, both
 * sharing one LMap. Most public methods forward to the FloorView, which holds the data keys, data
 * listeners and floor list. FloorItemsManager reads and writes the FloorView's floorItems keyed by
 * data keys, mostly those of the current data info, and pushes them to the LMap. Fields are set
 * only in init, which both constructors call.
 */
package com.zalmevex.mapview.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.util.datautil.MapDataUtil;
import com.zalmevex.mapview.util.utils.ImageUtil;

import java.util.ArrayList;

public class FloorMapView extends RelativeLayout {
	private MapView mapView;
	private MapView.LMap lMap;
	private FloorView floorView;

	//显示默认的地图
	public void showDefaultMap() {
		// The fetch listener is installed before the first showMap. Each call passes the receive
		// listener and requested dataKeys to MapDataUtil.asyncGetMapData, with a cache path from
		// getFilePath and fixed request parameters.
		floorView.setCallGetDataListener(new FloorMapViewCallGetData() {
			@Override
			public void callGetData(MapDataUtil.OnRecvDataLitener reciveListener,
					String dataKeys) {
				MapDataUtil.asyncGetMapData(reciveListener,
						MapDataUtil.getFilePath(getContext(), "bobomap"),
						"http://app1.mapdata.example/map_getMapData?", "bobo",
						dataKeys,
						"&data=20149026&skey=YOUR_SKEY");
			}

		});
		floorView.showMap("ALL,17", null);// 初次显示
	}

	public void showMap(String rootDataKeys, String defaultDatakeys) {
		floorView.showMap(rootDataKeys, defaultDatakeys);
	}

	public MapView getMapView() {
		return mapView;
	}

	public MapView.LMap getLMap() {
		return lMap;
	}

	public void setCallGetDataListener(FloorMapViewCallGetData listener) {
		floorView.setCallGetDataListener(listener);
	}

	public void showFloorList(boolean show) {
		if (show) {
			// show and disapear are called only when visibility would actually change, so repeated
			// calls with the same flag do nothing.
			if (!floorView.isVisible()) {
				floorView.show();
			}
		} else {
			if (floorView.isVisible()) {
				floorView.disapear();
			}
		}
	}

	public MapDataUtil.DataInfo getCurrentShowDataInfo() {
		return floorView.getCurrentDataInfo();
	}

	public void setOnRecvDataListener(MapDataUtil.OnRecvDataLitener recvdataListener) {
		floorView.setRecvDatListener(recvdataListener);
	}

	public boolean showDataKeys(String dataKeys) {
		return floorView.showDataKeys(dataKeys);
	}
	
	public boolean showDataKeys(String dataKeys, double startLonlat[]) {
		return floorView.showDataKeys(dataKeys, startLonlat);
	}

	public void autoFloorItems(boolean auto) {
		floorView.setUseFloorItems(auto);
	}

	public FloorItemsManager getFloorItemManager() {
		// A new inner instance per call; it has no fields and acts on the outer floorView, so
		// instances are interchangeable.
		return this.new FloorItemsManager();
	}

	public class FloorItemsManager {
		public void addLabel(String dataKeys, String name, MapLabel label) {
			floorView.floorItems.addLabel(dataKeys, name, label);
		}

		public void addLine(String dataKeys, String name, MapLine line) {
			floorView.floorItems.addLine(dataKeys, name, line);
		}

		public void clear() {
			floorView.floorItems.clearLabels();
			floorView.floorItems.clearLines();
		}

		public void setLabel(String dataKeys, String name, MapLabel label) {
			// clearLabels for the same dataKeys and name runs first, which is the only difference
			// from addLabel.
			floorView.floorItems.clearLabels(dataKeys, name);
			floorView.floorItems.addLabel(dataKeys, name, label);
		}

		public void setLabel(String name, MapLabel label) {
			// Requires a non-null current data info, since its dataKeys is read directly; the same
			// holds for showFloorItems, getLabels and getLines here.
			floorView.floorItems.clearLabels(floorView.getCurrentDataInfo().dataKeys, name);
			floorView.floorItems.addLabel(floorView.getCurrentDataInfo().dataKeys, name, label);
		}

		public void showFloorItems() {
			// Pushes the current key's labels and lines to the map through the async refresh
			// calls.
			lMap.refreshMapLabelsAsync(floorView.floorItems
					.getLabels(floorView.getCurrentDataInfo().dataKeys));
			lMap.refreshMapLinesAsync(floorView.floorItems
					.getLines(floorView.getCurrentDataInfo().dataKeys));
		}

		public ArrayList<MapLabel> getLabels() {
			return floorView.floorItems
					.getLabels(floorView.getCurrentDataInfo().dataKeys);
		}

		public ArrayList<MapLine> getLines() {
			return floorView.floorItems
					.getLines(floorView.getCurrentDataInfo().dataKeys);
		}

	}

	/**
	 * The cast means a non-Activity context throws ClassCastException here.
	 */
	private void init() {
		// 创建一个显示用的DisplayMetrics类实例
		DisplayMetrics dm = new DisplayMetrics();
		// 从Activity中取得WindowManager
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		// 向窗口中添加一个地图 View
		mapView = new MapView(getContext());
		LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mapView.setLayoutParams(params);
		addView(mapView);
		lMap = mapView.getLMap();
		MapController.MapInitStruct mis = lMap.createDefaultInitStruct();
		// The map is initialised from its default struct before the compass, measure and zoom
		// controls are configured.
		lMap.initMapView(mis);

		// 设置指南针控件
		lMap.showCompass(true, ImageUtil.createCompassImage(100),
				ImageUtil.createBitmapHighlighted(ImageUtil
						.createCompassImage(100)));
		// 设置标尺控件
		lMap.showMeasure(true, Color.BLUE, Color.RED);
		// 设置缩放控件
		Bitmap zoomin = ImageUtil.createZoomBitmap(20, true);
		Bitmap zoomout = ImageUtil.createZoomBitmap(20, false);
		lMap.showZoomView(true, zoomin,
				ImageUtil.createBitmapHighlighted(zoomin), zoomout,
				ImageUtil.createBitmapHighlighted(zoomout));

		floorView = new FloorView(getContext(), lMap);
		LayoutParams params2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		floorView.setLayoutParams(params2);
		// Added after mapView, so it is drawn on top of the map at full width and wrap-content
		// height.
		addView(floorView);

	}

	/** 从XML布局创建时使用的构造方法
	 * @param context : 用户传入的Context
	 * @param attrs : 用Xml设置的属性
	 */
	public FloorMapView(Context context, AttributeSet attrs) {
		// Both constructors run init, so all three fields are set once construction returns.
		super(context, attrs);
		init();
	}
	
	/** 在代码中创建时使用的构造方法
	 * @param context : 用户传入的Context
	 */
	public FloorMapView(Context context) {
		super(context);
		init();
	}

}
