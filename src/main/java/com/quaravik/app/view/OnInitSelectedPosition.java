/*
 * Callback that answers, for a position, whether it counts as selected.
 */
package com.quaravik.app.view;

public interface OnInitSelectedPosition {

	public boolean isSelectedPosition(int position);

}
