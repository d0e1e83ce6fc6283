package com.zalmevex.yb.hhxy.model.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务: one Baidu location client shared by the app (built in ExampleApplication).
 */
public class LocationService {

    private LocationClient client;
    private LocationClientOption mOption;
    /**
     * Guards start and stop together, so the isStarted check and the start or stop after it cannot
     * interleave between threads.
     */
    private final Object objLock = new Object();

    public LocationService(Context locationContext) {
        client = new LocationClient(locationContext);
        client.setLocOption(getDefaultLocationClientOption());
    }

    /**
     * A null listener, like a null option below, is ignored and reported as false, so the client
     * keeps its current setup.
     */
    public boolean registerListener(BDLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    public boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        client.setLocOption(option);
        return true;
    }

    /**
     * 默认定位参数: high accuracy with GPS, a fix every 3 s, coordinates in GCJ-02 ("gcj02"),
     * which callers turn back into WGS-84 with PositionUtil.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // The same object is returned on every call, so a caller who changes it changes the
        // default for every later caller.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mOption.setCoorType("gcj02");
            mOption.setScanSpan(3000);
            mOption.setIsNeedAddress(false);
            mOption.setOpenGps(true);
        }
        return mOption;
    }

    /**
     * Starts locating; when already running it asks for a new fix at once, so every call gets a
     * fresh location.
     */
    public void start() {
        synchronized (objLock) {
            if (client.isStarted()) {
                client.requestLocation();
            } else {
                client.start();
            }
        }
    }

    /**
     * Stopping an idle client is skipped, so stop can be called any number of times.
     */
    public void stop() {
        synchronized (objLock) {
            if (client.isStarted()) {
                client.stop();
            }
        }
    }
}
