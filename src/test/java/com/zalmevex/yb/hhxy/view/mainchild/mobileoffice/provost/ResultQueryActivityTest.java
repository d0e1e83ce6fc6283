/*
 * Checks that the grade screen lists the three terms as collapsed groups, and that tapping a term
 * expands its courses with grades while collapsing any other open term. A reply that is not JSON
 * gives the no-data toast. The helper rows flattens the visible rows into one string, so each
 * assertion compares the whole list at once.
 */
package com.zalmevex.yb.hhxy.view.mainchild.mobileoffice.provost;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class ResultQueryActivityTest extends AppTestCase {

    private ExpandableListView list;

    /** The rows shown: terms, and courses as "name=grade". */
    private String rows() throws Exception {
        // Gives the tap time to take effect before rows are read.
        settle(100);
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            // Term rows have no second text view, so they are written without the equals sign.
            TextView grade = (TextView) list.getChildAt(i).findViewById(android.R.id.text2);
            rows += ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText()
                    + (grade == null ? "" : "=" + grade.getText()) + "|";
        }
        return rows;
    }

    @Test
    public void showsTermsAndOneTermsGradesAtATime() throws Exception {
        storeUser("20150001", "student");
        ResultQueryActivity grades = start(ResultQueryActivity.class, null);
        list = (ExpandableListView) grades.findViewById(R.id.expandableListView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 3;
            }
        });
        assertEquals("2015-2016学年第一学期|2015-2016学年第二学期|2016-2017学年第一学期|", rows());
        tapRow(list, "2015-2016学年第一学期");
        assertEquals("2015-2016学年第一学期|高等数学=85|大学英语=78|程序设计基础=92|思想道德修养=88|"
                + "2015-2016学年第二学期|2016-2017学年第一学期|", rows());
        tapRow(list, "2015-2016学年第二学期");
        assertEquals("2015-2016学年第一学期|2015-2016学年第二学期|线性代数=81|大学物理=74|数据结构=90|"
                + "2016-2017学年第一学期|", rows());
        notJsonReply(grades);
        assertEquals("暂无数据", lastToast());
    }
}
