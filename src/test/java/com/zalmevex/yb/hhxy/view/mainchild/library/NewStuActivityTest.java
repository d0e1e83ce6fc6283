/*
 * Tests the new-student guide. Its step list is empty until the entrance reply is cached, after
 * which it shows five numbered steps that expand to their text. A step's navigate button leads
 * through a confirm dialog to a map with a route drawn on it.
 */
package com.zalmevex.yb.hhxy.view.mainchild.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.view.MainActivity;
import com.zalmevex.yb.hhxy.view.mainchild.map.ShowMapActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NewStuActivityTest extends AppTestCase {

    @Test
    public void stepsOpenToTheirTextAndNavigateToTheirPlace() throws Exception {
        storeUser("20150001", "student");
        // nothing cached yet (the splash's request failed): an empty guide
        NewStuActivity empty = start(NewStuActivity.class, null);
        assertEquals(0, ((ExpandableListView) empty.findViewById(R.id.expandableListView1)).getExpandableListAdapter().getGroupCount());
        // Stores the entrance reply in the cache under the key naviga.
        cacheReply("naviga", "mobileInterface!entrance");
        MainActivity main = start(MainActivity.class, null);
        // Activities that MainActivity started on its own are cleared so that follow finds the
        // guide.
        shadowOf(app()).clearNextStartedActivities();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        View cell = findText(grid, "迎新");
        // The cell is found by its text and its position is taken from the grid, so the tap does
        // not depend on the cell's index.
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        NewStuActivity guide = follow(NewStuActivity.class);

        ExpandableListView list = (ExpandableListView) guide.findViewById(R.id.expandableListView1);
        // Five steps are laid out, each with a number and a title; the last step's navigate button
        // is hidden.
        assertEquals(5, list.getChildCount());
        View step = list.getChildAt(1);
        assertEquals("2", ((TextView) step.findViewById(R.id.number_img)).getText().toString());
        assertEquals("报到注册", ((TextView) step.findViewById(R.id.regist_text)).getText().toString());
        assertEquals(View.INVISIBLE, list.getChildAt(4).findViewById(R.id.regist_navigate).getVisibility());
        // The step text is absent until its group is expanded; idling the main looper runs the
        // layout that the expansion posts.
        assertNull(findText(list, "持录取通知书和身份证到行政楼一楼大厅办理报到注册手续。"));
        list.performItemClick(step, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(list, "持录取通知书和身份证到行政楼一楼大厅办理报到注册手续。"));

        list.getChildAt(1).findViewById(R.id.regist_navigate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShowMapActivity map = follow(ShowMapActivity.class);
        final MapController mc = ((MapView) map.findViewById(R.id.mapView)).getLMap().getMapController();
        // The wait also ends on the navigation-failed toast so a failure stops it early, and the
        // assertions below then fail.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mc.showLines.size() > 0 || "导航失败".equals(lastToast());
            }
        });
        // One route line and three markers are expected.
        assertEquals(1, mc.showLines.size());
        assertEquals(3, mc.showMarkers.size());
    }
}
