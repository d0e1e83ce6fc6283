/*
 * Robolectric tests of the main screen's home tab and of the screens its feature grid opens. The
 * first test takes MainActivity through its full lifecycle. It watches the banner pager turn by
 * itself with its dot row following, checks the grid's titles and the update dialog, then destroys
 * the activity to see the banner timer stop. The second test edits the shown features through
 * HomeMoreActivity and checks that both the grid and a new MainActivity read the choice back from
 * ACache. The other tests tap one cell each and follow the activity, browser intent, dialog or
 * download service it starts.
 */
package com.zalmevex.yb.hhxy.view.mainchild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.flyco.dialog.widget.NormalDialog;
import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.bean.PicEntity;
import com.zalmevex.yb.hhxy.model.service.UpdataService;
import com.zalmevex.yb.hhxy.model.utils.ACache;
import com.zalmevex.yb.hhxy.view.MainActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestCase {
    /**
     * Grid titles in adapter order; the eleventh, a single space, is the extra cell that opens the
     * feature chooser in the second test.
     */
    private static final String[] FEATURES = {"学校简介", "校园漫游", "移动图书馆", "学校要闻", "移动教务",
            "校园资讯", "迎新", "移动营业厅", "一卡通", "校园通讯录", " "};

    @Test
    public void bannerTurnsByItselfGridListsFeaturesAndUpdateIsOffered() throws Exception {
        storeUser("20150001", "student");
        // setup() takes the activity through create, start and resume so the home fragment is
        // live; the controller is kept so the activity can be destroyed at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        final ViewGroup dots = (ViewGroup) main.findViewById(R.id.lin_dian);
        // The dot row starts empty and is filled later, so its count is read only after it has
        // children.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dots.getChildCount() > 0;
            }
        });
        // Three dots, with dot 0 lit before any turn.
        assertEquals(3, dots.getChildCount());
        assertDots(dots, 0);
        // No swipe is made, so each wait passes only when the pager has reached the page on its
        // own and its first child shows a picture of the width the server sends.
        for (final int page : new int[]{1, 2}) {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    ImageView picture = (ImageView) pager.getChildAt(0);
                    // the server's banner pictures are 320 wide
                    return pager.getCurrentItem() == page && picture.getDrawable() != null
                            && picture.getDrawable().getIntrinsicWidth() == 320;
                }
            });
            assertDots(dots, page);
        }
        // The adapter's titles must match FEATURES in full, including their order and the blank
        // last cell.
        assertEquals(Arrays.asList(FEATURES), titles((GridView) main.findViewById(R.id.gridview)));
        // The update offer is checked by finding its release notes and its button text among the
        // dialog views.
        dialogText("1. 新增校园通讯录搜索\n2. 课表查询支持按周切换\n3. 修复若干问题");
        dialogText("更新");

        // the banner's timer ends with the screen
        Object home = main.getFragmentManager().findFragmentByTag("HomeFragment");
        controller.destroy();
        // The fragment was looked up before destroy so that its private executor can be read here;
        // isShutdown shows that destroying the activity stopped the timer.
        assertTrue(((ScheduledExecutorService) ReflectionHelpers.getField(home, "scheduledExecutorService")).isShutdown());
    }

    /**
     * Each dot's background must come from the lit drawable only at index lit; for example, lit 1
     * with three dots expects xuan, xuaned, xuan.
     */
    private static void assertDots(ViewGroup dots, int lit) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            assertEquals(i == lit ? R.drawable.homepage_xuaned : R.drawable.homepage_xuan,
                    shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }

    /**
     * Reads each adapter item as a PicEntity in adapter order, so hidden features are missing from
     * the list rather than blank.
     */
    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((PicEntity) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * The grid must drop unticked features even though the chooser returns RESULT_CANCELED, and
     * they must stay hidden in a new MainActivity.
     */
    @Test
    public void customisedGridShowsOnlyTickedFeaturesAlsoAfterRestart() throws Exception {
        storeUser("20150001", "student");
        MainActivity main = start(MainActivity.class, null);
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        Thread.sleep(300); // xUtils drops a tap within 300 ms of the one before
        // Position 10 is the blank last cell; tapping it starts HomeMoreActivity for result with
        // request code 1.
        grid.performItemClick(grid.getAdapter().getView(10, null, grid), 10, 10);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, opened.requestCode);
        // Robolectric records started activities without launching them, so the chooser is started
        // by hand from the recorded intent.
        HomeMoreActivity more = start(HomeMoreActivity.class, opened.intent);
        ListView list = (ListView) more.findViewById(R.id.listView);
        // The chooser has 11 rows, and all ten features start ticked.
        assertEquals(11, list.getCount());
        for (int i = 0; i < 10; i++) {
            assertTrue(FEATURES[i], row(list, i).isChecked());
        }
        // Each tap toggles one row and is saved at once. Row 0 goes off, row 6 goes off and back
        // on, and row 8 goes off, so the cached homeItem list must read 0 false, 6 true, 8 false.
        for (int position : new int[]{0, 6, 6, 8}) {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        assertFalse(row(list, 0).isChecked());
        List<PicEntity> stored = JSON.parseArray(ACache.get(app()).getAsString("homeItem"), PicEntity.class);
        assertFalse(stored.get(0).isShow());
        assertTrue(stored.get(6).isShow());
        assertFalse(stored.get(8).isShow());

        more.onBackPressed();
        assertTrue(more.isFinishing());
        // After the cancelled result the grid lacks 一卡通 (index 8) and 学校简介 (index 0), while 移动教务
        // (index 6), tapped twice, stays shown.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        List<String> ticked = new ArrayList<>(Arrays.asList(FEATURES));
        ticked.remove("一卡通");
        ticked.remove("学校简介");
        assertEquals(ticked, titles(grid));
        // A new MainActivity shows the same titles, so the choice is read from the cache.
        MainActivity restarted = start(MainActivity.class, null);
        assertEquals(ticked, titles((GridView) restarted.findViewById(R.id.gridview)));
    }

    /**
     * Builds a fresh row view with no recycled view, so the box shows the adapter's current state.
     */
    private static CheckBox row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return (CheckBox) row.findViewById(R.id.checkBox);
    }


    /**
     * Takes the next activity the application started, which removes it from the queue, and
     * requires a view intent for exactly that address.
     */
    private static void assertBrowserOpens(String url) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** Confirms the shown NormalDialog that asks this and lets its exit animation end. */
    private static void confirm(String question) throws Exception {
        Dialog asking = null;
        // Shown dialogs may include ones already closed, so only a NormalDialog that is still
        // showing and holds the question counts; if several match, the last one is used.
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

    /**
     * The profile cell opens WebActivity with a title that differs from the cell's text, loading
     * the profile page.
     */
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
        // The roaming cell opens WholeActivity, and only its button sends the panorama link to the
        // browser.
        tapCell(home(), "校园漫游");
        follow(WholeActivity.class).findViewById(R.id.wholeBtn).performClick();
        assertBrowserOpens("http://720yun.com/t/34c25msfulr");
    }

    @Test
    public void outsideAppsAskFirst() throws Exception {
        Activity main = home();
        // The linked app is not installed here, so a confirm dialog leads to its download page in
        // the browser.
        tapCell(main, "移动营业厅");
        confirm("您还没有安装这个APP，点击进入下载页");
        assertBrowserOpens("http://m.sd.10086.cn/ZTXZ.thtml");

        // Cancelling the card app's dialog must start no service; settle lets the dialog close
        // before the check.
        tapCell(main, "一卡通");
        dialogText("取消").performClick();
        settle(500);
        assertNull(shadowOf(app()).getNextStartedService());
        tapCell(main, "一卡通");
        confirm("是否确认下载该应用?");
        // Confirming starts UpdataService, which the test builds and starts itself from the
        // recorded intent.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(UpdataService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdataService.class, service).create().startCommand(0, 1);
        assertEquals("开始下载", lastToast());
        // Earlier recorded activities are cleared so the wait ends only on the one the download
        // starts: an APK install intent for the named file.
        shadowOf(app()).clearNextStartedActivities();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("plat1.0.14b.apk", install.getData().getLastPathSegment());
    }
}
