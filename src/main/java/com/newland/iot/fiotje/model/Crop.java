/*
 * Crop record kept in the local crop table through the xUtils annotations, one column per public
 * field.
 */
package com.newland.iot.fiotje.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**作物实体模型
 */
@Table(name = "crop", execAfterTableCreated = "CREATE UNIQUE INDEX index_name "
		+ "ON crop(id,crop_id,pinying,name)")
public class Crop implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The unique index built after table creation spans id, crop_id, pinying and name together, so
	 * two rows clash only when all four match.
	 */
	@Column(column = "id")
	public  int id;
	@Column(column = "crop_id")
	public  String crop_id;
	@Column(column = "name")
	public  String name;
	@Column(column = "pinying")
	public  String pinying;
	@Override
	public String toString() {
		return "Crop [id=" + id + ", crop_id=" + crop_id + ", name=" + name
				+ ", pinying=" + pinying + "]";
	}
	
	
	
}
