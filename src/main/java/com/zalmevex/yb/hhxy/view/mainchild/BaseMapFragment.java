/*
 * Shows a multi-floor vector map with floor switching, search, route guidance and a live location
 * marker. Map data loads in two rounds: initNetMap asks MapDataUtil20 for the group list,
 * onRecvList sizes mUtils and requests every floor's data, and asyncRecvData builds one
 * MapLoadingUtil per floor and posts message 10 so that handler reveals the view and calls
 * refleshData. Everything drawn comes from mUtils[index-1], and the shared markers, labels and
 * textList are cleared and refilled on each redraw. Buttons stay inert until onRecvData sets
 * isClick. Results from the search and route screens and from the location listener merge their
 * own markers with the current floor's markers.
 */
package com.zalmevex.yb.hhxy.view.mainchild;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.jpushdemo.ExampleApplication;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapText;
import com.zalmevex.mapview.util.datautil.MapDataUtil20;
import com.zalmevex.mapview.util.utils.ImageUtil;
import com.zalmevex.yb.hhxy.BaseFragment;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.service.LocationService;
import com.zalmevex.yb.hhxy.model.utils.DensityUtil;
import com.zalmevex.yb.hhxy.model.utils.Gps;
import com.zalmevex.yb.hhxy.model.utils.MapLoadingUtil;
import com.zalmevex.yb.hhxy.model.utils.MapViewGuidUtil;
import com.zalmevex.yb.hhxy.model.utils.PositionUtil;
import com.zalmevex.yb.hhxy.model.utils.ToastUtil;
import com.zalmevex.yb.hhxy.model.utils.URLUtil;
import com.zalmevex.yb.hhxy.model.utils.Utils;
import com.zalmevex.yb.hhxy.model.utils.ZMapUtil;
import com.zalmevex.yb.hhxy.view.mainchild.map.NavigatActivity;
import com.zalmevex.yb.hhxy.view.mainchild.map.SanWeiActivity;
import com.zalmevex.yb.hhxy.view.mainchild.map.SerchActivity;
import com.zalmevex.yb.hhxy.view.view.LocationButton;
import com.zalmevex.yb.hhxy.view.view.MyProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.fragment_base_map)
public class BaseMapFragment extends BaseFragment implements MapDataUtil20.OnRecvDataLitener{
    /**
     * Drawing surface obtained from mapView in init; every refresh, zoom, marker and coordinate
     * call goes through it.
     */
    private MapView.LMap lMap;
    private RelativeLayout fangdahesuoxiaode_rl;
    private MyProgressBar pv;
    private MapView mapView;
    private Button  serch;
    private Paint paint;
    private String path;
    private Context context;
    /**
     * Key sent with both MapDataUtil20 requests, the group list request and the per-floor request.
     */
    final String managerKey="bztc";
    // mapview 相关变量
    private Button menuRight;
    /**
     * Current floor, 1-based, so floor N is read from mUtils[N-1]; it must stay between 1 and
     * mUtils.length. The floor popup and search results set it, e.g. tapping "3F" makes it 3 and
     * reads mUtils[2].
     */
    private int index=1;
    /**
     * Stays false until onRecvData runs; until then every button except the back button only shows
     * a toast.
     */
    private Boolean isClick=false;
    /**
     * Above this scale the room view is drawn (room markers and texts, no models); at or below it,
     * building models with building texts and the always-shown markers.
     */
    public static final float CHANGE_SCALE =  64; // 改变地图显示样式的地图比例
    /**
     * One loader per floor. onRecvList sizes the array and asyncRecvData fills it, so it is null
     * or holds null slots before the data arrives.
     */
    public MapLoadingUtil[] mUtils;
    /**
     * Set once every floor loader is built. Later asyncRecvData calls then skip the rebuild, and
     * getGPS refuses to draw until it is set.
     */
    private boolean isMapInitFinish=false;
    /**
     * Set once floor 1 is built; from then on the progress bar's text is empty.
     */
    private boolean isMapFristFinish = false;
    private Bitmap bmp;
    private Button sanwei;
    private Bitmap endBmp;
    private Bitmap startbmp;
    private Button daohang;
    private MapMarker markerStart=null;
    private MapMarker markerEnd = null;
    /**
     * Route endpoints kept from onActivityResult until the guidance callbacks have used them; both
     * callbacks reset them to null.
     */
    private double [] startLatlon;
    private double[] endLatlon;
    /**
     * Shared marker list that each redraw clears and refills from the current floor plus any route
     * or location markers.
     */
    private ArrayList<MapMarker> markers = new ArrayList<>();
    private ArrayList<MapLabel> labels = new ArrayList<>();
    ArrayList<MapText> textList = new ArrayList<>();
    private LocationButton btnLocation;
    private boolean isClickLocation=false;
    /**
     * Holds at most one marker, the latest location fix.
     */
    private List<MapMarker> locationMarkers = new ArrayList<>();
    private PopupWindow popupWindow;
    MapViewGuidUtil guidUtil;
    Button qinchudaohangxian;
    /**
     * Location already converted by PositionUtil in the listener; used for the range check before
     * drawing.
     */
    private double latitude;
    private double longitude;
    private TextView btn_left;
    private RelativeLayout rootView;
    /**
     * 地图数据加载成功的事件
     */
    public Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    rootView.setVisibility(View.VISIBLE);
                    try {
                        if (pv.getVisibility() == View.VISIBLE) {
                            pv.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // 初始化时第一次加载数据（地图加载完成前）
                    refleshData();
                    break;

                case 457:
                    // The percentage goes to the listener set in init, which renders it as "N%"
                    // until floor 1 is built.
                    pv.setProgress(msg.arg1);
                    break;
                case -11:
                    qinchudaohangxian.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }

        }
    };
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The application context is used for toasts, intents, view inflation and the external
            // files directory.
            context=getActivity().getApplicationContext();
            init(view);
            initNetMap();
            setNavigate();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void setNavigate(){
        // Route search is bound to mapView with the option string as given. startSearchRoad in
        // onActivityResult starts it, and exactly one of the two callbacks below reports the
        // outcome.
        guidUtil = new MapViewGuidUtil(context, new MapViewGuidUtil.MapViewGuidListener() {
            @Override
            public void onGuidError() {
                ToastUtil.showShort(context,"导航失败");
                // Dropping the endpoints means a failed search leaves nothing behind for the next
                // request.
                startLatlon=null;
                endLatlon=null;
            }
            @Override
            public void onGuidEnd(MapLine line) {
                ArrayList<MapLine> lines = new ArrayList<MapLine>();
                lines.add(line);
                lMap.refreshMapLinesAsync(lines);
                lMap.setMapScale(5.01f);
                lMap.setMapCenter(startLatlon);
                markers.clear();
                markers.addAll(mUtils[index-1].alwaysMarkers);
                markerStart = new MapMarker(ZMapUtil.map2World2f(lMap,startLatlon),startbmp, ZMapUtil.getRectF(getActivity()));
                markerEnd = new MapMarker(ZMapUtil.map2World2f(lMap,endLatlon), endBmp, ZMapUtil.getRectF(getActivity()));
                markers.add(markerStart);
                markers.add(markerEnd);
                lMap.refreshMapMarkersAsync(markers);
                qinchudaohangxian.setVisibility(View.VISIBLE);
                startLatlon=null;
                endLatlon=null;
            }
        },mapView,"ALL,1,1");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode){
            case 1:
                startLatlon=data.getExtras().getDoubleArray("startLatLan");
                endLatlon=data.getExtras().getDoubleArray("endLatLan");
                // The route appears later through onGuidEnd or onGuidError.
                guidUtil.startSearchRoad(startLatlon,endLatlon);
                break;
            case 2:
                double[] latlan = data.getExtras().getDoubleArray("latlan");
                String serchName = data.getExtras().getString("serchName");
                String floorid = data.getExtras().getString("floorid");
                // An empty floorid falls back to floor 1; otherwise it must parse as an int, e.g.
                // "3" gives index 3, the label "3F" and a redraw from mUtils[2].
                if (!floorid.equals("")) {
                    index = Integer.parseInt(floorid);
                    // 设置右侧 menu 按钮中的文字
                    menuRight.setText(index + "F");
                    refleshData();
                }else {
                    index = 1;
                    menuRight.setText(index + "F");
                    refleshData();
                }
                // The label is built after the floor redraw and replaces any earlier label; a tap
                // on the map clears it again.
                MapLabel label = new MapLabel(serchName,ZMapUtil.map2World2f(lMap,latlan),ZMapUtil.font_size(lMap),Color.BLACK,Color.WHITE);
                lMap.animateToLonlat(latlan);
                labels.clear();
                labels.add(label);
                lMap.refreshMapLabelsAsync(labels);
                break;

        } super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nulling the field after dismiss makes the next menu press build a fresh popup.
     */
    public void closePopWidow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Binds views, loads the home, start and end marker bitmaps and shows the progress bar until
     * message 10 arrives. The external "map" directory becomes the local path handed to both
     * MapDataUtil20 requests.
     */
    private void init(View v)  {
        sanwei= (Button) v.findViewById(R.id.sanwei);
        daohang = (Button) v.findViewById(R.id.daohang);
        mapView = (MapView) v.findViewById(R.id.mapView1);
        rootView = (RelativeLayout) v.findViewById(R.id.rootview);
        btnLocation = (LocationButton) v.findViewById(R.id.locationBtn);
        btn_left = (TextView) v.findViewById(R.id.btn_left);

        btnLocation.hideProgress();
        lMap = mapView.getLMap();
        paint = new Paint();
        paint.setTextSize(ZMapUtil.font_size(lMap));
        path = context.getExternalFilesDir("map")
                .getAbsolutePath();
        menuRight= (Button) v.findViewById(R.id.biaozhus);
        bmp=BitmapFactory.decodeResource(getResources(),R.drawable.marker_home);
        startbmp = BitmapFactory.decodeResource(getResources(),R.drawable.qidian);
        endBmp = BitmapFactory.decodeResource(getResources(),R.drawable.zhongdian);
        paint = new Paint();
        pv = (MyProgressBar) v.findViewById(R.id.progressBar1);
        pv.setVisibility(View.VISIBLE);
        // The percentage text is shown only while floor 1 is still loading.
        pv.setProgressListener(new MyProgressBar.ProgressListener() {
            @Override
            public String getText(int progress) {
                String ret = progress+"%";
                if(isMapFristFinish){
                    ret = "";
                }
                return ret;
            }
        });
        qinchudaohangxian = (Button) v.findViewById(R.id.qinchudaohangyan);
        // Clears the route line by passing null, rebuilds markers from the current floor at the
        // current scale and hides itself. Any route or location marker is dropped along with the
        // line.
        qinchudaohangxian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    markers.clear();
                    if (lMap.getMapScale() > CHANGE_SCALE) {
                        markers.addAll(mUtils[index - 1].markers);
                    } else {
                        markers.addAll(mUtils[index - 1].alwaysMarkers);
                    }
                    lMap.refreshMapLinesAsync(null);
                    lMap.refreshMapMarkersAsync(markers);
                    qinchudaohangxian.setVisibility(View.INVISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The back button appears only when the fragment was given arguments; pressing it finishes
        // the host activity.
        if(getArguments()!=null){
            btn_left.setVisibility(View.VISIBLE);
        }
    }

    @Event({R.id.fangdaBtn, R.id.suoxiaoBtn, R.id.serchBtn, R.id.locationBtn, R.id.daohang, R.id.sanwei, R.id.biaozhus, R.id.btn_left})
    private void buttonClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                getActivity().finish();
                break;
            case R.id.fangdaBtn:
                if (isClick) {
                    lMap.animateZoomIn();
                } else {
                    ToastUtil.showShort(context, "地图正在初始化,请稍后...");
                }
                break;
            case R.id.suoxiaoBtn:
                if (isClick) {
                    lMap.animateZoomOut();
                } else {
                    ToastUtil.showShort(context, "地图正在初始化,请稍后...");
                }
                break;
            case R.id.serchBtn:
                if (isClick) {
                    startActivityForResult(new Intent(context, SerchActivity.class), 2);
                } else {
                    ToastUtil.showShort(context, "地图正在初始化,请稍后...");
                }
                break;
            case R.id.sanwei:
                if (isClick) {
                    startActivity(new Intent(context, SanWeiActivity.class));
                } else {
                    ToastUtil.showShort(context, "地图正在初始化,请稍后...");
                }
                break;
            case R.id.daohang:
                if (isClick) {
                    startActivityForResult(new Intent(context, NavigatActivity.class), 1);
                } else {
                    ToastUtil.showShort(context, "地图正在初始化,请稍后...");
                }
                break;
            case R.id.locationBtn:
                if (isClick) {
                    // Makes the next accepted fix animate the map to it once; later fixes only
                    // move the marker.
                    isClickLocation = true;
                    btnLocation.showProgress();
                    // locationService is assigned in onStart, so this relies on the fragment
                    // having started.
                    locationService.start();
                } else {
                    ToastUtil.showShort(context, "地图正在初始化,请稍后...");
                }
                break;
            case R.id.biaozhus:
                if (isClick) {
                    showCloseWindow(v);
                } else {
                    ToastUtil.showShort(context, "地图正在初始化,请稍后...");
                }
                break;
        }
    }
    /**
     * Toggles the popup: a second press closes it, and a press after the popup was closed by a
     * touch outside it opens it again. The passed view is ignored and the popup is always
     * anchored to menuRight.
     */
    private void showCloseWindow(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            openPopulWindow(menuRight);
        }
    }
    /**
     * The popup is 60dp wide and its height is the second value of Utils.getWindowWH minus 200dp.
     * Its top is placed one popup height above the anchor, so its bottom edge meets the anchor's
     * top. For example, 1920 minus 600 gives a height of 1320, and an anchor at y 1500 puts the
     * popup's top at 180. It reads mUtils.length, so it needs the floor list to be loaded.
     */
    private void openPopulWindow(View v) {
        View view = View.inflate(context, R.layout.floor_choose_item, null);
        popupWindow = new PopupWindow(view, DensityUtil.dip2px(context, 60), Utils.getWindowWH(context)[1] - DensityUtil.dip2px(context, 200), true);
        Button floor_1 = (Button) view.findViewById(R.id.floor_1);
        Button floor_2 = (Button) view.findViewById(R.id.floor_2);
        Button floor_3 = (Button) view.findViewById(R.id.floor_3);
        Button floor_4 = (Button) view.findViewById(R.id.floor_4);
        Button floor_5 = (Button) view.findViewById(R.id.floor_5);
        Button floor_6 = (Button) view.findViewById(R.id.floor_6);
        Button floor_7 = (Button) view.findViewById(R.id.floor_7);
        Button floor_8 = (Button) view.findViewById(R.id.floor_8);
        Button floor_9 = (Button) view.findViewById(R.id.floor_9);
        floor_1.setOnClickListener(listener);
        floor_2.setOnClickListener(listener);
        floor_3.setOnClickListener(listener);
        floor_4.setOnClickListener(listener);
        floor_5.setOnClickListener(listener);
        floor_6.setOnClickListener(listener);
        floor_7.setOnClickListener(listener);
        floor_8.setOnClickListener(listener);
        floor_9.setOnClickListener(listener);
        // Only the floors that the map data has are offered.
        Button[] floors = {floor_1, floor_2, floor_3, floor_4, floor_5, floor_6, floor_7, floor_8, floor_9};
        // With three floors, floor_4 to floor_9 are hidden. With nine or more floors nothing is
        // hidden.
        for (int i = mUtils.length; i < floors.length; i++) {
            floors[i].setVisibility(View.GONE);
        }

        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
        // Tapping the popup's background, outside any floor button, closes it as well.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * The button text of menuRight decides whether a floor is already selected. Pressing the
     * selected floor only closes the popup; pressing another floor sets the label, closes the
     * popup, sets index and redraws. For example, pressing floor_4 while "2F" is shown gives index
     * 4 and mUtils[3].
     */
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.floor_1:
                    if ("1F".equals(menuRight.getText().toString())) {
                        showCloseWindow(v);
                    } else {
                        menuRight.setText("1F");
                        showCloseWindow(v);
                        index = 1;
                        try {
                            refleshData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.floor_2:
                    if ("2F".equals(menuRight.getText().toString())) {
                        showCloseWindow(v);
                    } else {
                        menuRight.setText("2F");
                        showCloseWindow(v);
                        index = 2;
                        try {
                            refleshData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.floor_3:
                    if ("3F".equals(menuRight.getText().toString())) {
                        showCloseWindow(v);
                    } else {
                        menuRight.setText("3F");
                        showCloseWindow(v);
                        index = 3;
                        try {
                            refleshData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.floor_4:
                    if ("4F".equals(menuRight.getText().toString())) {
                        showCloseWindow(v);
                    } else {
                        menuRight.setText("4F");
                        showCloseWindow(v);
                        index = 4;

                        try {
                            refleshData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.floor_5:
                    if ("5F".equals(menuRight.getText().toString())) {
                        showCloseWindow(v);
                    } else {
                        menuRight.setText("5F");
                        showCloseWindow(v);
                        index = 5;

                        try {
                            refleshData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.floor_6:
                    if ("6F".equals(menuRight.getText().toString())) {
                        showCloseWindow(v);
                    } else {
                        menuRight.setText("6F");
                        showCloseWindow(v);
                        index = 6;

                        try {
                            refleshData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.floor_7:
                    if ("7F".equals(menuRight.getText().toString())) {
                        showCloseWindow(v);
                    } else {
                        menuRight.setText("7F");
                        showCloseWindow(v);
                        index = 7;

                        try {
                            refleshData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.floor_8:
                    if ("8F".equals(menuRight.getText().toString())) {
                        showCloseWindow(v);
                    } else {
                        menuRight.setText("8F");
                        showCloseWindow(v);
                        index = 8;

                        try {
                            refleshData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.floor_9:
                    if ("9F".equals(menuRight.getText().toString())) {
                        showCloseWindow(v);
                    } else {
                        menuRight.setText("9F");
                        showCloseWindow(v);
                        index = 9;

                        try {
                            refleshData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Registers map tap and surface callbacks, then requests the group "map,vectorMap". onRecvList
     * then issues the second request, for the per-floor data.
     */
    private void initNetMap() {
        ArrayList<String> group = new ArrayList<>();
        group.add("map,vectorMap");
        lMap.showMeasure(true, Color.BLUE, Color.RED);
        lMap.setOnMapClickListener(new MapController.OnClickListener() {
            @Override
            public void onClick(MapController mc, float[] screen, float[] world, double[] location) {
                // Any map tap removes all labels, such as the one placed by a search result.
                lMap.refreshMapLabelsAsync(null);
                System.out.println("点击了地图" + location[0] + "," + location[1]);
            }
        });
        lMap.setMapSurfaceHolderCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The diffuse value is applied each time the drawing surface is created.
                lMap.setDiffuse(0.7f);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
            }
        });
        //加载数据

        MapDataUtil20.asyncGetMapData(this, path, URLUtil.rootURL + "map_getMapData?", managerKey, group);

    }
    /**
     * 刷新data
     */
    public void refleshData() {
        lMap.setOnScaleListener(new MapController.OnScaleListener() {
            @Override
            public void onScale(MapController mc, float scale, boolean in) {
                if(in) {
                    // 放大
                    textList.clear();
                    lMap.refreshMapModelsAsync(null);
                    lMap.refreshMapPolygonsAsync(mUtils[index - 1].polygons);
                    textList.addAll(mUtils[index - 1].roomTexts);
                    lMap.refreshMapTextsAsync(textList);
                    lMap.refreshMapModelsAsync(null);
                }else{
                    // 缩小
                    textList.clear();
                    //加载模型
                    lMap.refreshMapModelsAsync(mUtils[index - 1].models);
                    textList.addAll(mUtils[index-1].buildingTexts);
                }
                //加载文字
                textList.addAll(mUtils[index-1].roadTexts);
                lMap.refreshMapTextsAsync(textList);

            }
        },new float[]{CHANGE_SCALE});

        markers.clear();
        // At scale 80 the room markers and room texts are used and the models are cleared. At
        // scale 10 the always-shown markers, the models and the building texts are used. Polygons
        // are drawn in both cases.
        if (lMap.getMapScale() > CHANGE_SCALE) {
            // 地图显示比例大于 64 ，加载非建筑物上的 mark
            textList.clear();
            lMap.refreshMapModelsAsync(null);
            markers.addAll(mUtils[index - 1].markers);
            textList.addAll(mUtils[index-1].roomTexts);
        } else {
            //加载文字
            textList.clear();
            markers.addAll(mUtils[index-1].alwaysMarkers);
            //加载模型
            lMap.refreshMapModelsAsync(mUtils[index - 1].models);
            textList.addAll(mUtils[index-1].buildingTexts);
        }
        textList.addAll(mUtils[index-1].roadTexts);
        lMap.refreshMapPolygonsAsync(mUtils[index - 1].polygons);
        lMap.refreshMapTextsAsync(textList);
        lMap.refreshMapMarkersAsync(markers);
    }
    @Override
    public void onRecvEnd(ArrayList<String> group, int errorCode) {
    }
    @Override
    public void onRecvList(ArrayList<MapDataUtil20.DataInfo> list,
                           ArrayList<ArrayList<MapDataUtil20.DataInfo>> alllist) {
        ArrayList<String> group = new ArrayList<>();
        mUtils  = new MapLoadingUtil[alllist.get(0).size()];
        for(int i=0;i<alllist.get(0).size();i++) {
            group.add(alllist.get(0).get(i).dataKeys);
        }
        MapDataUtil20.asyncGetMapData(this, path,
                URLUtil.rootURL + "map_getMapData?", managerKey, group);
    }
    @Override
    public void onRecvData(ArrayList<MapDataUtil20.DataInfo> list, Object obj) {
        isClick = true;
        lMap.showCompass(true, ImageUtil.createCompassImage(100), ImageUtil.createBitmapHighlighted(ImageUtil.createCompassImage(100)));
    }
    @Override
    public void asyncStringMessage(String string) {
    }
    @Override
    public void asyncProgress(float progress) {
    }
    @Override
    public Object asyncRecvData(ArrayList<MapDataUtil20.DataInfo> list, ArrayList<MapData> datalist) {
        try {
            if (datalist.size() < 1) {
                return null;
            }
            // Once built, a later delivery does not recreate the loaders.
            if (isMapInitFinish) {
                return datalist.get(0);
            }
            Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            paint.setTypeface(font);
            paint.setFakeBoldText(false);
            paint.setTextSize(12 * lMap.getDensity());
            for (int i = 0; i < datalist.size(); i++) {
                if (i == 0) {
                    MapLoadingUtil.setMapSetting(datalist.get(0), lMap);
                }
                mUtils[i] = new MapLoadingUtil(getActivity(), lMap, datalist.get(i), paint, i + 1, handler);
                if (i == 0) {
                    // Posted right after mUtils[0] exists because case 10 calls refleshData, which
                    // reads mUtils[index-1] with index 1. This lets the map show while the other
                    // floors are still being built.
                    handler.sendEmptyMessage(10);
                    isMapFristFinish = true;
                }
            }
            isMapInitFinish = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datalist.get(0);
    }

    @Override
    public void onStop() {
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        locationService = ((ExampleApplication) getActivity().getApplication()).locationService;
        //获取locationservice实例
        locationService.registerListener(mListener);
        //注册监听
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());

    }
    private LocationService locationService;
    /**
     * 百度地图定位监听类
     */
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                if (location.getLatitude() != 0.0 && location.getLatitude() != Double.MIN_VALUE) {
                    Log.i("info", "百度坐标" + location.getLatitude() + "," + location.getLongitude());
                    Gps gps = PositionUtil.gcj_To_Gps84(location.getLatitude(), location.getLongitude());
                    latitude = gps.getWgLat();
                    longitude = gps.getWgLon();
                    Log.i("info", "实际坐标" + latitude + "," + longitude);
                    btnLocation.hideProgress();
                    if((latitude >37.378066&&latitude<37.392771)&&(longitude > 117.971112&&longitude<117.989814)){           //判断当前是否在学校范围内
                        getGPS(new double[]{longitude,latitude});
                    }else {
                        ToastUtil.showShort(context,"您当前不在学校范围内,定位已停止!");
                        locationService.stop();

                    }
                } else {
                    ToastUtil.showShort(context, "定位失败,请保证网络通畅或在空旷的地方后重试!");
                }
            }
        }
    };

    /**
     * Expects {longitude, latitude}, as the listener passes it. It draws nothing until every floor
     * is built. It rebuilds markers from the current floor at the current scale plus the one
     * location marker, so route endpoint markers are replaced. It also shows the clear-route
     * button, which removes the location marker again.
     */
    private void getGPS(double[] lonlat) {
        try {
            if (isMapInitFinish) {
                float[] world = new float[2];
                qinchudaohangxian.setVisibility(View.VISIBLE);
                if (isClickLocation) {
                    lMap.animateToLonlat(lonlat);
                    isClickLocation = false;
                }
                lMap.getMapCalculator().transformMapToWorld2f(lonlat, world);
                MapMarker marker = new MapMarker(world, bmp, ZMapUtil.gPS_RectF(getActivity()));
                locationMarkers.clear();
                locationMarkers.add(marker);
                markers.clear();
                if (lMap.getMapScale() > CHANGE_SCALE) {
                    markers.addAll(mUtils[index - 1].markers);
                } else {
                    markers.addAll(mUtils[index - 1].alwaysMarkers);
                }
                markers.addAll(locationMarkers);
                lMap.refreshMapMarkersAsync(markers);
                lMap.refreshMapAsync();
            } else {
                ToastUtil.showShort(context, "地图正在加载，请稍后...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
