/*
 * Holds a version update reply: a code, a name, a description text and a package address, all held
 * as strings.
 */
package com.zalmevex.yb.hhxy.model.bean;

/**
 * 版本更新信息 (app!update): versionCode is compared with the installed one, url is the package to download.
 */
public class UpdateBean {
    /**
     * The code is held as text, so comparing it with a numeric installed version means parsing it
     * first.
     */
    private String versionCode;
    private String versionName;
    private String content;
    private String url;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
