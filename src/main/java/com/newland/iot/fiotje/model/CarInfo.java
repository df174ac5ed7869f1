/*
 * Plain holder of a car's id, plate number, driver name and related user and person ids.
 */
package com.newland.iot.fiotje.model;

public class CarInfo {
	public String carId;
	public String plateNumber;
	public String driverName;
	public String userId;// 司机id
	public String personId;
}
