/*
 * Holds one event record and turns it into JSON for upload. Most keys are written only when
 * non-empty, while args is always present and clientInfo is nested as an object.
 */
package com.quaravik.app.datacolapi;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*参模
*event_id: 事件uuid
*time: 当前时间
*token：用户唯一id
*deviceid：设备id
*args：事件参数 json字符串
*sessionId：同一次启动的session
* label：事件名称
* */
public class InfoEvent extends LogData {

    public String event_id;
    public String time;
    public String token;
    public String deviceId;
    public String args;
    public JSONObject clientInfo;
    public String sessionId;
    public String label;

    @Override
    public JSONObject jsonObject() throws JSONException {
        JSONObject jsonObject=new JSONObject();
        if (!TextUtils.isEmpty(event_id))
            jsonObject.put("event_id",event_id);
        if (!TextUtils.isEmpty(time))
            jsonObject.put("time",time);
        if (!TextUtils.isEmpty(token))
            jsonObject.put("token",token);
        if (!TextUtils.isEmpty(deviceId))
            jsonObject.put("deviceId",deviceId);
        // args is the only key with a placeholder: it is sent as "" when unset.
        if (!TextUtils.isEmpty(args))
            jsonObject.put("args",args);
        else{
            jsonObject.put("args","");
        }
        // clientInfo goes in as a nested JSON object and is skipped when null or when it has no
        // keys.
        if (clientInfo!=null&&clientInfo.length()>0)
            jsonObject.put("clientInfo",clientInfo);
        if (!TextUtils.isEmpty(sessionId))
            jsonObject.put("sessionId",sessionId);
        if (!TextUtils.isEmpty(label))
            jsonObject.put("label",label);
        return jsonObject;
    }


}
