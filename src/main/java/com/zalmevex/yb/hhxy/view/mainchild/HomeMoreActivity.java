/*
 * Lets the user choose which home grid items are shown. The list is loaded from the "homeItem"
 * cache entry and shown with one checkbox per item. Each tap flips the item's isShow flag and
 * writes the whole list back at once. HomeFragment rebuilds its grid from that entry when this
 * screen returns for request code 1.
 */
package com.zalmevex.yb.hhxy.view.mainchild;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.adapter.BaseAdapterHelper;
import com.zalmevex.yb.hhxy.model.adapter.QuickAdapter;
import com.zalmevex.yb.hhxy.model.bean.PicEntity;
import com.zalmevex.yb.hhxy.model.utils.Utils;

import java.util.List;

public class HomeMoreActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private QuickAdapter<PicEntity> quickAdapter;
    private ListView listView;
    private List<PicEntity> picEntityList;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        setContentLayout(R.layout.activtiy_home_more);
        setTitle("功能库");
        initView();
        initData();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        getbtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() is called without setResult, so the caller receives RESULT_CANCELED,
                // which HomeFragment ignores.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // Reads the list HomeFragment has already cached, since this screen opens from a cell
        // built from that list.
        picEntityList = JSON.parseArray(Utils.getInstance().aCache(context).getAsString("homeItem"), PicEntity.class);
        quickAdapter = new QuickAdapter<PicEntity>(context,R.layout.home_more_item,picEntityList) {
            @Override
            protected void convert(BaseAdapterHelper helper, PicEntity item) {
                if(item!=null){
                    helper.setImageResource(R.id.imageView, Utils.getId(item.getId(),"drawable",context));
                    helper.setText(R.id.textView,item.getTitle());
                    // For the entry that opens this screen, the row's linearLayout is hidden.
                    if(item.getId().equals("home_more")){
                        helper.setVisible(R.id.linearLayout,false);
                    }else {
                        helper.setVisible(R.id.linearLayout,true);
                    }
                    // The checkbox is set in both branches because rows are reused and would
                    // otherwise keep a previous item's state.
                    if(item.isShow()){
                        helper.setChecked(R.id.checkBox,true);
                    }else {
                        helper.setChecked(R.id.checkBox,false);
                    }
                }
            }
        };
       listView.setAdapter(quickAdapter);
       listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The flag is flipped on the adapter's item and, through changeHomeItem, on the same
        // position in picEntityList. The list is saved on every tap, not when the screen closes.
        if(quickAdapter.getItem(position).isShow()){
            quickAdapter.getItem(position).setShow(false);
            changeHomeItem(position,false);
        }else {
            quickAdapter.getItem(position).setShow(true);
            changeHomeItem(position,true);
        }
        quickAdapter.notifyDataSetChanged();
    }

    private void changeHomeItem(int position,boolean isShow) {
        picEntityList.get(position).setShow(isShow);
        // The whole list, including hidden items, is saved over "homeItem" in its current order,
        // so the grid keeps that order.
        Utils.getInstance().aCache(context).put("homeItem",JSON.toJSONString(picEntityList));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
