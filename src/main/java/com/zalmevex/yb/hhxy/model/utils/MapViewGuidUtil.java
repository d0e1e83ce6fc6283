/*
 * Finds a route between two longitude/latitude points on a road network kept in external storage
 * and hands it to a listener as a world-coordinate line. startSearchRoad queues two tasks: one
 * fetches the server's network version, the other compares it with the local version.txt,
 * downloads and unzips a fresh network when needed, and runs the route calculation. Because both
 * tasks use execute, they run one after another on AsyncTask's default serial executor, so the
 * version is normally fetched before the comparison. The result reaches the listener on the main
 * thread through onPostExecute.
 */
package com.zalmevex.yb.hhxy.model.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapGuidRoadGroup;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.util.utils.ZipFilesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * 主要功能：路网导航
 */

public class MapViewGuidUtil {

    Context context;
    MapView mapView;
    MapView.LMap lMap;
    MapViewGuidListener listener;

    //线的颜色
    private int color = Color.RED;

    /**
     * Written by the version task. It stays 0 until a fetch succeeds, and a failed fetch leaves
     * the last value, so a local network counts as outdated only when its stored version is lower.
     */
    public long netGuidRoadVersion;

    /**
     * One of these two methods is called per search that reaches onPostExecute, on the main
     * thread.
     */
    public interface MapViewGuidListener{
        void onGuidEnd(MapLine line);
        void onGuidError();
    }


    public MapViewGuidUtil(Context context, MapViewGuidListener listener, MapView mapView,String mapViewdataKeys){
        this.listener = listener;
        this.context = context;
        this.mapView = mapView;
        this.lMap = mapView.getLMap();
        // Comma-separated keys, of which at least two are needed. The first two name the local
        // directory and the second selects the network to download.
        MapViewdataKeys = mapViewdataKeys;
    }

    /**
     * The colour is read when the route line is built, so a call here affects searches that finish
     * after it.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     *
     * @param lonlats 起始点 [0]经度 [1]纬度
     * @param lonlate 目的点 [0]经度 [1]纬度
     */
    public void startSearchRoad(double[] lonlats,double[] lonlate){

        new UpateRoadTast().execute();
        new SeachRoad().execute(lonlats,lonlate);
    }

    String MapViewdataKeys;
    private String[] dataKeys;

    //获取网络上的路网版本号
    class UpateRoadTast extends AsyncTask<String, Object, Object>
    {
        @Override
        protected Object doInBackground(String... params) {

            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(URLUtil.getNavigationRoadVersionURL()).openConnection();
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(8000);
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    // Only the first line of the response is parsed, as a JSON object with a long
                    // "version".
                    JSONObject jo = new JSONObject(br.readLine());
                    netGuidRoadVersion = jo.getLong("version");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    //进行查找路网信息
    class SeachRoad extends AsyncTask<Object,String,ArrayList<MapGuidRoadGroup.Road>>{

        @Override
        protected ArrayList<MapGuidRoadGroup.Road> doInBackground(Object... params) {

            ArrayList<MapGuidRoadGroup.Road> guidRoads = null;
            try{

                double[] lonlats = (double[])params[0];
                double[] lonlate = (double[])params[1];

                // For example, "a,b,c" gives the directory "a,b" under guidRoad and the network id
                // "b". The full string is still passed to calculate for both endpoints.
                dataKeys = MapViewdataKeys.split(",");


                String rootDataKeys = dataKeys[0]+","+dataKeys[1];
                //拼路网路径
                String filePath = context.getExternalFilesDir("guidRoad")
                        .toString();
                MapGuidRoadGroup mgrg = new MapGuidRoadGroup(rootDataKeys,filePath+"/"+rootDataKeys);

                boolean needUpdate = false;
                //先看看本地有无文件信息，有，看看版本是否是最新，
                File versionFile = new File(filePath + "/" + rootDataKeys + "/version.txt");
                // A missing version file leaves needUpdate false, so the decision then rests on
                // whether the stored network can be read.
                if(versionFile.exists()) {
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(versionFile)))) {
                        long version = Long.parseLong(br.readLine());
                        if(version<netGuidRoadVersion) {
                            needUpdate=true;
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
                //若版本较旧或本地读取失败，从网络上获取路网信息
                if(needUpdate || !mgrg.readFromFile()){
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(URLUtil.getNavigationRoadURL(dataKeys[1])).openConnection();
                        conn.setConnectTimeout(6000);
                        conn.setReadTimeout(8000);

                        try (ZipInputStream zis = new ZipInputStream(conn.getInputStream())) {
                            ZipFilesUtil.unzipToPath(zis, filePath + "/" + rootDataKeys);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The network is read again after a possible download; if the download failed,
                // whatever is on disk is still used.
                if(mgrg.readFromFile()){
                    guidRoads = mgrg.calculate(MapViewdataKeys, lonlats, MapViewdataKeys, lonlate);
                }

            }catch(Exception e){e.printStackTrace();}

            return guidRoads;
        }

        //异步线程 更新 路界面
        @Override
        protected void onPostExecute(ArrayList<MapGuidRoadGroup.Road> roads) {
            if(null != roads && roads.get(0)!=null){
                float width = 3 * lMap.getDensity();
                MapGuidRoadGroup.Road road = roads.get(0);
                // The output array matches the input length, one float per input coordinate.
                float[] worlds = new float[road.points.length];
                lMap.getMapCalculator().transformMapToWorld2f(road.points,worlds);
                MapLine line = new MapLine(worlds,width,color);

                listener.onGuidEnd(line);
            }else{
                listener.onGuidError();
            }
        }
    }
}
