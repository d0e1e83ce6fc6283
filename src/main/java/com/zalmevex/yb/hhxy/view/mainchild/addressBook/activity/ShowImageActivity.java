/*
 * Shows one picture full screen, loaded from the URL in the "img" extra, and closes when the
 * picture is tapped.
 */
package com.zalmevex.yb.hhxy.view.mainchild.addressBook.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.utils.XutilsImageLoader;

/**
 * 查看头像大图
 * <p>Full screen picture from the "img" extra (a full URL); a tap closes it.
 */
public class ShowImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls must come before setContentView to take effect.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_image);
        ImageView imageView = (ImageView) findViewById(R.id.show_img);
        // An empty or missing "img" extra is passed through to the loader unchanged.
        XutilsImageLoader.getInstance().setIamageLoader(imageView, getIntent().getStringExtra("img"));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
