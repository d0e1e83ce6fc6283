package com.zalmevex.yb.hhxy.view.mainchild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.NormalDialog;
import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.service.UpdataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestCase {

    private static void assertBrowserOpens(String url) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** Confirms the shown NormalDialog that asks this and lets its exit animation end. */
    private static void confirm(String question) throws Exception {
        Dialog asking = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NormalDialog && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), question) != null) {
                asking = dialog;
            }
        }
        assertNotNull(question, asking);
        findText(asking.getWindow().getDecorView(), "确定").performClick();
        settle(500);
        assertFalse(asking.isShowing());
    }

    @Test
    public void profileOpensInWebPage() throws Exception {
        tapCell(home(), "学校简介");
        Activity web = follow(com.zalmevex.yb.hhxy.view.webView.WebActivity.class);
        assertEquals("学院简介", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://app.campus.example/mobileInterface!profile",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void roamingOpensPanoramaInBrowser() throws Exception {
        tapCell(home(), "校园漫游");
        follow(WholeActivity.class).findViewById(R.id.wholeBtn).performClick();
        assertBrowserOpens("http://720yun.com/t/34c25msfulr");
    }

    @Test
    public void outsideAppsAskFirst() throws Exception {
        Activity main = home();
        tapCell(main, "移动营业厅");
        confirm("您还没有安装这个APP，点击进入下载页");
        assertBrowserOpens("http://m.sd.10086.cn/ZTXZ.thtml");

        tapCell(main, "一卡通");
        confirm("是否确认下载该应用?");
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(UpdataService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdataService.class, service).create().startCommand(0, 1);
        assertEquals("开始下载", lastToast());
        // the package's address is outside this machine's reach
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "下载失败".equals(lastToast());
            }
        });
    }
}
