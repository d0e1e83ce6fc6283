/*
 * One contact entry: a code, a display name and a photo reference, each held as received text.
 */
package com.zalmevex.yb.hhxy.model.bean;

/**
 * One contact of ContactsAdapter, keyed by code.
 */
public class ContactListBean {
    private String code;
    private String name;
    private String photo;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
