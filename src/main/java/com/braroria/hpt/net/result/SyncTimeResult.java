package com.braroria.hpt.net.result;

/// <summary>
/// 同步时间服务调用结果
/// </summary>
public class SyncTimeResult extends SystemResult {
	/// <summary>
	///同步成功
	/// </summary>
	public final static int Success = 102;
	/// <summary>
	/// 同步失败
	/// </summary>
	public final static int Fail = 101;
	
}
