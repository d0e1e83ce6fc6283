/*
 * Personal-center fragment whose layout is set through xUtils' @ContentView. In onViewCreated it
 * looks up the header and row views and registers itself as the click listener for three of them.
 * onClick dispatches on the view id: the user header opens UserInfoActivity and the setting row
 * opens SettingActivity.
 */
package com.zalmevex.yb.hhxy.view.mainchild;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevex.yb.hhxy.BaseFragment;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.view.mainchild.userCenter.info.UserInfoActivity;
import com.zalmevex.yb.hhxy.view.mainchild.userCenter.setting.SettingActivity;

import org.xutils.view.annotation.ContentView;

//个人
@ContentView(R.layout.fragment_person)
public class PersonFragment extends BaseFragment implements View.OnClickListener{

    private LinearLayout userLayout;
    /**
     * setLayout and settingLayout are both looked up from R.id.setting, so they refer to the same
     * view.
     */
    private RelativeLayout signFootprint, courseLayout, performanceLayout, studiesLayout, setLayout, queryLayout, settingLayout;
    private ImageView HeadImg;
    private TextView TextNameMajor, TextCode;
    private Context context;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application context only names the target classes in the Intents; the fragment's own
        // startActivity launches them.
        context = getActivity().getApplicationContext();
        initView(view);
        initData();
    }


    private void initView(View mView) {
        setLayout = (RelativeLayout) mView.findViewById(R.id.setting);
        userLayout = (LinearLayout) mView.findViewById(R.id.linear_user);
        signFootprint = (RelativeLayout) mView.findViewById(R.id.signFootprint);
        courseLayout = (RelativeLayout) mView.findViewById(R.id.course);
        performanceLayout = (RelativeLayout) mView.findViewById(R.id.performance);
        studiesLayout = (RelativeLayout) mView.findViewById(R.id.studies);
        queryLayout = (RelativeLayout) mView.findViewById(R.id.query);
        settingLayout = (RelativeLayout) mView.findViewById(R.id.setting);
        TextNameMajor = (TextView) mView.findViewById(R.id.user_name_major);
        TextCode = (TextView) mView.findViewById(R.id.user_code);
        HeadImg = (ImageView) mView.findViewById(R.id.user_head);
        // Only these three views get this fragment as their listener, so taps on the other rows
        // never reach onClick.
        setLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        signFootprint.setOnClickListener(this);
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; any id without its own case falls to default and does nothing.
        switch (v.getId()) {
            case R.id.linear_user:
                startActivity(new Intent(context, UserInfoActivity.class));
                break;
            case R.id.setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            default:break;
        }
    }
}
