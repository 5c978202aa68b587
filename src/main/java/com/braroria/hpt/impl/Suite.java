/*
 * Keeps passenger records in the T_SuiteInfo table of the HPT database: it generates new person
 * ids, pages through rows, loads one row, and inserts, updates and deletes rows by F_PersonId.
 * Each method opens its own MySQLite connection and closes it in finally. Outcomes are written to
 * the shared msg field, which callers read once through getMsg.
 */
package com.braroria.hpt.impl;

import android.content.ContentValues;

import com.braroria.hpt.model.SuiteInfo;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MySharedPreferences;
import com.braroria.utils.MyText;

import java.util.List;
import java.util.Map;

/**
 * @描述 随车人员信息管理功能实现类
 *
 */
public class Suite {
	/**
	 * 最后错误信息
	 */
	private String msg;
	
	/**
	 * 获取最后一次所执行的服务的错误信息
	 */
	public String getMsg() {
		// Reading clears the message, so a second call returns null until another method sets msg
		// again.
		String temp = msg;
		msg = null;
		return temp;
	}
	
	/**
	 * 获取随车人员编号
	 */
	public String getSuiteId() {
		String SuiteId = null;
		MySQLite db = null;
		try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			String TerminalId = MySharedPreferences.getString("terminal_id");
			// Each underscore in LIKE matches exactly one character, so only ids made of the
			// terminal id plus four characters are counted. From the highest such id, the four
			// characters starting at position 14 (counted from 1) are taken, and +0 turns them
			// into a number: "0007" becomes 7. With no matching rows, '0' is returned.
			SuiteId = db.executeScalar("T_SuiteInfo", "CASE WHEN COUNT(1) != 0 THEN SUBSTR(MAX(F_PersonId), 14, 4) + 0 ELSE '0' END AS F_SEQ", "F_PersonId LIKE ?", new String[]{TerminalId + "____"});
			//调用函数根据最大值自动编号
			SuiteId = MySharedPreferences.getString("terminal_id") + MyText.getNextOrderId(SuiteId, 4);
		} catch (Exception e) {
			msg = "获取随车人员编号失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}
		finally {
			// db is still null here if the MySQLite constructor threw, so the null check keeps
			// close from failing.
			if (db != null) {
				db.close();
			}
		}
		return SuiteId;
	}
	
	/**
	 * 获取随车人员列表
	 * 
	 * @param where
	 * @param whereArgs
	 * @param startRowId 要获取的开始行标
	 * @param pageSize 分页查询行数
	 */
	public List<Map<String, String>> getSuiteList(String where, String[] whereArgs, int startRowId, int pageSize) {
		List<Map<String, String>> listRet = null;
		MySQLite db = null;
		try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			// The limit string is offset,count, so startRowId 20 and pageSize 10 give "20,10",
			// which returns rows 21 to 30, highest F_PersonId first. On an exception the method
			// returns null rather than an empty list.
			listRet = db.query("T_SuiteInfo", null, where, whereArgs, 
								"F_PersonId DESC", 
								startRowId + "," + pageSize);
		} catch (Exception e) {
			msg = "获取随车人员列表失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
		return listRet;
	}
	
	/**
	 * 获取指定随车人员详情
	 * 
	 * @param SuiteId 随车人员编号
	 */
	public SuiteInfo getSuiteDetail(String SuiteId) {
		SuiteInfo suiteInfo = null;
		List<Map<String, String>> SuiteList = null;
		MySQLite db = null;
		try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			//载入指定随车人员详细信息
			SuiteList = db.query("T_SuiteInfo", null, "F_PersonId=?", 
					new String[]{SuiteId}, null, null);
			// If no row matches, or the query throws, the method returns null. Only the first
			// matching row is used.
			if (SuiteList != null && SuiteList.size() > 0) {
				suiteInfo = new SuiteInfo();
				Map<String, String> map = SuiteList.get(0);
				//设置随车人员编号
				suiteInfo.setPersonId(map.get("F_PersonId"));
				//设置人员姓名
				suiteInfo.setName(map.get("F_Name"));
				//设置电话
				suiteInfo.setTel(map.get("F_TEL"));
			}
		} catch (Exception e) {
			msg = "获取随车人员详情失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
		return suiteInfo;
	}
	
	/**
	 * 添加随车人员信息
	 * 
	 * @param suite 随车人员信息
	 */
	public boolean addSuiteInfo(SuiteInfo suite) {
		MySQLite db = null;
		boolean bRet = false;
		try {
			//添加数据库中记录
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			ContentValues conValues = new ContentValues();
			//随车人员编号
			conValues.put("F_PersonId", suite.getPersonId());
			//随车人员姓名
			conValues.put("F_Name", suite.getName());
			//随车人员电话
			conValues.put("F_TEL", suite.getTel());
			// msg is set on success as well as on failure, so getMsg can report either outcome.
			bRet = db.insert("T_SuiteInfo", conValues);
			if (bRet) {
				msg = "添加随车人员信息成功";
				MyLog.v(msg + "，随车人员[" + suite.getName() + "]");
			} else {
				msg = "添加随车人员信息失败";
			}
		} catch (Exception e) {
			msg = "添加随车人员信息失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
		return bRet;
	}
	
	/**
	 * 修改随车人员信息
	 * 
	 * @param suite 随车人员对象
	 */
	public boolean editSuiteInfo(SuiteInfo suite) {
		MySQLite db = null;
		boolean bRet = false;
		try {
			//更新数据库中记录
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			// F_PersonId is left out of the values, so it is used only as the key in the where
			// clause.
			ContentValues conValues = new ContentValues();
			//随车人员编号不允许修改
			conValues.put("F_Name", suite.getName());
			conValues.put("F_TEL", suite.getTel());
			bRet = db.update("T_SuiteInfo", conValues, "F_PersonId = ?", 
							new String[]{ suite.getPersonId() });
			if (bRet) {
				msg = "编辑随车人员信息成功";
				MyLog.v(msg + "，随车人员[" + suite.getName() + "]");
			} else {
				msg = "编辑随车人员信息失败";
			}
		} catch (Exception e) {
			msg = "编辑随车人员信息失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
		return bRet;
	}
	
	/**
	 * 删除随车人员信息
	 * 
	 * @param personId 随车人员编号
	 */
	public boolean deleteSuiteInfo(String personId) {
		MySQLite db = null;
		boolean bRet = false;
		try {
			//从数据库中删除该记录
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			// A false result also sets the failure message, even though no exception was thrown.
			bRet = db.delete("T_SuiteInfo", 
					"F_PersonId = ?", 
					new String[]{ personId });
			if (bRet) {
				msg = "删除随车人员信息成功";
				MyLog.v(msg + "，随车人员编号[" + personId + "]");
			} else {
				msg = "删除随车人员信息失败";
			}
		} catch (Exception e) {
			msg = "删除随车人员信息失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
		return bRet;
	}
	
}
