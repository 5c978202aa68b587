package com.braroria.hpt.model;

/**
 * Every field starts as an empty string rather than null.
 */
public class IDCard {
	public String id = ""; // 身份证号码
	public String name = ""; // 姓名
	public String sex = ""; // 性别
	public String sexCode = ""; // 性别代码
	public String nation = ""; // 民族
	public String nationCode = ""; // 民族代码
	public String birthday = ""; // 出生日期
	public String address = ""; // 住址
	public String organ = ""; // 签发机关
	public String startDate = ""; // 有效期始
	public String endDate = ""; // 有效期至
	public String photoPath = ""; // 照片路径
}
