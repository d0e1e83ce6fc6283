/*
 * Carries one course block as plain fields, with a full constructor and a getter and setter for
 * each field. Day and period numbers are ints, while times, colour index, teacher, name and
 * termnum are held as text.
 */
package com.zalmevex.yb.hhxy.model.bean;

import java.io.Serializable;

/**
 * One course block of the week timetable: day of week (1 Monday .. 7 Sunday), first and last class
 * period (1..12), the text shown on the block and a colour index into ScheduleTableView's palette.
 */
public class TimeTableModel implements Serializable {
    private int id;
    private int startnum; //开始节次
    private int endnum; //结束节次
    private int week; //星期几
    /**
     * Start and end times are kept as given text, separate from the period numbers.
     */
    private String starttime;
    private String endtime;
    private String colorIndex; //颜色序号
    private String teacher;
    private String name; //课程显示文字
    private String termnum;

    /**
     * A no-argument constructor lets the object be built field by field through its setters.
     */
    public TimeTableModel() {

    }

    /**
     * The three leading ints after id are easy to swap. For example, (1, 3, 4, 2, ...) means
     * periods 3 to 4 on day 2, which is Tuesday, because the order is startnum, endnum, week.
     */
    public TimeTableModel(int id, int startnum, int endnum, int week, String starttime, String endtime,
                          String colorIndex, String teacher, String name, String termnum) {
        this.id = id;
        this.startnum = startnum;
        this.endnum = endnum;
        this.week = week;
        this.starttime = starttime;
        this.endtime = endtime;
        this.colorIndex = colorIndex;
        this.teacher = teacher;
        this.name = name;
        this.termnum = termnum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStartnum() {
        return startnum;
    }

    public void setStartnum(int startnum) {
        this.startnum = startnum;
    }

    public int getEndnum() {
        return endnum;
    }

    public void setEndnum(int endnum) {
        this.endnum = endnum;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(String colorIndex) {
        this.colorIndex = colorIndex;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTermnum() {
        return termnum;
    }

    public void setTermnum(String termnum) {
        this.termnum = termnum;
    }
}
