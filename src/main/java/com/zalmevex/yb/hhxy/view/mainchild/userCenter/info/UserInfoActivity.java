/*
 * Shows the signed-in user's profile. When the view is created, it binds the widgets and reads the
 * stored login info. It then sends an HTTP request keyed by the stored username. The reply reaches
 * the handler as message 1 and is parsed with fastjson into UserInfo; a "true" status fills the
 * screen. The layout chosen depends on the locally stored user type, not on the reply. The
 * header's right button opens a confirm dialog that, on confirm, opens LoginActivity and finishes
 * the host activity.
 */
package com.zalmevex.yb.hhxy.view.mainchild.userCenter.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.zalmevex.yb.hhxy.BaseFragment;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.bean.UserInfo;
import com.zalmevex.yb.hhxy.model.bean.UserInfoBean;
import com.zalmevex.yb.hhxy.model.utils.ToastUtil;
import com.zalmevex.yb.hhxy.model.utils.Utils;
import com.zalmevex.yb.hhxy.model.utils.XutilsGet;
import com.zalmevex.yb.hhxy.view.mainchild.login.LoginActivity;
import com.zalmevex.yb.hhxy.view.view.CustomProgressDialog;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_userinfor)
public class UserInfoActivity extends BaseFragment {
    /**
     * These are the rows the non-student branch of setStudentInfo hides; lineStudent is made
     * visible only once data has arrived.
     */
    private LinearLayout lineStudent, majorLin, bjLin;
    private Button BtnStuLocation, BtnStuPhone;
    private TextView btn_right, TextYear, TextNameLoca, TextStuPhone, TextStuCode, TextStuAge, TextStuSex, TextStuTerm,
            TextStuDepartment, TextStuMajor, TextStuClasses,TextStuCodeLabel;
    /**
     * Application context, used for strings, toasts and the request; dialogs get getActivity()
     * instead because they need an activity window.
     */
    private Context context;
    private ImageView headImg;
    /**
     * Login info read from local storage in initView; its user type picks the student or staff
     * layout in setStudentInfo.
     */
    private UserInfoBean longinInfo;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity().getApplicationContext();
        // initView must run first: it finds btn_right for setOnClick and loads longinInfo, which
        // setStudentInfo reads when the reply arrives.
        initView(view);
        getData();
        setOnClick();
    }

    private void setOnClick() {
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Exit("是否确定退出登录?");
            }
        });
    }

    private void getData() {
        CustomProgressDialog.createDialog(getActivity(), "加载中,请稍后...");
        // The stored username becomes the xh query parameter, e.g. username S1 gives base_url
        // followed by mobileInterface!personalInfo?xh=S1.
        String url = context.getString(R.string.base_url) + "mobileInterface!personalInfo?xh=" + Utils.getInstance().getUserInfo(context).getUsername();
        // The 1 passed here is the msg.what value the handler below switches on.
        XutilsGet.getInstance().getHttp(context, url, handler, 1);
    }

    private void initView(View view) {
        longinInfo = Utils.getInstance().getUserInfo(context);
        lineStudent = (LinearLayout) view.findViewById(R.id.line_student);
        majorLin = (LinearLayout) view.findViewById(R.id.majorLin);
        bjLin = (LinearLayout) view.findViewById(R.id.bjLin);
        btn_right = (TextView) view.findViewById(R.id.btn_right);
        headImg = (ImageView) view.findViewById(R.id.head_img);
        TextYear = (TextView) view.findViewById(R.id.year);
        TextStuCodeLabel = (TextView) view.findViewById(R.id.TextView02);
        TextStuAge = (TextView) view.findViewById(R.id.stu_age);
        TextStuClasses = (TextView) view.findViewById(R.id.stu_classes);
        TextStuCode = (TextView) view.findViewById(R.id.stu_code);
        TextStuDepartment = (TextView) view.findViewById(R.id.stu_department);
        TextStuMajor = (TextView) view.findViewById(R.id.stu_major);
        TextNameLoca = (TextView) view.findViewById(R.id.name_location);
        TextStuTerm = (TextView) view.findViewById(R.id.stu_term);
        TextStuPhone = (TextView) view.findViewById(R.id.stu_phone);
        TextStuSex = (TextView) view.findViewById(R.id.stu_sex);
    }

    private void setStudentInfo(UserInfo userInfo) {
        lineStudent.setVisibility(View.VISIBLE);
        // getUsertype() must be non-null here since equals is called on it; any value other than
        // "student" takes the staff branch.
        if (longinInfo.getUsertype().equals("student")) {
            TextNameLoca.setText(userInfo.getXm());
            // Builds one bracketed line from three fields, with one space after the first and two
            // before the last; values A, B and C give "[A B  C]".
            TextYear.setText("[" + userInfo.getRxrq() + " " + userInfo.getBybz() + "  " + userInfo.getXz() + "]");
            TextStuCode.setText(userInfo.getXh());
            TextStuSex.setText(userInfo.getXb());
            TextStuAge.setText(userInfo.getYearold());
            TextStuDepartment.setText(userInfo.getXsm());
            TextStuMajor.setText(userInfo.getZym());
            TextStuClasses.setText(userInfo.getBm());
        } else {
            // Staff get a different label on the code row and only name, code, sex and department;
            // the major row, class row and year line are hidden.
            TextStuCodeLabel.setText("工　　号:");
            TextNameLoca.setText(userInfo.getXm());
            TextStuCode.setText(userInfo.getXh());
            TextStuSex.setText(userInfo.getXb());
            TextStuDepartment.setText(userInfo.getXsm());
            majorLin.setVisibility(View.GONE);
            bjLin.setVisibility(View.GONE);
            TextYear.setVisibility(View.GONE);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message codes other than 1 are ignored.
            switch (msg.what) {
                case 1:
                    UserInfo userInfo = null;
                    try {
                        // A null msg.obj or malformed JSON throws here; the catch leaves userInfo
                        // null, so the failure toast below is shown.
                        userInfo = JSON.parseObject(msg.obj.toString(), UserInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the exact string "true" counts as success; anything else, a missing
                    // status or a reply that is not JSON shows the failure toast.
                    if (userInfo != null && "true".equals(userInfo.getStatus())) {
                        setStudentInfo(userInfo);
                    } else {
                        ToastUtil.showShort(context, "个人信息获取失败!");
                    }
                    break;

                default:
                    break;
            }

        }
    };

    private void Exit(String content) {
        // Built with getActivity() rather than the stored application context, since a dialog
        // needs an activity window.
        final NormalDialog dialog = new NormalDialog(getActivity());
        dialog.content(content)
                .btnTextColor(Color
                        .parseColor("#4385F5"), Color
                        .parseColor
                                ("#4385F5"))
                .isTitleShow(false)
                .contentGravity(Gravity
                        .CENTER)
                .btnText("取消", "确定")
        ;
        dialog.show();
        // The first listener goes with the first text given to btnText ("取消") and only closes the
        // dialog; the second goes with "确定".
        dialog.setOnBtnClickL(new OnBtnClickL() {
                                  @Override
                                  public void onBtnClick() {

                                      dialog.dismiss();
                                  }
                              },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // Opens LoginActivity, then finishes the host activity so back does not
                        // return to this profile; the dialog is dismissed last.
                        startActivity(new Intent(context, LoginActivity.class));
                        getActivity().finish();
                        dialog.dismiss();
                    }
                });
    }
}
