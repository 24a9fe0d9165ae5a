/*
 * Stores collected log events as one JSON array in a cache file. addLog reads the array from the
 * file, appends {"event": data.jsonObject()} and writes the whole array back. getListFromFile
 * turns a missing or empty file into an empty array, and clearFile deletes the file. addLog and
 * writeToFile are static synchronized and so share the class lock, and reads also take the read
 * half of rwl.
 */
package com.quaravik.app.datacolapi;

import android.content.Context;
import android.text.TextUtils;

import com.quaravik.app.util.KbLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonFunc {
    private static ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

    /**
     * Holding the class lock keeps two addLog calls from interleaving their read, append and
     * rewrite steps.
     */
    public static synchronized void addLog(Context mCon, String key,
            LogData data) {
        if(mCon != null){
            // Every event goes to the same log.cache file in the app cache directory, and each
            // call rewrites the whole array.
            String filePath = mCon.getCacheDir().getAbsolutePath() + "/log.cache";
            KbLog.e(filePath);
            try {
	            	JSONArray dataArr = getListFromFile(filePath);
	            	JSONObject jsonObject = new JSONObject();
				jsonObject.put("event", data.jsonObject());
				dataArr.put(jsonObject);
				writeToFile(filePath, dataArr);
            } catch (JSONException e) {
            	    e.printStackTrace();
            }
        }
    }
    
    /**
     * 从缓存文件里读取log事件
     */
    public static JSONArray getListFromFile(String path) throws JSONException{
    	String jsonArr = readDataFromFile(path);
    	JSONArray array;
    		// An empty string comes back for a missing file, an empty file, a failed read or an
    		// unavailable lock, and each of these starts a new empty array.
    		if(TextUtils.isEmpty(jsonArr)){
    			array = new JSONArray();
    		}else{
    			array = new JSONArray(jsonArr);
    		}
    		return array;
    }

    /**
     * 清理日志文件
     * @param path 日志文件存在的路径
     */
    public static void clearFile(String path){
    	File file = new File(path);
    	if(file.exists()){
    		file.delete();
    		YDLog.i("日志文件移除成功");
    	}
    }
    
    private static String readDataFromFile(String fileName) {
        File file = new File(fileName);

        if (!file.exists()) {
            return "";
        } else {
            FileInputStream in = null;
            StringBuffer strContent = new StringBuffer();
            // tryLock does not wait: if the read lock can't be taken at once, the method returns
            // an empty string.
            if (!rwl.readLock().tryLock()) {// 如果文件块锁死则返回
                return strContent.toString();
            } else {
                try {
                    in = new FileInputStream(file);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] b = new byte[2048];
                    int n;
                    // Reads the file in 2048-byte chunks into memory; bos.toString() decodes the
                    // bytes with the platform default charset.
                    while ((n = in.read(b)) != -1) {
                        bos.write(b, 0, n);
                    }
                    strContent.append(bos.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs only on the branch where the lock was taken, so each unlock matches one
                    // successful tryLock.
                    rwl.readLock().unlock();
                }
            }
            return strContent.toString();
        }
    }

    public synchronized static void writeToFile(String path,
            JSONArray array) {
        FileWriter writer = null;
        try {
            // Passing false truncates the file. A null array leaves it empty, and an empty file
            // reads back as an empty array.
            writer = new FileWriter(path, false);// 重写文件
            if (array != null) {
                writer.write(array.toString());
            } else {
                writer.write("");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
