package com.quaravik.app.bean;

import com.quaravik.app.bean.newV.TagBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A brand of a goods category. The XS screens get it from Gson (id, brand_name); the category tab
 * fills it with handleData, which also turns the "series" names into unselected tags.
 */
public class BrandJson implements Serializable {
    private int id;
    private String brand_name;
    private ArrayList<TagBean> series;

    /**
     * series is never null after this: a brand without a "series" array gets an empty list.
     */
    public void handleData(JSONObject json) {
        id = json.optInt("id");
        brand_name = json.optString("brand_name");
        series = new ArrayList<>();
        JSONArray array = json.optJSONArray("series");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                TagBean bean = new TagBean();
                bean.status = 1;
                bean.tagStr = array.optString(i);
                series.add(bean);
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public ArrayList<TagBean> getSeries() {
        return series;
    }
}
