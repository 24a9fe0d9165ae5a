/*
 * Uploads the cached log records in a single POST and puts them back into the cache when the
 * upload fails. postData reads a JSON array from log.cache in the app cache directory, empties the
 * file, sends the whole array through post, and on failure merges anything written meanwhile with
 * the unsent batch. post counts a call as successful only when the HTTP request succeeds and the
 * response JSON carries code 1.
 */
package com.quaravik.app.datacolapi;

import android.content.Context;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetFunc {


    /*
    发完成功  删除
    失败的  + 第一次取得的 写回缓存
    */

    public void postData(Context mCon) throws Exception {
        if (null != mCon){

            String filePath = mCon.getCacheDir().getAbsolutePath()+"/log.cache";
            JSONArray jsonArray = CommonFunc.getListFromFile(filePath);
            if (jsonArray == null || jsonArray.length() == 0){
                return;
            }

            // Emptying the file before the request keeps records appended during the upload apart
            // from the batch being sent.
            CommonFunc.clearFile(filePath);
            // The analytics.url system property, when set, replaces the default endpoint.
            String path = System.getProperty("analytics.url", "https://api.analytics.example/message/behavior");

            boolean result = post(path,jsonArray.toString());
            if (! result){
                // Records written since the clear go after the original batch, and the merged
                // array replaces the file contents, e.g. 5 unsent plus 2 new leaves 7 records.
                JSONArray newArray = CommonFunc.getListFromFile(filePath);
                int count = newArray.length();
                for (int i = 0; i <count ; i++) {
                    JSONObject jsobj2 = newArray.optJSONObject(i);
                    jsonArray.put(jsobj2);
                }
                CommonFunc.clearFile(filePath);
                CommonFunc.writeToFile(filePath,jsonArray);

            }
        }
    }

    /**
     * Sends the content as the form field "data". A missing "code" reads as 0 through optInt and
     * counts as failure, as do non-2xx replies, unparsable bodies and network exceptions.
     */
    public boolean  post(String url,String content){
        boolean success = true;
        OkHttpClient client =new OkHttpClient();
        RequestBody body=new FormBody.Builder().add("data",content).build();
        Request request=new Request.Builder().url(url).post(body).build();
        try {
            Response response=client.newCall(request).execute();
            if(response.isSuccessful()){
                String responeText=response.body().string();
                JSONObject jsonObject=new JSONObject(responeText);
                YDLog.i(responeText);
                if(1 != jsonObject.optInt("code")){
                    success = false;

                }
            }else{
                success = false;
                response.body().close();

            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

}
