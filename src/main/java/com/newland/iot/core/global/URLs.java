package com.newland.iot.core.global;

import java.io.Serializable;

/**
 * Web的URL地址
 */
public class URLs implements Serializable {
	/**
	 * Id域
	 */
	private static long serialVersionUID = 1L;

	/** 协议 :http */
	public static String HTTP = "http://";
	/** 协议 :https */
	public static String HTTPS = "https://";
	
	/** 接口服务器 */
	/*
	 1) http   2)则必须包括一个主机名   3)如果不写路径，则默认为根目录/
	 */
	public static String HOST = "app-server.example/faith";
	/** 子文件夹命名的下划线_ */
	private static String URL_UNDERLINE = "_";
	/** 请求的分隔符/ */
	private static String URL_SPLITTER = "/";

	
	/** Web的API地址 */
	private static String URL_API_HOST = HTTP + HOST + URL_SPLITTER;
	//登陆验证
	public static String LOGIN_VALIDATE_HTTP = URLs.URL_API_HOST + "pda/login.forward";
	//获取当前day批次
	public static String PROCESS_VALIDATE_HTTP = URLs.URL_API_HOST + "pda/getCurrentDayBatch.forward";
	//根据sn获取农地信息
	public static String GET_FARMLAND_BY_SN_VALIDATE_HTTP = URLs.URL_API_HOST + "pda/getFarmlandBySn.forward";
	//根据sn获取农地批次信息
	public static String GET_BATCHVOUCHER_BY_SN_VALIDATE_HTTP = URLs.URL_API_HOST + "pda/getBatchVoucherBySn.forward";
	//获取作业路径
	public static String GET_WORK_BY_SN_VALIDATE_HTTP = URLs.URL_API_HOST + "portalmgr/pda/menu.jsp";
	//获取农作物信息
	public static String GET_CROP_HTTP = URLs.URL_API_HOST + "weiXin/getCropInfoByEcIdJson.forward";
	//获取menu菜单
	public static String GET_LIST_MENU_INFO = URLs.URL_API_HOST + "pda/listMenuInfo.forward";
	//获取人员
	public static String GET_PERSONS = URLs.URL_API_HOST + "pda/getMemberByUserId.forward";
	//根据条件查询某根的所有子根地block信息
	public static String GET_LAND_BY_ECID_PARENT_LANDID = URLs.URL_API_HOST + "pda/getLandByEcId.forward";
	//条件查询地块图片url
	public static String GET_IMG_URL = URLs.URL_API_HOST + "getImage?imageName=";
	//作业图片地址
	public static String GET_WORK_IMG_URL = URLs.URL_API_HOST + "images/work/";
	
	//获取历史作业信息
	public static String GET_WORK_HISTORY = URLs.URL_API_HOST + "pda/getHisJobInfo.forward";
	
	//上传作业信息
	public static String POST_WORK_INFO = URLs.URL_API_HOST + "pda/saveJob.forward";
	
	//根据地块得到对应的当前批次
	public static String GET_BATCHS_BY_LANDIDS = URLs.URL_API_HOST + "pda/getBatchByLandId.forward";
	//根据地块得到两个月内生长历程
	public static String GET_GROW_BATCHS_BY_LANDIDS = URLs.URL_API_HOST + "pda/getTwoMonthBatch.forward";
	//上传文件
	public static String UPLOAD_PIC = URLs.URL_API_HOST + "UploadServlet";
  //根据经纬度得到县市区信息地址  
    public static String	GET_ADDRESS =  "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&output=json&pois=1";
  
    //请求终端版本服务器器
    public static String GET_TERMINAL_SOFT_UPDATE_HTTP = URLs.URL_API_HOST + "pda/terminalSoftUpdate.forward";
    
	//获取作业类型
	public static String GET_WORK_TYPE = URLs.URL_API_HOST + "pda/getWorksList.forward";
	
	//根据作业类型获取作业配置
	public  static String  GET_WORK_LIST_BY_TYPE = URLs.URL_API_HOST + "pda/getWorkConfigsBywcf.forward";
	
	//根据controller查询农作物基地，块信息
	public  static String  GET_LAND_BY_CONTROLLER_TYPE = URLs.URL_API_HOST + "pda/getLandTreeByControllerType_1.forward";
	
	//查询施肥或者灌溉设备
	public static String  GET_CONTROLLER_TYPE = URLs.URL_API_HOST + "pda/getControllerType.forward";
	//更新农作物的控制状态
	public static String  UPDATE_CONTROLLER_ALL_STATUS = URLs.URL_API_HOST +"pda/updateControllerAllStatus.forward";
	
