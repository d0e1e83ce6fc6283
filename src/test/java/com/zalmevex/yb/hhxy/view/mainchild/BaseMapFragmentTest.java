/*
 * Tests the map tab of MainActivity, its floor picker, zoom buttons and the search, navigation and
 * location screens it opens. openMapTab stores a login, opens MainActivity and switches to the map
 * tab, and openLoadedMap also waits until floor 1's models exist. Results from the search and
 * navigation screens are handed back to MainActivity through receiveResult, as Android would
 * deliver them. Several private fields of the map controller and fragment are read through
 * ReflectionHelpers to see which texts, floors and markers are present.
 */
package com.zalmevex.yb.hhxy.view.mainchild;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.example.jpushdemo.ExampleApplication;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.util.utils.StringUtil;
import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.utils.MapLoadingUtil;
import com.zalmevex.yb.hhxy.model.utils.URLUtil;
import com.zalmevex.yb.hhxy.view.MainActivity;
import com.zalmevex.yb.hhxy.view.mainchild.map.NavigatActivity;
import com.zalmevex.yb.hhxy.view.mainchild.map.SanWeiActivity;
import com.zalmevex.yb.hhxy.view.mainchild.map.SerchActivity;
import com.zalmevex.yb.hhxy.view.mainchild.map.ShowMapActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BaseMapFragmentTest extends AppTestCase {

    /**
     * Every map button must give this toast while the map is still loading.
     */
    private static final String LOADING = "地图正在初始化,请稍后...";
    private MainActivity main;
    private MapView mapView;
    private MapController mc;

    /** Clicks a button bound with xUtils' @Event, which drops a click less than 300 ms after the last one. */
    private static void clickEvent(View view) {
        // Resetting xUtils' static lastClickTime lets clicks follow each other without waiting 300
        // ms of wall clock.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(BaseMapFragmentTest.class.getClassLoader(),
                "org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        view.performClick();
    }

    /** The map tab, opened with its icon after a login. */
    private void openMapTab() {
        storeUser("20150001", "student");
        main = start(MainActivity.class, null);
        clickEvent(main.findViewById(R.id.map_image));
        // Idling runs the tab's fragment transaction, so mapView exists when it is looked up
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        // Starts from setup are dropped, so the later checks see only those caused by map buttons.
        shadowOf(app()).clearNextStartedActivities();
        mapView = (MapView) main.findViewById(R.id.mapView1);
        mc = mapView.getLMap().getMapController();
    }

    private void openLoadedMap() throws Exception {
        openMapTab();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first models appear once floor 1 has been built.
                return mc.getModels().size() > 0;
            }
        });
        settle(100);
    }

    /** Texts given to the map, shown where they fit on the screen. */
    private List<String> mapTexts() {
        List<String> ret = new ArrayList<>();
        // These are all the labels the controller holds, including those not drawn at the current
        // scale; drawnTexts gives only what is painted.
        for (Object text : (List<?>) ReflectionHelpers.getField(mc, "texts")) {
            ret.add(ReflectionHelpers.getField(text, "text"));
        }
        return ret;
    }

    /** The lon/lat at the middle of the map. */
    private double[] centre() {
        float[] world = new float[2];
        // Maps the screen's middle back to world coordinates and then through the controller's map
        // into lon/lat.
        mc.screenToWorld(new float[]{mc.getScreenWidth() / 2, mc.getScreenHeight() / 2}, world);
        double[] lonlat = new double[2];
        mc.map.transformWorld2fToMap(world, lonlat);
        return lonlat;
    }

    private void zoom(int button, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            clickEvent(main.findViewById(button));
            // Each click is followed by 350 ms of app time, so the scale has settled before the
            // next click or check.
            settle(350);
        }
    }

    @Test
    public void mapTabLoadsFirstFloorThenSwitchesFloorsAndZooms() throws Exception {
        // the parking marker's picture, cached by a download that was cut off (which, as on a
        // device, decodes to nothing)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(MapLoadingUtil.class, "markerImages")).clear();
        File cached = new File(StringUtil.getImageURLLocalFile(app(), URLUtil.rootURL + "images/tingchechang.png"));
        // Only a PNG signature is written, with no image data after it.
        Files.write(cached.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        openMapTab();
        for (int id : new int[]{R.id.fangdaBtn, R.id.suoxiaoBtn, R.id.serchBtn, R.id.sanwei, R.id.daohang,
                R.id.locationBtn, R.id.biaozhus}) {
            ShadowToast.reset();
            clickEvent(main.findViewById(id));
            assertEquals(LOADING, lastToast());
        }
        // No screen was opened and no floor picker shown while loading.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNull(shadowOf(app()).getLatestPopupWindow());

        // the bar counts up while floor 1 is built, then gives way to the map
        View bar = main.findViewById(R.id.progressBar1);
        int last = 0, steps = 0;
        long end = System.currentTimeMillis() + 20000;
        while (bar.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            // One task at a time lets the loop sample the bar after each step; when the looper is
            // idle, the background work is given time to post more.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
                continue;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            int progress = ReflectionHelpers.getField(bar, "progress");
            assertTrue(progress >= last);
            // A step counts only when progress rises, and progress never falls.
            steps += progress > last ? 1 : 0;
            last = progress;
        }
        assertTrue(steps > 10);
        assertEquals(100, last);
        settle(300);
        // Floor 1 has 7 models and a single marker.
        assertEquals(7, mc.getModels().size());
        assertEquals(1, mc.showMarkers.size());
        // The undecodable cached picture was deleted.
        assertFalse(cached.exists());
        List<String> drawn = drawnTexts(mapView);
        assertTrue(drawn.containsAll(Arrays.asList("第一教学楼", "体育馆", "中轴路", "学府路")));
        // At least one drawn text has digits followed by 米.
        assertTrue(drawn.toString(), drawn.toString().matches(".*\\d+米.*"));
        // The compass is the last child, so it is drawn over the map.
        assertEquals("CompassView", mapView.getChildAt(mapView.getChildCount() - 1).getClass().getSimpleName());
        clickEvent(main.findViewById(R.id.sanwei));
        // Once the map has loaded, the same button that only toasted before now opens
        // SanWeiActivity.
        assertEquals(SanWeiActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // past the change scale: no models, rooms (none on floor 1) and roads
        zoom(R.id.fangdaBtn, 5);
        // Five zoom-in clicks reach scale 128, where floor 1 shows no models and only road names.
        assertEquals(128, mc.getScale(), 0);
        assertEquals(0, mc.getModels().size());
        // The order of the road names is checked too.
        assertEquals(Arrays.asList("中轴路", "南环路", "学府路", "文化路", "北环路", "西环路", "东环路", "体育馆路", "施工便道"), mapTexts());

        clickEvent(main.findViewById(R.id.biaozhus));
        // The floor picker is the latest popup, and its floor_2 button switches floors.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.floor_2).performClick();
        settle(100);
        assertEquals("2F", ((Button) main.findViewById(R.id.biaozhus)).getText().toString());
        // Floor 2 has 10 polygons, drops floor 1's marker, and labels its rooms.
        assertEquals(10, mc.getPolygons().size());
        assertEquals(0, mc.showMarkers.size());
        assertEquals(Arrays.asList("教学楼201教室", "教学楼202教室", "图书馆阅览室", "行政楼会议室", "实验楼机房"), mapTexts());

        // the picker's top floor has a map of its own, and zooming on it works
        clickEvent(main.findViewById(R.id.biaozhus));
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.floor_9).performClick();
        settle(100);
        assertEquals("9F", ((Button) main.findViewById(R.id.biaozhus)).getText().toString());
        assertEquals(5, mc.getPolygons().size());
        assertEquals(Arrays.asList("教学楼901教室", "教学楼902教室", "图书馆九层书库"), mapTexts());
        // One zoom-out from floor 9 gives scale 64 and building names instead of room names.
        zoom(R.id.suoxiaoBtn, 1);
        assertEquals(64, mc.getScale(), 0);
        assertEquals(Arrays.asList("第一教学楼", "图书馆"), mapTexts());

        // map data of two floors: the picker offers those two alone
        Object fragment = main.getFragmentManager().findFragmentByTag("BaseMapFragment");
        Object[] floors = ReflectionHelpers.getField(fragment, "mUtils");
        // Trimming the fragment's private mUtils to two entries shows that the picker's floor
        // buttons follow the number of entries.
        ReflectionHelpers.setField(fragment, "mUtils", Arrays.copyOf(floors, 2));
        clickEvent(main.findViewById(R.id.biaozhus));
        View picker = shadowOf(app()).getLatestPopupWindow().getContentView();
        assertTrue(picker.findViewById(R.id.floor_2).isShown());
        assertFalse(picker.findViewById(R.id.floor_3).isShown());
    }

    @Test
    public void searchedPlaceShowsOnItsFloorWithLabel() throws Exception {
        // The splash caches this reply under serchPoint, and the search screen lists it in 4
        // groups.
        cacheReply("serchPoint", "building!list");
        openLoadedMap();
        clickEvent(main.findViewById(R.id.serchBtn));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The search screen is started by hand with the request intent, so its result can be
        // handed back to main later.
        SerchActivity search = start(SerchActivity.class, request.intent);
        final ExpandableListView list = (ExpandableListView) search.findViewById(R.id.expandableListView1);
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());

        EditText box = (EditText) search.findViewById(R.id.editText1_shurukuang);
        box.setText("图书馆");
        // The search runs in the background, so the test waits for the filtered list.
        search.findViewById(R.id.search_button1).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        assertEquals("办公区", list.getExpandableListAdapter().getGroup(0));
        box.setText("");
        // Emptying the box restores all 4 groups without another search.
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        box.setText("阅览");
        search.findViewById(R.id.search_button1).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        // Position 0 is the group row, which this click expands; position 1 is then its first
        // child, and choosing it sets the result.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        assertEquals(2, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("2", result.getStringExtra("floorid"));
        // The result carries the floor as a string and the place as lon/lat.
        assertArrayEquals(new double[]{117.9822, 37.3813}, result.getDoubleArrayExtra("latlan"), 0);

        // Delivering the result makes main switch to 2F, centre on the place and show its label.
        shadowOf(main).receiveResult(request.intent, 2, result);
        settle(500);
        assertEquals("2F", ((Button) main.findViewById(R.id.biaozhus)).getText().toString());
        assertEquals(10, mc.getPolygons().size());
        assertArrayEquals(new double[]{117.9822, 37.3813}, centre(), 1e-6);
        assertTrue(drawnTexts(mapView).contains("图书馆阅览室"));

        tapMap(mapView, new double[]{117.9810, 37.3800});
        settle(100);
        // A tap elsewhere on the map removes the shown label.
        assertEquals(0, mc.showLabels.size());
    }

    /** Picks a point on ShowMapActivity with the given NavigatActivity button. */
    private void pick(NavigatActivity navigat, int button, double[] lonlat) throws Exception {
        navigat.findViewById(button).performClick();
        final ShowMapActivity map = follow(ShowMapActivity.class);
        final MapView view = (MapView) map.findViewById(R.id.mapView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ShowMapActivity is ready once its polygons exist; it starts with one marker.
                return view.getLMap().getMapController().getPolygons().size() > 0;
            }
        });
        assertEquals(1, view.getLMap().getMapController().showMarkers.size());
        // The tap places the point, labelled 起点 or 终点 by the button used.
        tapMap(view, lonlat);
        settle(100);
        assertTrue(drawnTexts(view).contains(button == R.id.btn_start ? "起点" : "终点"));
        android.graphics.RectF left = ReflectionHelpers.getField(
                view.getLMap().getMapController().showLabels.get(0), "leftRect");
        // Tapping the middle of the label's left area confirms the point and finishes
        // ShowMapActivity.
        tap(view, left.centerX(), left.centerY());
        assertTrue(map.isFinishing());
    }

    /** Opens NavigatActivity from the map tab and gives back a start and an end as it does. */
    private void route(double[] from, double[] to) {
        clickEvent(main.findViewById(R.id.daohang));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Skips NavigatActivity and hands main result code 1 with the two points under the keys
        // NavigatActivity uses.
        shadowOf(main).receiveResult(request, 1, new Intent().putExtra("startLatLan", from).putExtra("endLatLan", to));
    }

    @Test
    public void routeBetweenPickedPointsIsDrawnAndCleared() throws Exception {
        openLoadedMap();
        clickEvent(main.findViewById(R.id.daohang));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        NavigatActivity navigat = start(NavigatActivity.class, request.intent);
        navigat.findViewById(R.id.btn_navigat).performClick();
        // Navigating without a start point gives only a toast.
        assertEquals("请选择起点", lastToast());
        pick(navigat, R.id.btn_start, new double[]{117.9755, 37.3815});
        navigat.findViewById(R.id.btn_navigat).performClick();
        assertEquals("请选择终点", lastToast());
        // Without an end point, the screen stays open.
        assertFalse(navigat.isFinishing());
        pick(navigat, R.id.btn_end, new double[]{117.9820, 37.3895});
        assertEquals("终点已选定", ((TextView) navigat.findViewById(R.id.tv_end)).getText().toString());
        navigat.findViewById(R.id.btn_navigat).performClick();
        assertEquals(1, shadowOf(navigat).getResultCode());

        shadowOf(main).receiveResult(request.intent, 1, shadowOf(navigat).getResultIntent());
        final View clear = main.findViewById(R.id.qinchudaohangyan);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clear.getVisibility() == View.VISIBLE;
            }
        });
        settle(100);
        // A drawn route adds one line and two markers to the existing one.
        assertEquals(1, mc.showLines.size());
        assertEquals(3, mc.showMarkers.size());
        clear.performClick();
        settle(100);
        assertEquals(0, mc.showLines.size());
        assertEquals(1, mc.showMarkers.size());
        // Clearing removes them and hides the clear button again.
        assertEquals(View.INVISIBLE, clear.getVisibility());

        // the network is kept, unless the server has a newer version
        File folder = new File(app().getExternalFilesDir("guidRoad"), "ALL,1");
        // The line appended to the downloaded road file acts as a marker that shows whether the
        // file is fetched again.
        FileWriter w = new FileWriter(new File(folder, "roads.txt"), true);
        w.write("# kept\n");
        w.close();
        route(new double[]{117.9755, 37.3815}, new double[]{117.9865, 37.3855});
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clear.getVisibility() == View.VISIBLE;
            }
        });
        // The second route left the file as it was.
        assertTrue(new String(Files.readAllBytes(new File(folder, "roads.txt").toPath()), "UTF-8").contains("# kept"));
        // A version of "1" on disk makes the next route download the road file again; that route
        // ends in the failure toast.
        Files.write(new File(folder, "version.txt").toPath(), "1".getBytes());
        route(new double[]{117.9755, 37.3815}, new double[]{117.9885, 37.3921});
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "导航失败".equals(lastToast());
            }
        });
        // The appended line is gone, so the file was replaced.
        assertFalse(new String(Files.readAllBytes(new File(folder, "roads.txt").toPath()), "UTF-8").contains("# kept"));
    }

    @Test
    public void locationInsideCampusIsMarkedOutsideStops() throws Exception {
        openLoadedMap();
        // The permission is granted, but no location is known yet, so locating fails with a toast.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        clickEvent(main.findViewById(R.id.locationBtn));
        settle(100);
        assertEquals("定位失败,请保证网络通畅或在空旷的地方后重试!", lastToast());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.3855);
        location.setLongitude(117.9755);
        LocationManager manager = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        // A GPS fix inside the campus gives a second marker and centres the map on the fix.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        clickEvent(main.findViewById(R.id.locationBtn));
        settle(500);
        assertEquals(2, mc.showMarkers.size());
        assertArrayEquals(new double[]{117.9755, 37.3855}, centre(), 1e-4);

        // Latitude 37.40 is outside the campus, so locating stops with a toast.
        location.setLatitude(37.40);
        ShadowToast.reset();
        clickEvent(main.findViewById(R.id.locationBtn));
        settle(100);
        assertEquals("您当前不在学校范围内,定位已停止!", lastToast());
        // The application's location service client is read to confirm that it was stopped.
        LocationClient client = ReflectionHelpers.getField(((ExampleApplication) app()).locationService, "client");
        assertFalse(client.isStarted());
    }
}
