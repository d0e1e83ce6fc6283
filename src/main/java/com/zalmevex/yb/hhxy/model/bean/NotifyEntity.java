/*
 * One page of the notice list: a status string and the notices it holds. Each notice carries an
 * id, a time and a title, all as plain text.
 */
package com.zalmevex.yb.hhxy.model.bean;

import java.util.List;

/**
 * 通知列表的一页 (notify!list, notify!mobileZoneList).
 */
public class NotifyEntity {
    private String status;
    /**
     * Notices of this page in the order received; the list may be null if the reply lacked it.
     */
    private List<ChildEntity> notifyData;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<ChildEntity> getNotifyData() {
        return notifyData;
    }

    public void setNotifyData(List<ChildEntity> notifyData) {
        this.notifyData = notifyData;
    }

    /**
     * One notice; id opens its page (notify!view?id=).
     */
    public static class ChildEntity {
        private String id;
        /**
         * The time is kept as the received text and is not parsed.
         */
        private String time;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
