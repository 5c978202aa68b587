/*
 * Mutable holder for one route-stop record; every field is a String that is stored and returned
 * unchanged and stays null until its setter runs.
 */
package com.braroria.hpt.model;

/**
 * 一条经停站记录 (T_RouteInfo), each property is the column F_<name>.
 */
public class StationInfo {
	private String Id;
	private String OrderId;
	private String RouteNum;
	private String RouteId;
	private String RouteName;
	private String RouteName_PY;
	private String RunTimeLen;
	private String RouteType;
	private String IsUpload;
	private String UploadTime;
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
	public String getRouteNum() {
		return RouteNum;
	}
	public void setRouteNum(String routeNum) {
		RouteNum = routeNum;
	}
	public String getRouteId() {
		return RouteId;
	}
	public void setRouteId(String routeId) {
		RouteId = routeId;
	}
	public String getRouteName() {
		return RouteName;
	}
	public void setRouteName(String routeName) {
		RouteName = routeName;
	}
	public String getRouteName_PY() {
		return RouteName_PY;
	}
	public void setRouteName_PY(String routeName_PY) {
		RouteName_PY = routeName_PY;
	}
	public String getRunTimeLen() {
		return RunTimeLen;
	}
	public void setRunTimeLen(String runTimeLen) {
		RunTimeLen = runTimeLen;
	}
	/**
	 * RouteType, IsUpload and UploadTime have setters but no getters, so Java code cannot read
	 * them back through this class. Gson, as used by MyObjectSerializer, reads fields directly, so
	 * they still appear in its JSON.
	 */
	public void setRouteType(String routeType) {
		RouteType = routeType;
	}
	public void setIsUpload(String isUpload) {
		IsUpload = isUpload;
	}
	public void setUploadTime(String uploadTime) {
		UploadTime = uploadTime;
	}
}
