/*
 * Holds a navigation string, a title and two double arrays for a start point and an end point. The
 * only constructor takes all four values, so this class has no empty constructor.
 */
package com.zalmevex.yb.hhxy.model.bean;

import java.io.Serializable;

public class NewStuBean implements Serializable {
    /**
     * navigation : 档案馆
     * startLanlat : [11.1,1.1]
     * endtLanlat : [1.2,22.2]
     * title : 校内导航
     */

    private String navigation;
    /**
     * Both arrays are stored and returned by reference, not copied. Changing an array after
     * passing it in, or after getting it back from a getter, also changes this bean, and no array
     * length is checked.
     */
    private double[] startLanlat;
    private double[] endtLanlat;
    private String title;

    public NewStuBean(String navigation, double[] startLanlat, double[] endtLanlat, String title) {
        this.navigation = navigation;
        this.startLanlat = startLanlat;
        this.endtLanlat = endtLanlat;
        this.title = title;
    }

    public String getNavigation() {
        return navigation;
    }

    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }

    public double[] getStartLanlat() {
        return startLanlat;
    }

    public void setStartLanlat(double[] startLanlat) {
        this.startLanlat = startLanlat;
    }

    public double[] getEndtLanlat() {
        return endtLanlat;
    }

    public void setEndtLanlat(double[] endtLanlat) {
        this.endtLanlat = endtLanlat;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
