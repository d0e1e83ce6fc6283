/*
 * Builds the home screen: an image banner that scrolls by itself, with dots under it, above a grid
 * of shortcuts. onViewCreated starts two network requests, one for banner pictures and one for a
 * version check, whose replies come back through the shared handler under message codes 1 and 3.
 * It also builds the grid at once from the item list cached under "homeItem". The banner timer
 * runs on a background thread and only advances currentItem; it posts code 4 so that the handler
 * moves the ViewPager on the main thread. Grid taps are routed by the cell's label text, and the
 * blank-labelled cell opens HomeMoreActivity, whose return rebuilds the grid from the updated
 * cache.
 */
package com.zalmevex.yb.hhxy.view.mainchild;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.zalmevex.yb.hhxy.BaseFragment;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.adapter.BaseAdapterHelper;
import com.zalmevex.yb.hhxy.model.adapter.MyAdapter;
import com.zalmevex.yb.hhxy.model.adapter.QuickAdapter;
import com.zalmevex.yb.hhxy.model.bean.OfficeAppBean;
import com.zalmevex.yb.hhxy.model.bean.PicEntity;
import com.zalmevex.yb.hhxy.model.bean.PicStateBean;
import com.zalmevex.yb.hhxy.model.bean.UpdateBean;
import com.zalmevex.yb.hhxy.model.data.ListData;
import com.zalmevex.yb.hhxy.model.service.UpdataService;
import com.zalmevex.yb.hhxy.model.utils.ACache;
import com.zalmevex.yb.hhxy.model.utils.SystemUtils;
import com.zalmevex.yb.hhxy.model.utils.ToastUtil;
import com.zalmevex.yb.hhxy.model.utils.Utils;
import com.zalmevex.yb.hhxy.model.utils.XutilsGet;
import com.zalmevex.yb.hhxy.model.utils.XutilsImageLoader;
import com.zalmevex.yb.hhxy.view.mainchild.addressBook.activity.AddressBookActivity;
import com.zalmevex.yb.hhxy.view.mainchild.library.NewStuActivity;
import com.zalmevex.yb.hhxy.view.mainchild.mobileoffice.MobileOfficeActivity;
import com.zalmevex.yb.hhxy.view.webView.WebActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {
    @ViewInject(R.id.vp)
    private ViewPager viewPager;                                      // 顶部广告vp
    private List<ImageView> imageViews;                                // 顶部滑动广告图片集合
    private ScheduledExecutorService scheduledExecutorService;         // 定时滚动广告操作
    private ImageView[] indicator_img;                                 // viewpager下面小圆点
    @ViewInject(R.id.lin_dian)
    private View indicatorLayout;                                      // viewpager下面小圆点容器
    /**
     * Index of the banner page to show next. The timer thread and the page listener both write it,
     * each while holding the viewPager lock.
     */
    private int currentItem = 0;                                       // 广告条目位置
    @ViewInject(R.id.gallrey_bar)
    private ProgressBar progressBar;
    private QuickAdapter<PicEntity> adapter;
    private Context context;
    private BaseAnimatorSet mBasIn, mBasOut;
    private ACache aCache;
    private  UpdateBean updateBean;
    /**
     * Supplies the parallel title, link and image arrays that onImageItemClick turns into list
     * screens.
     */
    private ListData listData;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application context is kept and used for intents, resources and the cache, so none
        // of these calls hold on to the hosting activity.
        context = getActivity().getApplicationContext();
        // initPicBiz and updataApp only send requests, and their replies arrive later through the
        // handler, while initImgText builds the grid straight away. One try covers all three
        // calls, so an exception in an earlier step skips the steps after it.
        try {
            listData = new ListData();
            mBasIn = new BounceTopEnter();
            mBasOut = new SlideBottomExit();
            initPicBiz();                                                   // 线程请求网络获取广告图片集合
            initImgText();                                                  // 初始化图片，与图片title
            updataApp();                                                    // 更新APP
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询本地版本号是否与网络版本号码相等，是否进行版本更新
     */
    private void updataApp() {
        String url = context.getString(R.string.base_url) + "app!update";
        // Message code 3 sends the reply to the version-check branch of the handler.
        XutilsGet.getInstance().getHttp(context, url, handler, 3);
    }
    /**
     * 弹出确认对话框，确认后下载或打开对应应用
     * @param rightString
     */
    private void NormalDialogStyleTwo(String content,String rightString) {
        final NormalDialog dialog = new NormalDialog(getActivity());
        dialog.content(content)//
                .btnTextColor(Color.parseColor("#4385F5"), Color.parseColor("#4385F5"))
                .isTitleShow(false)
                .contentGravity(Gravity.CENTER_VERTICAL)
                .btnText("取消", rightString)//
                .showAnim(mBasIn)//
                .dismissAnim(mBasOut)//
                .show();
        dialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // For the card app, the name and download link are stored in Utils' static
                        // fields before UpdataService is started. For the other app, its download
                        // page is opened through Utils.openUrl.
                        if(dialogAppName.equals("一卡通")){
                            Utils.APPName="一卡通";
                            Utils.downUrl="http://m.xzxyun.com/Files/Apk/plat1.0.14b.apk ";
                            context.startService(new Intent(context,UpdataService.class));
                        }else if(dialogAppName.equals("移动营业厅")){
                            Utils.getInstance().openUrl("http://m.sd.10086.cn/ZTXZ.thtml", getContext());
                        }
                        dialog.dismiss();
                    }
                });
    }
    /**
     * The switch matches the tapped cell's label, not its position. Hidden items are filtered out
     * of the grid, so positions do not line up with the texts array. A label that matches no case
     * does nothing.
     */
    @Event(value = R.id.gridview, type = AdapterView.OnItemClickListener.class)
    private void onImageItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (((TextView) view.findViewById(R.id.itemText)).getText().toString()) {
            case "学校简介":
                startActivity(new Intent(context, WebActivity.class).putExtra("title", "学院简介").putExtra("linkUrl", context.getString(R.string.base_url)+"mobileInterface!profile"));
                break;
            case "校园资讯":
                // Each list screen gets a Serializable list built from a matching set of ListData
                // arrays. A null image array is passed where that screen has no pictures.
                startActivity(new Intent(context, MobileOfficeActivity.class).putExtra("title", "校园资讯").putExtra("listData", (Serializable) Utils.getInstance().getListData(null, listData.text3, listData.url3)));
                break;
            case "学校要闻":
                startActivity(new Intent(context, MobileOfficeActivity.class).putExtra("isNotice",true).putExtra("title", "学校要闻").putExtra("listData", (Serializable) Utils.getInstance().getListData(listData.img4, listData.text4, listData.url4)));
                break;
            case "移动教务":
                startActivity(new Intent(context, MobileOfficeActivity.class).putExtra("title", "移动教务").putExtra("listData", (Serializable) Utils.getInstance().getListData(listData.img, listData.text, listData.url)));
                break;
            case "校园漫游":
                startActivity(new Intent(context, WholeActivity.class));
                break;
            case "移动图书馆":
                startActivity(new Intent(context, MobileOfficeActivity.class).putExtra("title", "移动图书馆").putExtra("listData", (Serializable) Utils.getInstance().getListData(null, listData.text2, listData.url2)));
                break;
            case "一卡通":
                dialogAppName = "一卡通";
                NormalDialogStyleTwo("是否确认下载该应用?","确定");
                break;
            case "迎新":
                startActivity(new Intent(context, NewStuActivity.class));
                break;
            case "移动营业厅":
                dialogAppName = "移动营业厅";
                // If the app is installed, its launch intent is started. Otherwise the dialog
                // offers the download page, and dialogAppName, set just above, picks that branch.
                Intent intent =context.getPackageManager().getLaunchIntentForPackage("com.xwtec.sd.mobileclient_44");
                if(intent!=null){
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                }else{
                    NormalDialogStyleTwo("您还没有安装这个APP，点击进入下载页","确定");
                }
                break;
            case "校园通讯录":
                Intent addressBookIntent = new Intent(getContext(),AddressBookActivity.class);
                addressBookIntent.putExtra("firstUrl",getString(R.string.base_url)+"oph!getFirstList?usercode=");
                addressBookIntent.putExtra("secondUrl", getString(R.string.base_url)+"oph!getSecondList?deptTypeCode=");
                startActivity(addressBookIntent);
                break;
            case " ":
                 // Request code 1 is matched in onActivityResult, which rebuilds the grid after
                 // this screen closes.
                 startActivityForResult(new Intent(context,HomeMoreActivity.class),1);
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The banner timer posts to this fragment's views; it ends with them.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        super.onDestroyView();
    }

    /**
     * Returns true when no version is stored, or when the installed version code is higher than
     * the stored one, and in both cases stores the current code. So the default grid is rebuilt
     * once per upgrade. Example: stored "12" and installed 13 stores "13" and returns true;
     * installed 12 returns false. If the stored value does not parse, the exception is caught and
     * true is returned. aCache must be assigned before this is called.
     */
    private boolean isFirstEnter(){
        boolean isFirst=true;
        try {
            if(aCache.getAsString("homeItemVersion")==null){
                aCache.put("homeItemVersion",SystemUtils.getVersionCode(context)+"");
            }else {
                if(SystemUtils.getVersionCode(context)>Integer.parseInt(aCache.getAsString("homeItemVersion"))){
                    aCache.put("homeItemVersion",SystemUtils.getVersionCode(context)+"");
                }else {
                    isFirst=false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isFirst;
    }

    /**
     * images and texts are parallel arrays of the same length: entry i pairs a drawable name with
     * a grid label. Labels must match the cases in onImageItemClick. The last pair is the blank
     * "more" cell.
     */
    String[] images = {
            "home_xxjj",
            "home_xymy",
            "home_tsg",
            "home_yxyw",
            "home_ydjw",
            "home_xyzx",
            "home_xy",
            "home_yidong",
            "home_yikatong",
            "home_phone",
            "home_more"
    };
    String[] texts = {
            "学校简介",
            "校园漫游",
            "移动图书馆",
            "学校要闻",
            "移动教务",
            "校园资讯",
            "迎新",
            "移动营业厅",
            "一卡通",
            "校园通讯录",
            " "
    };

    /**
     * After first entry or an upgrade, the default list is built from the two arrays and cached.
     * Otherwise the cached list, which HomeMoreActivity edits, is used. Only items whose isShow is
     * true reach the grid, and a new adapter replaces the old one on every call.
     */
    private void initImgText() {
        List<PicEntity> imgList = new ArrayList<PicEntity>();
        // This must come before isFirstEnter, which reads aCache.
        aCache = Utils.getInstance().aCache(context);
        if(isFirstEnter()){
            for (int i = 0; i < images.length; i++) {
                PicEntity entity = new PicEntity();
                entity.setId(images[i]);
                entity.setTitle(texts[i]);
                imgList.add(entity);
            }
            aCache.put("homeItem", JSON.toJSONString(imgList));
        }else {
            imgList = JSON.parseArray(aCache.getAsString("homeItem"), PicEntity.class);
        }

        List<PicEntity> filterList  = new ArrayList<PicEntity>();
        for(PicEntity picEntity : imgList){
            if(picEntity.isShow()){
                filterList.add(picEntity);
            }
        }
        adapter = new QuickAdapter<PicEntity>(context, R.layout.grid_item, filterList) {
            @Override
            protected void convert(BaseAdapterHelper helper, PicEntity item) {
                if (item != null) {
                    // The drawable is looked up at runtime by the name stored as the item's id.
                    helper.setImageResource(R.id.itemImage, Utils.getId(item.getId(), "drawable", context));
                    // An empty title hides the label view and keeps the icon.
                    if (item.getTitle().equals("")) {
                        helper.setVisible(R.id.itemText, false);
                    } else {
                        helper.setText(R.id.itemText, item.getTitle());
                    }
                }
            }
        };
        gridView.setAdapter(adapter);
    }

    @ViewInject(R.id.gridview)
    private GridView gridView;

    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only request code 1, from the blank "more" cell, rebuilds the grid. resultCode is
        // ignored, so leaving that screen with Back still reloads the saved choices.
        if(requestCode==1){
            initImgText();
        }
    }

    private void initPicBiz() {
        String urlPic = context.getString(R.string.base_url) + "mobileInterface!imgpics";
        // Message code 1 sends the reply to the banner branch of the handler, which calls initImg
        // on success.
        XutilsGet.getInstance().getCatchHttp(context, urlPic, handler, 1);
    }

    /**
     * 初始化顶部广告图片
     *
     * @param entityPic 图片集合
     */
    private void initImg(List<PicEntity> entityPic) {
        // Makes one ImageView per picture and sizes indicator_img to match, so page indices and
        // dot indices line up. It then builds the dots, starts the timer, listens for page changes
        // and hides the loading spinner.
        imageViews = new ArrayList<ImageView>();
        for (int i = 0; i < entityPic.size(); i++) {
            ImageView imageView = new ImageView(context);
            XutilsImageLoader.getInstance().setIamageLoader(imageView, entityPic.get(i).getPic());
            imageViews.add(imageView);
        }
        indicator_img = new ImageView[imageViews.size()];
        viewPager.setAdapter(new MyAdapter(context, imageViews));
        initIndicator();
        changePic();
        viewPager.addOnPageChangeListener(new MyPageChangeListener());
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 定时更新广告
     */
    public void changePic() {
        try {
            // First tick after 1 second, then every 3 seconds. Each call creates a new executor
            // and stores it in the field that onDestroyView shuts down.
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),
                    1, 3, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initIndicator() {
        for (int i = 0; i < imageViews.size(); i++) {
            // 初始化viewpager下面的小圆点
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are in pixels, not dp.
            params_linear.setMargins(7, 10, 7, 5);
            imageView.setLayoutParams(params_linear);
            indicator_img[i] = imageView;
            // Dot 0 starts selected, matching page 0 and the listener's initial oldPosition of 0.
            if (i == 0) {
                indicator_img[i]
                        .setBackgroundResource(R.drawable.homepage_xuaned);
            } else {
                indicator_img[i]
                        .setBackgroundResource(R.drawable.homepage_xuan);
            }
            ((ViewGroup) indicatorLayout).addView(indicator_img[i]);
        }
    }

    /**
     * Runs on the executor thread, so it never touches views. It only advances the index and posts
     * code 4.
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {

            synchronized (viewPager) {
                // Wraps to the first page: with 4 pictures, 3 becomes 0.
                currentItem = (currentItem + 1) % imageViews.size();
                handler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * 页面切换时更新小圆点状态
     */

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            // The timer thread advances currentItem under the same lock.
            synchronized (viewPager) {
                // Swipes also update currentItem, so the timer carries on from the page the user
                // chose. Timer moves made through setCurrentItem come back here too.
                currentItem = position;
            }
            // The previous dot returns to the unselected drawable before the new one is marked, so
            // only one dot is selected at a time.
            indicator_img[oldPosition]
                    .setBackgroundResource(R.drawable.homepage_xuan);
            indicator_img[position]
                    .setBackgroundResource(R.drawable.homepage_xuaned);
            oldPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

    }

    private OfficeAppBean officeAppBean = null;
    private String dialogAppName="";
    /**
     * Handler() binds to the looper of the thread that constructs the fragment. Codes: -1 request
     * failure, 0 hide spinner, 1 banner reply, 2 app list reply, 3 version reply, 4 timer tick.
     */
    Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // A toast is shown only when the network is off. Other failures are silent.
                    if (!Utils.IsNetWorkEnable(context)) {
                        Toast.makeText(context, "您的网络无法使用,请开启网络连接后重试!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 0:
                    progressBar.setVisibility(View.GONE);
                    break;
                case 1:
                    List<PicEntity> entityPic = new ArrayList<PicEntity>();
                    try {
                        PicStateBean picStateBean = JSON.parseObject(msg.obj.toString(), PicStateBean.class);
                        // Status is compared as the string "true". Any other value, a missing
                        // field or a parse error hides the spinner and shows the same failure
                        // toast.
                        if (picStateBean.getStatus().equals("true")) {
                            entityPic = picStateBean.getData();
                            initImg(entityPic);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            ToastUtil.showShort(context, "图片数据获取失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        ToastUtil.showShort(context, "图片数据获取失败");
                    }
                    break;
                case 2:
                    try {
                        Log.i("info",msg.obj.toString());
                        officeAppBean = JSON.parseObject(msg.obj.toString(), OfficeAppBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        updateBean = JSON.parseObject(msg.obj.toString(), UpdateBean.class);
                        if(updateBean!=null){
                            // The dialog opens only when the server version code is higher than
                            // the installed one. Example: installed 12 and server "13" shows it,
                            // while "12" does not. A non-numeric code throws, and the exception is
                            // caught.
                            if(SystemUtils.getVersionCode(context)<Integer.parseInt(updateBean.getVersionCode())){
                                Utils.getInstance().MaterialDialogDefault(getActivity(),updateBean,mBasIn,mBasOut);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // Runs on the main thread, where the ViewPager may be changed.
                    viewPager.setCurrentItem(currentItem);
                    break;
            }
        }
    };
}
