/*
 * Checks the about page reached from the main screen. A newer server version is offered,
 * downloaded by UpdataService and handed to the package installer, and an equal version is
 * reported as the latest. Each share button starts a send intent naming its platform with the
 * app's share title and text. tapAboutTab waits out the tap throttle, clicks the tab and runs the
 * main looper, so the page is shown before its views are read. The main screen also runs its own
 * check at start, so the first test dismisses that dialog before using the about page.
 */
package com.zalmevex.yb.hhxy.view.mainchild.userCenter.setting;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.service.UpdataService;
import com.zalmevex.yb.hhxy.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutAcitvityTest extends AppTestCase {

    private static void tapAboutTab(MainActivity main) throws Exception {
        Thread.sleep(300); // xUtils drops a tap within 300 ms of the one before
        main.findViewById(R.id.notice).performClick();
        shadowOf(main.getMainLooper()).idle();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        storeUser("20150001", "student");
        MainActivity main = start(MainActivity.class, null);
        // the home tab's own check offers it first
        dialogText("取消").performClick();
        // Lets the home tab's own check finish before the about tab is opened.
        settle(600);
        tapAboutTab(main);
        assertEquals("V1.0", ((TextView) main.findViewById(R.id.textView35)).getText().toString());
        main.findViewById(R.id.rela_reload).performClick();
        dialogText("更新").performClick();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(UpdataService.class.getName(), service.getComponent().getClassName());

        // Clears earlier starts so the next started activity is the installer intent.
        shadowOf(app()).clearNextStartedActivities();
        // Robolectric only records started services, so the service is built and started by hand
        // with the recorded intent.
        Robolectric.buildService(UpdataService.class, service).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The downloaded package is written under the app's external files directory.
        assertTrue(apk.getPath().startsWith(app().getExternalFilesDir(null).getPath()));
        FileInputStream in = new FileInputStream(apk);
        assertEquals('P', in.read()); // the server's package is a zip
        assertEquals('K', in.read());
        in.close();
    }

    @Test
    public void sameVersionIsReportedLatest() throws Exception {
        // Raises the installed version code to 2 so the server's version is not newer.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        storeUser("20150001", "student");
        MainActivity main = start(MainActivity.class, null);
        tapAboutTab(main);
        main.findViewById(R.id.rela_reload).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "当前已是最新版本".equals(lastToast());
            }
        });
        // nor does the home tab's check offer it
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void eachPlatformGetsTheShareStrings() throws Exception {
        storeUser("20150001", "student");
        MainActivity main = start(MainActivity.class, null);
        tapAboutTab(main);
        main.findViewById(R.id.rela_share).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The window is dimmed to half while the share popup shows and restored to full when it is
        // cancelled.
        assertEquals(0.5f, main.getWindow().getAttributes().alpha, 0);
        // ids[i] must start a send intent for names[i]; each click's intent is taken off the queue
        // before the next click.
        int[] ids = {R.id.sina, R.id.wechat, R.id.wechatmoments, R.id.qq, R.id.qzone, R.id.shortmessage};
        String[] names = {SinaWeibo.NAME, Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, ShortMessage.NAME};
        shadowOf(app()).clearNextStartedActivities();
        for (int i = 0; i < ids.length; i++) {
            popup.getContentView().findViewById(ids[i]).performClick();
            Intent send = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(names[i], send.getStringExtra("platform"));
            assertEquals(main.getString(R.string.shareTitle), send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(main.getString(R.string.shareText), send.getStringExtra(Intent.EXTRA_TEXT));
        }
        popup.getContentView().findViewById(R.id.pop_cannel).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0);
    }
}
