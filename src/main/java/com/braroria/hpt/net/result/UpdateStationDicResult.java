package com.braroria.hpt.net.result;

/// <summary>
/// 更新站点字典返回常量
/// </summary>
public class UpdateStationDicResult extends SystemResult {
	
	/// <summary>
	/// 更新站点字典成功
	/// </summary>
	public final static int Success =102;
	/// <summary>
	/// 更新站点字典失败
	/// </summary>
	public final static int Fail =101;
	
	/// <summary>
	/// 格式错误
	/// </summary>
	public final static int FormatError =103;
	
	/// <summary>
	/// 其它错误
	/// </summary>
	public final static int OtherError =104;
}
