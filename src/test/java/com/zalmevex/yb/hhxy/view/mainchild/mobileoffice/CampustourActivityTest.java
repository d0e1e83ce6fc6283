/*
 * Checks the scenery list's paging. Once 5 rows and their pictures appear, bottom pulls grow the
 * list to 10 and then 12 rows, and a further bottom pull only toasts that no more data exists. A
 * top pull resets the list to 5 rows, and tapping row 3 opens the page for id 4. Loading ends
 * later than each pull, so every step waits on the row count.
 */
package com.zalmevex.yb.hhxy.view.mainchild.mobileoffice;

import android.widget.ImageView;
import android.widget.ListView;

import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CampustourActivityTest extends AppTestCase {

    private ListView list;

    private void rows(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == count;
            }
        });
    }

    @Test
    public void loadsMoreUntilLastPageRefreshesAndOpensItem() throws Exception {
        list = (ListView) start(CampustourActivity.class, null).findViewById(R.id.list_view);
        rows(5);
        // Passes only once no visible row still shows the placeholder picture, so all 5 images
        // have been replaced.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.new_img);
                    if (shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.defaultpic) {
                        return false;
                    }
                }
                return list.getChildCount() == 5;
            }
        });
        pull(list, true);
        rows(10);
        pull(list, true);
        rows(12);
        assertNull(lastToast());
        // the last page said next "0": no more requests
        pull(list, true);
        assertEquals("已无更多数据!", lastToast());
        pull(list, false);
        rows(5);
        tapRow(list, 3);
        assertEquals("http://app.campus.example/mobileInterface!scenery?id=4", followPage());
    }
}
