/*
 * A horizontal bar of floor buttons that drives map data loading. showMap asks the callGetData
 * hook for the root group, and onRecvList turns its data entries into buttons and picks a floor.
 * showDataKeys then requests that floor; asyncRecvData builds map objects on the receiving thread
 * through Loader, and onRecvData shows them only if they match the latest request. Every callback
 * is also forwarded to the optional external listener. setCallGetDataListener must be called
 * before showMap or showDataKeys.
 */
package com.zalmevex.mapview.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.cobject.MapModel;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.cobject.MapText;
import com.zalmevex.mapview.util.datautil.MapDataUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 楼层选择条：一排楼层按钮，选中的楼层从 MapDataUtil 取数据并显示在地图上。<br>
 * showMap 先取根分组得到楼层列表，再显示默认楼层（没有时为第一层）。
 */
public class FloorView extends LinearLayout implements MapDataUtil.OnRecvDataLitener {

	/** 各楼层的标签和线，setUseFloorItems(true) 时切换楼层只显示该层的 */
	public FloorItems floorItems = new FloorItems();

	private MapView.LMap lMap;
	private Loader loader;
	private FloorMapViewCallGetData callGetData;
	private MapDataUtil.OnRecvDataLitener recvDataListener;
	private boolean useFloorItems = false;

	private String rootDataKeys;
	private String defaultDataKeys;
	/** 楼层列表（根分组下的数据项） */
	private ArrayList<MapDataUtil.DataInfo> floors = new ArrayList<MapDataUtil.DataInfo>();
	/** 正在显示的楼层 */
	private MapDataUtil.DataInfo currentInfo;
	/** 最后选择的楼层，它的数据到了才显示 */
	private String requestKeys;
	/**
	 * The point to centre on when the next requested floor is shown; it is cleared after use so
	 * later floor changes do not move the map.
	 */
	private double[] startLonlat;

	public FloorView(Context context, MapView.LMap lMap) {
		super(context);
		this.lMap = lMap;
		loader = new Loader(lMap);
		setOrientation(HORIZONTAL);
	}

	public void setCallGetDataListener(FloorMapViewCallGetData listener) {
		callGetData = listener;
	}

	/** 外部监听器，收到与 FloorView 相同的回调 */
	public void setRecvDatListener(MapDataUtil.OnRecvDataLitener listener) {
		recvDataListener = listener;
	}

	public void setUseFloorItems(boolean use) {
		useFloorItems = use;
		// Takes effect at once only when a floor is already showing; turning it off leaves the
		// current labels and lines on the map.
		if (use && currentInfo != null) {
			lMap.refreshMapLabelsAsync(floorItems.getLabels(currentInfo.dataKeys));
			lMap.refreshMapLinesAsync(floorItems.getLines(currentInfo.dataKeys));
		}
	}

	/**
	 * 取根分组的楼层列表，然后显示 defaultDataKeys 的楼层（为 null 或不在列表中时显示第一层）。
	 */
	public void showMap(String rootDataKeys, String defaultDataKeys) {
		this.rootDataKeys = rootDataKeys;
		this.defaultDataKeys = defaultDataKeys;
		// Clears the floor list and the pending request so a selection from an earlier root is not
		// reused; the bar stays empty until onRecvList runs.
		floors = new ArrayList<MapDataUtil.DataInfo>();
		requestKeys = null;
		removeAllViews();
		// The reply comes back through this view's onRecvList.
		callGetData.callGetData(this, rootDataKeys);
	}

	public boolean showDataKeys(String dataKeys) {
		return showDataKeys(dataKeys, null);
	}

	/**
	 * 切换到 dataKeys 的楼层。
	 * 
	 * @param startLonlat
	 *            不为 null 时，楼层显示后地图移到该点
	 * @return dataKeys 不在楼层列表中时为 false
	 */
	public boolean showDataKeys(String dataKeys, double[] startLonlat) {
		// Only floors already listed by onRecvList can be shown, so a call made before the list
		// arrives returns false.
		if (findFloor(dataKeys) == null) {
			return false;
		}
		requestKeys = dataKeys;
		this.startLonlat = startLonlat;
		// The button is highlighted at once, before the data arrive.
		Loader.selectButton(this, dataKeys);
		lMap.showProgressAsync(true);
		// The data come back through asyncRecvData and onRecvData; the progress indicator is
		// hidden in onRecvData or onRecvEnd.
		callGetData.callGetData(this, dataKeys);
		return true;
	}

