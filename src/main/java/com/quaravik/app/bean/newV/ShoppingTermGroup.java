/*
 * Parses one selectable group of a seller, tagged TYPE_BODY, and joins its activity titles into
 * one multi-line title. The seller id is set separately through setSellerId.
 */
package com.quaravik.app.bean.newV;

import com.quaravik.app.util.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingTermGroup extends ShoppingBean {

	private int group_id;
	private String title;

	@Override
	public void handleJson(JSONObject json) {
		holderType = Constants.TYPE_BODY;
		group_id = json.optInt("group_id");
		check = json.optInt("selected") == 1;

		JSONArray jsonArray = json.optJSONArray("activities");
		if (jsonArray != null && jsonArray.length() > 0) {
			StringBuffer stringBuffer = new StringBuffer();
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				stringBuffer.append(jsonArray.optJSONObject(i).optString(
						"title"));
				stringBuffer.append("\n");
			}

			// Drops the trailing newline, so titles A and B give "A\nB". With no activities, or
			// with a single empty title that gives just "\n", title keeps its previous value.
			if (stringBuffer != null && stringBuffer.length() > 1)
				title = stringBuffer.delete(stringBuffer.length() - 1,
						stringBuffer.length()).toString();
		}
	}

	public int getGroup_id() {
		return group_id;
	}

	public void setSellerId(int sellerId) {
		this.id = sellerId;
	}

	public String getTitle() {
		return title;
	}
}
