/*
 * Runs a bottom tab bar of four image buttons that swap fragments in one container. Fragments are
 * hidden and shown rather than removed, so each keeps its state once added. `flag` holds the tag
 * of the visible fragment, and every switch follows the same steps: open a transaction, hide the
 * fragment named by `flag`, show the chosen fragment or add a new one, update `flag`, then commit.
 * changeBotImg repaints the icons so only the chosen tab uses its selected drawable. The back key
 * must be pressed twice within two seconds to leave.
 */
package com.zalmevex.yb.hhxy.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.utils.SysApplication;
import com.zalmevex.yb.hhxy.view.mainchild.BaseMapFragment;
import com.zalmevex.yb.hhxy.view.mainchild.HomeFragment;
import com.zalmevex.yb.hhxy.view.mainchild.userCenter.info.UserInfoActivity;
import com.zalmevex.yb.hhxy.view.mainchild.userCenter.setting.AboutAcitvity;
import com.zalmevex.yb.hhxy.view.view.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity {
    /**
     * Reassigned at the start of every switch, because a committed transaction cannot be reused;
     * buttonClick and setMap share it.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private UserInfoActivity personFragment;
    private BaseMapFragment baseMapFragment;
    private AboutAcitvity aboutFragment;

    private Context context;

    /**
     * UnSelectImg, selectImg and imageId are parallel arrays by tab index: 0 home, 1 map, 2
     * notice, 3 personal. changeBotImg relies on that order.
     */
    private int[] UnSelectImg = new int[]{R.drawable.zhuye, R.drawable.map, R.drawable.notice, R.drawable.personal};
    private int[] selectImg = new int[]{R.drawable.zhuye_change, R.drawable.map_change, R.drawable.notice_change, R.drawable.personal_change};
    private int[] imageId = new int[]{R.id.zy_image, R.id.map_image, R.id.notice,R.id.person_image};
    /**
     * Filled by initView in imageId order, so imageView[i] is the button for tab i.
     */
    private ImageView[] imageView = new ImageView[5];
    /**
     * Tag of the fragment on screen; hideFrag does nothing while it is empty. initView sets it to
     * the home tag before any click can arrive.
     */
    private String flag = "";

    @Override
    protected void onResume() {
        // context is set in onCreate, which runs before onResume. Any exception from the push or
        // analytics hooks is only printed, and the lifecycle call still runs.
        try {
            JPushInterface.onResume(context);
            MobclickAgent.onResume(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            JPushInterface.onPause(context);
            MobclickAgent.onPause(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragments are restored: initView always adds a new home tab and the tab fields start
        // empty, so restored tabs would stay on screen under it with nothing tracking them.
        super.onCreate(null);
        try {
            requestPermissions();

            // Binds the @ContentView layout and the @Event click handler. It must run before
            // initView, because findViewById needs the inflated layout.
            x.view().inject(this);
            StatusBarCompat.compat(this, getResources().getColor(R.color.base_color));
            context = this;
            initView();
            // Depends on initView having filled imageView; it marks tab 0 as selected to match the
            // home fragment just added.
            changeBotImg(0);
            SysApplication.getInstance().addActivity(this);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only READ_CONTACTS is checked. If it is not granted and no rationale is due, all seven
     * permissions are requested with request code 1. If a rationale is due, nothing is requested.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CALENDAR,
                                Manifest.permission.READ_SMS,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        }
    }

    private void initView() {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        homeFragment = new HomeFragment();
        flag = HomeFragment.class.getSimpleName();
        transaction.add(R.id.fragment_conter, homeFragment, HomeFragment.class.getSimpleName());
        // Commits even if instance state has already been saved, instead of throwing.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < imageId.length; i++) {
            imageView[i] = (ImageView) findViewById(imageId[i]);
        }
    }

    /**
     * Looks up the fragment field that matches the tag. A tag that matches none of the four hides
     * nothing.
     */
    private void hideFrag(FragmentTransaction transaction, String frag) {
        if (!flag.isEmpty()) {
            if (frag.equals(HomeFragment.class.getSimpleName())) {
                transaction.hide(homeFragment);
            } else if (frag.equals(BaseMapFragment.class.getSimpleName())) {
                transaction.hide(baseMapFragment);
            } else if (frag.equals(AboutAcitvity.class.getSimpleName())) {
                transaction.hide(aboutFragment);
            } else if (frag.equals(UserInfoActivity.class.getSimpleName())) {
                transaction.hide(personFragment);
            }
        }
    }

    /**
     * Clicking the tab that is already visible hides it and then shows it again in the same
     * transaction, so it stays on screen.
     */
    @Event(value = {R.id.zy_image, R.id.map_image, R.id.person_image,R.id.notice})
    private void buttonClick(View v) {
        transaction = fragmentManager.beginTransaction();
        hideFrag(transaction, flag);
        switch (v.getId()) {
            case R.id.zy_image:
                changeBotImg(0);
                // A fragment that exists but is not attached is replaced with a new instance
                // rather than shown.
                if (homeFragment != null && homeFragment.isAdded()) {
                    transaction.show(homeFragment);
                } else {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.fragment_conter, homeFragment, HomeFragment.class.getSimpleName());
                }
                flag = HomeFragment.class.getSimpleName();
                // Leaving for the home tab closes any popup on the map fragment, if that fragment
                // was ever created. The notice and personal cases do the same.
                if (baseMapFragment != null) {
                    baseMapFragment.closePopWidow();
                }
                break;
            case R.id.map_image:
                changeBotImg(1);
                if (baseMapFragment != null && baseMapFragment.isAdded()) {
                    transaction.show(baseMapFragment);
                } else {
                    baseMapFragment = new BaseMapFragment();
                    transaction.add(R.id.fragment_conter, baseMapFragment, BaseMapFragment.class.getSimpleName());
                }
                flag = BaseMapFragment.class.getSimpleName();
                break;
            case R.id.person_image:
                changeBotImg(3);
                if (personFragment != null && personFragment.isAdded()) {
                    transaction.show(personFragment);
                } else {
                    personFragment = new UserInfoActivity();
                    transaction.add(R.id.fragment_conter, personFragment, UserInfoActivity.class.getSimpleName());
                }
                flag = UserInfoActivity.class.getSimpleName();
                if (baseMapFragment != null) {
                    baseMapFragment.closePopWidow();
                }
                break;
            case R.id.notice:
                changeBotImg(2);
                if (aboutFragment != null && aboutFragment.isAdded()) {
                    transaction.show(aboutFragment);
                } else {
                    aboutFragment = new AboutAcitvity();
                    transaction.add(R.id.fragment_conter, aboutFragment, AboutAcitvity.class.getSimpleName());
                }
                flag = AboutAcitvity.class.getSimpleName();
                if (baseMapFragment != null) {
                    baseMapFragment.closePopWidow();
                }
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 切换到地图页
     */
    public void setMap() {
        transaction = fragmentManager.beginTransaction();
        hideFrag(transaction, flag);
        changeBotImg(1);
        if (baseMapFragment != null && baseMapFragment.isAdded()) {
            transaction.show(baseMapFragment);
        } else {
            baseMapFragment = new BaseMapFragment();
            transaction.add(R.id.fragment_conter, baseMapFragment, BaseMapFragment.class.getSimpleName());
        }
        flag = BaseMapFragment.class.getSimpleName();
        transaction.commitAllowingStateLoss();
    }

    /**
     * Example: index 1 sets imageView[1] to map_change and the other three to their unselected
     * drawables. An index outside 0–3 leaves every icon unselected.
     */
    private void changeBotImg(int index) {
        for (int i = 0; i < selectImg.length; i++) {
            if (index == i) {
                imageView[i].setBackgroundResource(selectImg[i]);
            } else {
                imageView[i].setBackgroundResource(UnSelectImg[i]);
            }
        }
    }

    /**
     * Starts at 0, so the first back press always has a gap of more than 2000 ms and only shows
     * the toast.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500
                // gives a gap of 1500, which is within 2000, so the app exits. A press at 13000
                // instead gives 3000, which shows the toast again and stores 13000.
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                } else {
                    // Brings the home screen forward in a new task, then ends the whole process
                    // with System.exit(0).
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    System.exit(0);
                }
                break;
            default:
                // Any key other than back keeps the default handling and its return value.
                result = super.onKeyUp(keyCode, event);
                break;
        }

        return result;
    }
}
