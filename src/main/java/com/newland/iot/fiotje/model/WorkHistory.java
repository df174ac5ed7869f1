/*
 * Work record whose getters reshape some values on read: the two time getters pass the stored text
 * through createTimeFilter and getName passes it through cropNameFilter. Setters store raw values,
 * so the fields always keep the full text.
 */
package com.newland.iot.fiotje.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 工作记录的实体类
 * 
 */
public class WorkHistory implements Serializable{
	public String begin_time;
	public String create_operator_id;
	public String end_time;
	public String land_name;
	public String name;
	public String user_name;
	public String work_name;
	public String work_record_id;
	
	public String getBegin_time() {
		// Returns the shortened form from createTimeFilter, not the stored text; reading the
		// public field directly gives the full value.
		return createTimeFilter(begin_time);
	}
	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}
	public String getCreate_operator_id() {
		return create_operator_id;
	}
	public void setCreate_operator_id(String create_operator_id) {
		this.create_operator_id = create_operator_id;
	}
	public String getEnd_time() {
		return createTimeFilter(end_time);
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getLand_name() {
		return land_name;
	}
	public void setLand_name(String land_name) {
		this.land_name = land_name;
	}
	public String getName() {
		return cropNameFilter(name);
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getWork_name() {
		return work_name;
	}
	public void setWork_name(String work_name) {
		this.work_name = work_name;
	}
	public String getWork_record_id() {
		return work_record_id;
	}
	public void setWork_record_id(String work_record_id) {
		this.work_record_id = work_record_id;
	}
	/**
	 * 给作物名称加一个过滤器
	 * @param cropName 作物名称
	 */
	private String cropNameFilter(String cropName){
		if (!TextUtils.isEmpty(cropName)) {
			int start = cropName.indexOf("_");
			if (start != -1) {
				cropName = cropName.substring(start + 1);
				int end = cropName.indexOf("_");
				if (end != -1) {
					cropName = cropName.substring(0, end);
				}
			}
		}
		return cropName;
	}
	/**
	 * 给创建时间加一个过滤器
	 * @param date_time 时间
	 */
	private String createTimeFilter(String date_time){
		if(date_time.length() > 10){
			date_time = date_time.substring(5, 10);
		}
		return date_time;
		
	} 
}
