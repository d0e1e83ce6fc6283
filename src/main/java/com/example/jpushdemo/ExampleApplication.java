/*
 * Sets up process-wide services when the app starts: a LocationService and the system vibrator,
 * kept in public fields that other components reach through the Application, then xUtils with its
 * debug mode off and JPush with debug logging on.
 */
package com.example.jpushdemo;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zalmevex.yb.hhxy.model.service.LocationService;

import org.xutils.x;

public class ExampleApplication extends Application{
	private static final String TAG = "JPush";

	public static final String SELECT_MAP_FINNISH = "com.zalmevex.yb.hhxy.selectMapPoint.finish";

	public LocationService locationService;  
	public Vibrator mVibrator;  

    @Override
    public void onCreate() {
    	Log.d(TAG, "[ExampleApplication] onCreate");
    	super.onCreate();
    	
    	locationService = new LocationService(getApplicationContext());  
    	mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);  

		x.Ext.init(this);
		x.Ext.setDebug(false);
		
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
    }
}
