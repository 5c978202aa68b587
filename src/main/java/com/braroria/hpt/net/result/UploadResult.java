package com.braroria.hpt.net.result;

/// <summary>
/// 上传返回常量
/// </summary>
public class UploadResult extends SystemResult {
	/// <summary>
	///上传成功
	/// </summary>
	public final static int Success = 102;
	/// <summary>
	///上传失败
	/// </summary>
	public final static int Fail = 101;
	
	/// <summary>
	/// 格式错误
	/// </summary>
	public final static int FormatError = 103;
	
	/// <summary>
	/// 其它错误
	/// </summary>
	public final static int OtherError = 104;
}
