/*
 * Shows a paged list of notices fetched from the server, with pull-to-refresh at the top and
 * load-more at the bottom. onCreate runs initView to wire the refresh layout, then initData to
 * attach an empty adapter, then getData to request page pageNum, then setOnClick. The handler
 * parses each reply into NotifyEntity and either replaces or appends the rows. pageNum and isLast
 * are shared between the refresh listener and the handler: the handler advances them and the
 * listener resets or checks them. Tapping a row opens WebActivity on that notice's detail URL.
 */
package com.zalmevex.yb.hhxy.view.mainchild;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.adapter.BaseAdapterHelper;
import com.zalmevex.yb.hhxy.model.adapter.QuickAdapter;
import com.zalmevex.yb.hhxy.model.bean.NotifyEntity;
import com.zalmevex.yb.hhxy.model.utils.ToastUtil;
import com.zalmevex.yb.hhxy.model.utils.XutilsGet;
import com.zalmevex.yb.hhxy.view.view.CustomProgressDialog;
import com.zalmevex.yb.hhxy.view.webView.WebActivity;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

//通知公告
public class NoticeActivity extends BaseActivity {

    private ListView mListview;
    private SwipyRefreshLayout ptrl;
    private Context context;
    /**
     * Next page to request: starts at 1, is reset to 1 by a top pull, and goes up by one after
     * each successful reply.
     */
    private int pageNum = 1;
    /**
     * Set when the server's status is not "true"; while it is set, a bottom pull stops at once
     * instead of asking for another page.
     */
    private boolean isLast = false;
    QuickAdapter<NotifyEntity.ChildEntity> adapter;
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is only printed, so the screen stays with whatever parts were
        // already set up.
        try {
            setContentLayout(R.layout.activity_fresh_listview);
            context = this;
            // initView must run before initData, because initData calls setAdapter on the
            // mListview that initView finds.
            initView();
            initData();
            getData();
            setOnClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnClick() {
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(context,WebActivity.class);
                // The detail URL is base_url followed by "notify!view?id=" and the item id, so an
                // item with id 42 ends in "notify!view?id=42"; the position indexes the adapter
                // directly.
                intent.putExtra("linkUrl",context.getString(R.string.base_url)+"notify!view?id="+adapter.getItem(position).getId());
                intent.putExtra("title","详情");
                startActivity(intent);
            }
        });
    }

    private void initData() {
        List<NotifyEntity.ChildEntity> noticeList = new ArrayList<>();
        // The list starts empty and is filled only by the handler; convert binds each item's time
        // and title into notify_item.
        adapter = new QuickAdapter<NotifyEntity.ChildEntity>(context, R.layout.notify_item, noticeList) {
            @Override
            protected void convert(BaseAdapterHelper helper, NotifyEntity.ChildEntity item) {
                helper.setText(R.id.time, item.getTime());
                helper.setText(R.id.title, item.getTitle());
            }
        };
        mListview.setAdapter(adapter);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so the
     * list and refresh views are updated on the UI thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://成功
                    try {
                        CustomProgressDialog.disMissDialog();
                        NotifyEntity notifyEntity = JSON.parseObject(msg.obj.toString(), NotifyEntity.class);
                        // Status is compared as the string "true"; any other value marks the list
                        // as ended, and a null status throws into the catch below.
                        if (notifyEntity != null && notifyEntity.getStatus().equals("true")) {
                            isLast = false;
                            ptrl.setRefreshing(false);
                            // Page 1 replaces all rows, so a top refresh drops the old data; later
                            // pages append. After pages 1 and 2 load, pageNum is 3, and a bottom
                            // pull appends page 3.
                            if (pageNum == 1) {
                                adapter.replaceAll(notifyEntity.getNotifyData());
                            }else {
                                adapter.addAll(notifyEntity.getNotifyData());
                            }
                            // Incremented only on success, so a failed page is asked for again on
                            // the next pull.
                            pageNum++;
                        }else {
                            isLast = true;
                            ptrl.setRefreshing(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ptrl.setRefreshing(false);
                        ToastUtil.showShort(context, "暂无数据");
                    }
                    break;
                // Failure reply: stop the dialog and spinner and show a no-data toast; pageNum is
                // unchanged.
                case -1://失败
                    CustomProgressDialog.disMissDialog();
                    ptrl.setRefreshing(false);
                    ToastUtil.showShort(context, "暂无数据");
                    break;
            }
        }
    };

    private void getData() {
        String url = "";
        // The title extra picks the endpoint: exactly "通知公告" gets notify!list, and any other title
        // gets notify!mobileZoneList. The extra must be present, because a null title throws here.
        if (getIntent().getStringExtra("title").equals("通知公告")) {
            url = context.getString(R.string.base_url) + "notify!list?";
        } else {
            url = context.getString(R.string.base_url) + "notify!mobileZoneList?";
        }
        Log.i("info","url=="+url);
        RequestParams params = new RequestParams(url);
        // Sends the current page number with a fixed page size of 10; the handler's case 1 handles
        // the reply.
        params.addQueryStringParameter("page", pageNum + "");
        params.addQueryStringParameter("pageSize", "10");
        XutilsGet.getInstance().getMapHttp(context, params, handler, 1);
    }


    private void initView() {
        setTitle(getIntent().getStringExtra("title"));
        // Loading dialog that the handler dismisses in both the success and the failure case.
        CustomProgressDialog.createDialog(context, "加载中,请稍后...");
        ptrl = (SwipyRefreshLayout) findViewById(R.id.refresh_view);
        mListview = (ListView) findViewById(R.id.list_view);
        ptrl.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull restarts from page 1 and clears isLast; a bottom pull either toasts
                // that nothing is left or fetches the page after the last one loaded.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    pageNum = 1;
                    isLast = false;
                    getData();
                } else {
                    if (isLast) {
                        ptrl.setRefreshing(false);
                        ToastUtil.showShort(context, "已无更多数据!");
                    } else {
                        getData();
                    }
                }
            }
        });
    }

}
