/*
 * Mutable holder that links one companion's Name and Tel to a passenger through PersonId; all
 * three are Strings stored as given, with no format check on Tel.
 */
package com.braroria.hpt.model;

/**
 * 旅客的随行人员; Tel comes from the column F_TEL.
 */
public class SuiteInfo {
	private String PersonId;
	private String Name;
	private String Tel;
	
	public String getPersonId() {
		return PersonId;
	}
	public void setPersonId(String personId) {
		PersonId = personId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getTel() {
		return Tel;
	}
	public void setTel(String tel) {
		Tel = tel;
	}
}
