/*
 * Shows a paged list of school scenery entries fetched from the server, five per request, inside a
 * pull-to-refresh list; tapping an entry opens WebActivity on base_url plus the entry's url.
 * getData sends the current pageNum, and the handler either replaces the adapter's rows (page 1)
 * or appends them, then advances pageNum. isLast comes from the reply's next field and stops
 * further load-more requests. A pull-down refresh resets both pageNum and isLast. Every reply
 * finishes both the refresh and the load-more spinner, whichever gesture started the request.
 */
package com.zalmevex.yb.hhxy.view.mainchild.mobileoffice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.adapter.BaseAdapterHelper;
import com.zalmevex.yb.hhxy.model.adapter.QuickAdapter;
import com.zalmevex.yb.hhxy.model.bean.BaseStateBean;
import com.zalmevex.yb.hhxy.model.bean.PicEntity;
import com.zalmevex.yb.hhxy.model.utils.ToastUtil;
import com.zalmevex.yb.hhxy.model.utils.XutilsGet;
import com.zalmevex.yb.hhxy.view.view.CustomHeader;
import com.zalmevex.yb.hhxy.view.view.CustomProgressDialog;
import com.zalmevex.yb.hhxy.view.webView.WebActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class CampustourActivity extends BaseActivity {


    private Context context;
    private PullToRefreshLayout ptrl;
    private ListView mListview;
    /**
     * Page number of the next request; it starts at 1 and is raised only after a successful reply.
     */
    private int pageNum = 1;
    /**
     * True once a reply reports next as "0", meaning no page follows.
     */
    private boolean isLast = false;
    QuickAdapter<PicEntity> adapter;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on that thread and may update views and the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {

                        CustomProgressDialog.disMissDialog();
                        BaseStateBean<PicEntity> baseStateBean =
                                JSON.parseObject(msg.obj.toString(), new TypeReference<BaseStateBean<PicEntity>>() {
                                });
                        // A parse failure or a missing status or next field throws; the catch
                        // below then finishes both spinners as a failure.
                        if (baseStateBean != null && baseStateBean.getStatus().equals("true")) {
                            // For example, a reply for page 2 with next "1" keeps isLast false, so
                            // the next pull-up requests page 3; next "0" makes pull-up only show a
                            // toast.
                            if (baseStateBean.getNext().equals("0")) {
                                isLast = true;
                            } else {
                                isLast = false;
                            }
                            // Only one gesture is in progress at a time, but finishing both is
                            // harmless and avoids tracking which one it was.
                            ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                            ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                            // Page 1 means a first load or a refresh, so old rows are discarded
                            // rather than kept above the new ones.
                            if (pageNum == 1) {
                                adapter.replaceAll(baseStateBean.getData());
                            } else {
                                adapter.addAll(baseStateBean.getData());
                            }
                            // Raising pageNum only here means a failed load-more asks for the same
                            // page again next time.
                            pageNum++;
                        } else {
                            ptrl.refreshFinish(PullToRefreshLayout.FAIL);
                            ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
                            ToastUtil.showShort(context, "暂无数据");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ptrl.refreshFinish(PullToRefreshLayout.FAIL);
                        ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
                        ToastUtil.showShort(context, "暂无数据");
                    }
                    break;
                // Failed request: the dialog is closed and the list is left as it was.
                case -1:
                    CustomProgressDialog.disMissDialog();
                    ptrl.refreshFinish(PullToRefreshLayout.FAIL);
                    ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
                    ToastUtil.showShort(context, "暂无数据");
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is only printed, leaving the activity open with whatever was
        // built so far.
        try {
            setContentLayout(R.layout.activity_fresh_listview, R.color.hui_cd);

            context = this;
            // The order matters: initView finds mListview, initData sets its adapter, and
            // getData's reply then needs both the adapter and ptrl.
            initView();
            initData();
            getData();
            setOnClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getData() {
        String url = context.getString(R.string.base_url) + "mobileInterface!getSchoolSceneryList";
        RequestParams params = new RequestParams(url);
        // pageNum is read at call time, so the onRefresh reset must happen before getData.
        params.addQueryStringParameter("pageNum", pageNum + "");
        params.addQueryStringParameter("pageSize", "5");
        // The reply comes back to handler with what 1.
        XutilsGet.getInstance().getMapHttp(context, params, handler, 1);
    }

    private void setOnClick() {
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The entry's url is relative and is resolved against base_url; position i indexes
                // the adapter directly, since the list has no header rows.
                startActivity(new Intent(context, WebActivity.class).putExtra("linkUrl", context.getString(R.string.base_url) + adapter.getItem(i).getUrl())
                        .putExtra("title", "详情"));
            }
        });

    }

    private void initData() {
        List<PicEntity> sceneryList = new ArrayList<>();
        // The adapter starts empty and is filled by the handler's replaceAll or addAll.
        adapter = new QuickAdapter<PicEntity>(context, R.layout.school_new_itm, sceneryList) {
            @Override
            protected void convert(BaseAdapterHelper helper, PicEntity item) {
                helper.setText(R.id.new_title, item.getTitle());
                helper.setImageUrl(R.id.new_img, item.getPic());
            }
        };
        mListview.setAdapter(adapter);
    }

    private void initView() {
        setTitle("校园风光");
        // The loading dialog is created here and dismissed by the handler once a reply arrives.
        CustomProgressDialog.createDialog(context, "加载中,请稍后...");
        ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        // The ListView is the layout's pullable child, taken from ptrl instead of being looked up
        // by id.
        mListview = (ListView) ptrl.getPullableView();
        ptrl.setOnPullListener(new MyPullListener());
        // Separate CustomHeader instances serve the top and bottom indicators, and each also
        // receives its own progress callbacks.
        CustomHeader customHeader = new CustomHeader(context);
        ptrl.setCustomRefreshView(customHeader);
        ptrl.setOnRefreshProcessListener(customHeader);
        CustomHeader customLoadmore = new CustomHeader(context);
        ptrl.setCustomLoadmoreView(customLoadmore);
        ptrl.setOnLoadmoreProcessListener(customLoadmore);
    }

    public class MyPullListener implements PullToRefreshLayout.OnPullListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Resetting paging first makes the reply go through replaceAll.
            pageNum = 1;
            isLast = false;
            getData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // At the last page no request is sent, so the load-more spinner is finished here at
            // once.
            if (isLast) {
                ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                ToastUtil.showShort(context, "已无更多数据!");
            } else {
                getData();
            }
        }
    }
}
