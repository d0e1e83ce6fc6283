/*
 * Checks that the timetable first paints week 1's courses with week 1 marked. Tapping the
 * thirteenth week cell repaints the table with that week's courses and marks only week 13, and a
 * reply that is not JSON gives the data error toast. Courses are read from the drawn pixels
 * through ScheduleTableViewTest.courses, so the waits poll that snapshot until the expected cells
 * appear.
 */
package com.zalmevex.yb.hhxy.view.mainchild.mobileoffice.provost;

import android.widget.GridView;
import android.widget.TextView;

import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.view.widget.ScheduleTableView;
import com.zalmevex.yb.hhxy.view.widget.ScheduleTableViewTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Native graphics are needed because the table's courses are read back from a drawn bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleQueryActivityTest extends AppTestCase {

    private static void waitCourses(final ScheduleTableView table, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ScheduleTableViewTest.courses(table).equals(expected);
            }
        });
    }

    private static String litWeeks(GridView weeks) {
        String lit = "";
        for (int i = 0; i < weeks.getChildCount(); i++) {
            // A week cell counts as marked when its week text is hidden; lit joins the numbers of
            // such cells.
            if (!weeks.getChildAt(i).findViewById(R.id.weekText).isShown()) {
                lit += ((TextView) weeks.getChildAt(i).findViewById(R.id.weekNum)).getText();
            }
        }
        return lit;
    }

    @Test
    public void showsWeekOneThenTheTappedWeek() throws Exception {
        storeUser("20150001", "student");
        ScheduleQueryActivity schedule = start(ScheduleQueryActivity.class, null);
        ScheduleTableView table = (ScheduleTableView) schedule.findViewById(R.id.main_timetable_ly);
        GridView weeks = (GridView) schedule.findViewById(R.id.gridView);
        waitCourses(table, "1:1 1:2 1:5 1:6 2:3 2:4 3:1 3:2 4:3 4:4");
        assertEquals("1", litWeeks(weeks));
        weeks.performItemClick(weeks.getChildAt(12), 12, 12);
        // from week 13: the network lab on Wednesday, not the network course on Monday
        waitCourses(table, "1:1 1:2 2:3 2:4 3:1 3:2 3:7 3:8 4:3 4:4 5:1 5:2");
        assertEquals("13", litWeeks(weeks));
        notJsonReply(schedule);
        assertEquals("数据错误", lastToast());
    }
}
