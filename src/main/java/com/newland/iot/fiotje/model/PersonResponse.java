/*
 * Person-list reply whose response_body holds a Data list of Person entries, each with member,
 * group and user ids, paging fields and a selection flag that can only be toggled.
 */
package com.newland.iot.fiotje.model;

import java.io.Serializable;
import java.util.List;

/**人员信息实体类
 */
public class PersonResponse implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public class Data implements Serializable{
		
		private static final long serialVersionUID = 1L;
		public List<Person> data;
	}
	
	public class Person implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		public String member_id;
		public String name;
		public String ec_id;
		public String group_id;
		public String user_name;
		public String is_exsit;
		public String status;
		public String user_id;
		
		public String beginRowNum;
		public String endRowNum;
		public String create_operator_id;
		public String create_time;
		public String create_timeStr;
		public String rows;
		public String page;
		public String functionId;
		public String functionDesc;
		
	    /**
	     * Changed only by inversion(), which toggles it; there is no setter, so reaching a known
	     * state means checking isChecked first.
	     */
	    private boolean isChecked=false;
	    
	    public boolean isChecked() {
			return isChecked;
		}
	    public void inversion(){
	    	isChecked=!isChecked;
	    }
	}
	/**
	 * success is a String here, whereas BatchResponse uses a boolean.
	 */
	public String success;
	public String message;
	public Data response_body;
	
	
	
}
