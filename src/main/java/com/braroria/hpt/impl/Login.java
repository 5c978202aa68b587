/*
 * Prepares local storage and trims old records: it copies bundled SQLite databases when they are
 * absent, seeds default preference values, and prunes the log and uploaded passenger rows once
 * they pass configured limits. Each database method opens its own connection and closes it in a
 * finally block. Failures are caught, logged, and reported through a status message.
 * initSharedData must run before clearLog or clearHistory, which parse limits it seeds.
 */
package com.braroria.hpt.impl;

import com.braroria.utils.MyApp;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MySharedPreferences;

import java.util.List;
import java.util.Map;

public class Login {
	
	/**
	 * Last status text, overwritten by whichever operation sets it; it is left untouched when an
	 * operation has nothing to do.
	 */
	private String msg;
	
	/**
	 * Hands out the message once and clears it, so a repeat call returns null until another
	 * operation sets a new one.
	 */
	public String getMsg(){
		String temp = msg;
		msg = null;
		return temp;
	}
	
	public void initDBFile(){
		// Bundled databases are copied only when missing, so existing data is kept. Where a
		// rollback journal is left over, the database is opened once so SQLite rolls it back.
		if(!MyFile.isExistFile(MyConstant.DB_Conn_Log)) MyFile.copyAssets("log.db3", MyConstant.DB_Path);
		if(MyFile.isExistFile(MyConstant.DB_Conn_Log + "-journal")) new MySQLite(MyConstant.DB_Conn_Log).close();
		
		if(!MyFile.isExistFile(MyConstant.DB_Conn_HPT)) MyFile.copyAssets("hpt.db3", MyConstant.DB_Path);
		if(MyFile.isExistFile(MyConstant.DB_Conn_HPT + "-journal")) new MySQLite(MyConstant.DB_Conn_HPT).close();
		
		if(!MyFile.isExistFile(MyConstant.DB_Conn_DIC)) MyFile.copyAssets("dic.db3", MyConstant.DB_Path);
		if(MyFile.isExistFile(MyConstant.DB_Conn_DIC + "-journal")) new MySQLite(MyConstant.DB_Conn_DIC).close();
		
		if(!MyFile.isExistFile(MyConstant.DB_Conn_Station)) MyFile.copyAssets("Station.db3", MyConstant.DB_Path);
		if(MyFile.isExistFile(MyConstant.DB_Conn_Station + "-journal")) new MySQLite(MyConstant.DB_Conn_Station).close();
		
		if(!MyFile.isExistFile(MyConstant.DB_Conn_Region)) MyFile.copyAssets("region.db3", MyConstant.DB_Path);
		if(MyFile.isExistFile(MyConstant.DB_Conn_Region + "-journal")) new MySQLite(MyConstant.DB_Conn_Region).close();
	}
	
	/**
	 * Each key is written only when missing, so values changed later survive every restart.
	 */
	public void initSharedData(){
		String key;
		
		key = "company_id";
		if(!MySharedPreferences.contains(key)) MySharedPreferences.setString(key, "");
		
		key = "company_name";
		if(!MySharedPreferences.contains(key)) MySharedPreferences.setString(key, "");
		
		key = "terminal_id";
		if(!MySharedPreferences.contains(key)) MySharedPreferences.setString(key, "");
		
		key = "soft_type";
		if(!MySharedPreferences.contains(key)) MySharedPreferences.setString(key, "1");
		
		key = "pwd";
		if(!MySharedPreferences.contains(key)) MySharedPreferences.setString(key, "1");
		
		key = "service_ip";
		if(!MySharedPreferences.contains(key)) MySharedPreferences.setString(key, "service.example");
		
		key = "service_port";
		if(!MySharedPreferences.contains(key)) MySharedPreferences.setString(key, "7013");
		
		key = "service_timeout";
		if(!MySharedPreferences.contains(key)) MySharedPreferences.setString(key, "30");//默认30秒
		
		key = "cardid_validate";
		if(!MySharedPreferences.contains(key)) MySharedPreferences.setString(key, "3");
	
		key = "upload_limit";
		if(!MySharedPreferences.contains(key)) MySharedPreferences.setString(key, "10");//默认10单
		
		key = "log_limit";
		if(!MySharedPreferences.contains(key)) MySharedPreferences.setString(key, "1000");//默认1000条
		
		key = "clear_history_limit";
		if(!MySharedPreferences.contains(key)) MySharedPreferences.setString(key, "300");//默认300条
		
		key = "is_show_guide";
		if(!MySharedPreferences.contains(key)) MySharedPreferences.setBoolean(key, true);//是否显示使用说明，默认显示
		
		key = "version";
		// A mismatch forces the guide flag back to true even after the user dismissed it, then
		// records the running version so the reset happens once per version.
		if(!MySharedPreferences.getString(key).equals(MyApp.getVersion())){//说明版本有更新或是第一次使用，均显示使用说明
			MySharedPreferences.setBoolean("is_show_guide", true);//显示使用说明
			MySharedPreferences.setString(key, MyApp.getVersion());//更新数据
		}
	}
	
