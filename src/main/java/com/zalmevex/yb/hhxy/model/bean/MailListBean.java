/*
 * Carries one department entry: its code, its name, a need_click flag, a click_type and the user
 * list found for it. These are plain fields with getters and setters, alongside shared string
 * constants that callers compare against the fields.
 */
package com.zalmevex.yb.hhxy.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 *  需要求网址和获取数据，都需要用到。
 */
public class MailListBean implements Serializable {
    //firstUrl代表还要再取网址点击查询，secondurl不用再取网址，直接就可以点击查询,searchurl代表用来查询的链接
    public static final String FIRST_URL = "firstUrl";
    public static final String SECOND_URL = "secondUrl";
    public static final String SEARCH_URL = "searchUrl";
    /**
     * These flags are two-character strings, not numbers, so compare them with equals rather than
     * by parsing; nothing in this class checks that need_click or any other field holds one of
     * these values.
     */
    public static final String CAN_CLICK= "01";
    public static final String NO_CLICK= "00";
    private String dept_code; //部门编号
    private String dept_name; //学院名字
    private String need_click; //是否还需解析页面
    private List<MailListUserBean> data; //查询到的邮件列表数据
    private String click_type;//查询级别

    public String getDept_code() {
        return dept_code;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public String getDept_name() {
        return dept_name;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public String getNeed_click() {
        return need_click;
    }

    public void setNeed_click(String need_click) {
        this.need_click = need_click;
    }

    public List<MailListUserBean> getData() {
        return data;
    }

    public void setData(List<MailListUserBean> data) {
        this.data = data;
    }



    public String getClick_type() {
        return click_type;
    }

    public void setClick_type(String click_type) {
        this.click_type = click_type;
    }


}
