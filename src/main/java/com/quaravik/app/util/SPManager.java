/*
 * Stores login, address, payment and review-status data in the private preference file "xingshui"
 * through one shared instance, and every write is committed synchronously. The token and login
 * phone are also cached in fields, which their getters fill from storage on first use. The check
 * status is cached as a number, which getAudittype and saveAuditType translate to and from the XS
 * codes. saveLoginData and userLogout each write or clear several keys in one commit.
 */
package com.quaravik.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quaravik.app.base.XingshuiApplication;

/**
 * SharedPreferences  保存信息到本地文件
 *
 */
public class SPManager {
    private SharedPreferences shp;
    public final String APPNAME = "xingshui";

    public final String USER_NAME = "user_name";//用户昵称
    public final String LOGIPhone = "loginname";//手机号
    public final String AddressInfoDefault = "Address_Info_Default";

    public final String PAYTYPE = "pay_type";

    public final String USERTOKEN = "userToken";//用户登录后的token

    public final String UserCheckPass = "userCheckPass";

    /**
     * Numeric cache of the check status: 1 waiting, 2 pass, 3 fail, 4 black. A value of -1 means
     * unknown or not yet read, and it makes getAudittype rebuild the value from storage.
     */
    private int audittype = -1;

    private static SPManager sharedp;


    /**
     * The first call creates the single instance from the given context. Later calls ignore the
     * argument and return that same object.
     */
    public static SPManager getInstance(Context context) {
        if (sharedp == null) {
            sharedp = new SPManager(context);
        }
        return sharedp;
    }

    public static SPManager getInstance() {
        // When no instance exists yet, XingshuiApplication.getInstance() serves as the context, so
        // this works without a caller-supplied context.
        if (sharedp == null) {
            sharedp = new SPManager(XingshuiApplication.getInstance());
        }
        return sharedp;
    }

    private SPManager(Context context) {
        shp = context.getSharedPreferences(APPNAME, Context.MODE_PRIVATE);
    }

    public void savePayType(int type) {
        SharedPreferences.Editor editor = shp.edit();
        editor.putInt(PAYTYPE, type);

        editor.commit();
    }

    public int getPayType() {
        // Returns 0 when no pay type has been saved.
        return shp.getInt(PAYTYPE, 0);
    }

    //登录成功 ， 保存登录用的信息 TOKEN 用户名 手机号
    private String userToken, userAccount;

    /**
     * Writes all three values in one editor commit. It also primes the token and account caches,
     * so the matching getters need not read storage.
     */
    public void saveLoginData(String token, String username, String account) {
        this.userToken = token;
        this.userAccount = account;
        SharedPreferences.Editor editor = shp.edit();

        editor.putString(USERTOKEN, token);
        editor.putString(USER_NAME, username);
        editor.putString(LOGIPhone, account);

        editor.commit();
    }

    public String getUserName() {
        // Returns an empty string, not null, when no nickname is stored.
        return shp.getString(USER_NAME, "");
    }

    public void setUserName(String userName) {
        shp.edit().putString(USER_NAME, userName).commit();
    }

    public String getLoginPhone() {
        // Storage is read only when the cached account is null or empty. The result can still be
        // null if nothing was ever saved.
        if (userAccount == null || userAccount.length() == 0) {
            userAccount = shp.getString(LOGIPhone, null);
        }
        return userAccount;
    }

    public void setLoginPhone(String userAccount) {
        // Updates the cache and storage together so getLoginPhone stays consistent. setLoginName
        // routes here as well.
        this.userAccount = userAccount;
        shp.edit().putString(LOGIPhone, userAccount).commit();
    }


    public String getUserToken() {
        // Same lazy pattern as getLoginPhone: an empty or null cached token triggers a read, which
        // yields null if no token is stored.
        if (TextUtils.isEmpty(userToken)) {
            userToken = shp.getString(USERTOKEN, null);
        }
        return userToken;
    }


    /**
     * 保存地址信息
     */
    public void saveAddressInfo(String addressInfo) {
        shp.edit().putString(AddressInfoDefault, addressInfo).commit();
    }

    /**
     * 获取地址信息
     */
    public String getAddressInfo() {
        return shp.getString(AddressInfoDefault, null);
    }

    public void saveUserCheckPass(String checkPass) {
        shp.edit().putString(UserCheckPass, checkPass).commit();
        // Converts the text into the numeric cache right after persisting it. Any unrecognised
        // value, including null, sets -1.
        if ("check_waiting".equals(checkPass)) {
            audittype = 1;
        } else if ("check_pass".equals(checkPass)) {
            audittype = 2;
        } else if ("check_fail".equals(checkPass)) {
            audittype = 3;
        } else if ("check_black".equals(checkPass)) {
            audittype = 4;
        } else {
            audittype = -1;
        }
    }

