/*
 * Describes a controller with its land and parent-land ids, type, name and status, and can nest
 * child controllers in list.
 */
package com.newland.iot.fiotje.model;

import java.util.ArrayList;

/**
 * 地块列表网关
 * 
 */
public class ControllerVo {
	public String land_id;
	
	public String parent_land_id;
	public String controller_id;
	public String controller_name;
	public String ec_id;
	public String has_type;
	public int control_type;
	public int status;

	/**
	 * Both constructors leave this null, so it must be created before children are added.
	 */
	public ArrayList<ControllerVo> list;
	
	public ControllerVo() {
		super();
	}
	
	public ControllerVo(int control_type, String controller_name) {
		super();
		this.control_type = control_type;
		this.controller_name = controller_name;
	}

	/**
	 * getControlType and getControlName expose control_type and controller_name under camelCase
	 * names; they read the same fields.
	 */
	public int getControlType() {
		return control_type;
	}

	public void setControlType(int controlType) {
		this.control_type = controlType;
	}

	public String getControlName() {
		return controller_name;
	}

	public void setControlName(String controlName) {
		this.controller_name = controlName;
	}
}
