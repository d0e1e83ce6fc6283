/*
 * Groups a status string, a launchid and a list of MySignListBean records behind getters and
 * setters. Unlike most beans in this package it is not Serializable, and each field stays null
 * until its setter runs.
 */
package com.zalmevex.yb.hhxy.model.bean;

import java.util.List;

public class MySignState {

    private String status;
    private String launchid;
    private List<MySignListBean> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLaunchid() {
        return launchid;
    }

    public void setLaunchid(String launchid) {
        this.launchid = launchid;
    }

    public List<MySignListBean> getData() {
        return data;
    }

    public void setData(List<MySignListBean> data) {
        this.data = data;
    }
}
