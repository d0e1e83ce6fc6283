/*
 * Holds four strings, title, content, navigation and lonlat, filled either by the four-argument
 * constructor or by setters after the empty one.
 */
package com.zalmevex.yb.hhxy.model.bean;

import java.io.Serializable;

public class NavigatBean implements Serializable {
    private String title;
    private String content;
    private String navigation;
    /**
     * lonlat is kept as a single string rather than as numbers, so any caller that needs separate
     * values must split and parse it; this class does no parsing or checking.
     */
    private String lonlat;

    public NavigatBean() {

    }

    public NavigatBean(String title, String content, String navigation, String lonlat) {
        this.title = title;
        this.content = content;
        this.navigation = navigation;
        this.lonlat = lonlat;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNavigation() {
        return navigation;
    }

    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }


    public String getLonlat() {
        return lonlat;
    }

    public void setLonlat(String lonlat) {
        this.lonlat = lonlat;
    }
}
