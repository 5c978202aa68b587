/*
 * A small stand-in for the in-house upgrade library (com.hdtytech.upgrade.fast), written for this
 * project because no registry serves it. The version file's JSON, e.g.
 * {"version":"1.2.0","url":"http://host/upgrade/HPT.apk"}.
 */
package com.hdtytech.upgrade.fast.models;

public class LastVersionInfo {
	/** 最新版本号, dotted numbers */
	public String version;
	/** 安装包下载地址 */
	public String url;
}
