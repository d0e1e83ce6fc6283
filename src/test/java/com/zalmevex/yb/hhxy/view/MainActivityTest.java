/*
 * Tests MainActivity's bottom tabs and its back key. The parallel arrays, indexed by tab, hold
 * each icon, its lit and dim drawables, and its fragment's tag, and assertTab checks all four tabs
 * at once. The back test installs a SecurityManager so that the activity's System.exit throws
 * where the test can see it, and it removes the manager in finally.
 */
package com.zalmevex.yb.hhxy.view;

import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {
    /**
     * All four arrays share one order: home, map, notice, person.
     */
    private static final int[] ICONS = {R.id.zy_image, R.id.map_image, R.id.notice, R.id.person_image};
    private static final int[] LIT = {R.drawable.zhuye_change, R.drawable.map_change, R.drawable.notice_change, R.drawable.personal_change};
    private static final int[] DIM = {R.drawable.zhuye, R.drawable.map, R.drawable.notice, R.drawable.personal};
    private static final String[] TABS = {"HomeFragment", "BaseMapFragment", "AboutAcitvity", "UserInfoActivity"};

    @Test
    public void eachIconShowsItsTabAndTabsKeepTheirState() throws Exception {
        storeUser("20150001", "student");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        assertTab(main, 0);
        View home = main.getFragmentManager().findFragmentByTag(TABS[0]).getView();
        // the map tab left before its map has loaded
        tap(main, R.id.map_image);
        tap(main, R.id.zy_image);
        shadowOf(main.getMainLooper()).idle();
        final View map = main.getFragmentManager().findFragmentByTag(TABS[1]).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.findViewById(R.id.progressBar1).getVisibility() == View.GONE;
            }
        });
        assertTab(main, 0);
        for (int i = 1; i < 4; i++) {
            tap(main, ICONS[i]);
            assertTab(main, i);
        }
        tap(main, R.id.zy_image);
        assertTab(main, 0);
        // The same view object proves that the home fragment is reused when the tab is shown
        // again, not rebuilt.
        assertSame(home, main.getFragmentManager().findFragmentByTag(TABS[0]).getView());

        // recreated (e.g. rotated) on the person tab: the home tab alone, no restored tabs under it
        tap(main, R.id.person_image);
        // recreate() stands in for a rotation; afterwards the container must hold only the home
        // tab's view, not a restored copy of the person tab.
        MainActivity again = controller.recreate().get();
        assertTab(again, 0);
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.fragment_conter)).getChildCount());
    }

    /** xUtils drops a click that comes within 300 ms (wall clock) of the one before. */
    static void tap(MainActivity main, int icon) throws Exception {
        Thread.sleep(300);
        main.findViewById(icon).performClick();
    }

    private static void assertTab(MainActivity main, int tab) {
        // Idling first runs pending fragment transactions, so the check sees the tab that the last
        // click asked for.
        shadowOf(main.getMainLooper()).idle();
        for (int i = 0; i < 4; i++) {
            ImageView icon = (ImageView) main.findViewById(ICONS[i]);
            // The icon's background resource id shows whether it is lit: the lit drawable for the
            // chosen tab and the dim one for the rest.
            assertEquals(i == tab ? LIT[i] : DIM[i], shadowOf(icon.getBackground()).getCreatedFromResId());
            Fragment fragment = main.getFragmentManager().findFragmentByTag(TABS[i]);
            // A fragment that was never created counts as hidden, so tabs not yet visited pass as
            // not shown.
            assertEquals(TABS[i], i == tab, fragment != null && fragment.getView().isShown());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsGoesHomeAndExits() throws Exception {
        storeUser("20150001", "student");
        MainActivity main = start(MainActivity.class, null);
        // Dropping the starts from setup means a later null proves that back itself started
        // nothing.
        shadowOf(app()).clearNextStartedActivities();
        // System.exit is stopped here and seen as a SecurityException
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // The empty check allows every other permission, including the removal of the manager
            // in finally.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            back(main);
            // The first press only shows the hint toast.
            assertEquals("再按一次退出程序", lastToast());
            // MainActivity times the presses with the wall clock
            Thread.sleep(2100);
            // More than 2 s after the first press, this press counts as a first press again: a
            // second toast, and no exit.
            back(main);
            assertEquals(2, ShadowToast.shownToastCount());
            assertNull(shadowOf(app()).getNextStartedActivity());
            try {
                // This third press comes within 2 s of the second, so it exits with status 0.
                back(main);
                fail("no exit");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
        } finally {
            System.setSecurityManager(null);
        }
        // The activity starts the home screen intent before it calls exit.
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    private static void back(MainActivity main) {
        // Both down and up are sent, as a real key press would send them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
