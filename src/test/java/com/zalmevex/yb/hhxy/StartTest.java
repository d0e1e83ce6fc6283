package com.zalmevex.yb.hhxy;

import com.zalmevex.yb.hhxy.model.utils.ACache;
import com.zalmevex.yb.hhxy.view.mainchild.login.LoginActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void splashCachesDataThenOpensLogin() throws Exception {
        final StartActivity splash = start(StartActivity.class, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        assertNotNull(ACache.get(app()).getAsString("serchPoint"));
        assertNotNull(ACache.get(app()).getAsString("naviga"));
        LoginActivity login = follow(LoginActivity.class);
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }
}
