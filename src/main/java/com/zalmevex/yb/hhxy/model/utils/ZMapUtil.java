/*
 * Turns MapData into drawable polygons, 3D models and text labels for the map engine, and later
 * chooses which of those to redraw for the current zoom scale. initMap first configures the view's
 * region, zoom levels and tilt, then fills the caller's lists; refreshMap reads those lists back
 * from a MapLoadingUtil. Each item's colour and name come from byte buffers: colours are read as
 * native-order ints, and names are decoded as UTF-8 before the buffer is rewound. A small helper
 * builds density-scaled square boxes centred on the origin.
 */
package com.zalmevex.yb.hhxy.model.utils;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.cobject.MapModel;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.cobject.MapText;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地图工具
 */
public class ZMapUtil {
    /**
     * Text size in density-independent units; font_size multiplies it by the display density, so a
     * density of 2 gives 24 pixels.
     */
    public static final float FONT_SIZE = 12;// 显示的字体大小

    public static float font_size(MapView.LMap lMap) {
        return lMap.getDensity() * FONT_SIZE;

    }

    /**
     * 映射到世界
     */
    public static float[] map2World2f(MapView.LMap lMap, double[] lonlat) {
        // Fills a two-element array with the world coordinates of the given longitude/latitude
        // pair.
        float[] ret = new float[2];
        lMap.getMapCalculator().transformMapToWorld2f(lonlat, ret);
        return ret;
    }

    /**
     * 判断是否碰撞
     */
    public static RectF getRectF(Activity activity) {
        // Half-side is 10 × density, so at density 3 the box runs from (-30, -30) to (30, 30).
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        return new RectF(-density * 10, -density * 10, density * 10, density * 10);
    }

    public static RectF gPS_RectF(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Same as getRectF but twice as large: at density 3 it spans (-60, -60) to (60, 60).
        return new RectF(-density * 20, -density * 20, density * 20, density * 20);
    }

