/*
 * Public string fields for one station entry, each starting empty, not null.
 */
package com.braroria.hpt.model;

public class UpdateStationDicInfo {
	public String StationId = "";
	public String StationName = "";
	public String StationNamePy = "";
	public String StationMnemonic = "";
	public String AddTime = "";
}
