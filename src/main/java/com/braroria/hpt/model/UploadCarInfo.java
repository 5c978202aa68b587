/*
 * Public-field car record whose strings all default to empty, so unset values read as "" instead
 * of null.
 */
package com.braroria.hpt.model;

public class UploadCarInfo {
	public String CarId = "";
	public String StationId = "";
	public String CarCode = "";
	public String CarMaxNum = "";
	public String CarHost = "";
	public String CarHostTel = "";
	public String CarBrand = "";
	public String CarColor = "";
	public String Memo = "";
	public String SIM = "";
}
