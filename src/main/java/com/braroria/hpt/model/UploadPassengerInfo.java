/*
 * One flat passenger record of public string fields, each starting empty so an unset value reads
 * as "" rather than null. It carries card details, order and station fields, the Suite_ and Car_
 * fields and PhotoBase64, all as text with no validation.
 */
package com.braroria.hpt.model;

public class UploadPassengerInfo {
	public String Id = "";
	public String OrderId = "";
	public String CompanyNum = "";
	public String CarNum = "";
	public String Name = "";
	public String NamePY = "";
	public String Sex = "";
	public String Nation = "";
	public String BirthDate = "";
	public String CardId = "";
	public String Region = "";
	public String Region_Address = "";
	public String CardId_SDate = "";
	public String CardId_EDate = "";
	public String CardId_SendOrg = "";
	public String Station_Start = "";
	public String Station_Dest = "";
	public String Order_Date = "";
	public String Order_Time = "";
	public String Suite_Name = "";
	public String Suite_Tel = "";
	public String TimeSpan_Dest = "";
	public String Reg_Time = "";
	/**
	 * IsForeign is a string like the rest, and the FirstName to CardNum fields exist alongside
	 * Name and CardId, not in place of them.
	 */
	public String IsForeign = "";
	public String FirstName = "";
	public String SecondName = "";
	public String Nationality = "";
	public String CardType = "";
	public String CardNum = "";
	public String PhotoBase64 = "";
	public String Car_Host = "";
	public String Car_Host_Tel = "";
	public String Car_MaxNum = "";
}
