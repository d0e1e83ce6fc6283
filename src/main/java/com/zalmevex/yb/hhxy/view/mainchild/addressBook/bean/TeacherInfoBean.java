/*
 * Holds one contact's detail record as ten independent String fields, each read and written only
 * through its own getter and setter, with no checks or conversion in between.
 */
package com.zalmevex.yb.hhxy.view.mainchild.addressBook.bean;

/**
 * 通讯录详情 (oph!getDetail); photo is relative to base_url.
 */
public class TeacherInfoBean {
    /**
     * Every field starts as null and setters store whatever they get, null or empty text included,
     * so callers must handle absent values themselves.
     */
    private String name;
    private String title;
    private String mobile;
    private String secondNumber;
    private String officeTelephone;
    private String inside;
    private String qq;
    private String email;
    private String officeLocation;
    private String photo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSecondNumber() {
        return secondNumber;
    }

    public void setSecondNumber(String secondNumber) {
        this.secondNumber = secondNumber;
    }

    public String getOfficeTelephone() {
        return officeTelephone;
    }

    public void setOfficeTelephone(String officeTelephone) {
        this.officeTelephone = officeTelephone;
    }

    public String getInside() {
        return inside;
    }

    public void setInside(String inside) {
        this.inside = inside;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOfficeLocation() {
        return officeLocation;
    }

    public void setOfficeLocation(String officeLocation) {
        this.officeLocation = officeLocation;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * The value is stored exactly as given; nothing here joins it to base_url.
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
