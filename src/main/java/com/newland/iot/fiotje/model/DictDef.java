/*
 * Dictionary entry with type, class and entry ids, their names and a description, all private and
 * reached through getters and setters.
 */
package com.newland.iot.fiotje.model;

public class DictDef {
	
	
	private static final long serialVersionUID = -2263171405754895768L;

	/**
		 * <p>dict_type</p>
		 * <p>type_name</p>
		 * <p>dict_class</p>
		 * <p>class_name</p>
		 * <p>entry_id</p>
		 * <p>parent_entry_id</p>
		 * <p>entry_name</p>
		 * <p>entry_desc</p>
		 */
	private String dict_type;
	private String type_name;
	private String dict_class;
	private String class_name;
	private String entry_id;
	private String parent_entry_id;
	private String entry_name;
	private String entry_desc;
	
	/**
	 * Each getter returns its field as stored and each setter overwrites it with no checks, so
	 * null and empty values are accepted.
	 */
	public String getDict_type() {
		return dict_type;
	}
	public void setDict_type(String dict_type) {
		this.dict_type = dict_type;
	}
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public String getDict_class() {
		return dict_class;
	}
	public void setDict_class(String dict_class) {
		this.dict_class = dict_class;
	}
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	/**
	 * Unlike the other accessors, the entry_id, entry_name and entry_desc accessors keep the
	 * lowercase first letter (getentry_id, setentry_name), so callers and any reflection code must
	 * use this exact spelling.
	 */
	public String getentry_id() {
		return entry_id;
	}
	public void setentry_id(String entry_id) {
		this.entry_id = entry_id;
	}
	public String getParent_entry_id() {
		return parent_entry_id;
	}
	public void setParent_entry_id(String parent_entry_id) {
		this.parent_entry_id = parent_entry_id;
	}
	public String getentry_name() {
		return entry_name;
	}
	public void setentry_name(String entry_name) {
		this.entry_name = entry_name;
	}
	public String getentry_desc() {
		return entry_desc;
	}
	public void setentry_desc(String entry_desc) {
		this.entry_desc = entry_desc;
	}
}
