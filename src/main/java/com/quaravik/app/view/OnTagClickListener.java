/*
 * Callback for a click on one item view of a FlowTagLayout.
 */
package com.quaravik.app.view;

import android.view.View;

public interface OnTagClickListener {

	public void onItemClick(FlowTagLayout parent, View view, int position);

}
