/*
 * Shows the logged-in student's timetable one teaching week at a time, above a horizontal strip of
 * 18 week numbers. requestWeek fetches a week through XutilsGet.getCatchHttp. The handler parses
 * the reply into a ScheduleBean, marks the reply's week as the only selected entry, rebuilds mList
 * as TimeTableModel cells for ScheduleTableView, and scrolls the strip. selectData drives which
 * grid cell is highlighted. Week 1 is requested in initView, before setAdapter creates
 * gridAdapter, which the handler then uses.
 */
package com.zalmevex.yb.hhxy.view.mainchild.mobileoffice.provost;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.adapter.BaseAdapterHelper;
import com.zalmevex.yb.hhxy.model.adapter.QuickAdapter;
import com.zalmevex.yb.hhxy.model.bean.ScheduleBean;
import com.zalmevex.yb.hhxy.model.bean.TimeTableModel;
import com.zalmevex.yb.hhxy.model.bean.iBecanListBean;
import com.zalmevex.yb.hhxy.model.utils.DensityUtil;
import com.zalmevex.yb.hhxy.model.utils.ToastUtil;
import com.zalmevex.yb.hhxy.model.utils.Utils;
import com.zalmevex.yb.hhxy.model.utils.XutilsGet;
import com.zalmevex.yb.hhxy.view.view.CustomProgressDialog;
import com.zalmevex.yb.hhxy.view.widget.ScheduleTableView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ScheduleQueryActivity extends BaseActivity {

    private Context context;
    private ScheduleTableView scheduleTableView;
    /**
     * Timetable cells for the week shown; the list is cleared and refilled on every successful
     * reply.
     */
    private List<TimeTableModel> mList;
    private GridView weekGrid;
    private List<iBecanListBean> listData = new ArrayList<>();
    private QuickAdapter<iBecanListBean> gridAdapter;
    /**
     * Holds at most one entry, keyed and valued by the selected week's label, such as "5".
     */
    private Map<String, String> selectData = new LinkedHashMap<>();
    private HorizontalScrollView horizontalScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_schedule_query, R.color.hui_cd);
        context = this;
        initView();
        setAdapter();
    }

    private void initView() {
        setTitle("课表查询");
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        weekGrid = (GridView) findViewById(R.id.gridView);
        mList = new ArrayList<>();
        scheduleTableView = (ScheduleTableView) findViewById(R.id.main_timetable_ly);
        // Week 1 is shown first, before the user has picked anything.
        requestWeek(1);
        // The grid lists weeks labelled "1" to "18", so grid position p stands for week p + 1.
        for (int i = 0; i < 18; i++) {
            iBecanListBean bean = new iBecanListBean();
            bean.setName((i + 1) + "");
            listData.add(bean);
        }
        setGridView();
    }

    private void requestWeek(int week) {
        String url = context.getString(R.string.base_url) + "mobileInterface!timetable?xh=" + Utils.getInstance().getUserInfo(context).getUsername() + "&week=" + week;
        // The dialog is dismissed by the handler once a reply for what 1 has been handled.
        CustomProgressDialog.createDialog2(this, "加载中");
        XutilsGet.getInstance().getCatchHttp(context, url, handler, 1);
    }

    private void setAdapter() {
        weekGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an unselected week makes it the only selected one, and tapping the
                // selected week clears it. Either way that week is requested, and its reply
                // selects it again; for example, tapping position 4 selects "5" and requests week
                // 5.
                if (selectData.get(gridAdapter.getItem(position).getName()) == null) {
                    selectData.clear();
                    selectData.put(gridAdapter.getItem(position).getName(), gridAdapter.getItem(position).getName());
                } else {
                    selectData.remove(gridAdapter.getItem(position).getName());
                }
                gridAdapter.notifyDataSetChanged();
                requestWeek(position+1);
            }
        });
        gridAdapter = new QuickAdapter<iBecanListBean>(context, R.layout.schedule_week_item, listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, iBecanListBean item) {
                Log.e("点击监听", item.getName());
                helper.setText(R.id.weekNum, item.getName());
                // A selected week is drawn in white on a green oval with weekText hidden; every
                // other week is black on white.
                if (selectData.get(item.getName()) == null) {
                    helper.setVisible(R.id.weekText, true);
                    helper.setTextColor(R.id.weekNum,Color.BLACK);
                    helper.setBackgroundRes(R.id.item_bg,R.color.white);

                } else {
                    helper.setVisible(R.id.weekText,false);
                    helper.setTextColor(R.id.weekNum,Color.WHITE);
                    helper.setBackgroundRes(R.id.item_bg,R.drawable.oval_green_bg);
                }
            }
        };
        weekGrid.setAdapter(gridAdapter);
    }


    /**
     * The Callback returns false, so the Handler's own handleMessage, which does nothing by
     * default, also runs.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A reply that is not JSON, or has no status, counts as a data error.
                    ScheduleBean scheduleBean = null;
                    try {
                        scheduleBean = JSON.parseObject((String) msg.obj,
                                ScheduleBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (scheduleBean != null && "true".equals(scheduleBean.getStatus())) {
                        selectData.clear();
                        // The selection follows the week the server reports, so its label must
                        // match a grid label such as "5".
                        selectData.put(scheduleBean.getWeeks(), scheduleBean.getWeeks());
                        gridAdapter.notifyDataSetChanged();
                        mList.clear();
                        for (int i = 0; i < scheduleBean.getTimetable().size(); i++) {
                            ScheduleBean.CourseinfoView view = scheduleBean.getTimetable().get(i);
                            String startnum, endnum;
                            // skjc holds either "start,end" periods or a single period; for
                            // example, "3,4" gives periods 3 to 4, and "5" gives 5 to 5.
                            if (view.getSkjc().indexOf(",") != -1) {
                                startnum = view.getSkjc().split(",")[0];
                                endnum = view.getSkjc().split(",")[1];
                            } else {
                                startnum = view.getSkjc();
                                endnum = view.getSkjc();
                            }
                            Random random = new Random();
                            // A cell is added only when weeks and startnum are non-empty. It takes
                            // the index i, the period range, the day from skweek, and the location
                            // and course name on two lines, with a random number from 0 to 13 as
                            // its seventh argument.
                            if (!TextUtils.isEmpty(scheduleBean.getWeeks()) && !TextUtils.isEmpty(startnum) && !TextUtils.isEmpty(startnum))
                                mList.add(new TimeTableModel(i, Integer.parseInt(startnum), Integer.parseInt(endnum),
                                        Integer.parseInt(view.getSkweek()), "123", "133", random.nextInt(14) + "", "王老师",
                                        view.getSkdd() + "\n" + view.getKcm(), "1"));
                        }
                        scheduleTableView.setTimeTable(mList);
                        // Scrolls so that the shown week sits about four 80dp steps from the left
                        // edge; for example, week 6 gives 2 × 80dp, while weeks 1 to 4 give zero
                        // or less.
                        int x = (Integer.parseInt(scheduleBean.getWeeks()) - 4) * DensityUtil.dip2px(context, 80);
                        horizontalScrollView.scrollTo(x, 0);
                    } else {
                        ToastUtil.showShortWarn(context, "数据错误");
                    }
                    // The dialog closes on both the success and the data-error path.
                    CustomProgressDialog.disMissDialog();
                    break;
                // On a network error XutilsGet closes the dialog itself (getCatchHttp's onFinished).
                case -1:
                    ToastUtil.showShortWarn(context, "网络错误");
                    break;
            }
            return false;
        }
    });

    /**
     * Lays the grid out as a single row, one column per week, wider than the screen, so the
     * HorizontalScrollView scrolls it.
     */
    private void setGridView() {
        int size = listData.size();
        int length = 70;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // At density 2.0, 18 weeks give 18 × (70 + 4) × 2 = 2664 px of width, and each column is
        // 140 px.
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                LinearLayout.LayoutParams.FILL_PARENT);
        weekGrid.setLayoutParams(params);
        weekGrid.setColumnWidth(itemWidth);
        weekGrid.setHorizontalSpacing(1);
        // NO_STRETCH keeps the columns at itemWidth instead of spreading them over the extra
        // width.
        weekGrid.setStretchMode(GridView.NO_STRETCH);
        weekGrid.setNumColumns(size);
    }


}
