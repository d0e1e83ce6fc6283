/*
 * Lets the user pick a start and an end point, then returns them. Each row's button stores its
 * name in flag and opens ShowMapActivity; the chosen point comes back as a SelectPointEvent on the
 * main thread and goes to the row named by flag. The screen is subscribed to EventBus from
 * onCreate until onDestroy.
 */
package com.zalmevex.yb.hhxy.view.mainchild.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.bean.SelectPointEvent;
import com.zalmevex.yb.hhxy.model.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择导航起点和终点
 * <p>Each point is picked on ShowMapActivity, which posts a SelectPointEvent and closes. "开始导航"
 * returns both points to the caller with result code 1 ("startLatLan", "endLatLan", each
 * {lon, lat}).
 */
public class NavigatActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView tvStart;
    private TextView tvEnd;
    /**
     * Each is {lon, lat} and stays null until a point is chosen for that row.
     */
    private double[] startLatLan;
    private double[] endLatLan;
    /**
     * Flag ("start" or "end") of the last map opened; the next event belongs to that row.
     */
    private String flag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentLayout(R.layout.activity_navigat);
            context = this;
            // Paired with the unregister in onDestroy; events posted after that are not delivered
            // here.
            EventBus.getDefault().register(this);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        setTitle("校园导航");
        tvStart = (TextView) findViewById(R.id.tv_start);
        tvEnd = (TextView) findViewById(R.id.tv_end);
        Button btnStart = (Button) findViewById(R.id.btn_start);
        Button btnEnd = (Button) findViewById(R.id.btn_end);
        Button btnNavigat = (Button) findViewById(R.id.btn_navigat);
        btnStart.setOnClickListener(this);
        btnEnd.setOnClickListener(this);
        btnNavigat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                flag = "start";
                // flag is set before the map opens, so the event posted later goes to this row.
                startActivity(new Intent(context, ShowMapActivity.class).putExtra("flag", flag));
                break;
            case R.id.btn_end:
                flag = "end";
                startActivity(new Intent(context, ShowMapActivity.class).putExtra("flag", flag));
                break;
            case R.id.btn_navigat:
                // The start point is checked first, so with neither chosen only "请选择起点" is shown.
                if (startLatLan == null) {
                    ToastUtil.showShort(context, "请选择起点");
                } else if (endLatLan == null) {
                    ToastUtil.showShort(context, "请选择终点");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("startLatLan", startLatLan);
                    intent.putExtra("endLatLan", endLatLan);
                    setResult(1, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * 地图选点的结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectPoint(SelectPointEvent event) {
        // The sender keeps the array, so a copy is stored.
        double[] lonLat = event.getLonLat() == null ? null : event.getLonLat().clone();
        // flag is not reset after an event, so a second event overwrites the same row; with flag
        // still "" no map was opened and the event is ignored. A null lonLat still sets the row
        // text but keeps navigation blocked.
        if ("start".equals(flag)) {
            startLatLan = lonLat;
            tvStart.setText(event.getPointStr());
        } else if ("end".equals(flag)) {
            endLatLan = lonLat;
            tvEnd.setText(event.getPointStr());
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
