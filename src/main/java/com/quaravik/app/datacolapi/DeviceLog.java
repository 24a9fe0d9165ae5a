/*
 * Gathers a snapshot of device, app and network properties into public fields when constructed,
 * and serializes them to JSON for the analytics upload. Values that need a context (operator code,
 * persisted device id, network type, app version, screen size, stored user token) are read only
 * when a context is passed; the rest come from Build, Locale and DataConfig. The private
 * preference file "kbDataApi" keeps state shared across instances: the generated device id and the
 * user token written by setUserData. jsonObject always emits the core keys, using empty strings
 * for missing values, and adds operator, coordinates and channel only when they are non-empty.
 */
package com.quaravik.app.datacolapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.quaravik.app.util.AppUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLog extends LogData{



    public String version;//                     版本
    public String appkey;               //appkey
    public String devicename;           //   机型
    public String platform;//             平台
    public String modulename;//	   模块名称
    public String os_version;//	     系统版本
    public String language;//	     语言
    public String lib_version;//	 sdk库版本
    public String network;//	       网络信息
    public String mccmnc;//	         网络供应商
    public String resolution;//	 屏幕分辨率
    /**
     * Neither coordinate is set in this class; jsonObject includes each one only when a caller has
     * filled it with a non-empty value.
     */
    public String longitude;//	     用户经度
    public String latitude;//	         用户纬度

    public String chanleId;//渠道

    public String deviceid;             //设备id
    public String usertoken;             //    用户id

    public String  time;                //时间

    public String sessionId;


    /**
     * A null context skips every context-dependent lookup, leaving mccmnc, deviceid, network,
     * version, resolution and usertoken null; jsonObject then writes "" for the ones it always
     * includes.
     */
    public DeviceLog(Context context){


        if (null != context){
            // Without READ_PHONE_STATE, mccmnc stays null and the key is left out of the JSON.
            if (checkPermission(context, "android.permission.READ_PHONE_STATE")) {  //android.permission.READ_PHONE_STATE
                TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                this.mccmnc = getMCCMNC(TelephonyMgr);
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // The id is read from preferences and generated only when none is stored, so every
            // instance on the device reports the same value.
            this.deviceid = this.getDeviceId(context);

            this.network = this.getNetworkTypeWIFI2G3G(cm);
            this.version = getVersion(context);
            this.resolution = this.getResolution(context);
            // Returns whatever setUserData last persisted, or null if it has never been called
            // with a context.
            this.usertoken =this.getSP(context).getString("usertoken",null);


        }

        this.devicename = getDeviceName();
        this.platform = "Android";
        this.modulename = Build.MODEL;//    模块名称
        this.language = this.getLanguage();
        // Milliseconds since the epoch, written as a decimal string.
        this.time = String.valueOf(System.currentTimeMillis());
        this.lib_version = "1.0";
        this.os_version = Build.VERSION.RELEASE;//    系统版本
        this.appkey = DataConfig.appKey;//    appkey
        this.chanleId=DataConfig.chanleId;
        /* mccmnc Network provider number
           longitude 经度
           latitude 纬度

         */
    }

    @Override
    public JSONObject jsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(mccmnc)){
            jsonObject.put("mccmnc",mccmnc);
        }
        if (!TextUtils.isEmpty(longitude)){
            jsonObject.put("longitude",longitude);
        }
        if (!TextUtils.isEmpty(latitude)){
            jsonObject.put("latitude",latitude);
        }
        if (!TextUtils.isEmpty(version)){
            jsonObject.put("version",version);
        }else{
            jsonObject.put("version","");
        }
        if (!TextUtils.isEmpty(appkey)){
            jsonObject.put("appkey",appkey);
        }else {
            jsonObject.put("appkey","");
        }
        if (!TextUtils.isEmpty(devicename)){
            jsonObject.put("devicename",devicename);
        }else{
            jsonObject.put("devicename","");
        }
        if (!TextUtils.isEmpty(platform)){
            jsonObject.put("platform",platform);
        }else{
            jsonObject.put("platform","");
        }
        if (!TextUtils.isEmpty(modulename)){
            jsonObject.put("modulename",modulename);
        }else{
            jsonObject.put("modulename","");
        }
        if (!TextUtils.isEmpty(os_version)){
            jsonObject.put("os_version",os_version);
        }else{
            jsonObject.put("os_version","");
        }
        if (!TextUtils.isEmpty(language)){
            jsonObject.put("language",language);
        }else{
            jsonObject.put("language","");
        }

        if (!TextUtils.isEmpty(lib_version)){
            jsonObject.put("lib_version",lib_version);
        }else{
            jsonObject.put("lib_version","");

        }
        if (!TextUtils.isEmpty(network)){
            jsonObject.put("network",network);
        }else{
            jsonObject.put("network","");
        }
        if (!TextUtils.isEmpty(resolution)){
            jsonObject.put("resolution",resolution);
        }else{
            jsonObject.put("resolution","");
        }
        // Unlike the core keys above, the channel gets no empty-string placeholder.
        if(!TextUtils.isEmpty(chanleId))
            jsonObject.put("chanleId",chanleId);
        return jsonObject;
    }

    /**
     * Updates the in-memory token and persists it for later instances; commit writes
     * synchronously, so the value is on disk before this returns. A null context leaves both the
     * field and the stored value unchanged.
     */
    public void setUserData(Context mCon,String userData){

        if(null !=mCon){
            usertoken = userData;
            SharedPreferences.Editor mEdit =  getSP(mCon).edit();
            mEdit.putString("usertoken",userData);
            mEdit.commit();

        }

    }


    /**
     * Returns the operator code, or "" when it is null or when any exception occurs (including a
     * null manager), so the result is never null.
     */
    public  String getMCCMNC(TelephonyManager TelephonyMgr){
        String networkOperator = "";
        try
        {
            String tmp = TelephonyMgr.getNetworkOperator();
            if (tmp == null)
            {
                networkOperator = "";
            }else{
                networkOperator = tmp;
            }


        }catch (Exception e){

        }
        return networkOperator;

    }


    /**
     * When the model already starts with the manufacturer, only the model is used, else the two
     * are joined with a space. Example: manufacturer "samsung" and model "SM-G900" give "Samsung
     * SM-G900"; "Google" and "Google Pixel" give "Google Pixel". The prefix test is
     * case-sensitive. Returns null if an exception occurs.
     */
    public String getDeviceName()
    {
        String deviceName = null;
        try
        {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer == null) {
                manufacturer = "";
            }
            String model = Build.MODEL;
            if (model == null) {
                model = "";
            }

            if (model.startsWith(manufacturer)) {
                deviceName = capitalize(model).trim();
            } else {
                deviceName = (capitalize(manufacturer) + " " + model).trim();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return  deviceName;

    }


    /**
     * Both the device id and the user token live in this private-mode file, so every caller shares
     * the same values.
     */
    private static SharedPreferences getSP(Context mCon){
        SharedPreferences sp =   mCon.getSharedPreferences("kbDataApi", Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * The first call, or any call that finds an empty value, generates an id and stores it; apply
     * writes asynchronously, but the in-memory preferences see it at once, so an immediate second
     * call reads the same id.
     */
    public static String  getDeviceId( Context context){
        String dId;
        SharedPreferences sp = getSP(context);
        dId = sp.getString("deviceid",null);
        if (TextUtils.isEmpty(dId)){
            dId = deviceId(context);
            sp.edit().putString("deviceid",dId).apply();
        }
        return dId;
    }

    private static boolean checkPermission(Context context, String permission) {
        return  ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;

    }


    /**
     * Prefers the token from AppUtils; otherwise hashes the IMEI, a digit string derived from
     * Build fields, the Android ID and the Wi-Fi MAC. Any part that is null joins the string as
     * the text "null", so the hash still yields a value.
     */
    public static String deviceId(Context context) {
        String deviceId = AppUtils.getPhoneToken(context);
        if (TextUtils.isEmpty(deviceId)) {
            // fall back to a hash built from hardware and build identifiers
            String m_szImei = null;
            if (checkPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    // SecurityException is caught here because the permission check above does not
                    // guarantee the call is allowed.
                    m_szImei = TelephonyMgr.getDeviceId();
                } catch (SecurityException e) {
                    m_szImei = null;
                }
            }
            String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), "android_id");
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
            // Each Build field adds the last digit of its length, e.g. a BRAND of "google" (6
            // chars) adds "6"; with 13 fields the result is "35" followed by 13 digits.
            String m_szDevIDShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                    + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
                    + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
                    + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
                    + Build.TYPE.length() % 10 + Build.USER.length() % 10;
            String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC;
            deviceId = getMD5Str(m_szLongID);
        }
        return deviceId;
    }

    /**
     * Hashes the input's bytes in the platform default charset and hex-encodes the 16-byte digest
     * as 32 uppercase characters.
     */
    public static String getMD5Str(String input){
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        m.update(input.getBytes(),0,input.length());
        byte p_md5Data[] = m.digest();
        String m_szUniqueID = new String();
        for (int i=0;i<p_md5Data.length;i++) {
            // Masking turns the signed byte into 0–255, e.g. byte -1 becomes 255 and prints as
            // "ff".
            int b =  (0xFF & p_md5Data[i]);
            // Values up to 15 get a leading zero, e.g. 10 becomes "0a", so every byte gives
            // exactly two characters.
            if (b <= 0xF)
                m_szUniqueID+="0";
            m_szUniqueID+=Integer.toHexString(b);
        }
        return m_szUniqueID.toUpperCase();
    }

    /**
     * Gives the default locale's language code, such as "en", and "" instead of null.
     */
    public static String getLanguage(){
        String  language  =  Locale.getDefault().getLanguage();
        if (language == null){
            language = "";
        }

        return language;
    }


    /**
     * Upper-cases only the first character, e.g. "xiaomi" becomes "Xiaomi"; strings already
     * starting in upper case come back unchanged, and null or empty gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    /**
     * Returns "wifi" when the active network's type name lowercases to "wifi"; otherwise returns
     * the extra info of network type 0 (mobile), which may be null. No active network or any
     * exception gives "". jsonObject writes "" for a null or empty result.
     */
    public static String getNetworkTypeWIFI2G3G(ConnectivityManager cm) {
        String str = "";
        try {
            NetworkInfo localNetworkInfo = cm.getActiveNetworkInfo();
            if (localNetworkInfo != null) {
                if (localNetworkInfo.getTypeName() != null) {
                    str = localNetworkInfo.getTypeName().toLowerCase(Locale.US);
                    if (!str.equals("wifi")) {
                        str = cm.getNetworkInfo(0).getExtraInfo();
                    }
                }
            }
        } catch (Exception localException) {
            str = "";
        }
        return str;
    }

    /**
     * Reads this app's versionName from the package manager; returns null if the lookup throws.
     */
    public String getVersion(Context mCon){
        String versionName = null;

        try {
            PackageManager manager = mCon.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mCon.getPackageName(), 0);
            versionName = info.versionName;
        }catch (Exception e){
            e.printStackTrace();
        }
        return versionName;

    }

    /**
     * 获取分辨率
     */
    public String getResolution(Context context)
    {
        // Width and height follow the current orientation, so rotating the device swaps them, e.g.
        // "1080x1920" in portrait becomes "1920x1080".
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
    }
}
