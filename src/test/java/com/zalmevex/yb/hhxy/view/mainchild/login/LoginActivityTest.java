/*
 * Tests that the login screen refuses bad input. An empty name is reported first even when a
 * password is given, then an empty password. A wrong password is turned down after the server
 * replies, leaving no stored user, no new activity and the screen still open.
 */
package com.zalmevex.yb.hhxy.view.mainchild.login;

import android.widget.EditText;

import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.utils.Utils;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void refusesEmptyFieldsAndWrongPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        EditText name = (EditText) login.findViewById(R.id.et_username);
        EditText password = (EditText) login.findViewById(R.id.et_password);
        password.setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入用户名", lastToast());
        name.setText("20150001");
        password.setText("");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", lastToast());
        password.setText("654321");
        // The wrong-password reply arrives later, so the toast is waited for rather than read at
        // once.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "密码错误".equals(lastToast());
            }
        });
        assertNull(Utils.getInstance().getUserInfo(app()));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
