/*
 * Holds three strings, roomid, beaconid and name. Each is set only through its setter after the
 * default constructor and is null until then; no field is checked or parsed.
 */
package com.zalmevex.yb.hhxy.model.bean;

import java.io.Serializable;

/**
 * roomid;beaconid
 */
public class iBecanListBean implements Serializable {
    private String roomid;
    private String beaconid;
    private String name;

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getBeaconid() {
        return beaconid;
    }

    public void setBeaconid(String beaconid) {
        this.beaconid = beaconid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
