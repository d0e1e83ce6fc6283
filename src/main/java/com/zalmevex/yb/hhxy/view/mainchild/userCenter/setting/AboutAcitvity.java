/*
 * Runs the About screen: it shows the installed version name, checks the server for a newer build
 * and offers a share popup. Tapping the update row sends an HTTP request whose reply reaches the
 * handler as message 3. That reply is parsed into UpdateBean, and its version code is compared
 * with the installed one to choose between an update dialog and a toast. Tapping the share row
 * opens a bottom popup that dims the activity window. Each platform entry in it starts a share
 * through showShare, with this fragment as the share callback.
 */
package com.zalmevex.yb.hhxy.view.mainchild.userCenter.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.zalmevex.yb.hhxy.BaseFragment;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.bean.UpdateBean;
import com.zalmevex.yb.hhxy.model.utils.SystemUtils;
import com.zalmevex.yb.hhxy.model.utils.ToastUtil;
import com.zalmevex.yb.hhxy.model.utils.Utils;
import com.zalmevex.yb.hhxy.model.utils.XutilsGet;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_about)
public class AboutAcitvity extends BaseFragment implements View.OnClickListener, PlatformActionListener {
    /*分享*/
    private RelativeLayout shareLayout;
    private RelativeLayout updateLayout;
    /**
     * Kept as a field so the cancel button's listener can dismiss the popup built in
     * showShareWindows.
     */
    private PopupWindow popupWindow;
    private Context context;
    private TextView versionText;
    /*检查更新对话框样式*/
    private BaseAnimatorSet mBasIn;
    /**
     * Enter and exit animations created in initView and handed to the update dialog.
     */
    private BaseAnimatorSet mBasOut;
    /*其他成员变量*/
    private UpdateBean updateBean;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any failure while binding views or reading the version is printed, and the screen stays
        // as the layout defines it.
        try {
            context = getActivity().getApplicationContext();
            initView(view);
            setText();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setText() {
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            // The version name is prefixed with V, e.g. versionName 1.2 shows as V1.2.
            String text = "V" + pInfo.versionName;
            versionText.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        shareLayout = (RelativeLayout) view.findViewById(R.id.rela_share);
        // Both rows route to this fragment's onClick, which tells them apart by view id.
        shareLayout.setOnClickListener(this);
        updateLayout = (RelativeLayout) view.findViewById(R.id.rela_reload);
        versionText = (TextView) view.findViewById(R.id.textView35);
        updateLayout.setOnClickListener(this);
        mBasIn = new BounceTopEnter();
        mBasOut = new SlideBottomExit();
    }

    private void initData() {
        ShareSDK.initSDK(context);
        ShareSDK.logDemoEvent(1, null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rela_reload:
                String url = context.getString(R.string.base_url)+"app!update";
                // The 3 passed here is the msg.what value the handler below acts on.
                XutilsGet.getInstance().getHttp(context, url, handler, 3);
                break;
            case R.id.rela_share:
                showShareWindows(v);
                break;
        }
    }

    private void showShareWindows(View v) {
        View mView = View.inflate(context, R.layout.dialog_share_layout, null);
        // Full width, with height fitted to the content; a new popup and content view are built on
        // every tap of the share row.
        popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView cannel = (TextView) mView.findViewById(R.id.pop_cannel);
        LinearLayout sinaLayout = (LinearLayout) mView.findViewById(R.id.sina);
        LinearLayout wechatLayout = (LinearLayout) mView.findViewById(R.id.wechat);
        LinearLayout wechatmomentsLayout = (LinearLayout) mView.findViewById(R.id.wechatmoments);
        LinearLayout qqLayout = (LinearLayout) mView.findViewById(R.id.qq);
        LinearLayout qzoneLayout = (LinearLayout) mView.findViewById(R.id.qzone);
        LinearLayout shortmessageLayout = (LinearLayout) mView.findViewById(R.id.shortmessage);
        // 设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // A background drawable, here transparent, is what lets touches outside the popup dismiss
        // it.
        popupWindow.setBackgroundDrawable(dw);
        // 设置弹出窗体可点击
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 设置背景色
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole activity window to half opacity while the popup is up; the dismiss
        // listener below sets alpha back to 1, so any way of closing the popup undoes the dimming.
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        cannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        sinaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every entry passes showContentEdit as true, so showShare calls setSilent(false)
                // and the share is not silent.
                showShare(context, SinaWeibo.NAME, true);
            }
        });
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(context,Wechat.NAME,true);
            }
        });
        wechatmomentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(context,WechatMoments.NAME,true);
            }
        });
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(context,QQ.NAME,true);
            }
        });
        qzoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(context,QZone.NAME,true);
            }
        });
        shortmessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(context,ShortMessage.NAME,true);
            }
        });
        // Placed in the tapped view's window, at the bottom and centred horizontally with no
        // offset.
        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    try {
                        // A null msg.obj or malformed JSON throws here and falls to the catch,
                        // which shows the check-failed toast.
                        updateBean = JSON.parseObject(msg.obj.toString(), UpdateBean.class);
                        // A null parse result counts as already up to date.
                        if (updateBean == null) {
                            ToastUtil.showShort(context, "当前已是最新版本");
                        } else {
                            // Updates are offered only when the server version code is strictly
                            // higher than the installed one; a non-numeric code throws and the
                            // catch below says the check failed.
                            if (SystemUtils.getVersionCode(context) < Integer.parseInt(updateBean.getVersionCode())) {
                                // E.g. an installed code of 5 with a server code of "6" opens the
                                // update dialog built from the reply; a server code of "5" or "4"
                                // goes to the toast below.
                                Utils.getInstance().MaterialDialogDefault(getActivity(), updateBean, mBasIn, mBasOut);
                            } else {
                                ToastUtil.showShort(context, "当前已是最新版本");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShort(context, "检查更新失败");
                    }
                    break;

                default:
                    break;
            }
        }
    };
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // A cancelled share shows its toast directly here rather than going through the handler.
        ToastUtil.showShort(context,"你取消了分享");
    }

    // 启动分享GUI
    public void showShare(Context context, String platformToShare, boolean showContentEdit) {
        OnekeyShare oks = new OnekeyShare();
        // Silent mode is the inverse of showContentEdit: true keeps the content edit step, false
        // shares straight away.
        oks.setSilent(!showContentEdit);
        // 指定分享的平台
        if (platformToShare != null) {
            // A null platform name skips this call, so no platform is preset.
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.disableSSOWhenAuthorize();
        // 在自动授权时禁用SSO方式
        oks.setTitle(context.getString(R.string.shareTitle));
        oks.setTitleUrl(context.getString(R.string.shareTitleUrl));
        oks.setText(context.getString(R.string.shareText));
        oks.setUrl(context.getString(R.string.shareUrl));
        oks.setSite(context.getString(R.string.shareSite));
        oks.setSiteUrl(context.getString(R.string.shareSiteUrl));
        oks.setImageUrl(context.getString(R.string.shareImageUrl));
        oks.setAddress(context.getString(R.string.shareAddress));
        // 启动分享GUI
        oks.setCallback(this);
        oks.show(context);
    }

}
