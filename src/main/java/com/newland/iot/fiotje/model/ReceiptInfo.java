/*
 * Receipt holder with delivery person, plan and batch, customer contact and address, goods,
 * counts, voucher, vehicle and status fields, all public Strings.
 */
package com.newland.iot.fiotje.model;

/**
 * 小票的实体信息
 * 
 * 
 */
public class ReceiptInfo {

	public String deliver_user_name;// 配送人员
	public String product_package_id;// 产品包id
	public String batch_date;// 批次日期
	public String name;
	public String voucher_sn;
	public String deliver_cust_list_id;
	public String deliver_addr_name;
	public String tel;
	public String deliver_addr;
	public String goods_ids;
	public String remain_num;
	public String optional_detail;
	public String descript1;
	public String deliver_plan_id;
	public String driver_name;// 司机名字
	public String plate_number;
	public String msisdn;
	/**
	 * Counts such as total_num, remain_num and recovery_box_num are Strings and need parsing
	 * before arithmetic.
	 */
	public String total_num;
	public String voucher_image;
	public String voucher_id;
	public String recovery_box_num;
	public String status;
	public String default_crops;
	public String msg;
}
