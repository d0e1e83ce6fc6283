/*
 * Tests the paged notice list. NoticeActivity opens with a title extra and ten rows, grows by
 * pulling up, stops quietly after the last page and starts again from page one on a top pull. open
 * sets the list and layout fields that the other helpers read, so it must run first.
 */
package com.zalmevex.yb.hhxy.view.mainchild;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.bean.NotifyEntity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class NoticeActivityTest extends AppTestCase {

    private ListView list;
    private SwipyRefreshLayout layout;

    private void open(String title) throws Exception {
        NoticeActivity notice = start(NoticeActivity.class, new Intent(app(), NoticeActivity.class).putExtra("title", title));
        list = (ListView) notice.findViewById(R.id.list_view);
        layout = (SwipyRefreshLayout) notice.findViewById(R.id.refresh_view);
        assertEquals(title, ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
        // The first page holds ten rows.
        rows(10);
    }

    private void rows(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also waiting for the refresh to end keeps the next pull from landing while a
                // load is still running.
                return list.getCount() == count && !layout.isRefreshing();
            }
        });
    }

    private void pullUp(int count) throws Exception {
        pull(list, true);
        rows(count);
    }

    @Test
    public void pagesToTheEndRestartsAndOpensDetail() throws Exception {
        open("通知公告");
        // Row 10 is the first row of page two, and its detail page carries id 113.
        pullUp(20);
        tapRow(list, 10);
        assertEquals("http://app.campus.example/notify!view?id=113", followPage());
        pullUp(23);
        // page 3 was the last: the server's failure reply ends paging without a word
        pullUp(23);
        assertNull(lastToast());
        // Only the pull after the quiet stop shows the no-more-data toast. A top pull then drops
        // back to ten rows and paging works again.
        pull(list, true);
        assertEquals("已无更多数据!", lastToast());
        pull(list, false);
        rows(10);
        pullUp(20);
    }

    @Test
    public void mobileZoneHasItsOwnList() throws Exception {
        open("移动专区");
        // The mobile zone has 12 items, so one pull reaches its end, and its list has a different
        // first title.
        pullUp(12);
        assertEquals("移动校园客户端1.1版发布", ((NotifyEntity.ChildEntity) list.getItemAtPosition(0)).getTitle());
    }
}
