/*
 * Builds Universal Image Loader display options in three variants: plain loading, and rounded
 * display either cached in memory and on disk or not cached at all. Each call builds a new options
 * object, so callers may keep or share the result.
 */
package com.quaravik.app.util;

import com.quaravik.app.base.XingshuiApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageOptionUtil {

    //常规图片加载
    public static DisplayImageOptions getDisplayImageNoDefaultOptions() {
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).
                cacheOnDisc(true).
                build();
        return displayImageOptions;
    }

    //圆形图片加载
    public static DisplayImageOptions getRoundImageOptions() {
        // The corner radius comes from ScreenSizeUtil.Dp2Px applied to 90.0F with the application
        // instance, so the application object must already exist when this is called.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).
                cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(ScreenSizeUtil.Dp2Px(XingshuiApplication.getInstance(),90.0F))).
                build();
        return displayImageOptions;
    }

    //圆形图片加载不缓存
    public static DisplayImageOptions getRoundImageNoCacheOptions() {
        // Same rounded display as above, but with both caches off, so nothing loaded with these
        // options is kept in memory or on disk.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).
                cacheOnDisc(false).displayer(new RoundedBitmapDisplayer(ScreenSizeUtil.Dp2Px(XingshuiApplication.getInstance(),90.0F))).
                build();
        return displayImageOptions;
    }
}
