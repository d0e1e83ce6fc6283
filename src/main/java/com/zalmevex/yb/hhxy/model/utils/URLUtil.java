/*
 * Builds server request URLs by appending an endpoint path and query to rootURL, and every builder
 * appends the fragment from getSkeyParam. Arguments are concatenated as given, so callers must
 * pass values already valid inside a query string.
 */
package com.zalmevex.yb.hhxy.model.utils;

import android.util.Log;

public class URLUtil {

    /**
     * Public and mutable, so changing it redirects every URL built afterwards.
     */
    public static String rootURL = "http://app.campus.example/" ;

    /**
     * 返回 登陆信息 参数
     */
    public static String getSkeyParam(){
        return "data=YOUR_DATA_ID&skey=YOUR_SKEY";
    }

    /**
     * 获取 自动导航URL
     */
    public static String getGuidRoadURL(String start,String end){

        // The logged text leaves out the getSkeyParam fragment.
        Log.i("info", rootURL+"map_searchRoad?start="+start+"&end="+end+"&roadType=1");
        return rootURL+"map_searchRoad?start="+start+"&end="+end+"&roadType=1&"+getSkeyParam();
    }

    /**
     * 获取指定车场车位状态URL
     */
    public static String getBerthStateURL(String carparkID,String floorID){
        return rootURL+"berthShare_enableBerth?carparkid="+carparkID+"&floorid="+floorID+"&"+getSkeyParam();
    }


    /**
     * 获取车库导航信息URL
     * @param carparkID 车库识别码
     */
    public static String getNavigationRoadURL(String carparkID){

        Log.i("info", rootURL+"getMapNavigation?parkid="+carparkID);
        // MapViewGuidUtil passes the second entry of its data keys here.
        return rootURL+"getMapNavigation?parkid="+carparkID+"&"+getSkeyParam();
    }

    /**
     * 获取车库导航信息版本号URL
     */
    public static String getNavigationRoadVersionURL(){
        return rootURL+"map_getNavigationVersion?"+getSkeyParam();
    }

    /**
     * 获取 停车场列表URL
     */
    public static String getCarParkListURL(){
        return rootURL+"carpark_getAll?"+getSkeyParam();
    }


    /**
     * 获取 停车场列表包含 全部的信息
     */
    public static String getCarParkListURLZip(){
        return rootURL+"parkdata?"+getSkeyParam();
    }


    /**
     * 获取 停车场列表版本号URL
     */
    public static String getCarParkListVersionURL(){
        return rootURL+"carpark_getVersion?"+getSkeyParam();
    }

}
