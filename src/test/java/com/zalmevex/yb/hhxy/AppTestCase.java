package com.zalmevex.yb.hhxy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import campusserver.CampusServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric, its host here, against the campus server stand-in, which it starts
 * on port 80 (the hosts file given to the JVM points the app's host names at this machine).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startServer() {
        // If the server fails to start, for example because port 80 is taken or not allowed, every
        // test of the class stops here.
        assertTrue(CampusServer.start(80, new File("stubs/server/data")));
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run (and its clock move) until the condition holds; fails after 20 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 20 s limit is wall time, while idleFor moves the looper's own clock 50 ms a turn.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The sleep gives background threads real time, which the shadow clock alone doesn't.
            Thread.sleep(10);
        }
        // A last idle runs whatever the condition's change posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given time of the app's clock, also letting background work go on. */
    protected static void settle(long millis) throws Exception {
        // This runs in 50 ms steps and rounds up: settle(100) is two turns, settle(120) three.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start and resume and makes its window visible,
        // so its views get laid out.
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** Starts the app from its launcher and waits until the splash has handed on. */
    protected static void runSplash() throws Exception {
        final StartActivity splash = start(StartActivity.class, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        });
    }

    /** The next activity the app started, created and shown as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Class<T> expected) {
        // This takes the intent off the queue, so each started activity can be followed only once.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
        return start(expected, next);
    }

    /** Hands the screen's handler a reply (what 1) that is not JSON, as a failing server may send. */
    protected static void notJsonReply(Object screen) {
        android.os.Handler handler = org.robolectric.util.ReflectionHelpers.getField(screen, "handler");
        // The reset comes first so that lastToast sees only what this reply shows.
        ShadowToast.reset();
        handler.sendMessage(handler.obtainMessage(1, "<html>502 Bad Gateway</html>"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        // Toasts given plain text are read directly. Custom-view toasts carry no such text, so
        // their view is searched instead.
        return ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast() : toastViewText();
    }

    /** Text of the latest toast that has a custom view (ToastUtil's toasts). */
    private static String toastViewText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        TextView text = (TextView) toast.getView().findViewById(R.id.toast_text);
        return text == null ? null : text.getText().toString();
    }

    /** The first visible view under root showing exactly this text. */
    protected static View findText(View root, String text) {
        // Hidden views are skipped, so a text on a tab behind another isn't picked. The search is
        // depth-first, in child order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Helpers of the main screen's tests: the user stored as LoginActivity stores it; a text
    // of the NormalDialog on screen.
    protected static void storeUser(String name, String type) {
        com.zalmevex.yb.hhxy.model.bean.UserInfoBean user = new com.zalmevex.yb.hhxy.model.bean.UserInfoBean();
        user.setUsername(name);
        user.setUsertype(type);
        com.zalmevex.yb.hhxy.model.utils.ACache.get(app()).put("userInfo", user);
    }

    /** Waits for a NormalDialog on screen showing this text and returns the text's view. */
    protected static View dialogText(final String text) throws Exception {
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                    if (d instanceof com.flyco.dialog.widget.NormalDialog && d.isShowing()) {
                        // Dialogs of other kinds, and hidden ones, are not searched.
                        found[0] = findText(d.getWindow().getDecorView(), text);
                        if (found[0] != null) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    // Home grid and pull-to-refresh lists (feature screens' tests)

    /** The main screen on its home tab, after a stored login. */
    protected static com.zalmevex.yb.hhxy.view.MainActivity home() {
        storeUser("20150001", "student");
        return start(com.zalmevex.yb.hhxy.view.MainActivity.class, null);
    }

    /** Taps the home grid's cell showing this text, at a finger's pace: xUtils drops an onItemClick within 300 ms (wall clock) of the last. */
    protected static void tapCell(Activity main, String text) throws InterruptedException {
        Thread.sleep(300);
        android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.gridview);
        // This assumes the text view is a direct child of the grid cell.
        View cell = (View) findText(grid, text).getParent();
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
    }

    /** Scrolls the list to its end (up) or top and drags a finger over it away from that edge. */
    protected static void pull(android.widget.ListView list, boolean up) throws Exception {
        // Going up scrolls to the last row and drags from 10 px above the bottom. Going down
        // starts 10 px below the top.
        list.setSelection(up ? list.getCount() - 1 : 0);
        settle(100);
        ViewGroup layout = (ViewGroup) list.getParent();
        float x = layout.getWidth() / 2f;
        float y = up ? layout.getHeight() - 10 : 10;
        // Each move is 30 dp. At density 1.5 that is 45 px, so twelve moves drag 540 px.
        float step = (up ? -30 : 30) * layout.getResources().getDisplayMetrics().density;
        // All events share one down time, so the layout sees a single gesture.
        long down = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 12; i++) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        // UP comes at 130 ms, 10 ms after the last move, at the last move's point.
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 130, android.view.MotionEvent.ACTION_UP, x, y + 12 * step, 0));
    }

    /** Scrolls the list to the row and taps it. */
    protected static void tapRow(android.widget.ListView list, int position) throws Exception {
        list.setSelection(position);
        settle(100);
        // getChildAt counts only rows on screen, so the index is taken relative to the first
        // visible position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** Taps the list's row that shows this text. */
    protected static void tapRow(android.widget.ListView list, String text) {
        View row = findText(list, text);
        // This climbs from the text to the list's direct child, the row view.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The address the WebActivity that the app started loads. */
    protected static String followPage() {
        Activity web = follow(com.zalmevex.yb.hhxy.view.webView.WebActivity.class);
        return shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    // ---- map screens

    /** Caches the server's reply to path under key, as the splash screen does. */
    protected static void cacheReply(String key, String path) throws Exception {
        java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(
                new java.net.URL(com.zalmevex.yb.hhxy.model.utils.URLUtil.rootURL + path).openStream(), "UTF-8"));
        // Only the reply's first line is cached.
        com.zalmevex.yb.hhxy.model.utils.ACache.get(app()).put(key, br.readLine());
        br.close();
    }

    /** Taps a map view at the screen point of a lon/lat. */
    protected static void tapMap(com.zalmevex.mapview.MapView mapView, double[] lonlat) {
        float[] world = new float[2], screen = new float[2];
        // First lon/lat to world, then through the current view to screen pixels, so the tap
        // follows the map's present pan and zoom.
        mapView.getLMap().getMapCalculator().transformMapToWorld2f(lonlat, world);
        mapView.getLMap().getMapController().worldToScreen(world, screen);
        tap(mapView, screen[0], screen[1]);
    }

    protected static void tap(View view, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at one point, 50 ms apart, so it reads as a tap and not a drag.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The texts a view draws now. */
    protected static java.util.List<String> drawnTexts(View view) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        java.util.List<String> texts = new java.util.ArrayList<>();
        // A fresh canvas is used, so only this draw's texts are counted.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }
}
