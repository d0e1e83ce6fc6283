/*
 * Holds five strings, childName, lat, lon, intro and floorid. It has three constructors: an empty
 * one, a four-argument one without intro, and a five-argument one that includes intro.
 */
package com.zalmevex.yb.hhxy.model.bean;

import java.io.Serializable;

public class SerchDataBean implements Serializable{

    private String childName;
    /**
     * lat and lon are strings, so callers must parse them before using them as numbers; nothing
     * here checks that they hold numbers.
     */
    private String lat;
    private String lon;
    private String intro;
    private String floorid;

    public SerchDataBean() {
    }

    /**
     * This form leaves intro null, so code reading getIntro must allow for a missing value when
     * the object was built this way.
     */
    public SerchDataBean(String childName, String lat, String lon,String floorid) {
        this.childName = childName;
        this.lat = lat;
        this.lon = lon;
        this.floorid = floorid;
    }

    public SerchDataBean(String childName, String lat, String lon, String intro,String floorid) {
        this.childName = childName;
        this.lat = lat;
        this.lon = lon;
        this.intro = intro;
        this.floorid = floorid;
    }

    public String getFloorid() {
        return floorid;
    }

    public void setFloorid(String floorid) {
        this.floorid = floorid;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
