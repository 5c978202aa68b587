package com.braroria.hpt.model;

/**
 * 首页应用图标. OrderId is the module id and the sort key; ImgName is a drawable field name.
 */
public class AppInfo {
	private int OrderId;
	private String AppName;
	private String ImgName;
	private boolean IsShowApp;
	private boolean IsShowNum;
	
	public int getOrderId() {
		return OrderId;
	}
	public void setOrderId(int orderId) {
		OrderId = orderId;
	}
	public String getAppName() {
		return AppName;
	}
	public void setAppName(String appName) {
		AppName = appName;
	}
	public String getImgName() {
		return ImgName;
	}
	public void setImgName(String imgName) {
		ImgName = imgName;
	}
	public boolean getIsShowApp() {
		return IsShowApp;
	}
	public void setIsShowApp(boolean isShowApp) {
		IsShowApp = isShowApp;
	}
	public void setIsShowNum(boolean isShowNum) {
		IsShowNum = isShowNum;
	}
}
