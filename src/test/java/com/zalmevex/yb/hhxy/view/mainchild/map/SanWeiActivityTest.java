package com.zalmevex.yb.hhxy.view.mainchild.map;

import android.content.Intent;
import android.graphics.RectF;
import android.view.View;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;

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
        assertNotNull(ReflectionHelpers.getField(renderer, "unknown"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mc.getPolygons().size() == 8 && slices.size() == 12;
            }
        });
        assertEquals(slices.keySet(), ReflectionHelpers.getField(renderer, "asked"));
        assertTrue(new File(activity.getExternalFilesDir("images"), "0-1-0").length() > 0);

        tapMap(mapView, new double[]{117.9820, 37.3855});
        settle(100);
        assertTrue(drawnTexts(mapView).contains("实验楼"));
        tapMap(mapView, new double[]{117.9790, 37.3870});
        settle(100);
        assertEquals(0, mc.showLabels.size());

        activity.findViewById(R.id.fangdaBtn).performClick();
        settle(400);
        assertEquals(2, mc.getScale(), 0);
        View panel = activity.findViewById(R.id.biaozhu_rl);
        activity.findViewById(R.id.fenleidebutton1).performClick();
        assertTrue(panel.isShown());
        activity.findViewById(R.id.fenleidebutton1).performClick();
        assertFalse(panel.isShown());

        activity.getbtn_right().performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SerchActivity.class.getName(), request.intent.getComponent().getClassName());
        Intent place = new Intent().putExtra("latlan", new double[]{117.9820, 37.3815})
                .putExtra("floorid", "1").putExtra("serchName", "图书馆");
        shadowOf(activity).receiveResult(request.intent, 2, place);
        settle(500);
        assertTrue(drawnTexts(mapView).contains("图书馆"));
        RectF right = ReflectionHelpers.getField(mc.showLabels.get(0), "rightRect");
        tap(mapView, right.centerX(), right.centerY());
        follow(DeliteActivity.class);
    }
}
