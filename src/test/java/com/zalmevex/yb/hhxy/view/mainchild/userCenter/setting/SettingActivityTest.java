package com.zalmevex.yb.hhxy.view.mainchild.userCenter.setting;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.view.mainchild.PersonFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestCase {

    @Test
    public void personFragmentOpensSettingsAndExitClosesThem() throws Exception {
        // the main screen does not host PersonFragment: a plain activity does
        Activity host = start(Activity.class, null);
        // commitNow attaches the fragment at once, so its setting button can be found on the next
        // line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new PersonFragment()).commitNow();
        host.findViewById(R.id.setting).performClick();
        SettingActivity setting = follow(SettingActivity.class);
        assertFalse(setting.isFinishing());
        // the about row shows the about screen over the rows; back returns to them
        setting.findViewById(R.id.about_about).performClick();
        // Runs the fragment transaction the about row queues.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("V1.0", ((TextView) setting.findViewById(R.id.textView35)).getText().toString());
        // back, as Android's Activity.onBackPressed does it (Robolectric's shadow only finishes)
        assertTrue(setting.getFragmentManager().popBackStackImmediate());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the back stack pops, the about screen's views are gone.
        assertNull(setting.findViewById(R.id.textView35));
        assertFalse(setting.isFinishing());
        setting.findViewById(R.id.about_exit).performClick();
        // Exit finishes the settings screen itself.
        assertTrue(setting.isFinishing());
    }
}
