package com.braroria.hpt.net.result;

/// <summary>
/// 激活返回常量
/// </summary>
public class ActiveResult extends SystemResult {
	/// <summary>
	///激活成功
	/// </summary>
	public final static int Success = 102;
	/// <summary>
	/// 激活失败
	/// </summary>
	public final static int Fail = 101;
	
}
