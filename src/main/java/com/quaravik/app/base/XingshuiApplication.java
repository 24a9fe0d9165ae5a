/*
 * Holds a static reference to the application object so other code can reach it through
 * getInstance. onCreate then sets up three things in order. First it configures and initializes
 * the global Universal Image Loader with a custom disk cache. Next it registers the app with the
 * WeChat SDK using the id from PayConstant. Last it sets the share SDK's platform keys.
 */
package com.quaravik.app.base;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.quaravik.app.payUtil.weixinpay.PayConstant;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;

import java.io.File;

public class XingshuiApplication extends Application {
	private static XingshuiApplication mApp;

	 /**
	  * The static reference is set in the constructor, so getInstance returns this object as soon
	  * as it exists, even before onCreate runs.
	  */
	 public XingshuiApplication() {
		 mApp = this;
	 }
	
	public static XingshuiApplication getInstance() {
		return mApp;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(this);
		registerWeixin();
		initUMShare();
	}
	private void initImageLoader(Context context) {
      // The disk cache lives in a folder of the app's own cache storage, and that folder is used
      // by the LruDiscCache below.
      File cacheDir = StorageUtils.getOwnCacheDirectory(context,"renrentong/Cache");
      Log.e("cacheDir", cacheDir.getPath());
      // Memory-cached bitmaps are capped at 480×800. Three worker threads run just below normal
      // priority. LIFO order loads the most recent request first. The disk cache is 50 × 1024 ×
      // 1024 = 52,428,800 bytes and holds at most 100 files.
      ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
              context)
              .memoryCacheExtraOptions(480, 800)
              .threadPoolSize(3)
              .threadPriority(Thread.NORM_PRIORITY - 2)
              .denyCacheImageMultipleSizesInMemory()
              .diskCacheSize(50 * 1024 * 1024)
              .diskCacheFileNameGenerator(new Md5FileNameGenerator())
              .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
              .tasksProcessingOrder(QueueProcessingType.LIFO)
              .diskCacheFileCount(100)
              .diskCache(new LruDiscCache(cacheDir, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100))//自定义缓存路径
              .writeDebugLogs()
              .build();
      // This initializes the ImageLoader singleton. Universal Image Loader rejects display calls
      // until init has run, so this must stay early in onCreate.
      ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 注册到微信
	 */
	private void registerWeixin(){
		// The false argument turns off signature checking. registerApp then registers the same app
		// id with the installed WeChat client.
		final IWXAPI wxapi = WXAPIFactory.createWXAPI(this, PayConstant.WENXIN_APPID, false);
		// 注册APP到微信
		wxapi.registerApp(PayConstant.WENXIN_APPID);
		int wxSdkVersion = wxapi.getWXAppSupportAPI();
		if (wxSdkVersion >= Build.PAY_SUPPORTED_SDK_INT) {
		} 
		
	}
	/**
	 * Sets app keys for WeChat, Sina Weibo and QQ Zone in the share SDK's global PlatformConfig.
	 */
	private void initUMShare(){
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setSinaWeibo("","");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
	}
	
}
