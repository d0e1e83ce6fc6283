/*
 * Holds a status string, a weeks string and a list of CourseinfoView rows. Each row carries four
 * strings: skweek, skdd, skjc and kcm.
 */
package com.zalmevex.yb.hhxy.model.bean;

import java.util.List;

/**
 * 当前周，第几周，
 */
public class ScheduleBean {
    private String status;
    private String weeks;
    private List<CourseinfoView> timetable;


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public List<CourseinfoView> getTimetable() {
        return timetable;
    }

    public void setTimetable(List<CourseinfoView> timetable) {
        this.timetable = timetable;
    }

    /**
     * CourseinfoView is an inner, non-static class, so every instance belongs to an enclosing
     * ScheduleBean. Code outside must create it through an outer instance, as in schedule.new
     * CourseinfoView(), and its fields are reached only through the getters and setters below.
     */
    public class CourseinfoView {
        private String skweek;
        private String skdd;
        private String skjc;
        private String kcm;

        public String getSkweek() {
            return skweek;
        }

        public void setSkweek(String skweek) {
            this.skweek = skweek;
        }

        public String getSkdd() {
            return skdd;
        }

        public void setSkdd(String skdd) {
            this.skdd = skdd;
        }

        public String getSkjc() {
            return skjc;
        }

        public void setSkjc(String skjc) {
            this.skjc = skjc;
        }

        public String getKcm() {
            return kcm;
        }

        public void setKcm(String kcm) {
            this.kcm = kcm;
        }
    }

}
