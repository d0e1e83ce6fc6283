/*
 * Loads the logged-in student's grades once, on create, and shows them as an expandable list.
 * getData builds the request URL from the stored user name and hands the reply to handler with
 * what 1. The handler parses the reply into a BaseStateBean of StuResultBean and builds an
 * ExpandResultAdapter from its parent data. The handler acts only on what 1. The expand listener
 * keeps at most one group open.
 */
package com.zalmevex.yb.hhxy.view.mainchild.mobileoffice.provost;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.adapter.ExpandResultAdapter;
import com.zalmevex.yb.hhxy.model.bean.BaseStateBean;
import com.zalmevex.yb.hhxy.model.bean.StuResultBean;
import com.zalmevex.yb.hhxy.model.utils.ToastUtil;
import com.zalmevex.yb.hhxy.model.utils.Utils;
import com.zalmevex.yb.hhxy.model.utils.XutilsGet;
import com.zalmevex.yb.hhxy.view.view.CustomProgressDialog;

public class ResultQueryActivity extends BaseActivity {

    private Context context;
    private ExpandableListView expandbleListView;
    private ExpandResultAdapter exAdapter;
    /**
     * Only what 1 is acted on, so any other message code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A reply that is not JSON, or has no status, counts as no data.
                    BaseStateBean<StuResultBean> dataBean = null;
                    try {
                        dataBean = JSON.parseObject(msg.obj.toString(), new TypeReference<BaseStateBean<StuResultBean>>() {
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (dataBean != null && "true".equals(dataBean.getStatus())) {
                        // Each successful reply builds a fresh adapter that replaces any earlier
                        // one.
                        exAdapter = new ExpandResultAdapter(context, dataBean.getParentData());
                        expandbleListView.setAdapter(exAdapter);
                    } else {
                        ToastUtil.showShort(context, "暂无数据");
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup errors are only printed, and the screen stays open.
        try {
            setContentLayout(R.layout.activity_result_query);
            context = this;
            initView();
            // getData runs after initView, because the handler needs expandbleListView once the
            // reply arrives.
            getData();
            setOnClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnClick() {
        // Expanding a group collapses every other one; for example, with 4 groups, expanding group
        // 2 collapses groups 0, 1 and 3.
        expandbleListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The count is read from whichever adapter is current, so it follows the latest
                // reply.
                int count = expandbleListView.getExpandableListAdapter()
                        .getGroupCount();
                for (int j = 0; j < count; j++) {
                    if (j != groupPosition) {
                        expandbleListView.collapseGroup(j);
                    }
                }
            }
        });
    }


    private void initView() {
        expandbleListView = (ExpandableListView) findViewById(R.id.expandableListView);
    }

    public void getData() {
        // The title is set in getData rather than in initView.
        setTitle("成绩查询");
        CustomProgressDialog.createDialog(context, "加载中,请稍后...");
        // The student number is the stored login's user name (Utils.getUserInfo) and is appended
        // to the URL without encoding.
        String url = context.getString(R.string.base_url) + "mobileInterface!grades?xh=" + Utils.getInstance().getUserInfo(context).getUsername();
        // The reply reaches handler with what 1.
        XutilsGet.getInstance().getCatchHttp(context, url, handler, 1);
    }
}