	public void clearLog(){
		MySQLite mysqlite = null;
		try {
			mysqlite = new MySQLite(MyConstant.DB_Conn_Log);
			
			// A non-numeric count or a failed query falls through to the catch block and sets the
			// failure message.
			int amount = Integer.parseInt(mysqlite.executeScalar("Log", "Count(1) as F_NUM", null, null));
			// Pruning starts only above the limit: with the default 1000, a count of 1001 triggers
			// it and 1000 does not.
			if(amount > Integer.parseInt(MySharedPreferences.getString("log_limit"))){
				// Rows whose Time shares the first ten characters of the current timestamp are
				// kept and all others are deleted, so the log can still exceed the limit
				// afterwards.
				String sqlstr = "DELETE FROM Log WHERE SUBSTR(Time, 1, 10) <> '" + MyDateTime.getNowLong().substring(0, 10) + "'";
				mysqlite.execSQL(sqlstr);
				msg = "日志清理完成";
				MyLog.v(msg);
			}
		} catch(Exception e) {
			msg = "清理日志失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}finally{
			if(mysqlite != null) mysqlite.close();
		}
	}
	
	public int getHistoryCount(){
		int count = 0;
		MySQLite mysqlite = null;
		try {
			mysqlite = new MySQLite(MyConstant.DB_Conn_HPT);
			// On failure the count stays 0, which callers cannot tell apart from an empty table.
			count = Integer.parseInt(mysqlite.executeScalar("T_Person", "Count(1) as F_NUM", "F_IsUpload = ? ", new String[]{"1"}));//查询已上传单数
		} catch(Exception e) {
			msg = "获取历史数据总数失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}finally{
			if(mysqlite != null) mysqlite.close();
		}
		return count;
	}
	
	public boolean clearHistory(int historyCount){
		boolean isSucceed = false;
		MySQLite mysqlite = null;
		try {
			mysqlite = new MySQLite(MyConstant.DB_Conn_HPT);
			int limitNum = Integer.parseInt(MySharedPreferences.getString("clear_history_limit"));
			// A zero count skips the query entirely.
			if(historyCount != 0 && historyCount > limitNum){
				// The "offset,count" limit skips the newest limitNum uploaded rows by upload time.
				// With 350 rows and a limit of 300, "300,50" selects the 50 oldest for deletion.
				List<Map<String, String>> list = mysqlite.query("T_Person", new String[]{"F_Id"}, "F_IsUpload = ?", new String[]{"1"}, "F_UploadTime DESC", limitNum + "," + (historyCount - limitNum));
				Passenger passenger = new Passenger();
				for(Map<String, String> map : list){
					passenger.deletePassengerInfo(map.get("F_Id"), true);
				}
				// True only when pruning ran. Being under the limit and failing both return false,
				// and only failure sets the message.
				isSucceed = true;
				msg = "历史数据清理完成";
				MyLog.v(msg);
			}
		} catch(Exception e) {
			msg = "清理历史数据失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}finally{
			if(mysqlite != null) mysqlite.close();
		}
		return isSucceed;
	}
	
}
