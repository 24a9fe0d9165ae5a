/*
 * Groups the app IDs and app secrets for QQ, Sina and WeChat sharing as static string constants
 * that are read elsewhere.
 */
package com.quaravik.app;

/**
 * 所有的分享相关的APPID和APPSECRET
 * 
 * 
 */
public class ShareConstant {

    /** QQ的APPID和APPSECRET */
    public static final String QQ_APPID = "YOUR_QQ_APPID";
    public static final String QQ_APPSECRET = "YOUR_QQ_APPSECRET";

    /** 新浪的APPID和APPSECRET */
    public static final String SINA_APPID = "";
    public static final String SINA_APPSECRET = "";

    /** 微信的APPID和APPSECRET */
    public static final String WECHAT_APPID = "YOUR_WECHAT_APPID";
    public static final String WECHAT_APPSECRET = "YOUR_WECHAT_APPSECRET";
    


}
