/*
 * Holds one process-wide list of activities that callers register.
 */
package com.zalmevex.yb.hhxy.model.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's open activities in one list.
 */
public class SysApplication {

    /**
     * A LinkedList with no removal method, so entries build up.
     */
    private List<Activity> activityList = new LinkedList<Activity>();
    private static SysApplication instance;

    private SysApplication() {
    }

    /**
     * Synchronized, so two threads calling at the same time cannot create two instances.
     */
    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }
}
