/*
 * Runs FloorMapView inside MapActivity against the local server and checks the full flow. It
 * checks loading and showing the default floor, the listener's event order, floor switching by
 * button and by key, centring on a given point, and hiding the floor bar. It also checks a
 * cancelled zoom press, release of the compass sensor when the activity is destroyed, and floor
 * items kept per floor. The helpers shown, hasPolygon, find, label and road are also used by
 * FloorMapView2Test.
 */
package com.zalmevex.mapview.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.util.datautil.Recorder;
import com.zalmevex.yb.hhxy.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloorMapViewTest extends AppTestCase {

    /** A caller: puts the view on screen and shows the default map. */
    public static class MapActivity extends Activity {
        /**
         * Set in onCreate, and the tests read it through the activity.
         */
        FloorMapView map;
        /**
         * Registered before showDefaultMap, so it hears the floor list as well as the floor data.
         */
        Recorder recorder = new Recorder();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            map = new FloorMapView(this);
            setContentView(map);
            map.setOnRecvDataListener(recorder);
            map.showDefaultMap();
        }
    }

    /**
     * True once the view reports shown data with these exact keys, and false while nothing is
     * shown yet.
     */
    static Callable<Boolean> shown(final FloorMapView map, final String keys) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return map.getCurrentShowDataInfo() != null && keys.equals(map.getCurrentShowDataInfo().dataKeys);
            }
        };
    }

    /** Whether a polygon of this name is on the map. */
    static boolean hasPolygon(MapController mc, String name) {
        // The polygon's obj holds its name here, and equals is called on the name, so a null obj
        // just fails to match.
        for (MapPolygon p : mc.getPolygons()) {
            if (name.equals(p.obj)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void defaultMapListsFloorsShowsFirstAndSwitches() throws Exception {
        // setup runs the activity through create, start and resume, and its controller is kept for
        // the pause, stop and destroy at the end.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity a = controller.get();
        FloorMapView map = a.map;
        MapController mc = map.getLMap().getMapController();
        // The default map is the ALL,17 list, and its first floor is shown.
        waitFor(shown(map, "ALL,17,1"));
        FloorView bar = (FloorView) map.getChildAt(1);
        // Child 1 of the view is the floor bar, and its second button is the upper floor.
        assertEquals("2F", ((Button) bar.getChildAt(1)).getText().toString());
        assertFalse(mc.getPolygons().isEmpty());
        // This room is a floor-2 polygon, so its absence shows floor 1 is the one shown.
        assertFalse(hasPolygon(mc, "教学楼201教室"));
        // the caller's listener hears the list, the data (with its own asyncRecvData result) and the end
        assertEquals(Arrays.asList("list ALL,17 2", "end ALL,17 0", "data ALL,17,1 v3", "end ALL,17,1 0"),
                a.recorder.events);

        bar.getChildAt(1).performClick();
        waitFor(shown(map, "ALL,17,2"));
        assertTrue(hasPolygon(mc, "教学楼201教室"));

        // A floor that is not listed is refused.
        assertFalse(map.showDataKeys("ALL,17,9"));
        double[] start = { 117.982, 37.3815 };
        // Given a start point, the view switches floors and centres the map on that point.
        assertTrue(map.showDataKeys("ALL,17,1", start));
        waitFor(shown(map, "ALL,17,1"));
        assertFalse(hasPolygon(mc, "教学楼201教室"));
        float[] world = new float[2];
        float[] screen = new float[2];
        mc.map.transformMapToWorld2f(start, world);
        mc.worldToScreen(world, screen);
        // The point's screen position must fall within 1 px of the screen centre.
        assertEquals(mc.getScreenWidth() / 2, screen[0], 1);
        assertEquals(mc.getScreenHeight() / 2, screen[1], 1);

        // Hiding the floor bar sets it GONE, and showing it sets it VISIBLE.
        map.showFloorList(false);
        assertEquals(View.GONE, bar.getVisibility());
        map.showFloorList(true);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // a press on zoom-out that a parent takes over (cancel) is let go, and the next press, on
        // zoom-in, zooms in
        View zoom = find(map, "ZoomView");
        float scale = mc.getScale();
        long t = SystemClock.uptimeMillis();
        // A press near the bottom, height - 5, is on the zoom-out part. ACTION_CANCEL must end
        // that press without zooming, or the next press would not count.
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, zoom.getHeight() - 5, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 10, zoom.getHeight() - 5, 0));
        // The next press, near the top, zooms in, and settle gives the zoom time to take effect.
        tap(zoom, 10, 5);
        settle(500);
        assertTrue(mc.getScale() > scale);

        // the map turned by the compass stops listening when its screen closes
        SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is added so showSensorMap has one to register with, and exactly
        // one listener must appear.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        map.getLMap().showSensorMap(true);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Going through pause, stop and destroy must unregister that listener.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** The first view under root of the given class name. */
    static View find(View root, String className) {
        // Checks the view itself before its children, so the search is depth-first in child order
        // and the first match wins. It returns null when no view matches.
        if (root.getClass().getSimpleName().equals(className)) {
            return root;
        }
        // The instanceof test in the condition makes the loop skip views that are not groups.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), className);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void floorItemsShowOnlyOnTheirFloor() throws Exception {
        FloorMapView map = start(MapActivity.class, null).map;
        MapController mc = map.getLMap().getMapController();
        waitFor(shown(map, "ALL,17,1"));
        FloorMapView.FloorItemsManager items = map.getFloorItemManager();
        MapLabel a = label("a"), b = label("b"), c = label("c");
        MapLine road = road();
        items.addLabel("ALL,17,1", "a", a);
        items.addLabel("ALL,17,2", "b", b);
        items.addLine("ALL,17,2", "road", road);
        // With autoFloorItems on, the items of the floor shown are pushed to the controller right
        // away and on each floor switch.
        map.autoFloorItems(true);
        settle(100);
        // Only the floor-1 label is returned and shown, and the floor-2 line is held back.
        assertEquals(Collections.singletonList(a), items.getLabels());
        assertEquals(Collections.singletonList(a), mc.showLabels);
        assertTrue(items.getLines().isEmpty());

        map.showDataKeys("ALL,17,2");
        waitFor(shown(map, "ALL,17,2"));
        // After the switch the floor-2 label and road are shown without a call to showFloorItems.
        assertEquals(Collections.singletonList(b), mc.showLabels);
        assertEquals(Collections.singletonList(road), mc.showLines);
        // setLabel replaces the label stored under name b, but the controller changes only after
        // showFloorItems.
        items.setLabel("b", c);
        items.showFloorItems();
        settle(100);
        assertEquals(Collections.singletonList(c), items.getLabels());
        assertEquals(Collections.singletonList(c), mc.showLabels);

        // Back on floor 1, the label returns and the floor-2 road is cleared from the controller.
        map.showDataKeys("ALL,17,1");
        waitFor(shown(map, "ALL,17,1"));
        assertEquals(Collections.singletonList(a), mc.showLabels);
        assertTrue(mc.showLines.isEmpty());
    }

    /** At the map's centre, so on screen. */
    static MapLabel label(String text) {
        // World point (0, 0) is the region's centre, where the default view is, so the label is on
        // screen.
        return new MapLabel(text, new float[] { 0, 0 }, 20, Color.BLACK, Color.WHITE);
    }

    static MapLine road() {
        // A 40-unit horizontal line through the centre, width 4.
        return new MapLine(new float[] { -20, 0, 20, 0 }, 4, Color.BLUE);
    }
}
