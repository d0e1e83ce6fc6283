/*
 * Browses a grouped address book in an ExpandableListView, starting from top-level groups loaded
 * for the cached user. Tapping a child in a group marked "01" loads that group's next level, and
 * search text sends a search request. Every reply goes to one handler keyed by code: 1 for the top
 * level, 2 for a sub-level or an "oph!search" search, and 3 for any other search, which is wrapped
 * into a single result group. SBMB holds the latest parsed data and isChild records whether a
 * non-top list is shown, which decides whether Back reloads or finishes. The three request URLs
 * come from intent extras.
 */
package com.zalmevex.yb.hhxy.view.mainchild.addressBook.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.bean.MailListBean;
import com.zalmevex.yb.hhxy.model.bean.MailListUserBean;
import com.zalmevex.yb.hhxy.model.bean.ServerBean;
import com.zalmevex.yb.hhxy.model.bean.UserInfoBean;
import com.zalmevex.yb.hhxy.model.utils.ToastUtil;
import com.zalmevex.yb.hhxy.model.utils.Utils;
import com.zalmevex.yb.hhxy.model.utils.XutilsGet;
import com.zalmevex.yb.hhxy.view.mainchild.addressBook.adapter.AddressAdapter;
import com.zalmevex.yb.hhxy.view.view.CustomProgressDialog;
import com.zalmevex.yb.hhxy.view.view.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

