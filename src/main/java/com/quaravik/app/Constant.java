/*
 * Holds app-wide constants; currently only the list page size.
 */
package com.quaravik.app;

/**
 * 定义常量类
 * 
 */
public class Constant {

	public static final int PAGESIZE = 10;// 每页10条数据

}
