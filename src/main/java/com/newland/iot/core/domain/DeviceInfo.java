/*
 * Serializable holder for a terminal's identity and version data: IMEI, IMSI, model, name, MAC, an
 * integer version with its description, terminal number and serial. Only the model has a getter,
 * so the other fields are written through setters and are not read back by this class's own
 * methods.
 */
package com.newland.iot.core.domain;

import java.io.Serializable;

/**
 * 终端设备信息
 */
public class DeviceInfo implements Serializable {

	private String imei;
	private String imsi;
	private String deviceModel;
	private String deviceName;
	private String mac;
	/**
	 * Being an int, this field defaults to 0 when never set, while every String field defaults to
	 * null.
	 */
	private int currentVersion;
	private String curVersionDesc;
	private String terminalNo;
	private String serial;

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	public void setCurVersionDesc(String curVersionDesc) {
		this.curVersionDesc = curVersionDesc;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}
}
