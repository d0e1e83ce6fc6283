/*
 * One department as a name plus the contacts listed under it.
 */
package com.zalmevex.yb.hhxy.model.bean;

import java.util.List;

/**
 * One department of ContactsAdapter and its contacts.
 */
public class ContactChildBean {
    private String dept;
    /**
     * Contacts of this department, in the order they were received.
     */
    private List<ContactListBean> data;

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public List<ContactListBean> getData() {
        return data;
    }

    public void setData(List<ContactListBean> data) {
        this.data = data;
    }
}