    public String getUserCheckPass() {
        return shp.getString(UserCheckPass, null);
    }

    public int getUserType() {
        return 1;
    }

    /**
     * In the XS codes: "0" waiting, "1" fail, "2" pass, "3" black, "-1" none.
     */
    public String getAudittype() {
        // When the cache is -1, the value is rebuilt from the stored text, so the first call after
        // a restart reads storage.
        if (-1 == audittype) {
            String checkPass = getUserCheckPass();
            if ("check_waiting".equals(checkPass)) {
                audittype = 1;
            } else if ("check_pass".equals(checkPass)) {
                audittype = 2;
            } else if ("check_fail".equals(checkPass)) {
                audittype = 3;
            } else if ("check_black".equals(checkPass)) {
                audittype = 4;
            } else {
                audittype = -1;
            }
        }
        // Translates the number into the XS code. For example, stored "check_fail" gives 3, which
        // returns "1"; "check_pass" gives 2, which returns unchanged as "2"; and unknown text
        // returns "-1".
        return audittype == 1 ? "0" : audittype == 3 ? "1" : audittype == 4 ? "3" : String.valueOf(audittype);
    }

    /**
     * Stores an XS audit code ("0" waiting, "1" fail, "2" pass, "3" black) as the check status.
     */
    public void saveAuditType(String auditType) {
        // Converts an XS code back into check text; for example, "3" becomes "check_black". Any
        // other string is stored as given and sets the cache to -1.
        saveUserCheckPass("0".equals(auditType) ? "check_waiting" : "1".equals(auditType) ? "check_fail"
                : "2".equals(auditType) ? "check_pass" : "3".equals(auditType) ? "check_black" : auditType);
    }

    public void userLogout() {
        userToken = null;
        audittype = -1;
        SharedPreferences.Editor editor = shp.edit();
        // Putting null on the editor removes the key, so the token, check status and default
        // address getters fall back to their defaults. The cached account, the nickname, the user
        // ID and the is_login flag are left as they are.
        editor.putString(USERTOKEN, null);
        editor.putString(UserCheckPass, null);
        editor.putString(AddressInfoDefault, null);
        editor.commit();
    }


    //银联支付控制

    private final String UNION_PAY_CALL_FLAG = "union_ali_pay";

    public void saveUnionPayCallFlag(boolean flag) {
        shp.edit().putBoolean(UNION_PAY_CALL_FLAG, flag).commit();
    }

    public boolean getUnionPayCallFlag() {
        // Defaults to false when the flag has never been saved.
        return shp.getBoolean(UNION_PAY_CALL_FLAG, false);
    }


    //XS 登录信息: 用户ID、登录状态、密码、用户类型、收货地址

    public void saveUserID(String userID) {
        // From here on, keys are inline literals rather than the constants above, so a key's
        // spelling decides which stored value is read.
        shp.edit().putString("user_id", userID).commit();
    }

    public String getUserID() {
        return shp.getString("user_id", "");
    }

    public void setIsLogin(boolean isLogin) {
        shp.edit().putBoolean("is_login", isLogin).commit();
    }

    public boolean isLogin() {
        return shp.getBoolean("is_login", false);
    }

    public void setLoginName(String loginName) {
        // Login name and login phone share the "loginname" key and the same cache.
        setLoginPhone(loginName);
    }

    public String getLoginName() {
        return getLoginPhone();
    }

    public void setPwd(String pwd) {
        shp.edit().putString("login_pwd", pwd).commit();
    }

    public String getLoginPwd() {
        return shp.getString("login_pwd", null);
    }

    public void saveUserType(int userType) {
        shp.edit().putInt("user_type", userType).commit();
    }

    public void setAddAddress(String address) {
        shp.edit().putString("add_address", address).commit();
    }

    public String getAddAddress() {
        return shp.getString("add_address", null);
    }

    public void setAddName(String name) {
        shp.edit().putString("add_user_name", name).commit();
    }

    public String getAddUsername() {
        return shp.getString("add_user_name", null);
    }

    public void setAddPhone(String phone) {
        shp.edit().putString("add_phone", phone).commit();
    }

    public String getAddPhone() {
        return shp.getString("add_phone", null);
    }

    public void setAddressId(String addressId) {
        shp.edit().putString("add_id", addressId).commit();
    }

    public String getAddressId() {
        return shp.getString("add_id", null);
    }

    public void setAddProvinceId(String provinceId) {
        shp.edit().putString("add_province_id", provinceId).commit();
    }

    public void setAddCityId(String cityId) {
        shp.edit().putString("add_city_id", cityId).commit();
    }

    public void setAddAreaId(String areaId) {
        shp.edit().putString("add_area_id", areaId).commit();
    }
}
