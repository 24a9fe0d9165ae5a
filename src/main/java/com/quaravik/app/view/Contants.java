/*
 * Holds one shared string constant, the app folder name.
 */
package com.quaravik.app.view;

public class Contants {
	public static final String APP_FOLDER = "xscaigou";
}
