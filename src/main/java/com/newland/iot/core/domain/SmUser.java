/*
 * Serializable login user with getters only and no setters or constructor arguments. toString
 * prints all four fields.
 */
package com.newland.iot.core.domain;

import java.io.Serializable;

/**
 * 登录用户，retMsg 为权限数字：1 作业，2 历史，3 控制，4 绑定，5 回收
 */
public class SmUser implements Serializable {

	private String user_id;
	private String ec_id;
	private String user_name;
	/**
	 * Held as a String, so the permission numbers from the class comment are compared as text, not
	 * as integers.
	 */
	private String retMsg;

	public String getUser_id() {
		return user_id;
	}

	public String getEc_id() {
		return ec_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getRetMsg() {
		return retMsg;
	}

	@Override
	public String toString() {
		return "SmUser [user_id=" + user_id + ", ec_id=" + ec_id + ", user_name=" + user_name
				+ ", retMsg=" + retMsg + "]";
	}
}
