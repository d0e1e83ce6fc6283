/*
 * Shows a horizontal bar of floor buttons for one root group and loads the floor the user picks
 * into the map. showMap asks callGetData for the root group's list. onRecvList turns each data
 * child into a button and chooses a floor to load. showDataKeys records requestKeys and asks for
 * that floor's data. asyncRecvData builds a loaded floor from the reply, and onRecvData shows it
 * only if requestKeys has not changed in the meantime. Each callback is also passed on to
 * recvDataListener, which can attach its own object to the loaded floor through recvObj.
 */
package com.zalmevex.mapview.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.util.datautil.MapDataUtil20;

import java.util.ArrayList;

/**
 * 楼层选择条，同 FloorView，数据从 MapDataUtil20 取。
 */
public class FloorView2 extends LinearLayout implements MapDataUtil20.OnRecvDataLitener {

	/** 各楼层的标签和线，由 FloorMapView2.FloorItemsManager 显示 */
	public FloorItems floorItems = new FloorItems();

	private MapView.LMap lMap;
	private FloorView.Loader loader;
	private FloorMapViewCallGetData2 callGetData;
	private MapDataUtil20.OnRecvDataLitener recvDataListener;
	private FloorMapView2.OnChangeDataKeysListener changeDataKeysListener;

	/**
	 * Group key whose children become the buttons in onRecvList; replies for other groups are
	 * passed on without building buttons.
	 */
	private String rootDataKeys;
	private String defaultDataKeys;
	private ArrayList<MapDataUtil20.DataInfo> floors = new ArrayList<MapDataUtil20.DataInfo>();
	/**
	 * Set only when the requested floor's data is shown; onRecvData compares against it to decide
	 * whether to notify changeDataKeysListener.
	 */
	private MapDataUtil20.DataInfo currentInfo;
	/**
	 * Key of the last floor asked for; data that arrives for any other key is not shown.
	 */
	private String requestKeys;
	/**
	 * Used for one show only: onRecvData clears it after passing it on, so a later reload does not
	 * move the map again.
	 */
	private double[] startLonlat;

	public FloorView2(Context context, MapView.LMap lMap) {
		super(context);
		this.lMap = lMap;
		loader = new FloorView.Loader(lMap);
		setOrientation(HORIZONTAL);
	}

	public void setCallGetDataListener(FloorMapViewCallGetData2 listener) {
		callGetData = listener;
	}

	/** 外部监听器，收到与 FloorView2 相同的回调 */
	public void setRecvDatListener(MapDataUtil20.OnRecvDataLitener listener) {
		recvDataListener = listener;
	}

	/** 每次显示的楼层换了时通知 */
	public void setOnChangeDataKeysListener(FloorMapView2.OnChangeDataKeysListener listener) {
		changeDataKeysListener = listener;
	}

	/**
	 * 取根分组的楼层列表，然后显示 defaultDataKeys 的楼层（为 null 或不在列表中时显示第一层）。
	 */
	public void showMap(String rootDataKeys, String defaultDataKeys) {
		this.rootDataKeys = rootDataKeys;
		this.defaultDataKeys = defaultDataKeys;
		// Clearing requestKeys means a late reply for the previous map's floor cannot match in
		// onRecvData, because equals(null) is false.
		floors = new ArrayList<MapDataUtil20.DataInfo>();
		requestKeys = null;
		removeAllViews();
		// callGetData must be set before this call, because it is used without a null check.
		callGetData.callGetData(this, keyList(rootDataKeys));
	}

	public boolean showDataKeys(String dataKeys) {
		return showDataKeys(dataKeys, null);
	}

	/**
	 * 切换到 dataKeys 的楼层；startLonlat 不为 null 时，楼层显示后地图移到该点。
	 * 
	 * @return dataKeys 不在楼层列表中时为 false
	 */
	public boolean showDataKeys(String dataKeys, double[] startLonlat) {
		// Until onRecvList has filled floors, every key is rejected here and false is returned.
		if (findFloor(dataKeys) == null) {
			return false;
		}
		requestKeys = dataKeys;
		this.startLonlat = startLonlat;
		// The button is highlighted at once, before the data arrives.
		FloorView.Loader.selectButton(this, dataKeys);
		// The progress display turned on here is turned off by onRecvData or onRecvEnd for the
		// same requestKeys.
		lMap.showProgressAsync(true);
		callGetData.callGetData(this, keyList(dataKeys));
		return true;
	}

