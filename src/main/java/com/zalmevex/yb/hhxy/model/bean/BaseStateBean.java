package com.zalmevex.yb.hhxy.model.bean;

import java.util.List;

/**
 * Common reply shape: paged lists fill data and next ("0" on the last page), grouped lists fill
 * parentData.
 */
public class BaseStateBean<T> {
    private String status;
    /**
     * next stays text, so the last-page check is a string comparison with "0".
     */
    private String next;
    private List<T> data;
    /**
     * A reply fills either data or parentData; the other one stays null.
     */
    private List<T> parentData;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public List<T> getParentData() {
        return parentData;
    }

    public void setParentData(List<T> parentData) {
        this.parentData = parentData;
    }
}
