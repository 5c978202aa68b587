/*
 * Plain public-field record filled from the decoded activation JSON in ActiveDevice.setInfo, which
 * reads only companyId, companyName, terminalId and deviceSEQ; every field starts null.
 */
package com.braroria.hpt.model;

public class ActiveInfo {
	public String companyId;
	public String companyName;
	public String companyType;
	public String companyState;
	public String companyRegisterTime;
	public String operatorId;
	public String operatorName;
	public String orgId;
	public String orgName;
	public String policeId;
	public String policeName;
	public String serviceTime;
	public String terminalId;
	public String terminalName;
	public String deviceSEQ;
	public String installType;
	public String terminalRegisterTime;
}