	/** @return 正在显示的楼层，还没有显示时为 null */
	public MapDataUtil.DataInfo getCurrentDataInfo() {
		return currentInfo;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void disapear() {
		setVisibility(View.GONE);
	}

	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	private MapDataUtil.DataInfo findFloor(String dataKeys) {
		for (int i = 0; i < floors.size(); i++) {
			if (floors.get(i).dataKeys.equals(dataKeys)) {
				return floors.get(i);
			}
		}
		return null;
	}

	@Override
	public void onRecvList(MapDataUtil.DataInfo root, ArrayList<MapDataUtil.DataInfo> infoList) {
		// Lists for other keys do not rebuild the bar, but they are still forwarded to the
		// external listener.
		if (root != null && root.dataKeys.equals(rootDataKeys)) {
			// The bar is rebuilt from scratch each time the root list arrives.
			floors = new ArrayList<MapDataUtil.DataInfo>();
			removeAllViews();
			for (int i = 0; i < infoList.size(); i++) {
				final MapDataUtil.DataInfo info = infoList.get(i);
				// Only data entries become floors; other entries are skipped.
				if (info.isData()) {
					floors.add(info);
					addView(Loader.createButton(getContext(), info.name, info.dataKeys,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									showDataKeys(info.dataKeys);
								}
							}));
				}
			}
			// 列表可能来两次（本地一次，网络一次），已选的楼层还在时不再重取
			if (requestKeys != null && findFloor(requestKeys) != null) {
				// The buttons were just recreated, so only the highlight is restored and no new
				// request is made.
				Loader.selectButton(this, requestKeys);
			} else if (defaultDataKeys != null && findFloor(defaultDataKeys) != null) {
				showDataKeys(defaultDataKeys);
			} else if (floors.size() > 0) {
				showDataKeys(floors.get(0).dataKeys);
			}
		}
		if (recvDataListener != null) {
			recvDataListener.onRecvList(root, infoList);
		}
	}

	@Override
	public Object asyncRecvData(MapDataUtil.DataInfo dataInfo, MapData obj) {
		// Runs on the receiving thread; the returned Floor comes back as obj in onRecvData.
		Loader.Floor floor = loader.load(obj);
		if (recvDataListener != null) {
			// The external listener's result rides on the Floor and is handed back to it in
			// onRecvData, so that listener sees its own object rather than the Floor.
			floor.recvObj = recvDataListener.asyncRecvData(dataInfo, obj);
		}
		return floor;
	}

	@Override
	public void onRecvData(MapDataUtil.DataInfo dataInfo, Object obj) {
		Loader.Floor floor = (Loader.Floor) obj;
		// 中途又换了楼层时，旧楼层的数据不显示
		if (dataInfo.dataKeys.equals(requestKeys)) {
			currentInfo = dataInfo;
			// When floor items are off, labels and lines are passed as null, so show leaves the
			// current ones unchanged.
			loader.show(floor, useFloorItems ? floorItems.getLabels(requestKeys) : null,
					useFloorItems ? floorItems.getLines(requestKeys) : null, startLonlat);
			startLonlat = null;
			lMap.showProgressAsync(false);
		}
		if (recvDataListener != null) {
			recvDataListener.onRecvData(dataInfo, floor.recvObj);
		}
	}

	@Override
	public void asyncStringMessage(String message) {
		lMap.setProgressMessageAsync(message);
		if (recvDataListener != null) {
			recvDataListener.asyncStringMessage(message);
		}
	}

	@Override
	public void asyncProgress(float rate) {
		lMap.setProgressAsync(rate);
		if (recvDataListener != null) {
			recvDataListener.asyncProgress(rate);
		}
	}

	@Override
	public void onRecvEnd(String dataKeys, int errorCode) {
		// Only the latest request hides the progress, whatever errorCode is; ends of older
		// requests leave it showing.
		if (dataKeys.equals(requestKeys)) {
			lMap.showProgressAsync(false);
		}
		if (recvDataListener != null) {
			recvDataListener.onRecvEnd(dataKeys, errorCode);
		}
	}

	/**
	 * 把一层的 MapData 变成地图对象并显示，FloorView 和 FloorView2 共用。
	 */
	static class Loader {

		/** 一层楼的地图对象 */
		static class Floor {
			ArrayList<MapPolygon> polygons = new ArrayList<MapPolygon>();
			ArrayList<MapModel> models = new ArrayList<MapModel>();
			ArrayList<MapText> texts = new ArrayList<MapText>();
			/** 外部监听器 asyncRecvData 的返回值 */
			Object recvObj;
		}

		private static final int BUTTON_COLOR = 0xCCFFFFFF;
		private static final int BUTTON_SELECTED_COLOR = 0xFF3F8FD2;

		private MapView.LMap lMap;
		private Paint paint = new Paint();
		/** 上次初始化地图所用的范围，范围不变时换层不重新初始化 */
		private double[] region, bound;

		Loader(MapView.LMap lMap) {
			this.lMap = lMap;
			paint.setAntiAlias(true);
			paint.setColor(0xFF333333);
			// 12 is multiplied by the display density so the label text keeps the same physical
			// size on different screens.
			paint.setTextSize(12 * lMap.getDensity());
		}

		/**
		 * 在接收数据的线程中调用：按数据范围初始化地图（同 MapLoadingUtil.setMapSetting），再生成道路、面、模型和名称。
		 */
		Floor load(MapData md) {
			// region and bound are shared by every load call, so checking and updating them
			// happens under this lock.
			synchronized (this) {
				// The map is reinitialised only when the region or the bound changes; floors with
				// equal arrays skip initMapView and keep the current view.
				if (region == null || !Arrays.equals(region, md.mapRegion)
						|| !Arrays.equals(bound, md.mapBound)) {
					MapController.MapInitStruct mis = lMap.createDefaultInitStruct();
					mis.mapRegion = md.mapRegion;
					mis.mapMoveBound = md.mapBound;
					mis.levelRegion = new int[] { 2, 8 };
					lMap.initMapView(mis);
					// The level range and skew range are set again on each reinitialisation.
					lMap.setSkewRegion(new float[] { -45, 0 });
					region = md.mapRegion;
					bound = md.mapBound;
				}
			}
			MapController.MapCalculator calc = lMap.getMapCalculator();
			Floor floor = new Floor();
			HashSet<String> names = new HashSet<String>();
			// Roads are processed first, then areas, then models; because a name is labelled only
			// once, the first item with that name supplies the text position.
			for (int i = 0; i < md.lineDatas.size(); i++) {
				MapData.SingleData sd = md.lineDatas.get(i);
				try {
					// The first four bytes of the colour buffer give the fill; -1 means the road
					// has no border.
					MapPolygon polygon = new MapPolygon(sd.pointData, calc, sd.color.getInt(0), -1,
							sd.width);
					if (polygon.isPolygonValid()) {
						floor.polygons.add(polygon);
						addText(floor, names, sd, polygon.centerWorld);
					}
				} catch (Exception e) {
					// A failing item is logged and skipped, and the rest of the floor still loads.
					e.printStackTrace();
				}
			}
			for (int i = 0; i < md.polygonDatas.size(); i++) {
				MapData.SingleData sd = md.polygonDatas.get(i);
				try {
					MapPolygon polygon = new MapPolygon(sd.pointData, calc, sd.color.getInt(0),
							sd.color.getInt(4));
					if (polygon.isPolygonValid()) {
						// Only areas carry their name in obj; roads leave it null.
						polygon.obj = getName(sd);
						floor.polygons.add(polygon);
						addText(floor, names, sd, polygon.centerWorld);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < md.modelDatas.size(); i++) {
				MapData.SingleData sd = md.modelDatas.get(i);
				try {
					MapModel model = new MapModel(sd.pointData, calc, sd.color.getInt(0),
							sd.color.getInt(4), sd.height);
					// Models are added without a validity check.
					floor.models.add(model);
					addText(floor, names, sd, model.centerWorld);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return floor;
		}

		/** 同名的只标一次（建筑的面和模型同名） */
		private void addText(Floor floor, HashSet<String> names, MapData.SingleData sd,
				float[] world) throws Exception {
			String name = getName(sd);
			// Empty names get no text, and HashSet.add returns false for a repeat, which skips
			// duplicates.
			if (name.length() > 0 && names.add(name)) {
				floor.texts.add(new MapText(name, world, paint));
			}
		}

		private static String getName(MapData.SingleData sd) throws Exception {
			// Decodes the whole capacity, whatever the buffer's current position or limit.
			byte[] dst = new byte[sd.name.capacity()];
			// 用副本读，不改动原缓冲区的 position
			ByteBuffer name = sd.name.duplicate();
			// A duplicate starts with the source's position, so it is rewound to read from the
			// start.
			name.position(0);
			name.get(dst);
			return new String(dst, "UTF-8");
		}

		/**
		 * 主线程：显示一层的对象；labels、lines 不为 null 时换成该层的标签和线；center 不为 null 时地图移到该点。
		 */
		void show(Floor floor, ArrayList<MapLabel> labels, ArrayList<MapLine> lines,
				double[] center) {
			// Polygons, models and texts are always replaced; labels and lines only when given.
			lMap.refreshMapPolygonsAsync(floor.polygons);
			lMap.refreshMapModelsAsync(floor.models);
			lMap.refreshMapTextsAsync(floor.texts);
			if (labels != null) {
				lMap.refreshMapLabelsAsync(labels);
			}
			if (lines != null) {
				lMap.refreshMapLinesAsync(lines);
			}
			if (center != null) {
				lMap.setMapCenter(center);
			}
			// A redraw is requested after all replacements are queued.
			lMap.refreshMapAsync();
		}

		static Button createButton(Context context, String text, String dataKeys,
				View.OnClickListener listener) {
			Button button = new Button(context);
			button.setText(text);
			// The tag holds dataKeys, which selectButton matches against.
			button.setTag(dataKeys);
			button.setBackgroundColor(BUTTON_COLOR);
			button.setTextColor(Color.BLACK);
			button.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			button.setOnClickListener(listener);
			return button;
		}

		/** 高亮 dataKeys 的楼层按钮 */
		static void selectButton(LinearLayout bar, String dataKeys) {
			for (int i = 0; i < bar.getChildCount(); i++) {
				// Every child is cast to Button, so the bar must contain only buttons made by
				// createButton.
				Button button = (Button) bar.getChildAt(i);
				// Calling equals on dataKeys returns false for a null tag instead of throwing.
				boolean selected = dataKeys.equals(button.getTag());
				button.setBackgroundColor(selected ? BUTTON_SELECTED_COLOR : BUTTON_COLOR);
				button.setTextColor(selected ? Color.WHITE : Color.BLACK);
			}
		}
	}
}
