/*
 * Tests the app's start path against the server. One test covers the splash screen, which opens
 * nothing if left during its delay and otherwise caches search and navigation data and opens
 * LoginActivity. The other logs in for real, checks the stored user, and shows that the next
 * splash goes straight to MainActivity.
 */
package com.zalmevex.yb.hhxy;

import android.widget.EditText;

import com.zalmevex.yb.hhxy.model.bean.UserInfoBean;
import com.zalmevex.yb.hhxy.model.utils.ACache;
import com.zalmevex.yb.hhxy.model.utils.Utils;
import com.zalmevex.yb.hhxy.view.MainActivity;
import com.zalmevex.yb.hhxy.view.mainchild.login.LoginActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void splashCachesDataThenOpensLogin() throws Exception {
        // left with back during its delay, the splash opens nothing
        start(StartActivity.class, null).onBackPressed();
        // The splash's delay is timed on the wall clock, so the test really sleeps past it, then
        // lets the looper run so that any start it posted would show up.
        Thread.sleep(2500);
        settle(100);
        assertNull(shadowOf(app()).getNextStartedActivity());

        runSplash();
        // The splash stores the server's replies under these keys before handing on.
        assertNotNull(ACache.get(app()).getAsString("serchPoint"));
        assertNotNull(ACache.get(app()).getAsString("naviga"));
        LoginActivity login = follow(LoginActivity.class);
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void afterLoginTheNextStartOpensMainScreen() throws Exception {
        final LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_username)).setText("20150001");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        // The login goes to the server, and the screen finishes only after the reply, so the test
        // waits for that.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        UserInfoBean user = Utils.getInstance().getUserInfo(app());
        assertEquals("20150001", user.getUsername());
        assertEquals("student", user.getUsertype());
        follow(MainActivity.class);
        // Clearing the starts left over from the login ensures that the next follow sees only what
        // the second splash starts.
        shadowOf(app()).clearNextStartedActivities();

        // With a user now stored, the splash skips login.
        runSplash();
        follow(MainActivity.class);
    }
}
