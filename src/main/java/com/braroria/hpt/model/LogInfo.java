/*
 * Public string fields for one log entry, each starting empty rather than null.
 */
package com.braroria.hpt.model;

public class LogInfo {
	public String logId = "";
	public String level = "";
	public String content = "";
	public String userId = "";
	public String userName = "";
	public String time = "";
}
