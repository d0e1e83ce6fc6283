/*
 * Builds a guide screen from the guide entries cached under "naviga": each entry becomes one
 * expandable group holding navigation data and a title, with a single child row for its content.
 * setListData fills the two lists before the adapter is made, so the adapter sees the data from
 * the start. The screen also reports resume and pause to JPush and Umeng analytics.
 */
package com.zalmevex.yb.hhxy.view.mainchild.library;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.adapter.ExpandableNewStuAdapter;
import com.zalmevex.yb.hhxy.model.bean.NavigatBean;
import com.zalmevex.yb.hhxy.model.bean.NewStuBean;
import com.zalmevex.yb.hhxy.model.utils.ACache;
import com.zalmevex.yb.hhxy.model.utils.SysApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewStuActivity extends BaseActivity {
	

	private Context context;
	/**
	 * Index-aligned with ChildrenData: the child list at index i belongs to the group at index i.
	 */
	private List<NewStuBean> GroupData=new ArrayList<NewStuBean>();
	private List<List<String>> ChildrenData=new ArrayList<List<String>>();
	private ExpandableListView expandableListView;
	private ExpandableNewStuAdapter adapter;
	private List<NavigatBean> lsitNaviga=new ArrayList<NavigatBean>();

	
	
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentLayout(R.layout.activity_new_stu, R.color.hui_fa50);
			// context must be set before initView, because setListData reads the cache and the
			// adapter is built through it.
			context = this;
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		SysApplication.getInstance().addActivity(this);
		setTitle("迎新引导");
		setListData();
		expandableListView=(ExpandableListView) findViewById(R.id.expandableListView1);
		adapter=new ExpandableNewStuAdapter(context, GroupData, ChildrenData);
		expandableListView.setAdapter(adapter);

		getbtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	private void setListData(){
		try {
			// If "naviga" is not cached, getAsString gives null and the JSONObject constructor
			// throws, so the list stays empty.
			JSONObject object=new JSONObject(ACache.get(context).getAsString("naviga"));
			if (object.getString("status").equals("true")) {
				JSONArray array=object.getJSONArray("data");
				lsitNaviga = JSON.parseArray(array.toString(), NavigatBean.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Entries marked "1" get this fixed start pair plus a target parsed from their own lonlat;
		// all others get {0,0} for both.
		double[] startLanlat = { 117.978936, 37.379929 };
		// This single array object is shared by both slots of every entry that does not navigate.
		double[] defultLanlat={0,0};
		for (int i = 0; i < lsitNaviga.size(); i++) {
			List<String> strList = new ArrayList<String>();
			if (lsitNaviga.get(i).getNavigation().equals("1")) {
				GroupData.add(new NewStuBean(lsitNaviga.get(i).getNavigation(), startLanlat, stringToLatlan(lsitNaviga.get(i).getLonlat()), lsitNaviga.get(i).getTitle()));

			} else {
				GroupData.add(new NewStuBean(lsitNaviga.get(i).getNavigation(), defultLanlat, defultLanlat, lsitNaviga.get(i).getTitle()));
			}
			// Each group gets exactly one child row, the entry's content text.
			strList.add(lsitNaviga.get(i).getContent());

			ChildrenData.add(strList);
		}


		
	}

	/**
	 * Splits on a comma, e.g. "117.1,37.2" gives [117.1, 37.2]. A part that is not a number leaves
	 * its slot, and any slot after it, at 0.0. A string without a comma throws
	 * ArrayIndexOutOfBoundsException, which is not caught here and reaches the catch in onCreate
	 * before the adapter is set.
	 */
	private double[] stringToLatlan(String string) {
		double[] latlan = new double[2];
		try {
			latlan[0] = Double.parseDouble(string.split(",")[0]);
			latlan[1] = Double.parseDouble(string.split(",")[1]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return latlan;
	}
	
}
