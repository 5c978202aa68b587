/*
 * Public-field order record in which every string starts empty, so a field left unset reads as "".
 */
package com.braroria.hpt.model;

public class UploadOrderInfo {
	 public String OrderId = "";
	 public String Order_Time = "";
	 public String Order_Start_Id = "";
	 public String Order_End_Id = "";
	 public String Order_RouteId = "";
	 public String Order_Route = "";
	 public String TimeSpan_End = "";
}
