/*
 * Serializable data holder with no methods; every field, even is_force and issue_time, is a public
 * String, so flags and times travel as text.
 */
package com.newland.iot.core.domain;

import java.io.Serializable;

public class SoftUpdateInfo implements Serializable {
	public static final long serialVersionUID = 1L;

	public String  soft_id; 
	public String  version_no;
	 public String  version_info;
	 public String  issue_time;
	 public String  download_uri;
	 public String  download_username;
	 public String  is_force;
	public String  terminal_model_id;
	public String soft_desc;
	public String  soft_type;
	
	
}
