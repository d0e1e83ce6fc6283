/*
 * Walks the four grid cells of the home screen that open the shared list screen. Each time, open
 * taps the cell, takes the started list activity, and checks its title against the cell text and
 * its rows' labels and icons in order. The test then taps rows and checks what each one starts: a
 * web page, the scenery list, a notice screen or a query screen. The same home activity is reused,
 * so each open begins from it again.
 */
package com.zalmevex.yb.hhxy.view.mainchild.mobileoffice;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.view.mainchild.NoticeActivity;
import com.zalmevex.yb.hhxy.view.mainchild.mobileoffice.provost.ResultQueryActivity;
import com.zalmevex.yb.hhxy.view.mainchild.mobileoffice.provost.ScheduleQueryActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MobileOfficeActivityTest extends AppTestCase {

    /** Taps the cell, checks the list's title and rows, and returns the list. */
    private static ListView open(Activity main, String cell, int[] icons, String... rows) throws Exception {
        tapCell(main, cell);
        Activity office = follow(MobileOfficeActivity.class);
        assertEquals(cell, ((TextView) office.findViewById(R.id.tv_title)).getText().toString());
        ListView list = (ListView) office.findViewById(R.id.listView);
        // Counts laid-out children, so every expected row must fit on screen.
        assertEquals(rows.length, list.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.textView)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.imageView);
            // A null icons array means the rows have no icon and the image must be hidden;
            // otherwise icons[i] belongs to rows[i].
            assertEquals(icons != null, icon.isShown());
            if (icons != null) {
                assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
        return list;
    }

    /**
     * Both rows of the news cell open the same notice screen class, so only its title tells them
     * apart.
     */
    private static String noticeTitle() {
        return ((TextView) follow(NoticeActivity.class).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void gridListsShowTheirRowsAndOpenTheirScreens() throws Exception {
        Activity main = home();
        ListView list = open(main, "校园资讯", null, "最新资讯", "校园风光", "招生信息", "就业信息");
        tapRow(list, 0);
        assertEquals("http://www.college.example/xyxw/list.htm", followPage());
        tapRow(list, 1);
        // Row 1 starts the scenery list rather than a page; row 2 is not tapped.
        follow(CampustourActivity.class);
        tapRow(list, 3);
        assertEquals("http://jobs.school.example/", followPage());

        list = open(main, "移动图书馆", null, "新闻中心", "资源动态");
        tapRow(list, 1);
        assertEquals("http://libnews.school.example/16521/list.htm", followPage());

        list = open(main, "学校要闻", new int[]{R.drawable.mobile_tzgg, R.drawable.ydzq}, "通知公告", "移动专区");
        tapRow(list, 0);
        assertEquals("通知公告", noticeTitle());
        tapRow(list, 1);
        assertEquals("移动专区", noticeTitle());

        list = open(main, "移动教务", new int[]{R.drawable.mobilestu_kbcx, R.drawable.mobilestu_cjcx}, "课表查询", "成绩查询");
        tapRow(list, 0);
        follow(ScheduleQueryActivity.class);
        tapRow(list, 1);
        follow(ResultQueryActivity.class);
    }
}