	//单个更新
	public static String  UPDATE_CONTROLLER_SINGLE_STATUS = URLs.URL_API_HOST + "pda/updateControllerStatusBySingle.forward";
	//根据controller_type和work_config_id查询农作物管理的状态（打开，关闭）
	public static String GET_CONTROLLER_LAND_OPEN_INFO = URLs.URL_API_HOST + "pda/getControllLandOpenInfo.forward";
	
	//根据区域获取地块树
	public static String GET_LAND_TREE_HAS_CONTROLLER = URLs.URL_API_HOST + "pda/getLandTreeByArea.forward";
	//根据农地的id去打开或者关闭设备
	public static String UPDATE_CONTROLLER_STATUS = URLs.URL_API_HOST + "pda/updateControllStatusByLandId.forward";
	
	
	/**
	 * 查询地块，对应视屏监控，各个设备信息，和基本的基地，农地信息
	 */
	
	//根据ecid  查询出对应的地块和地块相关的信息
	public static String GET_DETAIL_VIDEO_INFO = URLs.URL_API_HOST + "pda/pageCameraCascade.forward";
	/**
	 * Lives under the weiXin path rather than pda, as GET_CROP_HTTP does, so a change to that path
	 * has to be made both here and in resetUrl.
	 */
	public static String GET_DETAIL_ENVIR_INFO = URLs.URL_API_HOST + "weiXin/getEnvironmentByEcId.forward";
	//获取详细的设备信息
	public static String GET_DETAIL_CONTROLLER_INFO = URLs.URL_API_HOST +  "pda/getControllInfoByLandId.forward";
	//摄像头图片url
	public static String GET_CAMERA_IMG_URL = URLs.URL_API_HOST + "gerCamerasImage?imageName=";

	//运输车辆信息列表
	public static String GET_CAR_INFO_LIST = URLs.URL_API_HOST + "pda/getCarInfoList.forward";
	
	//获取里面可绑定的客户，根据车ID
	public static String GET_BIND_CAR_CUSLIST = URLs.URL_API_HOST + "pda/getBindCarCusList.forward";
	//绑定客户到对应的车ID
	public static String BIND_CUSLIST_BY_SN = URLs.URL_API_HOST + "pda/bindCusListBySn.forward";
	
	//收货人员签收时候，获取这次运输的总目
	public static String GET_DISPATCH_INFO = URLs.URL_API_HOST + "pda/getDispatchInfo.forward";
	
	//收货人送到对应客户
	public static String UPDATE_CUS_STATUS_BY_CUSID = URLs.URL_API_HOST + "pda/updateCustomStatusByCustId.forward";
	
	//调度人员查询最近一周的批次信息
	public static String GET_BATCH_INFO_LIST = URLs.URL_API_HOST + "pda/getRecentlyWeekDeliverPlanInfo.forward";
	//给批次绑定车辆
	public static String BIND_CAR_BATCH =  URLs.URL_API_HOST + "pda/bindDeliverPlanWithCar.forward";

