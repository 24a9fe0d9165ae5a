/*
 * Wraps Umeng social sharing. share builds a ShareAction for one platform from a ShareContent and
 * sends it through the currently bound Activity, reporting the outcome to the caller's
 * UMShareListener. The static instance and its activity field are the only state, so every share
 * and authorization uses whichever activity the latest getInstance call supplied.
 */
package com.quaravik.app.util;

import android.app.Activity;
import android.os.Handler;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

/**
 * One instance per process, bound to the Activity from the most recent getInstance call.
 */
public class UMShareAndLoginUtil {
    public static String share = "com.umeng.share";
    private static UMShareAndLoginUtil mInstance = null;
    private Activity mActivity;
    private Handler mHandler;
    private UMAuthListener unAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        }
        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        }
        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
        }
    };
    /**
     * Each call binds the shared instance to its activity argument and returns it.
     */
    public static UMShareAndLoginUtil getInstance(Activity activity){
        if (mInstance == null) {
            mInstance = new UMShareAndLoginUtil(activity);
        }
        // Because the activity is replaced on every call, a share started later from an older
        // caller still runs against the newest activity.
        mInstance.mActivity = activity;
        return mInstance;
    }

    private UMShareAndLoginUtil(Activity activity){
        mActivity = activity;
    }


    /**
     * Title, text, target URL and image are each applied only when non-null, so any subset can be
     * shared; shareContent itself must be non-null. The callback is set before share() so that it
     * receives the result.
     */
    public void share(SHARE_MEDIA medium, ShareContent shareContent, UMShareListener callBackListener) {
        ShareAction shareAction = new ShareAction(mActivity).setPlatform(medium);
        if(shareContent.getTitle()!=null){
            shareAction.withTitle(shareContent.getTitle());
        }
        if (shareContent.getShareText() != null) {
            shareAction.withText(shareContent.getShareText());
        }
        if (shareContent.getShareUrl() != null) {
            shareAction.withTargetUrl(shareContent.getShareUrl());
        } 
        UMImage image = shareContent.getImage();
        if (image != null) {
            shareAction.withMedia(image);
        } 
        shareAction.setCallback(callBackListener);
        shareAction.share();
    } 
    private void authPlatform(SHARE_MEDIA platform) {
        UMShareAPI umShareAPI = UMShareAPI.get(mActivity);
        umShareAPI.doOauthVerify(mActivity, platform, unAuthListener);
    }
}
