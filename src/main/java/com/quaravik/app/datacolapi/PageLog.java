/*
 * Holds one page-visit record in public fields and converts it to JSON for upload. Each field is
 * written under its own name only when it is non-empty, so unset fields are left out.
 */
package com.quaravik.app.datacolapi;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLog extends LogData {

    public String  pageName	   ;//	    页面名称
    public String  deviceid	   ;//	    设备id
    public String  action	   ;//	    启动类型
    public String  version	   ;//	    应用版本
    public String  appkey	   ;//	    APP 唯一标识
    public String  useridentifier	   ;//	    用户标识
    public String  time	   ;//	    上传日期
    public String  sessionId;//    session

    /**
     * No key is ever sent with an empty placeholder; a record with every field unset yields an
     * empty JSON object.
     */
    @Override
    public JSONObject jsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        if (!TextUtils.isEmpty(pageName)){
            jsonObject.put("pageName",pageName);
        }
        if (!TextUtils.isEmpty(deviceid)){
            jsonObject.put("deviceid",deviceid);
        }
        if (!TextUtils.isEmpty(action)){
            jsonObject.put("action",action);
        }
        if (!TextUtils.isEmpty(version)){
            jsonObject.put("version",version);
        }
        if (!TextUtils.isEmpty(appkey)){
            jsonObject.put("appkey",appkey);
        }
        if (!TextUtils.isEmpty(useridentifier)){
            jsonObject.put("useridentifier",useridentifier);
        }
        if (!TextUtils.isEmpty(time)){
            jsonObject.put("time",time);
        }
        if (!TextUtils.isEmpty(sessionId)){
            jsonObject.put("sessionId",sessionId);
        }


        return jsonObject;
    }
}
