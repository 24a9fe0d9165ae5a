/*
 * Parses a JSON string into a three-level tree. The top-level "data" array becomes provinces, each
 * province's "son" array becomes its cities, and each city's "son" array becomes its areas, every
 * node carrying an id and a name. A missing key or a wrong type makes the org.json getters throw
 * JSONException out of getJsonDates.
 */
package com.quaravik.app.view;

import android.util.Log;

import com.quaravik.app.bean.MeAreaBean;
import com.quaravik.app.bean.MeCityBean;
import com.quaravik.app.bean.MeProvinceBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpinnerView {
	/**
	 * Shared static field, overwritten by each province built in each call.
	 */
	private static MeProvinceBean meProvinceBean;
	public static List<MeProvinceBean> getJsonDates(String json) throws JSONException {
		List<MeProvinceBean> list = new ArrayList<MeProvinceBean>();
		if (json != null) {
			JSONObject jsonobject = new JSONObject(json);
			JSONArray province =jsonobject.getJSONArray("data");
			for (int j = 0; j < province.length(); j++) {
				JSONObject provincejson = province.getJSONObject(j);
				String pid = provincejson.getString("id");
				String pname= provincejson.getString("name");
				meProvinceBean = new MeProvinceBean();
				meProvinceBean.setId(pid);
				meProvinceBean.setName(pname);
				list.add(meProvinceBean);
				
				JSONArray city = provincejson.getJSONArray("son");
				// The child list is attached to its parent before it is filled, and items are then
				// added to that same local list.
				List<MeCityBean> citylist = new ArrayList<MeCityBean>();
				meProvinceBean.setMeCityBean(citylist);
				for (int k = 0; k < city.length(); k++) {
				  JSONObject citylistjson=city.getJSONObject(k);
				  String cid = citylistjson.getString("id");
				  String cname = citylistjson.getString("name");
				  
				  MeCityBean meCityBean = new MeCityBean();
				  meCityBean.setId(cid);
				  meCityBean.setName(cname);
				  citylist.add(meCityBean);
				  
				  JSONArray area=citylistjson.getJSONArray("son");
				  List<MeAreaBean> arealist = new ArrayList<MeAreaBean>();
				  meCityBean.setMeAreaBean(arealist);
				
					for (int l = 0; l < area.length(); l++) {
						JSONObject arealistjson = area.getJSONObject(l);
						String aid = arealistjson.getString("id");
						String aname = arealistjson.getString("name");
						MeAreaBean meAreaBean = new MeAreaBean();
						meAreaBean.setId(aid);
						meAreaBean.setName(aname);
						arealist.add(meAreaBean);
					}
				}
			}
			// Logs the whole parsed list at error level.
			Log.e("JSON", "fdsfsdfs" + list);
		} else 
			{
			// Null input returns null, while a "data" array that is present but empty returns an
			// empty list.
			list = null;
		}
		return list;
	}
	
}
