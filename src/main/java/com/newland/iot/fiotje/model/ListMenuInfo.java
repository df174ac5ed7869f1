/*
 * Menu reply that nests work definitions: response_body carries a list of Work items and a total
 * row count, each Work carries its settings and a list of Field entries, and each Field can hold
 * dictionary and entity choices. WorkType groups Work items with its own menu attributes in
 * workTypeList. Field turns its choice lists into plain name arrays through its two conversion
 * methods, which must run before those arrays are read. Selection state lives in index fields on
 * Field and flags on DictValue.
 */
package com.newland.iot.fiotje.model;

import java.sql.Date;
import java.util.List;

/**首页菜单图标实体类
 */
public class ListMenuInfo {
	public boolean success;
	public String message;
	public ResponseBody response_body;

	/**
	 * workTypeList sits beside response_body and is not filled by anything in this class.
	 */
	public List<WorkType> workTypeList;

	public static void main(String[] args) {
	}

	/**
	 * All nested classes here are non-static, so each WorkType, Work, Field and the rest needs an
	 * enclosing ListMenuInfo instance to be constructed.
	 */
	public class WorkType {
		public List<ListMenuInfo.Work> workList;

		public String res_index;
		public String res_desc;
		public String res_name;
		public Integer res_type;
		public String res_target;
		public Integer res_id;// 菜单Id
		public Integer is_shortcut;// 0:非快捷方式
		public int flag;
		public String icon_large;
		public String icon_small;
		public Integer is_leaf;
		public Integer is_operator;
		public Integer is_disabled;
		public String style_class;
		public Integer res_level;
		public Date create_time;
		public Integer status;
		public Integer owing_mode;// -100 : 默认
		public Integer parent_res;// -1 : 默认
	}

	public class Work {
		public String image;
		public String work_classify;// 日常类：PDM001, 防控类：FKGD002 授粉类：SF003, 填报类：TB004
		public String rows;
		public String is_batch;// 是否需要选择批次：0不需要，1需要
		public String ec_id; // 企业编号
		public String is_bind_batch; // 是否绑定批次：0不需要，1需要
		public String is_close; // 闭合作业：0不是，1是
		public String is_produce_show;// 0未绑定批次时是否，显示 “生产中” 按钮，默认为 0 ：不显示
		public String is_public_obvious;// 是否在地块渲染时显示: 0不显示，1显示
		public String create_operator_id;// 创建者ID
		public Time create_time;// 创建时间
		public String modify_operator_id;// 修改人ID
		public Time modify_time;// 修改时间

		public String page;
		public String beginRowNum;
		public String endRowNum;

		public String functionDesc;
		public String functionId;

		public String operation_srl;
		public String url;// 跳转URL
		public String url_flag;// 是否使用externalUrl: 1 使用, 0 不使用
		public String work_config_id;// 作业项ID
		public String color;// 作业颜色
		public String work_name;// 作业名称
		public String workRecord;// 作业记录:NULL时为新增，非NULL为查看
		public List<Field> field;
		public String target_type;// 链接
		// {工作类型编号:1-记录历史记录 4-闭合作业 5-生产中 6-系统任务
		// 8、订单查看 9、订单签收,互斥面板： 1-田间记 2：草帽（弹出框）3：输入框}

		public String create_timeStr;

	}

	public class Field {
		public String field_id;// 定义field对应id;
		public String field_name; // 控件名称
		public String show_type;// 显示类型：01输入框，02列表框，03下拉列表。
		public String field_type;// 控件类型：1面板，2草帽，3下拉框
		public String is_nullable;// 是否允许空值，0不允许空值，1允许空值
		public String field_dict_class;
		public String default_value;// 默认值/字典值ID
		public String field_unit;
		public String field_value; // 值（草帽时）：实体ID，
		public String mapping_id; // 映射ID
		public String is_public_obvious; // 0不显示，1显示
		public String field_length;

		public String class_name;

		public List<DictValue> dict_value;
		public List<EntityValue> entity_value;

		/**
		 * -1 means nothing chosen; a chosen value is an index into entity_value or dict_value
		 * respectively.
		 */
		public int selEVIndex = -1;// 选择的实体Value的下标值
		public int selDVIndex = -1;// 选择的字典Value的下标值
		
		/**
		 * These arrays stay null until entityValueToentityValue2 or dictValueTodictValue2 runs.
		 */
		public String[] dict_value2;
		public String[] entity_value2;

		public String defaultTime;
		
		/**
		 * Builds entity_value2 at the list's size and copies each entity_name in order, so index i
		 * in both refers to the same entry; two entities give a two-element array. When
		 * entity_value is null, entity_value2 keeps its old value.
		 */
		public void entityValueToentityValue2() {
			if(this.entity_value != null){
				entity_value2 = new String[this.entity_value.size()];
				for (int i = 0; i < this.entity_value.size(); i++) {
					entity_value2[i] = this.entity_value.get(i).entity_name;
				}
			}
		}

		/**
		 * Same as the entity version but copies each entry_name from dict_value into dict_value2;
		 * with dict_value null the array is left untouched.
		 */
		public void dictValueTodictValue2() {
			if(this.dict_value != null){
				dict_value2 = new String[this.dict_value.size()];
				for (int i = 0; i < this.dict_value.size(); i++) {
					dict_value2[i] = this.dict_value.get(i).entry_name;
				}
			}
		}
	}

	/**
	 * totalRows is a String, so paging arithmetic needs it parsed first.
	 */
	public class ResponseBody {
		public List<Work> data;
		public String totalRows;
	}

	/**
	 * Each time part is stored as its own String rather than as a single date value.
	 */
	public class Time {
		public String date;
		public String year;
		public String month;
		public String day;
		public String hours;
		public String seconds;
		public String minutes;
		public String timezoneOffset;
		public String time;

	}

	public class EntityValue {
		public String entity_value;
		public String entity_name;
		public String entity_unit_name;
		public String entity_unit;
		public String entity_id;
		public String class_name;
	}

	public class DictValue {
		public String dict_id;
		public String dict_type;
		public String order_seq;
		public String operation_srl;
		public String class_name;
		public String modify_time;
		public String operator_id;
		public String entry_name;
		public String type_name;
		public String dict_class;
		public String parent_entry_value;
		public String ec_id;
		public String entry_value;
		
		/**
		 * Per-value selection flag, false until changed by a caller.
		 */
		public boolean isChecked = false;
	}
}
