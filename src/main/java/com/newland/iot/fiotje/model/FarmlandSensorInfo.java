/*
 * One sensor reading tied to a land, collector and sensor id, with its type, name, picture, unit,
 * value and insert time plus ec fields. All state is private and passes through plain getters and
 * setters that store and return values unchanged.
 */
package com.newland.iot.fiotje.model;

public class FarmlandSensorInfo {
	/**
	 * 地块id
	 */
	private String land_id;
	/**
	 * 信息收集器id
	 */
	private String collector_id;
	/**
	 * sensor_id：传感器id
	 */
	private String sensor_id;
	/*
	 * 传感器类型编码
	 */
	private String sensor_type;
	/**
	 * 传感器名字
	 */
	private String sensor_name;
	/**
	 * 传感器图片
	 */
	private String sensor_pic;
	/**
	 * 单位
	 */
	private String unit;
	/*
	 * e_value:采集到的数值
	 */
	private String e_value;
	/*
	 * insert_time : 插入时间
	 */
	private String insert_time;
	/*
	 * object_type: 对象类型
	 */
	private String object_type;
	/**
	 * ec_id and ec_name are read and written the same way as the documented fields.
	 */
	private String ec_id;
	private String ec_name;

	/**
	 * No accessor checks its input: a setter stores whatever it gets, including null, and the
	 * matching getter returns it as is.
	 */
	public String getObject_type() {
		return object_type;
	}

	public void setObject_type(String object_type) {
		this.object_type = object_type;
	}

	public String getLand_id() {
		return land_id;
	}

	public String getSensor_id() {
		return sensor_id;
	}

	public String getEc_id() {
		return ec_id;
	}

	public String getCollector_id() {
		return collector_id;
	}

	public String getSensor_type() {
		return sensor_type;
	}

	public String getSensor_name() {
		return sensor_name;
	}

	public String getSensor_pic() {
		return sensor_pic;
	}

	public String getUnit() {
		return unit;
	}

	/**
	 * The reading comes back as text, so numeric use needs parsing, which throws on a null or
	 * non-numeric value.
	 */
	public String getE_value() {
		return e_value;
	}

	public String getInsert_time() {
		return insert_time;
	}

	/**
	 * Setters can be called in any order; no field depends on another.
	 */
	public void setLand_id(String land_id) {
		this.land_id = land_id;
	}

	public void setSensor_id(String sensor_id) {
		this.sensor_id = sensor_id;
	}

	public void setEc_id(String ec_id) {
		this.ec_id = ec_id;
	}

	public void setCollector_id(String collector_id) {
		this.collector_id = collector_id;
	}

	public void setSensor_type(String sensor_type) {
		this.sensor_type = sensor_type;
	}

	public void setSensor_name(String sensor_name) {
		this.sensor_name = sensor_name;
	}

	public void setSensor_pic(String sensor_pic) {
		this.sensor_pic = sensor_pic;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setE_value(String e_value) {
		this.e_value = e_value;
	}

	public void setInsert_time(String insert_time) {
		this.insert_time = insert_time;
	}

	public String getEc_name() {
		return ec_name;
	}

	public void setEc_name(String ec_name) {
		this.ec_name = ec_name;
	}

}
