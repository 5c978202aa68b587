/*
 * Mutable bean for one order. The start and the end each carry an ID, a Name and a PY value, and
 * the start also has a Time. Every field is a string with no initializer, so getters return null
 * until set, and nothing is validated or converted.
 */
package com.braroria.hpt.model;

public class OrderInfo {
	private String OrderId;
	private String Order_Start_ID;
	private String Order_Start_Name;
	private String Order_Start_PY;
	private String Order_Start_Time;
	private String Order_End_ID;
	private String Order_End_Name;
	private String Order_End_PY;
	/**
	 * RunTimeLen is kept as a string and returned exactly as set, with no parsing.
	 */
	private String RunTimeLen;
	/**
	 * IsUpload and UploadTime are plain strings too, and nothing here ties the flag to the time.
	 */
	private String IsUpload;
	private String UploadTime;
	
	public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String orderId) {
		// Field names start with a capital and the parameters with a lower-case letter, so these
		// setters assign without this.
		OrderId = orderId;
	}
	public String getOrder_Start_ID() {
		return Order_Start_ID;
	}
	public void setOrder_Start_ID(String order_Start_ID) {
		Order_Start_ID = order_Start_ID;
	}
	public String getOrder_Start_Name() {
		return Order_Start_Name;
	}
	public void setOrder_Start_Name(String order_Start_Name) {
		Order_Start_Name = order_Start_Name;
	}
	public String getOrder_Start_PY() {
		return Order_Start_PY;
	}
	public void setOrder_Start_PY(String order_Start_PY) {
		Order_Start_PY = order_Start_PY;
	}
	public String getOrder_Start_Time() {
		return Order_Start_Time;
	}
	public void setOrder_Start_Time(String order_Start_Time) {
		Order_Start_Time = order_Start_Time;
	}
	public String getOrder_End_ID() {
		return Order_End_ID;
	}
	public void setOrder_End_ID(String order_End_ID) {
		Order_End_ID = order_End_ID;
	}
	public String getOrder_End_Name() {
		return Order_End_Name;
	}
	public void setOrder_End_Name(String order_End_Name) {
		Order_End_Name = order_End_Name;
	}
	public String getOrder_End_PY() {
		return Order_End_PY;
	}
	public void setOrder_End_PY(String order_End_PY) {
		Order_End_PY = order_End_PY;
	}
	public String getRunTimeLen() {
		return RunTimeLen;
	}
	public void setRunTimeLen(String runTimeLen) {
		RunTimeLen = runTimeLen;
	}
	public String getIsUpload() {
		return IsUpload;
	}
	public void setIsUpload(String isUpload) {
		IsUpload = isUpload;
	}
	public String getUploadTime() {
		return UploadTime;
	}
	public void setUploadTime(String uploadTime) {
		UploadTime = uploadTime;
	}
}
