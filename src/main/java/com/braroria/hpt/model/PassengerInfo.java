/*
 * Mutable holder for one passenger record: every field is a String whose getter and setter return
 * and store the value unchanged, with no validation, trimming or conversion. A new instance has
 * every field null until its setter runs. Dates, times, flags, ids and the photo path are all
 * plain text, so converting or comparing them is left to callers. Comparing date strings is
 * lexical, so it orders correctly only when every value uses the same fixed-width format.
 */
package com.braroria.hpt.model;

/**
 * 一条旅客记录 (T_Person), each property is the column F_<name>.
 * IsForeign and IsUpload hold the text flags "0"/"1".
 */
public class PassengerInfo {
	/**
	 * Record key as text; nothing here enforces a format or uniqueness across instances.
	 */
	private String Id;
	/**
	 * A String here, unlike the int OrderId of AppInfo; the two types share the name but not the
	 * type, so values must be converted between them.
	 */
	private String OrderId;
	private String CompanyNum;
	private String CarNum;
	private String Name;
	private String NamePY;
	private String Sex;
	private String Nation;
	/**
	 * Kept as entered; MyIDCard builds birthdays as yyyyMMdd strings, but this class neither
	 * checks nor converts the format.
	 */
	private String BirthDate;
	/**
	 * Any string is accepted, including a 15-digit number; the format rules live in
	 * MyIDCard.check, which nothing in this class calls.
	 */
	private String CardId;
	private String Region;
	private String Region_Address;
	/**
	 * Stored independently of CardId_EDate; the pair is never compared or checked here.
	 */
	private String CardId_SDate;
	private String CardId_EDate;
	private String CardId_SendOrg;
	private String Station_Start;
	private String Station_Dest;
	private String Order_Date;
	private String Order_Time;
	private String Suite_Name;
	private String Suite_Tel;
	private String TimeSpan_Dest;
	private String Reg_Time;
	/**
	 * Because the flag is text, test it as "1".equals(getIsUpload()), which is false for null as
	 * well as for "0", rather than calling a method on the field.
	 */
	private String IsUpload;
	/**
	 * Set separately from IsUpload; the class does not keep the flag and the time consistent.
	 */
	private String UploadTime;
	/**
	 * Holding "1" neither clears nor requires FirstName, SecondName, Nationality, CardType or
	 * CardNum; the class links no fields to each other.
	 */
	private String IsForeign;
	private String FirstName;
	private String SecondName;
	private String Nationality;
	private String CardType;
	private String CardNum;
	/**
	 * Only a path string; the class neither checks that the file exists nor copies or deletes it.
	 */
	private String Photo_Path;
	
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
	public String getCompanyNum() {
		return CompanyNum;
	}
	public void setCompanyNum(String companyNum) {
		CompanyNum = companyNum;
	}
	public String getCarNum() {
		return CarNum;
	}
	public void setCarNum(String carNum) {
		CarNum = carNum;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getNamePY() {
		return NamePY;
	}
	public void setNamePY(String namePY) {
		NamePY = namePY;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public String getNation() {
		return Nation;
	}
	public void setNation(String nation) {
		Nation = nation;
	}
	public String getBirthDate() {
		return BirthDate;
	}
	public void setBirthDate(String birthDate) {
		BirthDate = birthDate;
	}
	public String getCardId() {
		return CardId;
	}
	public void setCardId(String cardId) {
		CardId = cardId;
	}
	public String getRegion() {
		return Region;
	}
	public void setRegion(String region) {
		Region = region;
	}
	public String getRegion_Address() {
		return Region_Address;
	}
	public void setRegion_Address(String region_Address) {
		Region_Address = region_Address;
	}
	public String getCardId_SDate() {
		return CardId_SDate;
	}
	public void setCardId_SDate(String cardId_SDate) {
		CardId_SDate = cardId_SDate;
	}
	public String getCardId_EDate() {
		return CardId_EDate;
	}
	public void setCardId_EDate(String cardId_EDate) {
		CardId_EDate = cardId_EDate;
	}
	public String getCardId_SendOrg() {
		return CardId_SendOrg;
	}
	public void setCardId_SendOrg(String cardId_SendOrg) {
		CardId_SendOrg = cardId_SendOrg;
	}
	public String getStation_Start() {
		return Station_Start;
	}
	public void setStation_Start(String station_Start) {
		Station_Start = station_Start;
	}
	public String getStation_Dest() {
		return Station_Dest;
	}
	public void setStation_Dest(String station_Dest) {
		Station_Dest = station_Dest;
	}
	public String getOrder_Date() {
		return Order_Date;
	}
	public void setOrder_Date(String order_Date) {
		Order_Date = order_Date;
	}
	public String getOrder_Time() {
		return Order_Time;
	}
	public void setOrder_Time(String order_Time) {
		Order_Time = order_Time;
	}
	public String getSuite_Name() {
		return Suite_Name;
	}
	public void setSuite_Name(String suite_Name) {
		Suite_Name = suite_Name;
	}
	public String getSuite_Tel() {
		return Suite_Tel;
	}
	public void setSuite_Tel(String suite_Tel) {
		Suite_Tel = suite_Tel;
	}
	public String getTimeSpan_Dest() {
		return TimeSpan_Dest;
	}
	public void setTimeSpan_Dest(String timeSpan_Dest) {
		TimeSpan_Dest = timeSpan_Dest;
	}
	public String getReg_Time() {
		return Reg_Time;
	}
	public void setReg_Time(String reg_Time) {
		Reg_Time = reg_Time;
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
	public String getIsForeign() {
		return IsForeign;
	}
	public void setIsForeign(String isForeign) {
		IsForeign = isForeign;
	}
	public String getFirstName() {
		return FirstName;
	}
	public void setFirstName(String firstName) {
		FirstName = firstName;
	}
	public String getSecondName() {
		return SecondName;
	}
	public void setSecondName(String secondName) {
		SecondName = secondName;
	}
	public String getNationality() {
		return Nationality;
	}
	public void setNationality(String nationality) {
		Nationality = nationality;
	}
	public String getCardType() {
		return CardType;
	}
	public void setCardType(String cardType) {
		CardType = cardType;
	}
	public String getCardNum() {
		return CardNum;
	}
	public void setCardNum(String cardNum) {
		CardNum = cardNum;
	}
	public String getPhoto_Path() {
		return Photo_Path;
	}
	public void setPhoto_Path(String photo_Path) {
		Photo_Path = photo_Path;
	}
}
