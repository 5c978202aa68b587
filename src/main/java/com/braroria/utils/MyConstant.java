/*
 * Holds app-wide constants: preference key names read through MySharedPreferences, database file
 * names, list operation codes, dictionary table names and storage paths. The paths are built when
 * the class initializes, from MyDevice.getSDCardPath() plus App_Path. For example, DB_Path is the
 * SD card root followed by /HDHPT/database/, and each DB_Conn_ value appends one file name such as
 * hpt.db3. Backup, temp and the two photo folders sit beside database under the same root. The
 * photo paths reach folder names declared further down through the qualified MyConstant prefix.
 * Because those names are string-literal constants, they are already set when the paths are built.
 */
package com.braroria.utils;

/**
 * 常量
 */
public class MyConstant {

	/**
	 * The class holds only static fields and can't be instantiated.
	 */
	private MyConstant() {

	}

	// 安装包类型
	public static final String Install_Type = "3";

	// -------------------------------------------- 数据库常规配置

	// 包名
	public final static String App_PackageName = "com.braroria.hpt";

	// 数据库文件夹
	public final static String DB_Name = "database";

	// 配置文件
	public final static String Config_FileName = "config";

	// 日志记录限制配置
	public final static String Config_LogLimit = "log_limit";

	// 上传限制配置
	public final static String Config_UploadLimit = "upload_limit";

	// 清空历史记录配置
	public final static String Config_ClearHistoryLimit = "clear_history_limit";

	// 软件是否更新
	public final static String Config_Upgradeversion = "upgradeversion";

	// DIC字典文件
	public final static String DB_Name_DIC = "dic.db3";
	// Log记录文件
	public final static String DB_Name_Log = "log.db3";
	// HPT业务文件
	public final static String DB_Name_HPT = "hpt.db3";
	// Station车站信息库
	public final static String DB_Name_Station = "Station.db3";
	// Region行政区划信息库
	public final static String DB_Name_Region = "region.db3";

	// -------------------------------------------- 程序路径配置

	// Sdcard根路径
	public final static String Sdcard_Path = MyDevice.getSDCardPath();

	// 配置程序存放根路径
	public final static String App_Path = "HDHPT/";

	// 本地数据库路径
	public final static String DB_Path = Sdcard_Path + "/" + App_Path + DB_Name + "/";

	// 字典库连接
	public final static String DB_Conn_DIC = DB_Path + DB_Name_DIC;

	// 请求记录库连接
	public final static String DB_Conn_Log = DB_Path + DB_Name_Log;

	// 业务信息库连接
	public final static String DB_Conn_HPT = DB_Path + DB_Name_HPT;

	// 行政区划库连接
	public final static String DB_Conn_Region = DB_Path + DB_Name_Region;

	// 车站库连接
	public final static String DB_Conn_Station = DB_Path + DB_Name_Station;

	// 本地数据库备份路径
	public final static String Backup_Path = Sdcard_Path + "/" + App_Path + "backup/";

	// 本地临时文件存放路径
	public final static String Temp_Path = Sdcard_Path + "/" + App_Path + "temp/";

	// 当前乘客照片存放路径
	public final static String Photo_Path_Now = Sdcard_Path + "/" + App_Path + MyConstant.Photo_Now_Name + "/";

	// 历史乘客照片存放路径
	public final static String Photo_Path_History = Sdcard_Path + "/" + App_Path + MyConstant.Photo_History_Name + "/";

	// -------------------------------------------- 本地系统配置

	// 是否第一次进入导航引导页面
	public final static String Config_IsShowGuide = "is_show_guide";

	// 系统登录密码
	public final static String Config_Pwd = "pwd";

	// 默认的图片文件夹
	public final static String Photo_Now_Name = "photo";

	// 历史照片文件夹
	public final static String Photo_History_Name = "history";

	// 软件类型
	// 窗口版
	public final static String Config_SoftType = "soft_type";
	/**
	 * The soft_type preference holds one of these three codes. UserActivity matches them with
	 * equals to choose a label, so any other stored value shows as unknown.
	 */
	public final static String Soft_Type_Window = "0";
	// 车辆版
	public final static String Soft_Type_Car = "1";
	// 卡口版
	public final static String Soft_Type_Tollgate = "2";

	// 车站编号
	public final static String Config_CompanyId = "company_id";
	// 车站名称
	public final static String Config_CompanyName = "company_name";

	// app应用程序列表
	public final static String Config_AppList = "app_list";

	// 设备序列号
	public final static String Config_DeviceSEQ = "device_seq";

	// 本机终端编号
	public final static String Config_TerminalId = "terminal_id";
	// 是否需要验证证件
	public final static String Config_CardIdValidate = "cardid_validate";
	// 连接服务器地址
	public final static String Config_ServiceIP = "service_ip";
	// 连接服务器端口号
	public final static String Config_ServicePort = "service_port";
	// 与服务器连接超时时间
	public final static String Config_ServiceTimeout = "service_timeout";
	// 软件版本号
	public final static String Config_Version = "version";

	public static final String Head_Photo_Passenger = "P";// 人像照片上传头
	/**
	 * LIST_PAGE_SIZE caps a page at 50 rows. The LIST_ codes below are distinct values from 1 to
	 * 7, one per list operation.
	 */
	public static final int LIST_PAGE_SIZE = 50;// 每页数量
	public static final int LIST_REFRESH = 1;// 下拉刷新
	public static final int LIST_LOAD_MORE = 2;// 上拉加载更多
	public static final int LIST_ADD = 3;// 添加
	public static final int LIST_EDIT = 4;// 编辑
	public static final int LIST_DELETE = 5;// 删除
	public static final int LIST_QUERY = 6;// 查询
	public static final int LIST_UPLOAD = 7;// 上传

	// 字典表名
	// 民族
	public final static String DIC_Nation = "T_Nation";
	// 国籍
	public final static String DIC_Nationality = "T_Country";
	// 外国人证件类型
	public final static String DIC_CardType_Foreign = "T_CardType_Foreign";
	// 性别
	public final static String DIC_Sex = "T_Sex";

}
