/*
 * Tests the campus address book opened from the home grid: stepping from groups to a department's
 * people, calling one, a detail dialog with a photo, back navigation and search. rows turns the
 * visible rows into one string so that each list state is checked in a single comparison, and
 * waitRows repeats that check until the loaded data shows.
 */
package com.zalmevex.yb.hhxy.view.mainchild.addressBook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressBookActivityTest extends AppTestCase {

    /** The rows shown: groups and departments by name, people as "name=phone". */
    private static String rows(ExpandableListView list) throws Exception {
        // A short settle lets the list lay out before its children are read.
        settle(100);
        String rows = "";
        // Only rows laid out as children are read, so the string shows what is on screen rather
        // than the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row holding the stu_classes view is a person; any other row is a group or
            // department named by item_name. Each entry ends in a bar, as in "院系|职能部门|".
            TextView phone = (TextView) row.findViewById(R.id.stu_classes);
            rows += phone == null ? ((TextView) row.findViewById(R.id.item_name)).getText() + "|"
                    : ((TextView) row.findViewById(R.id.name)).getText() + "=" + phone.getText() + "|";
        }
        return rows;
    }

    private static void waitRows(final ExpandableListView list, final String rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // rows is rebuilt on each try and must match the whole expected string.
                return rows(list).equals(rows);
            }
        });
    }

    @Test
    public void browsesDepartmentsCallsAndShowsDetails() throws Exception {
        tapCell(home(), "校园通讯录");
        Activity book = follow(AddressBookActivity.class);
        ExpandableListView list = (ExpandableListView) book.findViewById(R.id.expandableListView);
        waitRows(list, "院系|职能部门|");
        // Tapping a group expands it in place to list its departments.
        tapRow(list, "院系");
        assertEquals("院系|信息工程学院|经济管理学院|外国语学院|职能部门|", rows(list));
        // Tapping a department replaces the list with that department alone once its people load;
        // tapping it again expands it to its two people.
        tapRow(list, "信息工程学院");
        waitRows(list, "信息工程学院|");
        tapRow(list, "信息工程学院");
        assertEquals("信息工程学院|张明=13800000001|刘洋=13800000003|", rows(list));

        // Child 1 is the first person, under the department header.
        View zhang = list.getChildAt(1);
        zhang.findViewById(R.id.call_phone).performClick();
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
        // no dialler: the call fails and the user is asked to allow it
        shadowOf(app()).checkActivities(true);
        zhang.findViewById(R.id.call_phone).performClick();
        assertEquals("请允许拨打电话", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(app()).checkActivities(false);

        zhang.findViewById(R.id.user_info).performClick();
        // The detail dialog is filled in after it opens, so the wait is on its office view.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.officeLocation) != null;
            }
        });
        Dialog detail = ShadowDialog.getLatestDialog();
        // Each expected value is searched for anywhere in the dialog's window.
        for (String shown : new String[]{"张明", "副教授", "13900000001", "0543-3190001", "6001", "100001", "zhangming@campus.example", "实验楼305室"}) {
            assertTrue(shown, findText(detail.getWindow().getDecorView(), shown) != null);
        }
        detail.findViewById(R.id.headImg).performClick();
        Intent image = shadowOf(app()).getNextStartedActivity();
        assertEquals("http://app.campus.example/pic/t001.jpg", image.getStringExtra("img"));
        // The captured intent, with its img extra, is used to start the image screen.
        start(ShowImageActivity.class, image);

        // The first back returns from the department view to the two top groups without finishing;
        // only the second back finishes.
        book.onBackPressed();
        waitRows(list, "院系|职能部门|");
        assertFalse(book.isFinishing());
        book.onBackPressed();
        assertTrue(book.isFinishing());
    }

    @Test
    public void searchShowsMatchingPeople() throws Exception {
        tapCell(home(), "校园通讯录");
        Activity book = follow(AddressBookActivity.class);
        long now = SystemClock.uptimeMillis();
        // A raw touch-down event on the search box opens the result screen.
        book.findViewById(R.id.search_editText).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Activity search = follow(AddressBookResultActivity.class);
        ExpandableListView list = (ExpandableListView) search.findViewById(R.id.expandableListView);
        EditText box = (EditText) search.findViewById(R.id.search_editText);
        // Matches come grouped by department. A name with no match empties the list and shows a
        // toast.
        box.setText("张");
        waitRows(list, "信息工程学院|张明=13800000001|教务处|张华=13800000006|");
        box.setText("无此人");
        waitRows(list, "");
        assertEquals("没有搜索到内容", lastToast());
    }
}
