/*
 * Panorama-tour screen whose single button opens a fixed external tour page through Utils.openUrl,
 * passing this activity as the context.
 */
package com.zalmevex.yb.hhxy.view.mainchild;

import android.os.Bundle;
import android.view.View;

import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.utils.Utils;

//全景漫游
public class WholeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_whole);

        setTitle("全景漫游");
        // The button's handler is the only behaviour besides setting the layout and title.
        findViewById(R.id.wholeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.getInstance().openUrl("http://720yun.com/t/34c25msfulr",WholeActivity.this);
            }
        });
    }



}
