/*
 * Search screen that lists campus places grouped by category in an expandable list. On creation it
 * parses cached JSON stored under "serchPoint" into GroupData and ChildrenData. The search button
 * sends a keyword query, and the handler parses the reply into separate search lists and swaps
 * them into the adapter; emptying the text field swaps the cached lists back. Picking a place
 * returns result code 2 with its coordinates, floor id, name and intro, then finishes.
 */
package com.zalmevex.yb.hhxy.view.mainchild.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import cn.jpush.android.api.JPushInterface;

import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.adapter.ExpandableAdapter;
import com.zalmevex.yb.hhxy.model.bean.SerchDataBean;
import com.zalmevex.yb.hhxy.model.utils.ACache;
import com.zalmevex.yb.hhxy.model.utils.ToastUtil;
import com.zalmevex.yb.hhxy.model.utils.URLUtil;
import com.zalmevex.yb.hhxy.model.utils.Utils;
import com.zalmevex.yb.hhxy.model.utils.XutilsGet;
import com.zalmevex.yb.hhxy.view.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 学校搜索界面
 */
@SuppressLint("HandlerLeak")
public class SerchActivity extends BaseActivity{
	
	private Context context;
	private ExpandableListView expandableListView;
	private List<String> GroupData=new ArrayList<String>();
	private List<List<SerchDataBean>> ChildrenData=new ArrayList<List<SerchDataBean>>();
	private ExpandableAdapter adapter;
	private Button mSearchBtn;
	private EditText mEditText;
	private List<String> serchGroup=new ArrayList<String>();
	private List<List<SerchDataBean>> ChildSerchData=new ArrayList<List<SerchDataBean>>();
	private String dataString;
	private List<SerchDataBean> dataList=new ArrayList<SerchDataBean>();
	/**
	 * Index of the one expanded group, or -1 when none is expanded.
	 */
	private int sign=-1;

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
			setContentLayout(R.layout.activity_school_search);
			context = this;
			bindViews(); // 绑定控件
			setOnClick();// 添加点击事件
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 添加点击事件
	 */
	private void setOnClick() {
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Keeps one group open at a time: with group 1 open (sign 1), tapping group 3
				// collapses 1, expands 3 and sets sign to 3; tapping 3 again collapses it and
				// resets sign to -1. Returning true stops the list's own expand/collapse handling.
				if(sign==-1){
					expandableListView.expandGroup(groupPosition);
					expandableListView.setSelectedGroup(groupPosition);
					sign=groupPosition;
				}else if(sign==groupPosition){
					expandableListView.collapseGroup(sign);
					sign=-1;
				}else{
					expandableListView.collapseGroup(sign);
					expandableListView.expandGroup(groupPosition);
					expandableListView.setSelectedGroup(groupPosition);
					sign=groupPosition;
				}
				return true;
			}
		});
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// Stored as longitude then latitude, the order the map screen expects. A
				// coordinate string that is not a number makes parseDouble throw.
				double []latlan=new double[2];
				latlan[0]=Double.parseDouble(adapter.getChildData(groupPosition, childPosition).getLon());
				latlan[1]=Double.parseDouble(adapter.getChildData(groupPosition, childPosition).getLat());
				Intent intent =new Intent();
				intent.putExtra("latlan", latlan);
				intent.putExtra("floorid", adapter.getChildData(groupPosition, childPosition).getFloorid());
				intent.putExtra("serchName", adapter.getChildData(groupPosition, childPosition).getChildName());
				intent.putExtra("Intro", adapter.getChildData(groupPosition, childPosition).getIntro());
				// The map screen handles only result code 2, so this value must match its check.
				setResult(2, intent);
				finish();
				return false;
			}
		});
		// 获取editText上面的内容并进行搜索
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = mEditText.getText().toString();
				CustomProgressDialog.createDialog(context, "搜索中,请稍后...");
				// The handler below treats a message with what 1 as a response body to parse and
				// what 0 as a failed search.
				String url = URLUtil.rootURL + "building!search?";
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("keyword",keyword);
				XutilsGet.getInstance().getMapHttp(context, params, handler, 1);
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = mEditText.getText().toString();
				String str = Utils.stringFilter(text);
				// Replaces the text only when the filter changed it, then moves the cursor to the
				// end because setText resets the selection.
				if (!text.equals(str)) {
					mEditText.setText(str);
					mEditText.setSelection(str.length());
				}

				// An emptied field restores the full cached lists without sending a request.
				if (s.length() == 0) {
					try {
						adapter.notifyData(GroupData, ChildrenData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		getbtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CustomProgressDialog.disMissDialog();
				ToastUtil.showShort(context, "搜索失败!");
				break;
			case 1:
				CustomProgressDialog.disMissDialog();
				// Cleared first because getSerchData appends to the lists it is given instead of
				// replacing them.
				serchGroup.clear();
				ChildSerchData.clear();
				getSerchData(msg.obj.toString(),serchGroup,ChildSerchData);
				adapter.notifyData(serchGroup, ChildSerchData);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 绑定控件
	 */
	private void bindViews() {
		setTitle("校园搜索");
		// Any failure to parse the cached string, including a missing entry, is caught inside
		// getSerchData and leaves the initial lists empty.
		dataString = ACache.get(context).getAsString("serchPoint");
		getSerchData(dataString, GroupData, ChildrenData);
		mEditText = (EditText) findViewById(R.id.editText1_shurukuang);
		mSearchBtn = (Button) findViewById(R.id.search_button1);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView1);
		// The adapter starts on the cached lists; later notifyData calls switch it between these
		// and the search lists.
		adapter = new ExpandableAdapter(context, GroupData, ChildrenData);
		expandableListView.setAdapter(adapter);
	}
	/**
	 * 解析校园数据，填入分组和子项列表
	 */
	private void getSerchData(String stringData,List<String> GroupData,List<List<SerchDataBean>> ChildrenData) {
		JSONObject object;
		try {
			object = new JSONObject(stringData);
			if (object.getString("status").equals("true")) {
				JSONArray array=object.getJSONArray("parentData");
				for (int i = 0; i < array.length(); i++) {
					ArrayList<SerchDataBean> childList=new ArrayList<SerchDataBean>();
					JSONObject parentObj=array.getJSONObject(i);
					String parenName=parentObj.getString("parenName");
					GroupData.add(parenName);
					JSONArray datas= parentObj.getJSONArray("childData");
					for (int j = 0; j < datas.length(); j++) {
						JSONObject childObj=datas.getJSONObject(j);
						String childName=childObj.getString("childName");
						String  lat = childObj.getString("lat");
						String  lon = childObj.getString("lon");
						String floorid = childObj.getString("floorid");
						String intro = childObj.optString("intro", null);
						SerchDataBean childEntity=new SerchDataBean(childName,lat,lon,intro,floorid);
						childList.add(childEntity);
					}
					ChildrenData.add(childList);
				}
			}else{
				ToastUtil.showShort(context, "暂无数据!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
