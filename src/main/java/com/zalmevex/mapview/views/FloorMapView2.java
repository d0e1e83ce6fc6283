/*
 * Same composite as FloorMapView, built on FloorView2 and MapDataUtil20: init stacks a full-size
 * MapView and a full-width FloorView2 sharing one LMap, and the public methods forward to
 * FloorView2. It adds a data-keys change callback and has no default-map setup. FloorItemsManager
 * works on FloorView2's floorItems keyed by data keys. Its getLabels and getLines tolerate a
 * missing current data info, while setLabel by name and showFloorItems do not.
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
import com.zalmevex.mapview.util.datautil.MapDataUtil20;
import com.zalmevex.mapview.util.utils.ImageUtil;

import java.util.ArrayList;

public class FloorMapView2 extends RelativeLayout {
	private MapView mapView;
	private MapView.LMap lMap;
	private FloorView2 floorView;

	// 显示地图
	public void showMap(String rootDataKeys, String defaultDatakeys) {
		floorView.showMap(rootDataKeys, defaultDatakeys);
	}

	public MapView getMapView() {
		return mapView;
	}

	public MapView.LMap getLMap() {
		return lMap;
	}

	public void setCallGetDataListener(FloorMapViewCallGetData2 listener) {
		floorView.setCallGetDataListener(listener);
	}

	/**
	 * Callback carrying a dataKeys string; when it fires is decided by FloorView2, to which it is
	 * handed.
	 */
	public interface OnChangeDataKeysListener {
		void onChangeDataKeys(String dataKeys);
	}

	public void setOnChangeDataKeysListener(OnChangeDataKeysListener listener) {
		floorView.setOnChangeDataKeysListener(listener);
	}

	/**
	 * 显示或隐藏楼层选择控件
	 * @param show
	 */
	public void showFloorList(boolean show) {
		// Toggles only on a real visibility change, so repeated calls with the same flag do
		// nothing.
		if (show) {
			if (!floorView.isVisible()) {
				floorView.show();
			}
		} else {
			if (floorView.isVisible()) {
				floorView.disapear();
			}
		}
	}

	public MapDataUtil20.DataInfo getCurrentShowDataInfo() {
		return floorView.getCurrentDataInfo();
	}

	public void setOnRecvDataListener(MapDataUtil20.OnRecvDataLitener recvdataListener) {
		floorView.setRecvDatListener(recvdataListener);
	}

	// 显示指定dataKeys的地图
	public boolean showDataKeys(String dataKeys) {
		return floorView.showDataKeys(dataKeys);
	}

	public FloorItemsManager getFloorItemManager() {
		// New stateless inner instance per call, acting on the outer floorView.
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
			// Runs clearLabels for the same dataKeys and name before addLabel.
			floorView.floorItems.clearLabels(dataKeys, name);
			floorView.floorItems.addLabel(dataKeys, name, label);
		}

		public void setLabel(String name, MapLabel label) {
			// Reads getCurrentDataInfo().dataKeys without a null check, so a current data info
			// must already exist.
			floorView.floorItems.clearLabels(floorView.getCurrentDataInfo().dataKeys, name);
			floorView.floorItems.addLabel(floorView.getCurrentDataInfo().dataKeys, name, label);
		}

		public void showFloorItems() {
			// Sends the current key's labels and lines to the map through the async refresh calls,
			// with the same precondition as setLabel by name.
			lMap.refreshMapLabelsAsync(floorView.floorItems
					.getLabels(floorView.getCurrentDataInfo().dataKeys));
			lMap.refreshMapLinesAsync(floorView.floorItems
					.getLines(floorView.getCurrentDataInfo().dataKeys));
		}

		public ArrayList<MapLabel> getLabels() {
			MapDataUtil20.DataInfo currInfo = floorView.getCurrentDataInfo();
			// With no current data info or no dataKeys, a fresh empty list comes back, so callers
			// can iterate without null checks.
			return currInfo != null && currInfo.dataKeys != null ? 
			floorView.floorItems.getLabels(currInfo.dataKeys) : new ArrayList<MapLabel>();
		}

		public ArrayList<MapLine> getLines() {
			MapDataUtil20.DataInfo currInfo = floorView.getCurrentDataInfo();
			// Same guard as getLabels, returning an empty line list.
			return currInfo != null && currInfo.dataKeys != null ? 
			floorView.floorItems.getLines(currInfo.dataKeys) : new ArrayList<MapLine>();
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
		// Initialises the map from its default struct before the compass, measure and zoom
		// controls are set.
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

		floorView = new FloorView2(getContext(), lMap);
		LayoutParams params2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		floorView.setLayoutParams(params2);
		// Added after mapView, so it draws on top of the map at full width and wrap-content
		// height.
		addView(floorView);

	}

	/** 从XML布局创建时使用的构造方法
	 * @param context : 用户传入的Context
	 * @param attrs : 用Xml设置的属性
	 */
	public FloorMapView2(Context context, AttributeSet attrs) {
		// Both constructors run init, so every field is set once construction returns.
		super(context, attrs);
		init();
	}

	/** 在代码中创建时使用的构造方法
	 * @param context : 用户传入的Context
	 */
	public FloorMapView2(Context context) {
		super(context);
		init();
	}

}
