/*
 * Tests the 3D campus map. It loads building polygons and image slices, writes slices to app
 * storage, shows a building's label on a tap and clears labels on an empty tap. It also zooms with
 * a button, toggles the marker panel and lets a search result place a label whose button opens
 * that place's details. Private renderer fields are read by reflection to follow slice loading.
 */
package com.zalmevex.yb.hhxy.view.mainchild.map;

import android.content.Intent;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.bean.SerchDataBean;
import com.zalmevex.yb.hhxy.model.utils.ACache;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SanWeiActivityTest extends AppTestCase {

    @Test
    public void slicesBuildingsZoomPanelAndSearch() throws Exception {
        // as on a device, no picture is read from a missing file (the map then downloads it)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        SanWeiActivity activity = start(SanWeiActivity.class, null);
        MapView mapView = (MapView) activity.findViewById(R.id.main_mmv_map3d);
        final MapController mc = mapView.getLMap().getMapController();
        // the renderer: slices it has, and those it asked for (drawn with the loading picture until they come)
        Object renderer = mapView.getChildAt(0);
        final Map<String, ?> slices = ReflectionHelpers.getField(renderer, "slices");
        // The loading picture must exist before any slice arrives.
        assertNotNull(ReflectionHelpers.getField(renderer, "unknown"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Eight polygons and twelve slices are waited for together.
                return mc.getPolygons().size() == 8 && slices.size() == 12;
            }
        });
        // The asked set equals the key set of slices received, so every requested slice arrived
        // and none came unasked.
        assertEquals(slices.keySet(), ReflectionHelpers.getField(renderer, "asked"));
        // Slice 0-1-0 was written as a nonempty file in the images folder.
        assertTrue(new File(activity.getExternalFilesDir("images"), "0-1-0").length() > 0);

        // Coordinates are longitude then latitude. The first point is on a building whose label is
        // then drawn; the second is on open ground and clears all labels.
        tapMap(mapView, new double[]{117.9820, 37.3855});
        settle(100);
        assertTrue(drawnTexts(mapView).contains("实验楼"));
        tapMap(mapView, new double[]{117.9790, 37.3870});
        settle(100);
        assertEquals(0, mc.showLabels.size());

        // After the zoom button and its 400 ms animation, the scale is exactly 2.
        activity.findViewById(R.id.fangdaBtn).performClick();
        settle(400);
        assertEquals(2, mc.getScale(), 0);
        View panel = activity.findViewById(R.id.biaozhu_rl);
        // The category button toggles the marker panel on and off.
        activity.findViewById(R.id.fenleidebutton1).performClick();
        assertTrue(panel.isShown());
        activity.findViewById(R.id.fenleidebutton1).performClick();
        assertFalse(panel.isShown());

        // a place of a list with no intro, then one the keyword search finds, with the server's intro
        ACache.get(app()).put("serchPoint", "{\"status\":\"true\",\"parentData\":[{\"parenName\":\"办公区\","
                + "\"childData\":[{\"childName\":\"图书馆\",\"lat\":\"37.3815\",\"lon\":\"117.9820\",\"floorid\":\"1\"}]}]}");
        // With the cached list, the first place has no intro and the details screen shows its
        // placeholder; the keyword search returns the server's intro instead.
        assertEquals("暂无详情", details(activity, mapView, null));
        assertEquals("学生餐厅，供应早中晚三餐，可用一卡通付款。", details(activity, mapView, "食堂"));
    }

    /** Picks the first place of the search screen (after a keyword search when one is given), taps its label's button and reads the details. */
    private static String details(SanWeiActivity activity, MapView mapView, final String keyword) throws Exception {
        // The right title button starts SerchActivity for result, and the test starts it by hand
        // from the recorded intent.
        activity.getbtn_right().performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SerchActivity.class.getName(), request.intent.getComponent().getClassName());
        SerchActivity search = start(SerchActivity.class, request.intent);
        final ExpandableListView list = (ExpandableListView) search.findViewById(R.id.expandableListView1);
        // With a keyword, the wait ends only when group 0 holds exactly one place whose name
        // contains it.
        if (keyword != null) {
            ((EditText) search.findViewById(R.id.editText1_shurukuang)).setText(keyword);
            search.findViewById(R.id.search_button1).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getExpandableListAdapter().getChildrenCount(0) == 1
                            && ((SerchDataBean) list.getExpandableListAdapter().getChild(0, 0)).getChildName().contains(keyword);
                }
            });
        }
        // Flat position 0 is group 0's header, which expands the group, so position 1 is its first
        // place; picking it sets the search screen's result.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        Intent place = shadowOf(search).getResultIntent();
        // The map receives that result with code 2 and must then draw the place's name as a label.
        shadowOf(activity).receiveResult(request.intent, 2, place);
        settle(500);
        assertTrue(drawnTexts(mapView).contains(place.getStringExtra("serchName")));
        MapController mc = mapView.getLMap().getMapController();
        // Tapping the centre of the first label's right rectangle opens DeliteActivity, whose text
        // is returned.
        RectF right = ReflectionHelpers.getField(mc.showLabels.get(0), "rightRect");
        tap(mapView, right.centerX(), right.centerY());
        DeliteActivity details = follow(DeliteActivity.class);
        return ((TextView) details.findViewById(R.id.tv_delite)).getText().toString();
    }
}
