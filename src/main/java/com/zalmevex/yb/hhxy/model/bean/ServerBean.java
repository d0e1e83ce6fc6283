package com.zalmevex.yb.hhxy.model.bean;

import java.util.List;

/**
 * 通讯录接口的返回: status is "success" when data holds the list.
 */
public class ServerBean<T> {
    private String status;
    /**
     * Read data only when status is "success"; otherwise it may be null.
     */
    private List<T> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
