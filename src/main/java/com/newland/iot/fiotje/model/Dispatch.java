/*
 * Delivery record with plan, batch, customer order, address, contact and operator fields, all
 * public and unchecked.
 */
package com.newland.iot.fiotje.model;

/**配送历史实体类
 */
public class Dispatch {
	public String deliver_plan_id;
	public String statusName;// 派送状态：0已下单、1已确认、2配送中、3正常签收、4异常投递、5上报异常、6拒签（拒绝接
								// 收）
	public int status;// 派送状态：0已下单、1已确认、2配送中、3正常签收、4异常投递、5上报异常、6拒签（拒绝接收）
	public String deliver_time;// 配送时间
	public String batch_date;// 批次日期
	public String name;// 批次名称
	public String deliver_cust_list_id;
	public String batch_total;
	public String goods_id;
	public String customer_order_id;
	public String tel;
	public String describe;
	public String deliver_addr;
	public String ec_id;
	/**
	 * deliverPlanId and batchDate are separate fields from deliver_plan_id and batch_date; nothing
	 * here keeps each pair in step.
	 */
	public String deliverPlanId;
	public String batchDate;
	public String deliver_user_name;
	public String operation_user_id;
	public String operation_srl;
	public String product_group_id;
}
