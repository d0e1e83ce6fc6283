package com.zalmevex.yb.hhxy.model.bean;

import java.io.Serializable;

/**
 * 通讯录中的一个人 (or a department on the first level): code, name, photo path relative to base_url, phone.
 */
public class MailListUserBean implements Serializable {
    /**
     * Serializable, so it can go in an Intent or Bundle extra. photo is relative and needs
     * base_url in front before loading.
     */
    private String code;
    private String name;
    private String photo;
    private String tel;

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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
