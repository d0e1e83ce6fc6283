/*
 * Holds the banner picture reply: a status string and a list of picture entries, each a PicEntity.
 */
package com.zalmevex.yb.hhxy.model.bean;

import java.util.List;

/**
 * 顶部广告图片 (mobileInterface!imgpics).
 */
public class PicStateBean {
    private String status;
    private List<PicEntity> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<PicEntity> getData() {
        return data;
    }

    public void setData(List<PicEntity> data) {
        this.data = data;
    }
}
