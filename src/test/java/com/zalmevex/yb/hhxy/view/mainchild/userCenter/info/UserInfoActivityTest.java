/*
 * Checks the person tab of the main screen for a stored student, a stored teacher and an unknown
 * user. personTab stores the user before starting the main screen, taps the person icon, and waits
 * until either the record row shows or any toast appears, so a failed reply also ends the wait.
 * The student test then checks logging out. Cancelling the dialog keeps the stored user,
 * confirming it finishes the main screen and opens the login screen, and a fresh splash start also
 * asks for login.
 */
package com.zalmevex.yb.hhxy.view.mainchild.userCenter.info;

import android.view.View;
import android.widget.TextView;

import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.utils.Utils;
import com.zalmevex.yb.hhxy.view.MainActivity;
import com.zalmevex.yb.hhxy.view.mainchild.login.LoginActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoActivityTest extends AppTestCase {

    /** The main screen on its person tab, once the record has come or the failure was told. */
    private static MainActivity personTab(String user, String type) throws Exception {
        storeUser(user, type);
        final MainActivity main = start(MainActivity.class, null);
        Thread.sleep(300); // xUtils drops a tap within 300 ms of the one before
        main.findViewById(R.id.person_image).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View record = main.findViewById(R.id.line_student);
                // && binds tighter than ||, so a toast ends the wait even when the record view is
                // missing.
                return record != null && record.isShown() || lastToast() != null;
            }
        });
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStudentRecordAndLogsOut() throws Exception {
        MainActivity main = personTab("20150001", "student");
        assertEquals("李华", text(main, R.id.name_location));
        assertEquals("[2015-09-01 在读  4年]", text(main, R.id.year));
        assertEquals("学　　号:", text(main, R.id.TextView02));
        assertEquals("20150001", text(main, R.id.stu_code));
        assertEquals("男", text(main, R.id.stu_sex));
        assertEquals("20", text(main, R.id.stu_age));
        assertEquals("信息工程学院", text(main, R.id.stu_department));
        assertEquals("计算机科学与技术", text(main, R.id.stu_major));
        assertEquals("计算机1501班", text(main, R.id.stu_classes));

        // Clears activities started so far, so only starts made after this point remain queued.
        shadowOf(app()).clearNextStartedActivities();
        main.findViewById(R.id.btn_right).performClick();
        dialogText("取消").performClick();
        assertFalse(main.isFinishing());
        assertEquals("20150001", Utils.getInstance().getUserInfo(app()).getUsername());
        main.findViewById(R.id.btn_right).performClick();
        // Only checks that the confirmation dialog shows this question before it is confirmed.
        dialogText("是否确定退出登录?");
        dialogText("确定").performClick();
        assertTrue(main.isFinishing());
        follow(LoginActivity.class);

        // a new start of the app asks for the login again
        runSplash();
        follow(LoginActivity.class);
    }

    @Test
    public void staffRecordHasJobNumberAndNoStudentRows() throws Exception {
        // A teacher gets the job number label, and the major, class and enrolment rows are hidden.
        MainActivity main = personTab("t001", "teacher");
        assertEquals("张明", text(main, R.id.name_location));
        assertEquals("工　　号:", text(main, R.id.TextView02));
        assertEquals("t001", text(main, R.id.stu_code));
        assertEquals("信息工程学院", text(main, R.id.stu_department));
        assertFalse(main.findViewById(R.id.majorLin).isShown());
        assertFalse(main.findViewById(R.id.bjLin).isShown());
        assertFalse(main.findViewById(R.id.year).isShown());
    }

    @Test
    public void failedReplyShowsFailure() throws Exception {
        MainActivity main = personTab("nobody", "student");
        assertEquals("个人信息获取失败!", lastToast());
        assertFalse(main.findViewById(R.id.line_student).isShown());
        // The person tab is the fragment tagged UserInfoActivity; a reply that is not JSON there
        // gives the same failure toast as the unknown user.
        notJsonReply(main.getFragmentManager().findFragmentByTag("UserInfoActivity"));
        assertEquals("个人信息获取失败!", lastToast());
    }
}
