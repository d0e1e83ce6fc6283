/*
 * Carries a lonLat array and a pointStr label; both are set only in the constructor, and the class
 * has no setters.
 */
package com.zalmevex.yb.hhxy.model.bean;

public class SelectPointEvent {
    private double[] lonLat;
    private String pointStr;

    public double[] getLonLat() {
        return lonLat;
    }

    public String getPointStr() {
        return pointStr;
    }

    public SelectPointEvent(double[] lonLat, String pointStr) {
        this.lonLat = lonLat;
        this.pointStr = pointStr;
    }
}
