/*
 * Displays a fixed list of PicEntity rows that the starting intent supplies in its "listData"
 * extra, under the heading given in its "title" extra, and routes each tap by that title and the
 * row position. Under "移动教务", rows 0 and 1 open schedule and grade queries. Under "校园资讯", row 1
 * opens CampustourActivity and every other row opens WebActivity. For any other title, a tap opens
 * NoticeActivity when the "isNotice" extra is true, and WebActivity otherwise. No data is fetched
 * here, and both pull gestures are turned off.
 */
package com.zalmevex.yb.hhxy.view.mainchild.mobileoffice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.adapter.BaseAdapterHelper;
import com.zalmevex.yb.hhxy.model.adapter.QuickAdapter;
import com.zalmevex.yb.hhxy.model.bean.PicEntity;
import com.zalmevex.yb.hhxy.model.utils.Utils;
import com.zalmevex.yb.hhxy.view.mainchild.NoticeActivity;
import com.zalmevex.yb.hhxy.view.mainchild.mobileoffice.provost.ResultQueryActivity;
import com.zalmevex.yb.hhxy.view.mainchild.mobileoffice.provost.ScheduleQueryActivity;
import com.zalmevex.yb.hhxy.view.webView.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class MobileOfficeActivity extends BaseActivity {

    private Context context;
    private PullToRefreshLayout ptrl;
    private ListView listView;
    private String title;
    /**
     * The initial empty list is replaced in initView by the list from the intent.
     */
    private List<PicEntity> listData = new ArrayList<>();
    private QuickAdapter<PicEntity> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentLayout(R.layout.activity_sign_adress_list);
            context = this;
            initView();
            setOnClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnClick() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The title read in initView selects the routing table, so the same activity
                // serves several menus.
                switch (title) {
                    case "移动教务":
                        // Taps on rows beyond 1 in this menu do nothing.
                        switch (i) {
                            case 0:
                                startActivity(new Intent(context, ScheduleQueryActivity.class));
                                break;
                            case 1:
                                startActivity(new Intent(context, ResultQueryActivity.class));
                                break;
                        }
                        break;
                    case "校园资讯":
                        switch (i) {
                            case 1:
                                startActivity(new Intent(context, CampustourActivity.class));
                                break;
                            default:
                                // Unlike CampustourActivity, the item's url is passed on as is,
                                // without base_url in front.
                                startActivity(new Intent(context, WebActivity.class).putExtra("linkUrl", adapter.getItem(i).getUrl())
                                        .putExtra("title", adapter.getItem(i).getTitle()));
                                break;
                        }
                        break;
                    default:
                        // A missing "isNotice" extra counts as false, so the row opens as a web
                        // page.
                        if (getIntent().getBooleanExtra("isNotice", false))
                            startActivity(new Intent(context, NoticeActivity.class)
                                    .putExtra("title", adapter.getItem(i).getTitle()));
                        else
                            startActivity(new Intent(context, WebActivity.class).putExtra("linkUrl", adapter.getItem(i).getUrl())
                                    .putExtra("title", adapter.getItem(i).getTitle()));
                        break;
                }
            }
        });
    }

    private void initView() {
        title = getIntent().getStringExtra("title");
        setTitle(title);
        ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        // The list is static, so refresh and load-more are disabled.
        ptrl.setPullUpEnable(false);
        ptrl.setPullDownEnable(false);
        listView = (ListView) findViewById(R.id.listView);
        // The extra must be a serialized List of PicEntity; the cast is unchecked.
        listData = (List<PicEntity>) getIntent().getSerializableExtra("listData");
        adapter = new QuickAdapter<PicEntity>(context, R.layout.sign_list_item, listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, PicEntity item) {
                // An id of "1" hides the icon; any other id is passed to Utils.getId with type
                // "drawable" to pick the icon resource.
                if (item.getId().equals("1"))
                    helper.setVisible(R.id.imageView, false);
                else
                    helper.setImageResource(R.id.imageView, Utils.getId(item.getId(), "drawable", context));
                helper.setText(R.id.textView, item.getTitle());
            }
        };
        listView.setAdapter(adapter);
    }
}
