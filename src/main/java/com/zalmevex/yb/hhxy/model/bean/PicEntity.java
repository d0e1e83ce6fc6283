package com.zalmevex.yb.hhxy.model.bean;

import java.io.Serializable;

/**
 * 图片条目: a banner picture, a home grid item or a menu row. id is a drawable name for local
 * items ("1" = no icon), pic a picture address, show whether the home grid shows the item.
 */
public class PicEntity implements Serializable {
    private String id;
    private String title;
    private String url;
    private String pic;
    /**
     * Defaults to true, so an entry that never sets show still appears in the home grid.
     */
    private boolean show = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
