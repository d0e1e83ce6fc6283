/*
 * Checks MapController's coordinate chain, touch gestures, tap dispatch and scale-threshold
 * callbacks under Robolectric. Each test starts from the controller that init sets up for a
 * 400x600 screen over a small lon/lat region. The helpers screen and lonlat run map to world
 * through the controller's map, then world to screen with the current scale, pan and turn, and
 * back again. Touches are fed as arrays of finger coordinates, where null ends a gesture, and the
 * tests check where known map points land afterwards.
 */
package com.zalmevex.mapview.cobject;

import android.graphics.Bitmap;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MapControllerTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own controller and an
     * empty events list.
     */
    private MapController mc = new MapController();
    /**
     * Listener callbacks append here in firing order, and each test compares the whole list at its
     * end.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void init() {
        // The region's centre, 117.98/37.385, is the point the first test expects at the screen
        // centre (200, 300).
        MapController.MapInitStruct mis = MapController.createMapInitStruct(400, 600, 1f,
                new double[]{117.97, 37.38, 117.99, 37.39}, null);
        mis.levelRegion = new int[]{0, 4};
        // The screen size is given to the controller before initailize as well as in the struct.
        mc.screenChange(400, 600);
        mc.initailize(mis);
    }

    /**
     * Map lon/lat to screen pixels: the controller's map turns degrees into world coordinates,
     * then worldToScreen applies the current view.
     */
    private float[] screen(double lon, double lat) {
        float[] w = new float[2], s = new float[2];
        mc.map.transformMapToWorld2f(new double[]{lon, lat}, w);
        mc.worldToScreen(w, s);
        return s;
    }

    /**
     * The inverse of screen: it finds the lon/lat under a screen pixel, so a gesture can be
     * checked by where that point ends up.
     */
    private double[] lonlat(float x, float y) {
        float[] w = new float[2];
        mc.screenToWorld(new float[]{x, y}, w);
        double[] ll = new double[2];
        mc.map.transformWorld2fToMap(w, ll);
        return ll;
    }

    @Test
    public void transformsAndGestures() {
        // world is metres from the region's centre; north is up on the screen
        float[] w = new float[2];
        // A point 0.001 degrees of latitude north of the centre lies about 111.3 world units up,
        // with x 0 on the centre meridian.
        mc.map.transformMapToWorld2f(new double[]{117.98, 37.386}, w);
        assertEquals(0, w[0], 0.01);
        assertEquals(111.3, w[1], 0.1);
        mc.setScale(2);
        float[] c = screen(117.98, 37.385), n = screen(117.98, 37.386);
        assertEquals(200, c[0], 0.01);
        assertEquals(300, c[1], 0.01);
        // North is up, so screen y falls. The pixel offset is world metres times scale over
        // getWorldPerPx, so 111.3 m at scale 2 moves up 222.6 / worldPerPx px.
        assertEquals(-111.3 * 2 / mc.getWorldPerPx(), n[1] - c[1], 0.1);
        // The screen-to-map round trip must return the point to within 1e-7 degrees.
        double[] back = lonlat(n[0], n[1]);
        assertEquals(117.98, back[0], 1e-7);
        assertEquals(37.386, back[1], 1e-7);

        // pan: the point under the finger follows it
        double[] p = lonlat(100, 100);
        // The first array puts the finger down and the next two move it; after release the point
        // picked under (100, 100) must sit at the last finger position.
        mc.onTouch(new float[]{100, 100});
        mc.onTouch(new float[]{150, 180});
        mc.onTouch(new float[]{180, 220});
        mc.onTouch(null);
        float[] s = screen(p[0], p[1]);
        assertEquals(180, s[0], 0.1);
        assertEquals(220, s[1], 0.1);

        // pinch and turn: both points stay under the fingers
        double[] a = lonlat(150, 300), b = lonlat(250, 300);
        mc.onTouch(new float[]{150, 300});
        // A second finger joins at (250, 300). The fingers then end 150 px apart instead of 100,
        // so the scale goes from 2 to 3, and the line between them turns from horizontal to
        // vertical.
        mc.onTouch(new float[]{150, 300, 250, 300});
        mc.onTouch(new float[]{150, 300, 250, 300});
        mc.onTouch(new float[]{200, 250, 200, 400});
        mc.onTouch(null);
        assertEquals(3, mc.getScale(), 0.01);
        float[] sa = screen(a[0], a[1]), sb = screen(b[0], b[1]);
        assertEquals(200, sa[0], 0.1);
        assertEquals(250, sa[1], 0.1);
        assertEquals(200, sb[0], 0.1);
        assertEquals(400, sb[1], 0.1);
    }

    @Test
    public void tapGoesToLabelButtonThenPolygonThenMap() {
        // Scale 4 makes the polygon below large on screen, so the taps near the centre fall inside
        // it.
        mc.setScale(4);
        mc.setOnClickListener(new MapController.OnClickListener() {
            public void onClick(MapController c, float[] screen, float[] world, double[] map) {
                events.add("map");
            }
        });
        // The ring is four lon/lat pairs of doubles in native byte order (8 doubles x 8 bytes =
        // 64). It is a square 0.002 degrees wide around the region centre.
        ByteBuffer bb = ByteBuffer.allocate(64).order(ByteOrder.nativeOrder());
        for (double d : new double[]{117.979, 37.384, 117.981, 37.384, 117.981, 37.386, 117.979, 37.386})
            bb.putDouble(d);
        MapPolygon polygon = new MapPolygon(bb, mc.map, 0, 0);
        polygon.setOnClickListener(new MapPolygon.OnClickListener() {
            public void onClick(MapPolygon p, float[] screen, float[] world, double[] map) {
                events.add("polygon");
            }
        }, 1, 1);
        // The polygon and the label both sit on the centre point, so the label covers part of the
        // polygon.
        mc.refreshMapPolygons(new ArrayList<>(Arrays.asList(polygon)));
        float[] w = new float[2];
        mc.map.transformMapToWorld2f(new double[]{117.98, 37.385}, w);
        MapLabel label = new MapLabel("label", w, 20, 0, 0);
        label.setOnLeftButtonClickListener(new MapLabel.OnLabelButtonClickListener() {
            public void onClick(MapLabel l) {
                events.add("left");
            }
        }, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), null);
        mc.refreshMapLabels(new ArrayList<>(Arrays.asList(label)));
        // Called after both overlays are set and before any tap, so bubbleRect and the hit tests
        // see them on screen.
        mc.refreshShowOverlaysExceptTexts();
        float[] c = screen(117.98, 37.385);
        // the label sits over the polygon
        tap(label.bubbleRect().left + 15, label.bubbleRect().centerY());
        // 5 px below the centre is on the polygon but off the label, and the tap also selects the
        // polygon.
        tap(c[0], c[1] + 5);
        assertSame(polygon, mc.selectedPolygon);
        // 300 px below the centre is outside the 0.002-degree square at this scale, so only the
        // map listener fires.
        tap(c[0] + 3, c[1] + 300);
        // a drag is no tap
        mc.onTouch(new float[]{10, 10});
        mc.onTouch(new float[]{40, 10});
        mc.onTouch(null);
        assertEquals(Arrays.asList("left", "polygon", "map"), events);
    }

    /**
     * A 3 px wobble between press and release still counts as a tap.
     */
    private void tap(float x, float y) {
        mc.onTouch(new float[]{x, y});
        mc.onTouch(new float[]{x + 3, y});
        mc.onTouch(null);
    }

    @Test
    public void scaleListenerFiresOncePerCrossing() {
        // Crossing 2 or 8 upward gives "in" and crossing downward gives "out". Each threshold
        // crossed gives one call, even in a single jump.
        mc.setOnScaleListener(new MapController.OnScaleListener() {
            public void onScale(MapController c, float scale, boolean in) {
                events.add(in ? "in" : "out");
            }
        }, new float[]{2, 8});
        // Reaching 2 gives the first "in". 3 and 4 cross nothing.
        mc.setScale(2);
        mc.setScale(3);
        mc.setScale(4);
        // Two animated zoom-ins take 4 to 16 and pass 8 once, which gives the second "in". The
        // single jump to 1 then crosses 8 and 2, which gives two "out".
        mc.animateZoomIn();
        mc.animateZoomIn();
        // The animation runs on real time, so the test polls every 16 ms until it stops.
        while (mc.animateActive())
            SystemClock.sleep(16);
        assertEquals(16, mc.getScale(), 0);
        mc.setScale(1);
        assertEquals(Arrays.asList("in", "in", "out", "out"), events);
    }
}
