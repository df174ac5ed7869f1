/*
 * Land node in a tree: children holds sub-lands and parentFarmLand points back, alongside
 * controller, timing and status details and a selection flag.
 */
package com.newland.iot.fiotje.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 土地实体类
 * 
 * 
 */
public class FarmLand implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String parent_land_id;
	public String state;// :"open"或者"closed",
	public String text;
	public int selectedNum = 0;
	public int status;
	public String controller_sub_id;
	public String controller_sub_name;
	public String controll_name;
	public String control_type;
	public String setting_time;
	public String last_control_time;
	public String sys_time;
	public Date initDate;
	public int parent_status;
	/**
	 * This class does not link children and parentFarmLand to each other; whoever builds the tree
	 * must set both sides.
	 */
	public List<FarmLand> children;
	public FarmLand parentFarmLand;
	public boolean hasController = true;// 当前地块下是否有控制器
	public String create_time;

	/**
	 * Reached through isChecked, setChecked and invertChecked; invertChecked flips it, so two
	 * calls restore the starting value.
	 */
	private boolean isChecked = false;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void invertChecked() {
		isChecked = !isChecked;
	}

	public FarmLand() {
	}

}
