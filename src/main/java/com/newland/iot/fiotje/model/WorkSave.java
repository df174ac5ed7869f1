/*
 * Work entry to be saved: the lands, batches, crop and work item it applies to, the members and
 * operator, times, address, picture, flags and a list of WorkParam id/value pairs. Flag fields
 * start as empty strings, or "0" for is_close, instead of null.
 */
package com.newland.iot.fiotje.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class WorkSave  implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Static nested, unlike the inner classes in the other models, so it can be created without a
	 * WorkSave instance.
	 */
	public static class WorkParam{
		public String work_param_id;
		public String work_param_value;
		
		@Override
		public String toString() {
			return "WorkParam [work_param_id=" + work_param_id
					+ ", work_pram_value=" + work_param_value + "]";
		}
		
	}
	public List<String> land_id;// 地块ID
	public String crop_id;// 作物ID
	public String work_config_id;// 作业项ID
	public List<String> batch_id;// 批次id
	public List<Map<String,String>> members;// 工作人员
	
	/**
	 * These defaults mean reading a flag never yields null unless a caller assigns null.
	 */
	public String is_batch ="";// 是否需要选择批次：0不需要，1需要
	public String ec_id ="";// 企业编号
	public String is_close = "0";// 是否闭合作业：0不是，1是
	public String is_produce ="";// 0未绑定批次时是否显示 “生产中” 按钮，默认为 0
									// ：不显示
	public String has_preVoucher ="";// 作业有物料：0没有，1有

	public String operator_id;// 作业人员
	public String url_flag ="";// 是否使用externalUrl: 1 使用, 0 不使用
	public String product_id;// 产品名称
	public String begin_time;// 开始时间
	public String end_time;// 结束时间
	public String address;// 地址
	public String work_classify;// 工作类型
	public String picture; //图片
	public List<WorkParam> field;
	/**
	 * Primitive float, so it reads 0.0 until set.
	 */
	public float yieldCount;
	/**
	 * Leaves out ec_id, url_flag, address, picture and yieldCount, so those do not appear in the
	 * text.
	 */
	@Override
	public String toString() {
		return "WorkSave [land_id=" + land_id + ", crop_id=" + crop_id
				+ ", work_config_id=" + work_config_id + ", batch_id="
				+ batch_id + ", operator_id=" + operator_id + ", product_id="
				+ product_id + ", begin_time=" + begin_time + ", begin_time="
				+ begin_time + ", end_time=" + end_time + ", work_classify="
				+ work_classify + ", is_batch=" + is_batch + ", is_close="
				+ is_close + ", is_product=" + is_produce
				+ ", has_preVoucher=" + has_preVoucher + ", members="
				+ members + ", field=" + field + "]";
	}
}