	/**
	 * 重新获取主机,实现热切换
	 */
	public static void resetUrl() {

		/** Web的API地址 */
		URL_API_HOST = HTTP + HOST + URL_SPLITTER;		
		// Runs after URL_API_HOST is reassigned, so each line picks up the new base; each suffix
		// below must match its field's initializer above, or an address would silently change the
		// moment a host switch happens.
		LOGIN_VALIDATE_HTTP = URLs.URL_API_HOST + "pda/login.forward";
		PROCESS_VALIDATE_HTTP = URLs.URL_API_HOST + "pda/getCurrentDayBatch.forward";
		GET_FARMLAND_BY_SN_VALIDATE_HTTP = URLs.URL_API_HOST + "pda/getFarmlandBySn.forward";
		GET_BATCHVOUCHER_BY_SN_VALIDATE_HTTP = URLs.URL_API_HOST + "pda/getBatchVoucherBySn.forward";
		// Points at a JSP page under portalmgr instead of a .forward action; the suffix is kept
		// identical to the initializer.
		GET_WORK_BY_SN_VALIDATE_HTTP = URLs.URL_API_HOST + "portalmgr/pda/menu.jsp";
		GET_CROP_HTTP = URLs.URL_API_HOST + "weiXin/getCropInfoByEcIdJson.forward";
		// Menu, member and land queries follow, all pda actions; their order among themselves does
		// not matter once the base has been set.
		GET_LIST_MENU_INFO = URLs.URL_API_HOST + "pda/listMenuInfo.forward";
		GET_PERSONS = URLs.URL_API_HOST + "pda/getMemberByUserId.forward";
		GET_LAND_BY_ECID_PARENT_LANDID = URLs.URL_API_HOST + "pda/getLandByEcId.forward";
		GET_IMG_URL = URLs.URL_API_HOST + "getImage?imageName=";
		// Ends with a slash so a file name can be appended directly, giving the images/work folder
		// plus that name.
		GET_WORK_IMG_URL = URLs.URL_API_HOST + "images/work/";
		GET_WORK_HISTORY = URLs.URL_API_HOST + "pda/getHisJobInfo.forward";
		POST_WORK_INFO = URLs.URL_API_HOST + "pda/saveJob.forward";
		GET_BATCHS_BY_LANDIDS = URLs.URL_API_HOST + "pda/getBatchByLandId.forward";
		GET_GROW_BATCHS_BY_LANDIDS = URLs.URL_API_HOST + "pda/getTwoMonthBatch.forward";
		UPLOAD_PIC = URLs.URL_API_HOST + "UploadServlet";
		// Not built from URL_API_HOST: the geocoder address is absolute, so this reassignment
		// yields the same string and a host switch leaves it unchanged.
		GET_ADDRESS = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&output=json&pois=1";
		GET_TERMINAL_SOFT_UPDATE_HTTP = URLs.URL_API_HOST + "pda/terminalSoftUpdate.forward";
		GET_WORK_TYPE = URLs.URL_API_HOST + "pda/getWorksList.forward";
		GET_WORK_LIST_BY_TYPE = URLs.URL_API_HOST + "pda/getWorkConfigsBywcf.forward";
		// The _1 in this path is part of the action name and is reproduced exactly from the
		// initializer.
		GET_LAND_BY_CONTROLLER_TYPE = URLs.URL_API_HOST + "pda/getLandTreeByControllerType_1.forward";
		GET_CONTROLLER_TYPE = URLs.URL_API_HOST + "pda/getControllerType.forward";
		UPDATE_CONTROLLER_ALL_STATUS = URLs.URL_API_HOST +"pda/updateControllerAllStatus.forward";
		
		UPDATE_CONTROLLER_SINGLE_STATUS = URLs.URL_API_HOST + "pda/updateControllerStatusBySingle.forward";
		GET_CONTROLLER_LAND_OPEN_INFO = URLs.URL_API_HOST + "pda/getControllLandOpenInfo.forward";
		GET_LAND_TREE_HAS_CONTROLLER = URLs.URL_API_HOST + "pda/getLandTreeByArea.forward";
		UPDATE_CONTROLLER_STATUS = URLs.URL_API_HOST + "pda/updateControllStatusByLandId.forward";
		
		GET_DETAIL_VIDEO_INFO = URLs.URL_API_HOST + "pda/pageCameraCascade.forward";
		GET_DETAIL_ENVIR_INFO = URLs.URL_API_HOST + "weiXin/getEnvironmentByEcId.forward";
		GET_DETAIL_CONTROLLER_INFO = URLs.URL_API_HOST +  "pda/getControllInfoByLandId.forward";
		// Vehicle, customer binding and delivery endpoints follow, so after a switch these calls
		// go to the same host as login.
		GET_CAR_INFO_LIST = URLs.URL_API_HOST + "pda/getCarInfoList.forward";
		GET_BIND_CAR_CUSLIST = URLs.URL_API_HOST + "pda/getBindCarCusList.forward";
		BIND_CUSLIST_BY_SN = URLs.URL_API_HOST + "pda/bindCusListBySn.forward";
		
		GET_DISPATCH_INFO = URLs.URL_API_HOST + "pda/getDispatchInfo.forward";
		
		UPDATE_CUS_STATUS_BY_CUSID = URLs.URL_API_HOST + "pda/updateCustomStatusByCustId.forward";
		
		GET_BATCH_INFO_LIST = URLs.URL_API_HOST + "pda/getRecentlyWeekDeliverPlanInfo.forward";
		// Last reassignment; an endpoint field added to the class needs a matching line here, or
		// it keeps the address built from the host that was current at class load.
		BIND_CAR_BATCH =  URLs.URL_API_HOST + "pda/bindDeliverPlanWithCar.forward";
	}
}
