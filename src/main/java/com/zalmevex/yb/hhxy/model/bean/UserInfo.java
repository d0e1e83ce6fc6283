/*
 * Holds one person's record as plain strings: name, enrolment date, graduation flag, length of
 * study, student number, sex, age, department, major and class name, plus a status value. Each
 * field is read and written only through its own getter and setter, with no checks or conversion,
 * and stays null until set.
 */
package com.zalmevex.yb.hhxy.model.bean;

/**
 * 个人信息 (mobileInterface!personalInfo): 姓名 xm, 入学日期 rxrq, 毕业标志 bybz, 学制 xz, 学号 xh, 性别 xb, 年龄 yearold, 院系 xsm, 专业 zym, 班名 bm.
 */
public class UserInfo {
    /**
     * Not among the fields named in the class comment; stored and returned as given, like the
     * rest.
     */
    private String status;
    private String xm;
    private String rxrq;
    private String bybz;
    private String xz;
    private String xh;
    private String xb;
    /**
     * Age is kept as text, so any arithmetic on it needs parsing first.
     */
    private String yearold;
    private String xsm;
    private String zym;
    private String bm;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getRxrq() {
        return rxrq;
    }

    public void setRxrq(String rxrq) {
        this.rxrq = rxrq;
    }

    public String getBybz() {
        return bybz;
    }

    public void setBybz(String bybz) {
        this.bybz = bybz;
    }

    public String getXz() {
        return xz;
    }

    public void setXz(String xz) {
        this.xz = xz;
    }

    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public String getXb() {
        return xb;
    }

    public void setXb(String xb) {
        this.xb = xb;
    }

    public String getYearold() {
        return yearold;
    }

    public void setYearold(String yearold) {
        this.yearold = yearold;
    }

    public String getXsm() {
        return xsm;
    }

    public void setXsm(String xsm) {
        this.xsm = xsm;
    }

    public String getZym() {
        return zym;
    }

    public void setZym(String zym) {
        this.zym = zym;
    }

    public String getBm() {
        return bm;
    }

    public void setBm(String bm) {
        this.bm = bm;
    }
}
