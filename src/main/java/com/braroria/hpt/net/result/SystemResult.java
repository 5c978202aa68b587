package com.braroria.hpt.net.result;

/// <summary>
/// 返回值与常量
/// </summary>
public class SystemResult {
	/// <summary>
	/// 软件未注册
	/// </summary>
	public final static int SoftwareNoRegister = 1;
	/// <summary>
	/// SIM卡未注册
	/// </summary>
	public final static int SIMNoRegister = 2;
	/// <summary>
	/// 软件停用
	/// </summary>
	public final static int SoftwareStop = 3;
	/// <summary>
	/// SIM卡变化
	/// </summary>
	public final static int SIMChange = 4;
	/// <summary>
	/// 软件过期
	/// </summary>
	public final static int SoftPass = 5;
	/// <summary>
	/// 安装类型不符
	/// </summary>
	public final static int InstallTypeInconformity = 6;
	/// <summary>
	/// 版本太低
	/// </summary>
	public final static int VersionLow = 7;
	/// <summary>
	/// 错误对应的消息号
	/// </summary>
	public static int ErrorShowMsg=8;
}
