/*
 * Turns a loaded MapData into drawable map objects in one constructor pass. Line records become
 * road polygons with labels, polygon records become area polygons with room or building labels,
 * model records become 3D models with building labels, and point records become image markers.
 * Each record advances a shared counter, which is reported to the LMap progress bar and, as a
 * percentage, to a Handler. Marker images come from getBitmap, which checks a static in-memory
 * cache, then a local cache file, then downloads the URL. setMapSetting is separate and configures
 * the view from the same MapData.
 */
package com.zalmevex.yb.hhxy.model.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapModel;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.cobject.MapText;
import com.zalmevex.mapview.util.utils.ImageUtil;
import com.zalmevex.mapview.util.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 加载地图数据工具
 */

public class MapLoadingUtil {

    /**
     * Receives every valid road polygon, every valid area polygon and the flat footprint of each
     * named model, in that loop order.
     */
    public ArrayList<MapPolygon> polygons = new ArrayList<>();
    public ArrayList<MapPolygon> bedpolygons = new ArrayList<>();
    public ArrayList<MapModel>   models   = new ArrayList<>();
    public ArrayList<MapText>    roadTexts = new ArrayList<>();
    public ArrayList<MapText>    roomTexts = new ArrayList<>();
    public ArrayList<MapText>    bedTexts = new ArrayList<>();
    public ArrayList<MapText>    buildingTexts = new ArrayList<>();
    /**
     * Filled only with markers whose image file name passes the check in the point loop; each of
     * these is also added to markers.
     */
    public ArrayList<MapMarker>  alwaysMarkers = new ArrayList<>();//一直显示的图标
    public ArrayList<MapMarker>  markers  = new ArrayList<>();//全部图标
    public MapData               mapData;

    private boolean containBedPoylgon;
    Context context;

    public boolean isContainBedPoylgon() {
        return containBedPoylgon;
    }

    public void setContainBedPoylgon(boolean containBedPoylgon) {
        this.containBedPoylgon = containBedPoylgon;
    }

    public class InitInfos{
        float[] centerWorld;
        float   scale;
    }

    /**
     * Static, so decoded and resized marker images are shared by all instances. It is keyed by the
     * full image URL, and nothing in this class removes entries.
     */
    private static HashMap<String,Bitmap> markerImages = new HashMap<>();

