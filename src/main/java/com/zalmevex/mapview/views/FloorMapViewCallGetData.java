package com.zalmevex.mapview.views;

import com.zalmevex.mapview.util.datautil.MapDataUtil;

/**
 * FloorView 取数据的方式：由使用者决定从哪里、用什么管理键取 dataKeys 的数据，
 * 结果交给 reciveListener（通常用 MapDataUtil.asyncGetMapData）。
 */
public interface FloorMapViewCallGetData {
	/**
	 * FloorView passes itself and ignores results whose dataKeys differ from those requested.
	 */
	void callGetData(MapDataUtil.OnRecvDataLitener reciveListener, String dataKeys);
}
