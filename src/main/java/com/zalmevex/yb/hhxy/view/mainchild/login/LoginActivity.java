/*
 * Signs a user in: login() checks the typed fields, shows the loading dialog and sends a GET
 * request whose reply comes back to the handler as message 1, or -1 on a failed request. The
 * handler reads the JSON reply, and on success builds a UserInfoBean, caches it and replaces this
 * screen with MainActivity; otherwise it shows the server's message. The username field links the
 * two halves: login() sets it and the handler reads it later, so a reply is only handled correctly
 * after login() has run.
 */
package com.zalmevex.yb.hhxy.view.mainchild.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.bean.UserInfoBean;
import com.zalmevex.yb.hhxy.model.utils.ToastUtil;
import com.zalmevex.yb.hhxy.model.utils.Utils;
import com.zalmevex.yb.hhxy.model.utils.XutilsGet;
import com.zalmevex.yb.hhxy.view.MainActivity;
import com.zalmevex.yb.hhxy.view.view.CustomProgressDialog;

import org.xutils.http.RequestParams;

/**
 * 登录
 * <p>A successful login stores the user as the cached "userInfo" object and opens the main screen;
 * opening this screen forgets the stored one (log out).
 */
public class LoginActivity extends BaseActivity {

    private Context context;
    private EditText etUsername;
    private EditText etPassword;
    private Button btnLogin;
    /**
     * Trimmed name from the most recent login() call, kept for the handler's fallback.
     */
    private String username;

    /**
     * what 1 is the login reply, -1 a failed request.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        String result = (String) msg.obj;
                        JSONObject object = JSON.parseObject(result);
                        // Success is judged by Utils from the raw reply text; a reply that cannot
                        // be read as JSON ends in the catch block's toast.
                        if (Utils.getInstance().state(result)) {
                            UserInfoBean userInfo = new UserInfoBean();
                            // The server echoes the account; the typed name is kept if it does not.
                            String name = object.getString("username");
                            userInfo.setUsername(TextUtils.isEmpty(name) ? username : name);
                            userInfo.setUsertype(object.getString("usertype"));
                            Utils.getInstance().aCache(context).put("userInfo", userInfo);
                            startActivity(new Intent(context, MainActivity.class));
                            // Finishing removes the login screen, so back from MainActivity does
                            // not return here.
                            finish();
                        } else {
                            // The server's own reason, e.g. "密码错误" or "用户不存在".
                            ToastUtil.showShort(context, object.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShort(context, "登录失败,请稍后重试");
                    }
                    break;
                case -1:
                    CustomProgressDialog.disMissDialog();
                    ToastUtil.showShort(context, "网络错误,请稍后重试");
                    break;
            }
            // Returning false lets Handler's own handleMessage run too, which does nothing here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentLayout(R.layout.activity_login);
            context = this;
            // Opened with no user stored or after logging out: a stored login is forgotten here.
            Utils.getInstance().aCache(context).remove("userInfo");
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        setTitle("登录");
        // Nothing to go back to before logging in.
        hidebtn_left();
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Only the name is trimmed; spaces in the password are sent as typed.
        username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showShort(context, "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(context, "请输入密码");
            return;
        }
        // base_url is joined with no separator, so the resource must end where the path can
        // follow.
        RequestParams params = new RequestParams(context.getString(R.string.base_url) + "mobileInterface!login");
        params.addQueryStringParameter("username", username);
        params.addQueryStringParameter("password", password);
        CustomProgressDialog.createDialog(this, "登录中,请稍后...");
        // The what value 1 ties the reply to case 1 in the handler.
        XutilsGet.getInstance().getMapHttp(context, params, handler, 1);
    }
}
