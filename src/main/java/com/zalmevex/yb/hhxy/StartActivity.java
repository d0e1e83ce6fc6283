/*
 * Splash screen that shows the start layout, fires two background GET requests whose accepted
 * replies are cached, and starts a thread that opens either login or the main screen after two
 * seconds. The requests and the delay run independently, so the next screen can open before either
 * reply has been cached. The volatile isStart flag, cleared in onDestroy, lets the delay thread
 * notice that the splash has gone. onResume and onPause report to the push and analytics SDKs
 * through the context field set in onCreate.
 */
package com.zalmevex.yb.hhxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zalmevex.yb.hhxy.model.utils.ACache;
import com.zalmevex.yb.hhxy.model.utils.HttpUtils;
import com.zalmevex.yb.hhxy.model.utils.URLUtil;
import com.zalmevex.yb.hhxy.model.utils.Utils;
import com.zalmevex.yb.hhxy.view.MainActivity;
import com.zalmevex.yb.hhxy.view.mainchild.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

public class StartActivity extends Activity {

	private ACache mACache;
	/**
	 * Written on the main thread in onDestroy and read by the delay thread; volatile makes that
	 * write visible to the other thread.
	 */
	private volatile boolean isStart = true;
	private Context context;

	/**
	 * Opens login for message 2, and for -1 after logging the failure; other codes are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 2:
				startActivity(new Intent(context, LoginActivity.class));
				break;
			case -1:
				Log.i("info", "数据获取失败！");
				startActivity(new Intent(context, LoginActivity.class));

				break;
			default:
				break;
			}

		}

	};

	/**
	 * Only logs the result code of an alias or tag request.
	 */
	public TagAliasCallback callback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			Log.i("info", "设置别名==" + code);
		}
	};

	@Override
	protected void onResume() {
		try {
			JPushInterface.onResume(context);
			MobclickAgent.onResume(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		try {
			JPushInterface.onPause(context);
			MobclickAgent.onPause(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The delay thread of a splash that is gone (back pressed, or recreated) opens nothing.
		isStart = false;
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_start);

			// Assigned before the thread starts and the requests go out, because their callbacks
			// read it.
			context = this;
			
			new MyThread().start();
			
			getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getData(){
		// A reply is cached only when it is non-null and accepted by Utils.state; otherwise
		// nothing is written under the key.
		HttpUtils.doGetAsyn(URLUtil.rootURL + "building!list",
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						if (result == null || !Utils.getInstance().state(result)) {
							return;
						}															
						ACache.get(context).put("serchPoint", result);
					}
				});
		
		HttpUtils.doGetAsyn(URLUtil.rootURL + "mobileInterface!entrance",
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						if (result == null || !Utils.getInstance().state(result)) {
							return;
						}															
						ACache.get(context).put("naviga", result);
					}
				});		
	}
	
	/**
	 * Waits 2000 ms, then, unless the splash has been left, opens login when no user info is
	 * stored or the main screen otherwise, and closes the splash.
	 */
	public class MyThread extends Thread {

		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				// Skips navigation when onDestroy has run or the activity is already finishing,
				// for example after back was pressed during the two seconds.
				if (!isStart || isFinishing()) {
					return;
				}
				// Null user info opens login; anything else goes straight to the main screen.
				if(Utils.getInstance().getUserInfo(context)==null){
					startActivity(new Intent(context, LoginActivity.class));
				}else{
					startActivity(new Intent(context, MainActivity.class));
				}
				
				// Finishing keeps the splash off the back stack, so back from the next screen does
				// not return here.
				finish();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {

	}
	
}
