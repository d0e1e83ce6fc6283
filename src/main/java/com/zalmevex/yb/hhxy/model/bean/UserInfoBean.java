package com.zalmevex.yb.hhxy.model.bean;

import java.io.Serializable;

/**
 * 登录用户, kept in the cache as the object "userInfo"; usertype is "student" or "teacher".
 */
public class UserInfoBean implements Serializable {
    // fixed, so a login cached by an older build still reads back
    private static final long serialVersionUID = 1L;

    /**
     * Every field must stay serializable; otherwise ACache.put logs the NotSerializableException
     * and the login is not cached.
     */
    private String username;
    private String usertype;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }
}
