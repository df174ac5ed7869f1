/*
 * Shared settings: a base server URL with a derived categories path, receiver priority bounds,
 * mutable current priorities that start at the minimum, and the asset folder holding SQL files.
 */
package com.newland.iot.core.global;

public class GlobalContants {
	
	public static final String SERVER_URL = "http://10.0.2.2:8080/zhbj";
	
	public static final String CATEGORIES_URL =SERVER_URL+"/categories.json";
	
	/**
	 * 网络请求的广播接收器的最低(高)优先级常量
	 */
	public static final int MIN_BOARD_PRIORITY = 200;
	public static final int MAX_BOARD_PRIORITY = 999;
	
	/**
	 * 当前网络请求BoardReceiver的优先级
	 */
	public static int CUR_NETWORKBOARD_PRIORITY = MIN_BOARD_PRIORITY;
	public static int CUR_SCANBOARD_PRIORITY = MIN_BOARD_PRIORITY;
	
	/**
	 * sql文件保存的资产目录
	 */
	public static final String SQL_FILE_LOC = "sql/";
}
