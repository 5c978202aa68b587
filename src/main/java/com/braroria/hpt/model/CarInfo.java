/*
 * Mutable bean that holds one car's details as private string fields behind get/set pairs, with no
 * checks or conversion. No field has an initializer, so each getter returns null until its setter
 * has run.
 */
package com.braroria.hpt.model;

public class CarInfo {
	private String carId;
	/**
	 * Capitalised unlike the other fields, but the accessors are still named getStationId and
	 * setStationId.
	 */
	private String StationId;
	private String carCode;
	private String carMaxNum;
	private String carHost;
	private String carHostTel;
	private String carBrand;
	private String carColor;
	private String memo;
	private String sim;
	private String regTime;
	/**
	 * Held as a string like every other field, so any flag or time value here is stored and
	 * returned exactly as it was set.
	 */
	private String isUpload;
	private String uploadTime;
	
	public String getCarId() {
		return carId;
	}
	public void setCarId(String carId) {
		this.carId = carId;
	}
	public String getStationId() {
		return StationId;
	}
	/**
	 * Assigns without this because the parameter differs from the field only in the case of its
	 * first letter.
	 */
	public void setStationId(String stationId) {
		StationId = stationId;
	}
	public String getCarCode() {
		return carCode;
	}
	public void setCarCode(String carCode) {
		this.carCode = carCode;
	}
	public String getCarMaxNum() {
		return carMaxNum;
	}
	public void setCarMaxNum(String carMaxNum) {
		this.carMaxNum = carMaxNum;
	}
	public String getCarHost() {
		return carHost;
	}
	public void setCarHost(String carHost) {
		this.carHost = carHost;
	}
	public String getCarHostTel() {
		return carHostTel;
	}
	public void setCarHostTel(String carHostTel) {
		this.carHostTel = carHostTel;
	}
	public String getCarBrand() {
		return carBrand;
	}
	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}
	public String getCarColor() {
		return carColor;
	}
	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getSim() {
		return sim;
	}
	public void setSim(String sim) {
		this.sim = sim;
	}
	public String getRegTime() {
		return regTime;
	}
	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}
	public String getIsUpload() {
		return isUpload;
	}
	public void setIsUpload(String isUpload) {
		this.isUpload = isUpload;
	}
	public String getUploadTime() {
		return uploadTime;
	}
	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}
	
	
}