	/** @return 正在显示的楼层，还没有显示时为 null */
	public MapDataUtil20.DataInfo getCurrentDataInfo() {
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

	/**
	 * Each request carries a single key, which is why the callbacks read only index 0 of the lists
	 * they receive.
	 */
	private static ArrayList<String> keyList(String dataKeys) {
		ArrayList<String> ret = new ArrayList<String>();
		ret.add(dataKeys);
		return ret;
	}

	/**
	 * Linear search by dataKeys. A null argument never matches and returns null.
	 */
	private MapDataUtil20.DataInfo findFloor(String dataKeys) {
		for (int i = 0; i < floors.size(); i++) {
			if (floors.get(i).dataKeys.equals(dataKeys)) {
				return floors.get(i);
			}
		}
		return null;
	}

	@Override
	public void onRecvList(ArrayList<MapDataUtil20.DataInfo> mDataInfos,
			ArrayList<ArrayList<MapDataUtil20.DataInfo>> infoList) {
		// mDataInfos and infoList are parallel lists: the root group's children are in infoList at
		// the same index as the root's entry.
		for (int i = 0; i < mDataInfos.size(); i++) {
			if (!mDataInfos.get(i).dataKeys.equals(rootDataKeys)) {
				continue;
			}
			floors = new ArrayList<MapDataUtil20.DataInfo>();
			removeAllViews();
			ArrayList<MapDataUtil20.DataInfo> children = infoList.get(i);
			for (int j = 0; j < children.size(); j++) {
				final MapDataUtil20.DataInfo info = children.get(j);
				// Children whose isData() is false get no button and cannot be selected.
				if (info.isData()) {
					floors.add(info);
					addView(FloorView.Loader.createButton(getContext(), info.name,
							info.dataKeys, new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Each button captures its own info, so a click re-requests
									// that floor through the same path as a programmatic switch.
									showDataKeys(info.dataKeys);
								}
							}));
				}
			}
			// 列表可能来两次（本地一次，网络一次），已选的楼层还在时不再重取
			if (requestKeys != null && findFloor(requestKeys) != null) {
				// The buttons were just rebuilt, so the selection is set again without asking for
				// the data a second time.
				FloorView.Loader.selectButton(this, requestKeys);
			} else if (defaultDataKeys != null && findFloor(defaultDataKeys) != null) {
				// For example, if defaultDataKeys is not among the rebuilt floors, the first floor
				// is loaded. If there are no data children at all, nothing is requested.
				showDataKeys(defaultDataKeys);
			} else if (floors.size() > 0) {
				showDataKeys(floors.get(0).dataKeys);
			}
		}
		// The outer listener receives the list after the bar has been rebuilt, whether or not the
		// root group was in it.
		if (recvDataListener != null) {
			recvDataListener.onRecvList(mDataInfos, infoList);
		}
	}

	@Override
	public Object asyncRecvData(ArrayList<MapDataUtil20.DataInfo> mDataInfos,
			ArrayList<MapData> mMapDatas) {
		// Only the first MapData is loaded, which matches the single-key requests built by
		// keyList.
		FloorView.Loader.Floor floor = loader.load(mMapDatas.get(0));
		if (recvDataListener != null) {
			// The listener's own result is carried inside the floor, so onRecvData can give it
			// back to the listener.
			floor.recvObj = recvDataListener.asyncRecvData(mDataInfos, mMapDatas);
		}
		return floor;
	}

	@Override
	public void onRecvData(ArrayList<MapDataUtil20.DataInfo> mDataInfos, Object data) {
		FloorView.Loader.Floor floor = (FloorView.Loader.Floor) data;
		MapDataUtil20.DataInfo info = mDataInfos.get(0);
		// 中途又换了楼层时，旧楼层的数据不显示
		if (info.dataKeys.equals(requestKeys)) {
			// True for the first floor shown or for a different key, so reloading the same floor
			// does not notify the change listener.
			boolean changed = currentInfo == null || !currentInfo.dataKeys.equals(info.dataKeys);
			currentInfo = info;
			loader.show(floor, null, null, startLonlat);
			startLonlat = null;
			lMap.showProgressAsync(false);
			if (changed && changeDataKeysListener != null) {
				changeDataKeysListener.onChangeDataKeys(info.dataKeys);
			}
		}
		if (recvDataListener != null) {
			// The outer listener gets its own recvObj back rather than the loaded floor, even when
			// the floor was not shown.
			recvDataListener.onRecvData(mDataInfos, floor.recvObj);
		}
	}

	@Override
	public void asyncStringMessage(String info) {
		lMap.setProgressMessageAsync(info);
		if (recvDataListener != null) {
			recvDataListener.asyncStringMessage(info);
		}
	}

	@Override
	public void asyncProgress(float progressRate) {
		lMap.setProgressAsync(progressRate);
		if (recvDataListener != null) {
			recvDataListener.asyncProgress(progressRate);
		}
	}

	@Override
	public void onRecvEnd(ArrayList<String> dataKeys, int errorCode) {
		// Progress is hidden only if the finished request includes the current requestKeys. This
		// also covers a request that ends without onRecvData being called.
		if (dataKeys.contains(requestKeys)) {
			lMap.showProgressAsync(false);
		}
		if (recvDataListener != null) {
			recvDataListener.onRecvEnd(dataKeys, errorCode);
		}
	}
}
