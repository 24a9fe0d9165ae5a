/*
 * Base type whose subclasses each build their own JSON record.
 */
package com.quaravik.app.datacolapi;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LogData {

    public  abstract   JSONObject jsonObject() throws JSONException;
}
