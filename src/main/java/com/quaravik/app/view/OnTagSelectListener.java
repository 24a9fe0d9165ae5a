/*
 * Callback that receives a FlowTagLayout's selected positions as a list.
 */
package com.quaravik.app.view;

import java.util.List;

public interface OnTagSelectListener {

	public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);

}