    /**
     * @param paint 画笔
     * @param lMap  地图引擎
     * @param datas 地图实体数据集
     * @return 地图实体对象集合，键为数据序号加类别（如 "0line"、"0polygonText"、"0model"）
     */
    private HashMap<String, HashMap<String, Object>> mapData2Polygon(Paint paint, MapView.LMap lMap, ArrayList<MapData> datas) {
        // For each data index j it stores six maps under keys such as "0line" and "0lineText",
        // even when they are empty, so two MapData entries yield 12 keys. Each inner map uses one
        // fixed key per category, so it keeps only the last item built.
        HashMap<String, HashMap<String, Object>> retMap = new HashMap<>();
        for (int j = 0; j < datas.size(); ++j) {
            MapData mapData = datas.get(j);
            //线——包含几个属性、
            HashMap<String, Object> pMap = new HashMap<>();
            //线文本
            HashMap<String, Object> pTMap = new HashMap<>();
            String namt;
            for (int i = 0; i < mapData.lineDatas.size(); i++) {
                MapData.SingleData singleData = mapData.lineDatas.get(i);
                try {
                    // The colour buffer is set to native byte order before getInt, so the int at
                    // offset 0 is the fill colour; lines pass -1 as the second colour along with
                    // their width.
                    singleData.color.order(ByteOrder.nativeOrder());
                    MapPolygon polygon = new MapPolygon(singleData.pointData, lMap.getMapCalculator(), singleData.color.getInt(0), -1, singleData.width);
                    pMap.put("line", polygon);

                    int len = singleData.name.capacity();
                    byte[] dst = new byte[len];
                    // The name buffer is read to its full capacity and then rewound to position 0;
                    // without the rewind, a later read of the same buffer would find too few bytes
                    // remaining and throw.
                    singleData.name.get(dst);
                    ((Buffer) singleData.name).position(0);
                    namt = new String(dst, "utf-8");
                    // new String never yields null; any name containing the text "null" gets no
                    // label.
                    if (namt != null && !namt.contains("null")) {
                        MapText t = new MapText(namt, polygon.centerWorld, paint);
                        pTMap.put("lineText", t);
                    }

                } catch (Exception e) {
                    // An exception skips only the rest of this item; the polygon already stored
                    // stays in the map without a label.
                    e.printStackTrace();
                }
            }

            retMap.put(j + "line", pMap);
            retMap.put(j + "lineText", pTMap);

            //面对象
            HashMap<String, Object> ppMap = new HashMap<>();
            //面文本
            HashMap<String, Object> ppTMap = new HashMap<>();

            for (int i = 0; i < mapData.polygonDatas.size(); ++i) {
                MapData.SingleData singleData = mapData.polygonDatas.get(i);
                try {
                    singleData.color.order(ByteOrder.nativeOrder());
                    // Polygons read two colours, at byte offsets 0 and 4 of the colour buffer.
                    MapPolygon polygon = new MapPolygon(singleData.pointData, lMap.getMapCalculator(), singleData.color.getInt(0), singleData.color.getInt(4));
                    ppMap.put("polygon", polygon);

                    byte[] dst = new byte[singleData.name.capacity()];
                    singleData.name.get(dst);
                    ((Buffer) singleData.name).position(0);
                    namt = new String(dst, "utf-8");
                    if (namt != null && !namt.contains("null")) {
                        MapText t = new MapText(namt, polygon.centerWorld, paint);
                        ppTMap.put("polygonText", t);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            retMap.put(j + "polygon", ppMap);
            retMap.put(j + "polygonText", ppTMap);

            //模型对象
            HashMap<String, Object> mMap = new HashMap<>();

            //模型文本
            HashMap<String, Object> mTMap = new HashMap<>();

            for (int i = 0; i < mapData.modelDatas.size(); ++i) {
                MapData.SingleData singleData = mapData.modelDatas.get(i);
                try {
                    singleData.color.order(ByteOrder.nativeOrder());
                    // Models also take the item's height.
                    MapModel model = new MapModel(singleData.pointData, lMap.getMapCalculator(), singleData.color.getInt(0), singleData.color.getInt(4), singleData.height);
                    mMap.put("model", model);
                    byte[] dst = new byte[singleData.name.capacity()];
                    singleData.name.get(dst);
                    ((Buffer) singleData.name).position(0);
                    namt = new String(dst, "utf-8");
                    if (namt != null && !namt.contains("null")) {
                        MapText t = new MapText(namt, model.centerWorld, paint);
                        mTMap.put("modelText", t);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            retMap.put(j + "model", mMap);
            retMap.put(j + "modelText", mTMap);
        }
        return retMap;
    }

    public void initMap(Paint paint, MapData md, MapView.LMap lMap, ArrayList<MapPolygon> polygons, ArrayList<MapText> roadTexts, ArrayList<MapText> roomTexts, ArrayList<MapText> buildingTexts, ArrayList<MapModel> models) {
        // Sets the view's region and movement bounds from the data, limits zoom levels to 2–12 and
        // tilt to −45–0, and only then builds objects with the calculator that this setup
        // configures.
        MapController.MapInitStruct mis = lMap.createDefaultInitStruct();
        mis.mapRegion = md.mapRegion;
        mis.mapMoveBound = md.mapBound;
        mis.levelRegion = new int[]{2, 12};
        lMap.initMapView(mis);
        lMap.setSkewRegion(new float[]{-45, 0});
        // Lines and area polygons go into the same polygons list; line labels go into roadTexts.
        for (int i = 0; i < md.lineDatas.size(); i++) {
            MapData.SingleData singleData = md.lineDatas.get(i);
            try {
                singleData.color.order(ByteOrder.nativeOrder());
                MapPolygon polygon = new MapPolygon(singleData.pointData, lMap.getMapCalculator(), singleData.color.getInt(0), -1, singleData.width);
                // The shape is added before its name is decoded, so a decoding failure leaves the
                // shape in the list without a label.
                polygons.add(polygon);
                int len = singleData.name.capacity();
                byte[] dst = new byte[len];
                singleData.name.get(dst);
                ((Buffer) singleData.name).position(0);
                String namt = new String(dst, "utf-8");
                if (namt != null && !namt.contains("null")) {
                    MapText t = new MapText(namt, polygon.centerWorld, paint);
                    roadTexts.add(t);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //面
        for (int i = 0; i < md.polygonDatas.size(); ++i) {
            MapData.SingleData singleData = md.polygonDatas.get(i);
            try {
                singleData.color.order(ByteOrder.nativeOrder());
                MapPolygon polygon = new MapPolygon(singleData.pointData, lMap.getMapCalculator(), singleData.color.getInt(0), singleData.color.getInt(4));
                polygons.add(polygon);

                ((Buffer) singleData.other).position(0);
                byte[] dst = new byte[singleData.name.capacity()];
                singleData.name.get(dst);
                ((Buffer) singleData.name).position(0);
                String namt = new String(dst, "utf-8");
                // Polygon labels are skipped only when the name is exactly "null", unlike lines
                // and models, which skip any name containing it.
                if (namt != null && !namt.equals("null")) {
                    MapText t = new MapText(namt, polygon.centerWorld, paint);
                    // 第二个字节为 'r' 表示房间
                    if (singleData.other.capacity() >= 2) {
                        if (singleData.other.get(1) == 'r') {
                            roomTexts.add(t);
                        } else {
                            buildingTexts.add(t);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Model labels share buildingTexts with non-room polygon labels, so both are shown at
        // every zoom.
        for (int i = 0; i < md.modelDatas.size(); ++i) {
            MapData.SingleData singleData = md.modelDatas.get(i);
            try {
                singleData.color.order(ByteOrder.nativeOrder());
                MapModel model = new MapModel(singleData.pointData, lMap.getMapCalculator(), singleData.color.getInt(0), singleData.color.getInt(4), singleData.height);
                models.add(model);

                byte[] dst = new byte[singleData.name.capacity()];
                singleData.name.get(dst);
                ((Buffer) singleData.name).position(0);
                String namt = new String(dst, "utf-8");
                if (namt != null && !namt.contains("null")) {
                    MapText t = new MapText(namt, model.centerWorld, paint);
                    buildingTexts.add(t);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Polygons, road labels and building labels are always refreshed; the scale decides the rest.
     * For example, at scale 80 the room labels and util.markers are added and models are not
     * refreshed, while at scale 40 the models and alwaysMarkers are refreshed without room labels.
     */
    public static void refreshMap(MapView.LMap lMap, MapLoadingUtil util) {
        float scale = lMap.getMapScale();
        lMap.refreshMapPolygonsAsync(util.polygons);
        ArrayList<MapText> texts = new ArrayList<>();
        texts.clear();
        texts.addAll(util.roadTexts);
        texts.addAll(util.buildingTexts);

        if (scale > 64) {
            texts.addAll(util.roomTexts);
            lMap.refreshMapMarkersAsync(util.markers);
        } else {
            lMap.refreshMapModelsAsync(util.models);
            lMap.refreshMapMarkersAsync(util.alwaysMarkers);
        }
        // The combined labels are sent after the markers and models, and refreshMapAsync is queued
        // last to redraw with all the updates.
        lMap.refreshMapTextsAsync(texts);
        lMap.refreshMapAsync();
    }

}
