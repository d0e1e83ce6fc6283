/*
 * Checks where the timetable paints course blocks, and provides courses, which
 * ScheduleQueryActivityTest also uses to read a table. courses draws the table into a bitmap and
 * samples one pixel per day and period cell, listing cells whose pixel is opaque and colored. The
 * test lays out a 360 pixel wide table, sets six courses, and expects only those within days 1 to
 * 7 and periods 1 to 12 to show.
 */
package com.zalmevex.yb.hhxy.view.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.model.bean.TimeTableModel;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleTableViewTest extends AppTestCase {

    /** The cells ("day:period") the table paints a course block in. */
    public static String courses(ScheduleTableView table) {
        Bitmap bitmap = Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888);
        table.draw(new Canvas(bitmap));
        float density = table.getResources().getDisplayMetrics().density;
        int side = (int) (30 * density);
        float column = (table.getWidth() - side) / 7f;
        StringBuilder cells = new StringBuilder();
        for (int day = 1; day <= 7; day++) {
            for (int period = 1; period <= 12; period++) {
                // just inside the block's left edge, before its text
                int pixel = bitmap.getPixel((int) (side + column * (day - 1) + 2.5f * density),
                        side + (int) (50 * density) * (period - 1) + (int) (25 * density));
                int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
                // A channel spread above 20 separates block colors from grey, white or black grid
                // pixels.
                if (Color.alpha(pixel) == 255 && Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 20) {
                    cells.append(day).append(':').append(period).append(' ');
                }
            }
        }
        return cells.toString().trim();
    }

    private static TimeTableModel course(int day, int start, int end) {
        return new TimeTableModel(0, start, end, day, "", "", "3", "", "课", "1");
    }

    @Test
    public void placesBlocksWithinTheWeekGrid() {
        ScheduleTableView table = new ScheduleTableView(app());
        table.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        table.layout(0, 0, table.getMeasuredWidth(), table.getMeasuredHeight());
        List<TimeTableModel> list = new ArrayList<>();
        list.add(course(6, 5, 5));
        list.add(course(7, 11, 14));
        list.add(course(6, 9, 7));
        list.add(course(0, 1, 2));
        list.add(course(8, 1, 2));
        list.add(course(2, 13, 14));
        table.setTimeTable(list);
        // the caller may reuse its list
        list.clear();
        assertEquals("6:5 6:9 7:11 7:12", courses(table));
        table.setTimeTable(null);
        assertEquals("", courses(table));
    }
}
