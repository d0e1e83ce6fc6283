/*
 * Runs a live address-book search as the user types. Each non-empty edit sends an "oph!search"
 * request with the text as username and shows a progress dialog. The reply comes back to the
 * handler as a message: on success, an AddressAdapter fills the expandable list with every group
 * open; an empty or unsuccessful reply clears the list and shows a toast. Clearing the search box
 * clears the results without sending a request.
 */
package com.zalmevex.yb.hhxy.view.mainchild.addressBook.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.bean.MailListBean;
import com.zalmevex.yb.hhxy.model.bean.ServerBean;
import com.zalmevex.yb.hhxy.model.utils.ToastUtil;
import com.zalmevex.yb.hhxy.model.utils.XutilsGet;
import com.zalmevex.yb.hhxy.view.mainchild.addressBook.adapter.AddressAdapter;
import com.zalmevex.yb.hhxy.view.view.CustomProgressDialog;
import com.zalmevex.yb.hhxy.view.view.StatusBarCompat;

import org.xutils.http.RequestParams;

//通讯录搜索
public class AddressBookResultActivity extends Activity implements View.OnClickListener, TextWatcher {

    private Context context;
    private TextView backBtn;
    private EditText searchEdit;
    private ExpandableListView expandableListView;
    /**
     * The most recent parsed reply, replaced each time a reply with what 1 arrives.
     */
    private ServerBean<MailListBean> SBMB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or requesting the window feature throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only a missing layout or colour resource is caught; initView is then skipped and the
        // views stay null.
        try {
            setContentView(R.layout.activity_address_book_result);
            StatusBarCompat.compat(this, getResources().getColor(R.color.base_color));
            // Network calls use the application context; toasts and dialogs use the Activity.
            context = getApplicationContext();
            initView();
        } catch (Resources.NotFoundException r) {
            r.printStackTrace();
        }
    }

    private void initView() {
        backBtn = (TextView) findViewById(R.id.back_btn);
        searchEdit = (EditText) findViewById(R.id.search_editText);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        // Removes the default expand arrow from each group.
        expandableListView.setGroupIndicator(null);
        backBtn.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
    }

    /**
     * what 1 is an "oph!search" reply (one group per department), -1 a failed request.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // The TypeReference keeps the generic type, so the data items parse as
                        // MailListBean rather than as plain maps.
                        SBMB = JSON.parseObject((String) msg.obj,
                                new TypeReference<ServerBean<MailListBean>>() {
                                });
                        // Only a reply whose status is "success" and that has at least one group
                        // fills the list; null data, empty data or any other status clears it.
                        if (SBMB != null && "success".equals(SBMB.getStatus())
                                && SBMB.getData() != null && SBMB.getData().size() > 0) {
                            expandableListView.setAdapter(new AddressAdapter(AddressBookResultActivity.this, SBMB, true));
                            // Every department found is opened at once.
                            for (int i = 0; i < SBMB.getData().size(); i++) {
                                expandableListView.expandGroup(i);
                            }
                        } else {
                            clearList();
                            ToastUtil.showShortError(AddressBookResultActivity.this, "没有搜索到内容");
                        }
                    } catch (Exception e) {
                        // A parse failure is only logged; the dialog below is still dismissed.
                        e.printStackTrace();
                    }
                    CustomProgressDialog.disMissDialog();
                    break;
                case -1://失败
                    CustomProgressDialog.disMissDialog();
                    ToastUtil.showShortError(AddressBookResultActivity.this, "网络错误,请稍后重试");
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    private void clearList() {
        // The cast picks ExpandableListView's own setAdapter; the ListAdapter one throws.
        expandableListView.setAdapter((ExpandableListAdapter) null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every keystroke that leaves text sends its own request; each reply that arrives
        // dismisses the dialog and replaces the list.
        String searchText = s.toString();
        // Every change with text sends a search; an emptied box just clears the results.
        if (!TextUtils.isEmpty(searchText)) {
            // The request address is the base_url string resource followed by "oph!search", with
            // the typed text sent as the username query parameter.
            RequestParams params = new RequestParams(getString(R.string.base_url) + "oph!search");
            params.addQueryStringParameter("username", searchText);
            CustomProgressDialog.createDialog2(this, "搜索中");
            // The handler and code 1 are passed on; the handler's cases treat 1 as a reply and -1
            // as a failed request.
            XutilsGet.getInstance().getMapHttp(context, params, handler, 1);
        } else {
            clearList();
        }
    }
}
