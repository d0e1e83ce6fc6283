// Stand-in for ShareSDK's OnekeyShare: the social platforms' sharing service is not rebuilt, the
// share goes to Android's own share (ACTION_SEND) and the callback hears how starting it went.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
    private final HashMap<String, Object> params = new HashMap<>();
    private boolean silent;
    private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
    private boolean disableSSO;
    private PlatformActionListener callback;

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Name of the platform to share to, e.g. Wechat.NAME. */
    public void setPlatform(String platform) {
        params.put("platform", platform);
    }

    public void setTheme(OnekeyShareTheme theme) {
        this.theme = theme;
    }

    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    /** Recipient address, used by the short message platform. */
    public void setAddress(String address) {
        params.put("address", address);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /**
     * Sends title, text, address and platform name to Android's share; the context may be the
     * application context, hence FLAG_ACTIVITY_NEW_TASK.
     */
    public void show(Context context) {
        // Silent, theme, SSO and the image, site and URL settings do nothing here, unlike
        // ShareSDK.
        String platformName = (String) params.get("platform");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, (String) params.get("title"));
        intent.putExtra(Intent.EXTRA_TEXT, (String) params.get("text"));
        intent.putExtra("address", (String) params.get("address"));
        intent.putExtra("platform", platformName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Platform platform = new Platform(platformName);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // 没有可处理分享的应用
            if (callback != null) {
                callback.onError(platform, 0, e);
            }
            return;
        }
        if (callback != null) {
            // Completion means the share screen was started, not that anything was shared.
            callback.onComplete(platform, 0, new HashMap<>(params));
        }
    }
}
