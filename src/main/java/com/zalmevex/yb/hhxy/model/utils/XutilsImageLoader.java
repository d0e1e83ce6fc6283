/*
 * Loads remote images into ImageViews through xUtils, sharing one lazily built ImageOptions that
 * crops, stretches to fit and shows a placeholder while loading and on failure.
 */
package com.zalmevex.yb.hhxy.model.utils;

import android.widget.ImageView;

import com.zalmevex.yb.hhxy.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Xutils3 加载图片工具
 */

public class XutilsImageLoader {

    private ImageOptions imageOptions;
    private static XutilsImageLoader instance;

    public static XutilsImageLoader getInstance() {
        if (instance == null) {
            synchronized (XutilsImageLoader.class) {
                if (instance == null) {
                    instance = new XutilsImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 加载图片方法
     */
    public void setIamageLoader(ImageView imageView, String urlPic) {
        // Always passes R.drawable.defaultpic as the placeholder.
        x.image().bind(imageView, urlPic, getImageOptions(R.drawable.defaultpic));
    }

    /**
     * 加载图片配置方法
     */
    public ImageOptions getImageOptions(int defaultPic) {
        // The options are built on the first call only; later calls return them unchanged, so a
        // different defaultPic passed afterwards has no effect.
        if (imageOptions == null) {
            imageOptions = new ImageOptions.Builder()
                    .setCrop(true)// 预览也通过大小
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setLoadingDrawableId(defaultPic)
                    .setFailureDrawableId(defaultPic)
                    .build();

        }
        return imageOptions;
    }
}
