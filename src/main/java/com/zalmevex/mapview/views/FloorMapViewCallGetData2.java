/*
 * Lets the app fetch data for several keys and deliver the results to the listener.
 */
package com.zalmevex.mapview.views;

import com.zalmevex.mapview.util.datautil.MapDataUtil20;

import java.util.ArrayList;

/**
 * FloorView2 取数据的方式，结果交给 listener（通常用 MapDataUtil20.asyncGetMapData）。
 */
public interface FloorMapViewCallGetData2 {
	void callGetData(MapDataUtil20.OnRecvDataLitener listener, ArrayList<String> dataKeys);
}
