/*
 * Work info holding a list of person data; getWorkInfoTypeNum returns 1 when that list is set,
 * even if empty, and 0 when it is null.
 */
package com.newland.iot.fiotje.model;

import java.io.Serializable;
import java.util.List;

/**作业实体类
 */
public class WorkInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public List<PersonResponse.Data> person;
	
	public int getWorkInfoTypeNum() {
		int num = 0;
		if(person != null)
			num ++;
			
		return num;
	}
	
}
