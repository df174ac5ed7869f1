/*
 * Growing batch record with its ids, crop, parent batch link, time range, type and voucher fields,
 * all public Strings.
 */
package com.newland.iot.fiotje.model;

import java.io.Serializable;

public class GrowBatch  implements Serializable{
	public String batch_id;
	public String name;
	public String operation_srl;
	public String ec_id;
	public String crop_id;
	public String parent_batch_id; //上级批次
	public String begin_time;
	public String end_time;
	public String create_time;
	
	public String batch_type;
	public String crop_name;
	public String voucher_sn;
	public String voucher_image;
}
