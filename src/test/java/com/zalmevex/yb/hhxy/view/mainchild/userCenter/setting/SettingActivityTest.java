package com.zalmevex.yb.hhxy.view.mainchild.userCenter.setting;

import android.app.Activity;

import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.view.mainchild.PersonFragment;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends AppTestCase {

    @Test
    public void personFragmentOpensSettingsAndExitClosesThem() throws Exception {
        // the main screen does not host PersonFragment: a plain activity does
        Activity host = start(Activity.class, null);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new PersonFragment()).commitNow();
        host.findViewById(R.id.setting).performClick();
        SettingActivity setting = follow(SettingActivity.class);
        assertFalse(setting.isFinishing());
        setting.findViewById(R.id.about_exit).performClick();
        assertTrue(setting.isFinishing());
    }
}
