/*
 * Shows the building description passed in the "delite" extra, or "暂无详情" when there is none.
 */
package com.zalmevex.yb.hhxy.view.mainchild.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;

/**
 * 建筑详情
 * <p>Shows the "delite" extra; without one it says there are no details.
 */
public class DeliteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentLayout(R.layout.activity_delite);
            setTitle("详情");
            TextView tvDelite = (TextView) findViewById(R.id.tv_delite);
            String delite = getIntent().getStringExtra("delite");
            // isEmpty covers both a missing extra (null) and an empty string.
            if (TextUtils.isEmpty(delite)) {
                tvDelite.setText("暂无详情");
            } else {
                tvDelite.setText(delite);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
