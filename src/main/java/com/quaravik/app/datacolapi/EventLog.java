/*
 * Holds one custom event's attributes in public fields and converts them to JSON for upload. Each
 * key is written only when its field is non-empty, so unset fields are absent rather than sent as
 * "".
 */
package com.quaravik.app.datacolapi;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLog extends LogData {

    public String event_identifier;        //@"事件唯一的Id"
    public String time;                    //@"当前时间"
    public String label;                   //@"事件名称"
    public String version;                 //@"app版本"
    public String deviceid;                //@"设备id"
    public String appkey;                  //@"appKey"
    public String useridentifier;          //@"用户唯一标识"
    public String args;

    /**
     * Keys match the field names exactly, and args is put in as a plain string rather than a
     * nested object, so the receiver has to parse it again.
     */
    @Override
    public JSONObject jsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(event_identifier)){
            jsonObject.put("event_identifier",event_identifier);
        }
        if (!TextUtils.isEmpty(time)){
            jsonObject.put("time",time);
        }
        if (!TextUtils.isEmpty(label))
            jsonObject.put("label",label);
        if (!TextUtils.isEmpty(version)){
            jsonObject.put("version",version);
        }
        if (!TextUtils.isEmpty(deviceid)){
            jsonObject.put("deviceid",deviceid);
        }
        if (!TextUtils.isEmpty(appkey))
            jsonObject.put("appkey",appkey);
        if (!TextUtils.isEmpty(useridentifier))
            jsonObject.put("useridentifier",useridentifier);
        if (!TextUtils.isEmpty(args))
            jsonObject.put("args",args);
        return jsonObject;
    }
}