    /**
     * Processes the four record lists in a fixed order: lines, polygons, models, points. Each
     * record has its own try block, so a malformed record is printed and skipped while loading
     * continues. lMap is assigned first because getBitmap reads its density during the point loop.
     */
    public MapLoadingUtil(Context c, final MapView.LMap lMap, MapData md, Paint paint, int buildColor, Handler mHandler){

        this.lMap = lMap;
        context = c;
        mapData = md;
        lMap.setProgressMessageAsync("加载数据中...");
        // Used as the progress denominator; when it is zero no loop body runs, so the division
        // never happens.
        int count = md.lineDatas.size() + md.polygonDatas.size() + md.modelDatas.size() + md.pointDatas.size();

        float tcount = 0;
        HashMap<Byte,ArrayList<MapPolygon>> groupPolygons = new HashMap<>();
        //道路
        for(int i = 0; i < md.lineDatas.size(); i ++){
            MapData.SingleData singleData = md.lineDatas.get(i);


            tcount += 1;
            try {
                lMap.setProgressAsync(tcount / count);
                // arg1 carries the percentage: record 50 of 200 gives 50/200*100 = 25. The float
                // division keeps the fraction until the int cast.
                Message msg = mHandler.obtainMessage(457,(int)(tcount / count*100),0);
                mHandler.sendMessage(msg);
                // The colour bytes are read as ints in the device's native order, so this call
                // must come before getInt.
                singleData.color.order(ByteOrder.nativeOrder());
                // A road polygon takes one colour from the first four bytes, -1 as its second
                // colour and the record's line width.
                MapPolygon polygon = new MapPolygon(singleData.pointData,lMap.getMapCalculator(),singleData.color.getInt(0),-1,singleData.width);

                if(polygon.isPolygonValid()){

                    polygons.add(polygon);

                    if(singleData.name != null){
                        int len = singleData.name.capacity();
                        byte[] dst = new byte[len];
                        singleData.name.get(dst);
                        // Resetting the position lets the same name buffer be read again on a
                        // later pass over this MapData.
                        singleData.name.position(0);

                        String namt = new String(dst, "utf-8");
                        // A name whose text contains "null" anywhere gets no label.
                        if(namt != null && !namt.contains("null")){
                            MapText t = new MapText(namt,polygon.centerWorld, paint);

                            roadTexts.add(t);
                        }

                        //按照等级分组
                        if(singleData.other.capacity() > 0){
                            // The first byte of other is the grouping level; grouping happens only
                            // for roads that have a name buffer.
                            Byte key = singleData.other.get(0);
                            if(!groupPolygons.containsKey(key)){
                                groupPolygons.put(key,new ArrayList<MapPolygon>());
                            }
                            groupPolygons.get(key).add(polygon);
                        }
                    }


                }
            }catch(Exception e){e.printStackTrace();};
        }
        //绘制房间


        for(int i=0;i<md.polygonDatas.size();i++){

            MapData.SingleData singleData = md.polygonDatas.get(i);
            tcount += 1;

            try {
                lMap.setProgressAsync(tcount / count);
                Message msg = mHandler.obtainMessage(457,(int)(tcount / count*100),0);
                mHandler.sendMessage(msg);
                singleData.color.order(ByteOrder.nativeOrder());
                // Area polygons read two colours, from byte offsets 0 and 4 of the colour buffer.
                MapPolygon polygon = new MapPolygon(singleData.pointData,lMap.getMapCalculator(),singleData.color.getInt(0),singleData.color.getInt(4));
                singleData.other.position(0);
                //有效性校验
                if(polygon.isPolygonValid()){

                    polygons.add(polygon);

                    if(singleData.name != null){

                        int len = singleData.name.capacity();
                        //只有名称不为空才加数组
                        if(len !=0){
                            byte[] dst = new byte[len];
                            singleData.name.get(dst);
                            singleData.name.position(0);

                            String namt = new String(dst, "utf-8");
                            MapText t = new MapText(namt,polygon.centerWorld, paint);

                            // Only the exact text "null" is rejected here, unlike the contains
                            // check used for roads and models.
                            if(namt != null && !namt.equals("null")){
                                // The label is kept only when other holds at least two bytes. A
                                // second byte of 114 makes it a room label and any other value a
                                // building label; with fewer bytes the label is dropped.
                                if(singleData.other.capacity() > 1){
                                    if(singleData.other.get(1) == 114){
                                        roomTexts.add(t);
                                    }else{
                                        buildingTexts.add(t) ;
                                    }
                                }

                            }  
                            // obj holds the name, the record id and the colour buffer, in that
                            // order. It is set for every named valid polygon, even when its label
                            // was rejected.
                            ArrayList<Object> objs = new ArrayList<>();
                            objs.add(namt);
                            objs.add(singleData.id);
                            objs.add(singleData.color);
                            polygon.obj = objs;

                        }
                    }
                }
            }catch(Exception e){e.printStackTrace();}
        }
        for(int i=0;i<md.modelDatas.size();i++){

            MapData.SingleData singleData = md.modelDatas.get(i);
            tcount += 1;
            try {
                lMap.setProgressAsync(tcount / count);

                Message msg = mHandler.obtainMessage(457,(int)(tcount / count*100),0);
                mHandler.sendMessage(msg);
                singleData.color.order(ByteOrder.nativeOrder());
                // Every model is added, named or not, before the name check.
                MapModel model = new MapModel(singleData.pointData,lMap.getMapCalculator(),singleData.color.getInt(0),singleData.color.getInt(4),singleData.height);
                models.add(model);

                int len = 0;
                //有名称才加到数组
                if(singleData.name != null)
                    len = singleData.name.capacity();

                if(len !=0){
                    // A named model also gets a flat polygon from the same points and colours, so
                    // it appears in polygons alongside the areas.
                    MapPolygon polygon = new MapPolygon(singleData.pointData,lMap.getMapCalculator(),singleData.color.getInt(0),singleData.color.getInt(4));
                    singleData.other.position(0);
                    //有效性校验
                    if(polygon.isPolygonValid()){

                        polygons.add(polygon);

                        byte[] dst = new byte[len];
                        singleData.name.get(dst);
                        singleData.name.position(0);

                        String namt = new String(dst, "utf-8");
                        if(namt != null && !namt.contains("null")){
                            // The label is placed at the model's centre rather than at the flat
                            // polygon's centre.
                            MapText t = new MapText(namt,model.centerWorld, paint);

                            buildingTexts.add(t) ;
                        }
                    }
                }
            }catch(Exception e){e.printStackTrace();};

        }

        //绘制图片
        for(int i=0;i<md.pointDatas.size();i++){

            MapData.SingleData singleData = md.pointDatas.get(i);
            tcount += 1;

            try {
                lMap.setProgressAsync(tcount / count);

                Message msg = mHandler.obtainMessage(457,(int)(tcount / count*100),0);
                mHandler.sendMessage(msg);

                singleData.pointData.position(0);
                // other is laid out as a native-order int byte length, the image URL bytes,
                // another int length, then the type bytes. The position moves past the first int
                // so that the bulk get reads only the URL.
                singleData.other.order(ByteOrder.nativeOrder());

                byte[] othbyte = new byte[singleData.other.getInt(0)];
                singleData.other.position(Integer.SIZE/8);
                singleData.other.get(othbyte);
                String urlstr = new String(othbyte, "UTF-8");//图片地址

                Bitmap bmp = getBitmap(urlstr);
                // A null bitmap skips the point entirely.
                if(bmp != null){

                    singleData.pointData.order(ByteOrder.nativeOrder());

                    // The point holds longitude at byte 0 and latitude at byte 8 as doubles. The
                    // first read is relative from position 0, which was set above.
                    double[] lonlat = {singleData.pointData.getDouble(),singleData.pointData.getDouble(Double.SIZE/8)};
                    float[]  dst    = new float[2];

                    lMap.getMapCalculator().transformMapToWorld2f(lonlat,dst);

                    // This relative read continues right after the URL bytes and takes the type
                    // length.
                    int typelen = singleData.other.getInt();
                    byte[] typebyte = new byte[typelen];
                    singleData.other.get(typebyte);

                    String typestr = new String(typebyte, "UTF-8");
                    // The file name is the text after the last "images/"; if the URL lacks that
                    // segment, the whole URL is used.
                    String[] urlParts = urlstr.split("images/");
                    String filename = urlParts[urlParts.length - 1];

                    // The context must be an Activity; otherwise the cast throws and the catch
                    // skips this point.
                    MapMarker marker = new MapMarker(dst, bmp, ZMapUtil.getRectF((Activity) context));

                    // This tests whether the file name is a substring of the literal, not whether
                    // the two are equal.
                    if("tingchechang.png".contains(filename)){
                        alwaysMarkers.add(marker);
                    }
                    markers.add(marker);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 按照 group 里的等级 'A'-'Z' 依次汇总道路
        ArrayList<MapPolygon> polygons  = new ArrayList<>();
        for(byte group = 'A';group<='Z';group++){
            if(groupPolygons.containsKey(group)){
                polygons.addAll(groupPolygons.get(group));
            }
        }

    }

    /**
     * Copies the data's region and movement bound into a default init struct and initialises the
     * view with it. After that it sets the skew range used for the tilted view.
     */
    public static void setMapSetting(MapData md, MapView.LMap lMap){

        //设置地图控制所用信息 (缩放等级2-8  最大可显示区域  最小可显示区域)
        MapController.MapInitStruct mis = lMap.createDefaultInitStruct();
        mis.mapRegion = md.mapRegion;
        mis.mapMoveBound = md.mapBound;
        mis.levelRegion = new int[]{2,8};

        lMap.initMapView(mis);
        //设置2.5d
        lMap.setSkewRegion(new float[]{-45,0});
    }

    /**
     * Assigned at the start of the constructor; getBitmap uses it for screen density.
     */
    MapView.LMap lMap ;

    /**
     * A fallback "?" image, created once and shared by all instances. It is never stored in
     * markerImages, so a URL that fell back is tried again on the next call.
     */
    private static Bitmap unkonwBitmap;

    /**
     * Returns a marker image for a URL by trying the memory cache, then the cache file, then a
     * download into that file. When neither the cache file nor the download can be decoded, it
     * returns the fallback bitmap.
     */
    private Bitmap getBitmap(String urlstr) {

        if(unkonwBitmap == null){
            // Sized 40 by 20 scaled by density, which gives 80 by 40 pixels at density 2.
            unkonwBitmap = ImageUtil.createRectTextBitmap("?",Color.BLUE,0xAAFF8888,40 * lMap.getDensity(),20 * lMap.getDensity());
        }

        Bitmap bmp = unkonwBitmap;
        if(markerImages.containsKey(urlstr)){
            bmp = markerImages.get(urlstr);
        }else {
            //优先从 缓存目录读
            File imgFile = new File(StringUtil.getImageURLLocalFile(context,urlstr));
            //如果存在
            if(imgFile.exists()){
                try{
                    // If decodeFile returns null, getWidth throws, so the catch also handles a
                    // cache file that cannot be decoded.
                    bmp =BitmapFactory.decodeFile(imgFile.toString());
                    // Images are scaled to a quarter of their pixel size times density: 200 by 100
                    // at density 2 becomes 100 by 50.
                    bmp = ImageUtil.resizeBitmap(bmp, bmp.getWidth()/4.0f * lMap.getDensity(), bmp.getHeight()/4.0f * lMap.getDensity());
                    markerImages.put(urlstr,bmp);
                }catch (Exception e){
                    e.printStackTrace();
                    // 缓存图片损坏（如下载中断）：删除，下次重新下载，这次先用未知图标
                    imgFile.delete();
                    bmp = unkonwBitmap;
                }
            } else {

                try {
                    URL url = new URL(urlstr);
                    // try-with-resources closes both streams before decoding, so the file is
                    // complete on disk when it is read back.
                    try (InputStream is = url.openStream(); OutputStream os = new FileOutputStream(imgFile)) {
                        byte[] buf = new byte[1024];
                        int len;
                        // Copies 1024 bytes at a time until read returns -1 at the end of the
                        // stream.
                        while ((len = is.read(buf)) > 0) {
                            os.write(buf, 0, len);
                        }
                    }

                    bmp = BitmapFactory.decodeFile(imgFile.toString());
                    //如果图片不为空
                    if(bmp !=null){
                        bmp = ImageUtil.resizeBitmap(bmp, bmp.getWidth()/4.0f * lMap.getDensity(), bmp.getHeight()/4.0f * lMap.getDensity());
                        markerImages.put(urlstr,bmp);
                    }else{
                        bmp = unkonwBitmap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 下载中断时不留下不完整的缓存图片
                    imgFile.delete();
                }
            }
        }

        return bmp;
    }
}
