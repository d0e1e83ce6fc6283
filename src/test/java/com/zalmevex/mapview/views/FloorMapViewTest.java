package com.zalmevex.mapview.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.util.datautil.Recorder;
import com.zalmevex.yb.hhxy.AppTestCase;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FloorMapViewTest extends AppTestCase {

    /** A caller: puts the view on screen and shows the default map. */
    public static class MapActivity extends Activity {
        FloorMapView map;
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

    static Callable<Boolean> shown(final FloorMapView map, final String keys) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return map.getCurrentShowDataInfo() != null && keys.equals(map.getCurrentShowDataInfo().dataKeys);
            }
        };
    }

    /** Whether a polygon of this name is on the map. */
    static boolean hasPolygon(MapController mc, String name) {
        for (MapPolygon p : mc.getPolygons()) {
            if (name.equals(p.obj)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void defaultMapListsFloorsShowsFirstAndSwitches() throws Exception {
        MapActivity a = start(MapActivity.class, null);
        FloorMapView map = a.map;
        MapController mc = map.getLMap().getMapController();
        waitFor(shown(map, "ALL,17,1"));
        FloorView bar = (FloorView) map.getChildAt(1);
        assertEquals("2F", ((Button) bar.getChildAt(1)).getText().toString());
        assertFalse(mc.getPolygons().isEmpty());
        assertFalse(hasPolygon(mc, "教学楼201教室"));
        // the caller's listener hears the list, the data (with its own asyncRecvData result) and the end
        assertEquals(Arrays.asList("list ALL,17 2", "end ALL,17 0", "data ALL,17,1 v3", "end ALL,17,1 0"),
                a.recorder.events);

        bar.getChildAt(1).performClick();
        waitFor(shown(map, "ALL,17,2"));
        assertTrue(hasPolygon(mc, "教学楼201教室"));

        assertFalse(map.showDataKeys("ALL,17,9"));
        double[] start = { 117.982, 37.3815 };
        assertTrue(map.showDataKeys("ALL,17,1", start));
        waitFor(shown(map, "ALL,17,1"));
        assertFalse(hasPolygon(mc, "教学楼201教室"));
        float[] world = new float[2];
        float[] screen = new float[2];
        mc.map.transformMapToWorld2f(start, world);
        mc.worldToScreen(world, screen);
        assertEquals(mc.getScreenWidth() / 2, screen[0], 1);
        assertEquals(mc.getScreenHeight() / 2, screen[1], 1);

        map.showFloorList(false);
        assertEquals(View.GONE, bar.getVisibility());
        map.showFloorList(true);
        assertEquals(View.VISIBLE, bar.getVisibility());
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
        map.autoFloorItems(true);
        settle(100);
        assertEquals(Collections.singletonList(a), items.getLabels());
        assertEquals(Collections.singletonList(a), mc.showLabels);
        assertTrue(items.getLines().isEmpty());

        map.showDataKeys("ALL,17,2");
        waitFor(shown(map, "ALL,17,2"));
        assertEquals(Collections.singletonList(b), mc.showLabels);
        assertEquals(Collections.singletonList(road), mc.showLines);
        items.setLabel("b", c);
        items.showFloorItems();
        settle(100);
        assertEquals(Collections.singletonList(c), items.getLabels());
        assertEquals(Collections.singletonList(c), mc.showLabels);

        map.showDataKeys("ALL,17,1");
        waitFor(shown(map, "ALL,17,1"));
        assertEquals(Collections.singletonList(a), mc.showLabels);
        assertTrue(mc.showLines.isEmpty());
    }

    /** At the map's centre, so on screen. */
    static MapLabel label(String text) {
        return new MapLabel(text, new float[] { 0, 0 }, 20, 0xFF000000, 0xFFFFFFFF);
    }

    static MapLine road() {
        return new MapLine(new float[] { -20, 0, 20, 0 }, 4, 0xFF0000FF);
    }
}
