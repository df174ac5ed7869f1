/*
 * Camera record holding the camera's owning ids, brand and model, network address and port, login,
 * coding type, status, timestamps, QR code and channel settings. All state is private and reached
 * through plain getters and setters that store and return values unchanged. The public constants
 * name the accepted isWeixin values and a device type code; nothing in the class applies them
 * itself. Most fields are Strings, including port, status and the time fields, so any numeric or
 * date handling is left to the code that reads them.
 */
package com.newland.iot.fiotje.model;

/**
 * 摄像头信息
 * 
 */
public class FarmCameraInfo {
	/**
	 * IS_WEIXIN_YES and IS_WEIXIN_NO are the two values this class names for isWeixin, yet
	 * setIsWeixin accepts any Integer, including null.
	 */
	public static final int IS_WEIXIN_YES = 1;
	public static final int IS_WEIXIN_NO = 0;
	/**
	 * 设备类型：摄像头
	 */
	public static final String DICT_TYPE_CAMERA = "1102";
	
	/**
	 * Boxed Integer, so it is null rather than 0 until set; unboxing getIsWeixin into an int while
	 * unset throws NullPointerException.
	 */
	private Integer isWeixin;

	private String ec_id;

	private String land_id;

	private String camera_id;

	private String brand_id;

	private String model;

	private String ipv4;

	private String ipv6;

	private String domain_name;

	/**
	 * Kept as a String, so no range or number check happens on the port here.
	 */
	private String port;

	private String subtype;
	private String user_name;

	private String password;

	private String land_name;
	private String coding_type;

	private String status;

	private String create_time;

	private String qrcode;

	private String active_time;

	private String memo;
	private String channel;
	private String local_data_dir;
	private String machine_type;
	/**
	 * showChannels and channel are independent fields; setting one does not change the other.
	 */
	private String showChannels;
	
	/**
	 * 1：线上 2：本地
	 */
	private String monitor_method;
	
	/**
	 * Getters and setters are not grouped by field, so look each accessor up by name; none of them
	 * validates or transforms its value.
	 */
	public String getLand_name() {
		return land_name;
	}

	public void setLand_name(String land_name) {
		this.land_name = land_name;
	}

	public String getMonitor_method() {
		return monitor_method;
	}

	public void setMonitor_method(String monitor_method) {
		this.monitor_method = monitor_method;
	}

	public String getLocal_data_dir() {
		return local_data_dir;
	}

	public void setLocal_data_dir(String local_data_dir) {
		this.local_data_dir = local_data_dir;
	}

	/**
	 * Getters for the connection and status fields come first here, with their matching setters
	 * further down.
	 */
	public String getCamera_id() {
		return camera_id;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public String getModel() {
		return model;
	}

	public String getIpv4() {
		return ipv4;
	}

	public String getIpv6() {
		return ipv6;
	}

	public String getDomain_name() {
		return domain_name;
	}

	public String getPort() {
		return port;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getPassword() {
		return password;
	}

	public String getCoding_type() {
		return coding_type;
	}

	public String getStatus() {
		return status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getQrcode() {
		return qrcode;
	}

	public String getEc_id() {
		return ec_id;
	}

	public String getLand_id() {
		return land_id;
	}

	public String getActive_time() {
		return active_time;
	}

	public String getMemo() {
		return memo;
	}

	public void setCamera_id(String camera_id) {
		this.camera_id = camera_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setIpv4(String ipv4) {
		this.ipv4 = ipv4;
	}

	public void setIpv6(String ipv6) {
		this.ipv6 = ipv6;
	}

	public void setDomain_name(String domain_name) {
		this.domain_name = domain_name;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCoding_type(String coding_type) {
		this.coding_type = coding_type;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public void setEc_id(String ec_id) {
		this.ec_id = ec_id;
	}

	public void setLand_id(String land_id) {
		this.land_id = land_id;
	}

	public void setActive_time(String active_time) {
		this.active_time = active_time;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public String getMachine_type() {
		return machine_type;
	}

	public void setMachine_type(String machine_type) {
		this.machine_type = machine_type;
	}

	public Integer getIsWeixin() {
		return isWeixin;
	}

	public void setIsWeixin(Integer isWeixin) {
		this.isWeixin = isWeixin;
	}

	public String getShowChannels() {
		return showChannels;
	}

	public void setShowChannels(String showChannels) {
		this.showChannels = showChannels;
	}

	

}