//通讯录
public class AddressBookActivity extends Activity implements View.OnClickListener,
        TextWatcher, ExpandableListView.OnChildClickListener, View.OnTouchListener {

    private Context context;
    private TextView backBtn;
    private ExpandableListView expandableListView;
    private TextView searchEdit;
    private View searchEditDelete;
    /**
     * Latest parsed reply shown in the list; it stays null until the first reply, and
     * afterTextChanged ignores text until then.
     */
    private ServerBean<MailListBean> SBMB;
    /**
     * Becomes true after cases 2 and 3 and false after case 1, even when the reply status is not
     * success.
     */
    private boolean isChild = false;
    /**
     * These URLs are filled from intent extras in initData and then reused by the search,
     * child-click and back paths.
     */
    private String firstUrl = "";
    private String secondUrl = "";
    private String searchUrl = "";
    private LinearLayout linearSearch;
    private View searchBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this line has to stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            setContentView(R.layout.address_book_layout);
            StatusBarCompat.compat(this, getResources().getColor(R.color.base_color));
            context = getApplicationContext();
            initView();
            initData();
        } catch (Resources.NotFoundException r) {
            r.printStackTrace();
        }
    }

    private void initView() {
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        // A null group indicator removes the default expand arrow from the groups.
        expandableListView.setGroupIndicator(null);
        backBtn = (TextView) findViewById(R.id.back_btn);
        searchEditDelete = findViewById(R.id.edit_delete);
        searchEdit = (TextView) findViewById(R.id.search_editText);
        linearSearch= (LinearLayout) findViewById(R.id.linear_search);
        searchBtn = findViewById(R.id.search_btn);
        // Created here and dismissed by the handler after each reply.
        CustomProgressDialog.createDialog(this, "加载中...");
        backBtn.setOnClickListener(this);
        searchEditDelete.setOnClickListener(this);
        searchEdit.setOnTouchListener(this);
        expandableListView.setOnChildClickListener(this);
    }

    private void initData() {
        // The user object must already be cached under "userInfo"; its username keys the top-level
        // request.
        UserInfoBean userInfo = (UserInfoBean) Utils.getInstance().aCache(getApplicationContext()).getAsObject("userInfo");
        String usercode = userInfo.getUsername();//获取用户的账号
        firstUrl = getIntent().getStringExtra("firstUrl");
        secondUrl = getIntent().getStringExtra("secondUrl");
        searchUrl = getIntent().getStringExtra("searchUrl");
        // The username is appended directly, so firstUrl must already end with its query key and
        // "=". A firstUrl ending "code=" and username "s01" gives a URL ending "code=s01".
        String url = firstUrl + usercode;//获取数据的路径
        XutilsGet.getInstance().getCatchHttp(context, url, handler, 1);
    }


    /**
     * Returning false from the Callback lets the Handler's own handleMessage run as well after
     * each case.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1://成功
                    try {
                        SBMB = JSON.parseObject((String) msg.obj,
                                new TypeReference<ServerBean<MailListBean>>() {
                                });
                        List<String> namelist = new ArrayList<>();
                        // Case 1 builds the adapter with false as its last argument, while cases 2
                        // and 3 pass true.
                        if (SBMB.getStatus().equals("success")) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple_list_text, namelist);
                            expandableListView.setAdapter(new AddressAdapter(AddressBookActivity.this, SBMB, false));
                        } else {
                            ToastUtil.showShortError(AddressBookActivity.this, "没有搜索到内容");
                        }
                        isChild = false;
                        CustomProgressDialog.disMissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShortError(AddressBookActivity.this, "数据错误");
                    }
                    break;
                case -1://失败
                    CustomProgressDialog.disMissDialog();
                    // On failure the search text is cleared along with the dialog.
                    searchEdit.setText("");//失败情况下清空edittext
                    ToastUtil.showShortError(AddressBookActivity.this, "暂无数据");
                    break;
                // Reply to a child tap or an "oph!search" search; it parses into the same group
                // structure as case 1.
                case 2:
                    try {
                        SBMB = JSON.parseObject((String) msg.obj,
                                new TypeReference<ServerBean<MailListBean>>() {
                                });
                        if (SBMB.getStatus().equals("success")) {
                            expandableListView.setAdapter(new AddressAdapter(AddressBookActivity.this, SBMB, true));
                        } else {
                            ToastUtil.showShortError(AddressBookActivity.this, "数据错误");
                        }
                        isChild = true;
                        CustomProgressDialog.disMissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShortError(AddressBookActivity.this, "数据错误");
                    }
                    break;
                // A search reply holding a flat user list is wrapped into one group titled "搜索结果",
                // and its status is copied so the same success check applies.
                case 3:
                    try {
                        ServerBean<MailListUserBean> userBeanList = JSON.parseObject((String) msg.obj,
                                new TypeReference<ServerBean<MailListUserBean>>() {
                                });
                        SBMB = new ServerBean<>();
                        SBMB.setStatus(userBeanList.getStatus());
                        MailListBean mailListBean = new MailListBean();
                        mailListBean.setDept_name("搜索结果");
                        mailListBean.setData(userBeanList.getData());
                        mailListBean.setDept_code("");
                        mailListBean.setClick_type("");
                        // need_click "00" means onChildClick, which only acts on "01", never
                        // drills into search results.
                        mailListBean.setNeed_click("00");
                        List<MailListBean> mailListBeanList = new ArrayList<MailListBean>();
                        mailListBeanList.add(mailListBean);
                        SBMB.setData(mailListBeanList);
                        if (SBMB.getStatus().equals("success")) {
                            expandableListView.setAdapter(new AddressAdapter(AddressBookActivity.this, SBMB, true));
                            // The only group, index 0, is expanded so the results show without a
                            // tap.
                            expandableListView.expandGroup(0);
                        } else {
                            ToastUtil.showShortError(AddressBookActivity.this, "数据错误");
                        }
                        isChild = true;
                        CustomProgressDialog.disMissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShortError(AddressBookActivity.this, "数据错误");
                    }
                    break;
            }
            return false;
        }

    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.edit_delete:
                // Clears the search text; empty text starts no search in afterTextChanged.
                searchEdit.setText("");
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
        // Searching only starts after the first reply has set SBMB, and only for non-empty text.
        // Both branches send the text as "username". A searchUrl containing "oph!search" routes
        // the reply to case 2, where it is read as groups; any other searchUrl routes it to case
        // 3, where it is read as users.
        if (SBMB != null) {
            String SearchText = s.toString();

            if (!TextUtils.isEmpty(SearchText)) {
                if (searchUrl.indexOf("oph!search") != -1) {
                    RequestParams params = new RequestParams(searchUrl);//获取数据的路径
                    params.addQueryStringParameter("username", SearchText);
                    XutilsGet.getInstance().getMapHttp(context, params, handler, 2);
                    CustomProgressDialog.createDialog2(this, "搜索中");
                } else {
                    RequestParams params = new RequestParams(searchUrl);//获取数据的路径
                    params.addQueryStringParameter("username", SearchText);
                    XutilsGet.getInstance().getMapHttp(context, params, handler, 3);
                    CustomProgressDialog.createDialog2(this, "搜索中");
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The group is read back from the adapter; only groups with need_click "01" load a next
        // level. A child code "D1" with click_type "2" gives secondUrl + "D1&userType=2".
        MailListBean mailListBean = (MailListBean) parent.getExpandableListAdapter().getGroup(groupPosition);
        if (mailListBean.getNeed_click().equals("01")) {
            String code = mailListBean.getData().get(childPosition).getCode();
            String url = secondUrl + code + "&userType=" + mailListBean.getClick_type();
            CustomProgressDialog.createDialog2(this, "加载中");
            XutilsGet.getInstance().getCatchHttp(context, url, handler, 2);
        }
        // Returning false leaves the tap unconsumed by this listener.
        return false;
    }

    @Override
    public void onBackPressed() {
        // From a sub-level or search list, Back reloads the top level through initData instead of
        // closing; from the top level it finishes.
        if (isChild) {
            CustomProgressDialog.createDialog2(this, "加载中");
            initData();
        } else {
            finish();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the search field on ACTION_DOWN opens AddressBookResultActivity. Returning
        // false lets the field still receive the touch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                startActivity(new Intent(getApplicationContext(), AddressBookResultActivity.class));
                break;
            }
            default:
                break;
        }
        return false;
    }

}
