/*
 * Puts FloorMapView2 in an activity whose callGetData fetches through MapDataUtil20 from the local
 * server. showMap loads a floor and tells the OnChangeDataKeysListener the new keys, and a click
 * on the floor bar switches floors the same way. FloorItemsManager stores labels and lines under
 * floor keys and returns only those of the floor shown. showFloorItems hands them to the
 * MapController's show lists.
 */
package com.zalmevex.mapview.views;

import android.app.Activity;
import android.os.Bundle;

import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.util.datautil.MapDataUtil20;
import com.zalmevex.yb.hhxy.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FloorMapView2Test extends AppTestCase {

    /** A caller: puts the view on screen and gets its data from the campus server. */
    public static class Map2Activity extends Activity implements FloorMapViewCallGetData2 {
        FloorMapView2 map;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The view is made and set as content before the data caller is registered, and the
            // test starts showing maps only after the activity exists.
            map = new FloorMapView2(this);
            setContentView(map);
            map.setCallGetDataListener(this);
        }

        @Override
        public void callGetData(MapDataUtil20.OnRecvDataLitener listener, ArrayList<String> dataKeys) {
            // Local files go to MapDataUtil20's folder for manager bztc, and the view passes in
            // the listener and keys it needs.
            MapDataUtil20.asyncGetMapData(listener, MapDataUtil20.getFilePath(this, "bztc"),
                    "http://app.campus.example/map_getMapData?", "bztc", dataKeys);
        }
    }

    @Test
    public void showMapSwitchesFloorsAndTellsTheListener() throws Exception {
        FloorMapView2 map = start(Map2Activity.class, null).map;
        MapController mc = map.getLMap().getMapController();
        FloorMapView2.FloorItemsManager items = map.getFloorItemManager();
        // Nothing has been added yet, so both lists start empty.
        assertTrue(items.getLabels().isEmpty());
        assertTrue(items.getLines().isEmpty());
        final List<String> changes = new ArrayList<String>();
        map.setOnChangeDataKeysListener(new FloorMapView2.OnChangeDataKeysListener() {
            public void onChangeDataKeys(String dataKeys) {
                changes.add(dataKeys);
            }
        });
        map.showMap("map,vectorMap", "map,1,2");
        // The change is reported asynchronously, so the test polls until one change has been
        // heard.
        waitFor(changed(changes, 1));
        assertEquals("map,1,2", map.getCurrentShowDataInfo().dataKeys);
        assertTrue(FloorMapViewTest.hasPolygon(mc, "教学楼201教室"));

        MapLabel a = FloorMapViewTest.label("a"), b = FloorMapViewTest.label("b");
        MapLine road = FloorMapViewTest.road();
        items.addLabel("map,1,1", "a", a);
        items.addLine("map,1,1", "road", road);
        items.addLabel("map,1,2", "b", b);
        // Items of map,1,1 are kept but hidden while map,1,2 is shown.
        assertEquals(Collections.singletonList(b), items.getLabels());

        // A floor key the data does not list is refused.
        assertFalse(map.showDataKeys("map,9,9"));
        // Child 1 of the view is the floor bar, with one button per floor in the server data.
        FloorView2 bar = (FloorView2) map.getChildAt(1);
        assertEquals(9, bar.getChildCount());
        // The first button switches to map,1,1, the second change heard.
        bar.getChildAt(0).performClick();
        waitFor(changed(changes, 2));
        assertEquals(Arrays.asList("map,1,2", "map,1,1"), changes);
        assertEquals(Collections.singletonList(a), items.getLabels());
        assertEquals(Collections.singletonList(road), items.getLines());
        // showFloorItems pushes the floor's items to the controller, and settle lets the main
        // thread apply it.
        items.showFloorItems();
        settle(100);
        assertEquals(Collections.singletonList(a), mc.showLabels);
        assertEquals(Collections.singletonList(road), mc.showLines);
    }

    static Callable<Boolean> changed(final List<String> changes, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return changes.size() >= count;
            }
        };
    }
}
