/*
 * Shows the page at "linkUrl" in a JavaScript-enabled WebView under the "title" extra. Links are
 * kept inside the WebView, back steps through its history before leaving, and the WebView is
 * destroyed with the screen.
 */
package com.zalmevex.yb.hhxy.view.webView;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;

/**
 * 网页展示
 * <p>Shows the page at the "linkUrl" extra under the "title" extra. Links open inside the same
 * WebView, and back walks its history before closing the screen.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentLayout(R.layout.activity_web);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        setTitle(getIntent().getStringExtra("title"));
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // This encoding applies to pages that do not declare their own.
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在当前页面打开链接
                view.loadUrl(url);
                // Returning true after loading the link in this view stops it from going to
                // another app.
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("linkUrl"));
    }

    @Override
    public void onBackPressed() {
        // webView stays null if onCreate failed before initView set it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroying the WebView first releases it before the activity goes.
            webView.destroy();
        }
        super.onDestroy();
    }
}
