/*
 * Parses one seller's header row, tagged TYPE_HEAD, from JSON: the title, message, seller id, the
 * seller's activities, a notice list and the seller's groups. Each handleJson call rebuilds these
 * lists from the new JSON, so one instance can be refreshed in place. userGroup_id starts at -1
 * and is set to the first group's id whenever groups arrive. setUserGroup_id can change it later,
 * while group_id keeps the parsed value.
 */
package com.quaravik.app.bean.newV;

import android.text.TextUtils;

import com.quaravik.app.util.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingTerm extends ShoppingBean {
	private String title;
	private String message;
	private int userGroup_id = -1;
	private int group_id;
	private ArrayList<ShoppingAct> actList;
	private ArrayList<ShoppingAct> noticeList;
	private ArrayList<ShoppingTermGroup> groupList;

	public ShoppingTerm() {
		super();
		holderType = Constants.TYPE_HEAD;
	}

	public void handleJson(JSONObject json) {
		title = json.optString("title");
		message = json.optString("message");
		id = json.optInt("seller_id");

		// The notice list is cleared rather than replaced, so a list handed out earlier by
		// getNoticeList sees the new contents. The message notice, with act type -1, is added
		// before any make_up notices, which have act type -2.
		if (noticeList != null)
			noticeList.clear();
		if (!TextUtils.isEmpty(message)) {
			if (noticeList == null)
				noticeList = new ArrayList<ShoppingAct>();

			ShoppingAct shoppingAct = new ShoppingAct();
			shoppingAct.setTitle(message);
			shoppingAct.setActType(-1);
			noticeList.add(shoppingAct);
		}

		JSONArray jsonArray = json.optJSONArray("activity_list");
		// A fresh activity list is built on every call; with no activities it becomes null, not
		// empty.
		if (jsonArray != null && jsonArray.length() > 0) {
			actList = new ArrayList<ShoppingAct>();

			JSONObject subJson;
			ShoppingAct shoppingAct;
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				subJson = jsonArray.optJSONObject(i);
				shoppingAct = new ShoppingAct();
				shoppingAct.handleTermJson(subJson);
				actList.add(shoppingAct);
			} // End (int i = 0; i < size; i++)
		} else if (actList != null) {
			actList.clear();
			actList = null;
		}

		jsonArray = json.optJSONArray("make_up");
		if (jsonArray != null && jsonArray.length() > 0) {
			if (noticeList == null)
				noticeList = new ArrayList<ShoppingAct>();

			JSONObject subJson;
			ShoppingAct shoppingAct;
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				subJson = jsonArray.optJSONObject(i);

				shoppingAct = new ShoppingAct();
				shoppingAct.setTitle(subJson.optString("title"));
				shoppingAct.setActType(-2);
				shoppingAct.setTag(subJson.optString("tag"));
				// The make_up entry's url is stored through setActivity_id and its message through
				// setDes.
				shoppingAct.setActivity_id(subJson.optString("url"));
				shoppingAct.setDes(subJson.optString("message"));
				noticeList.add(shoppingAct);
			}
		}

		jsonArray = json.optJSONArray("group");
		if (jsonArray != null && jsonArray.length() > 0) {
			int size = jsonArray.length();

			// A single group sets both ids and leaves groupList null. With two or more groups,
			// group_id takes the first group's id and each group gets this seller's id, which is
			// why id is read before this block.
			if (size == 1) {
				JSONObject subJson = jsonArray.optJSONObject(0);
				group_id = subJson.optInt("group_id");
				userGroup_id = group_id;
				groupList = null;
			} else {
				groupList = new ArrayList<ShoppingTermGroup>();

				JSONObject subJson;
				ShoppingTermGroup shopShoppingTermGroup;
				group_id = jsonArray.optJSONObject(0).optInt("group_id");
				userGroup_id = group_id;
				for (int i = 0; i < size; i++) {
					subJson = jsonArray.optJSONObject(i);
					shopShoppingTermGroup = new ShoppingTermGroup();
					shopShoppingTermGroup.handleJson(subJson);
					shopShoppingTermGroup.setSellerId(id);
					groupList.add(shopShoppingTermGroup);
				}// End (int i = 0; i < size; i++)
			}
		} else if (groupList != null) {
			groupList.clear();
			groupList = null;
		}
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public int getGroup_id() {
		return group_id;
	}
	
	public int getUserGroup_id() {
		return userGroup_id;
	}
	
	public void setUserGroup_id(int userGroup_id) {
		this.userGroup_id = userGroup_id;
	}

	public ArrayList<ShoppingAct> getActList() {
		return actList;
	}

	public ArrayList<ShoppingAct> getNoticeList() {
		return noticeList;
	}

	public ArrayList<ShoppingTermGroup> getGroupList() {
		return groupList;
	}
}
