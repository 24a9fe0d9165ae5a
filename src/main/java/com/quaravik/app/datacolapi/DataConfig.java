/*
 * Static settings shared by the data collection code: chanleId, the app key that init sets, and
 * the flag that setLogEnabled sets.
 */
package com.quaravik.app.datacolapi;

public class DataConfig {

	/**
	 * 设置渠道标识号，用来做渠道推广跟踪
	 */
	public static String chanleId;

	public static String appKey;
	public static boolean logEnabled;

}
