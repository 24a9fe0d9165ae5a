/*
 * Holds one public static IntStrResultListener that is shared across the whole process.
 */
package com.quaravik.app.payUtil;

import com.quaravik.app.listener.IntStrResultListener;

public class PayConstance {
	public static IntStrResultListener wxPayResultListener;
}
