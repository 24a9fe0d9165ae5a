package com.quaravik.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quaravik.app.base.BTApplication;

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

    private int audittype = -1;

    private static SPManager sharedp;


    /**
     * Creates one shared instance on first call. Later calls ignore the context they pass.
     */
    public static SPManager getInstance(Context context) {
        if (sharedp == null) {
            sharedp = new SPManager(context);
        }
        return sharedp;
    }

    /**
     * Uses the application object when no context is at hand. Shares the same instance as the
     * overload above.
     */
    public static SPManager getInstance() {
        if (sharedp == null) {
            sharedp = new SPManager(BTApplication.getInstance());
        }
        return sharedp;
    }

    private SPManager(Context context) {
        // Every key below lives in this one private "xingshui" preferences file.
        shp = context.getSharedPreferences(APPNAME, Context.MODE_PRIVATE);
    }

    public void savePayType(int type) {
        SharedPreferences.Editor editor = shp.edit();
        editor.putInt(PAYTYPE, type);

        editor.commit();
    }

    public int getPayType() {
        return shp.getInt(PAYTYPE, 0);
    }

    //登录成功 ， 保存登录用的信息 TOKEN 用户名 手机号
    private String userToken, userAccount;

    /**
     * Token and account are also kept in memory, so their getters skip the file until they are
     * cleared.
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
        return shp.getString(USER_NAME, "");
    }

    public void setUserName(String userName) {
        shp.edit().putString(USER_NAME, userName).commit();
    }

    public String getLoginPhone() {
        // A null or empty cached account is read again from the file on each call. It is null if
        // never saved.
        if (userAccount == null || userAccount.length() == 0) {
            userAccount = shp.getString(LOGIPhone, null);
        }
        return userAccount;
    }

    public void setLoginPhone(String userAccount) {
        this.userAccount = userAccount;
        shp.edit().putString(LOGIPhone, userAccount).commit();
    }


    public String getUserToken() {
        // After logout the cache is null, so this reads the file, which no longer has a token.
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

    /**
     * Keeps audittype in step with the stored status: waiting 1, pass 2, fail 3, black 4, anything
     * else -1.
     */
    public void saveUserCheckPass(String checkPass) {
        shp.edit().putString(UserCheckPass, checkPass).commit();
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

    /**
     * Always 1, whatever is stored.
     */
    public int getUserType() {
        return 1;
    }

    public int getAudittype() {
        // -1 means not yet derived. A missing or unknown status stays -1 and is parsed again on
        // every call.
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
        return audittype;
    }

    /**
     * Clears only token, review status and address. User name, phone, pay type, the union pay flag
     * and the cached account all survive logout.
     */
    public void userLogout() {
        userToken = null;
        audittype = -1;
        SharedPreferences.Editor editor = shp.edit();
        // Putting null removes the key, so the getters fall back to their defaults.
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
        return shp.getBoolean(UNION_PAY_CALL_FLAG, false);
    }
}
