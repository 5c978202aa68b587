/*
 * Copies the application's database files and photo folders into a backup location, and back again
 * for recovery. Each backup method checks that its source under a MyConstant path exists and
 * copies it to targetPath plus a fixed relative name. The matching recover method copies from that
 * same relative name back to the MyConstant path, so backup and recovery must be given the same
 * targetPath. The methods share no state with each other and can be called in any order.
 */
package com.braroria.hpt.impl;

import com.braroria.utils.MyConstant;
import com.braroria.utils.MyFile;

public class Backup {

	/**
	 * Message held for a single read through getMsg.
	 */
	private String msg;

	/**
	 * 获取提示信息
	 * 
	 * @return
	 */
	public String getMsg() {
		// Reads and then clears the message, so a second call returns null until a new message is
		// stored.
		String temp = this.msg;
		this.msg = null;
		return temp;
	}

	/**
	 * 备份数据库：HPT
	 * 
	 * @param targetPath
	 * @return
	 */
	public boolean backupHPT(String targetPath) {
		// Starts false, so a missing source file reports failure rather than success.
		boolean isSuccess = false;
		if (MyFile.isExistFile(MyConstant.DB_Conn_HPT)) {
			// targetPath is joined with no separator added, so it must end with one:
			// "/sdcard/bak/" gives "/sdcard/bak/database/hpt.db3".
			isSuccess = MyFile.copyFile(MyConstant.DB_Conn_HPT, targetPath
					+ "database" + "/" + "hpt.db3");
		}
		return isSuccess;
	}

	/**
	 * 备份数据库：Log
	 * 
	 * @param targetPath
	 * @return
	 */
	public boolean backupLog(String targetPath) {
		boolean isSuccess = false;
		if (MyFile.isExistFile(MyConstant.DB_Conn_Log)) {
			isSuccess = MyFile.copyFile(MyConstant.DB_Conn_Log, targetPath + "database" + "/"
					+ "log.db3");
		}
		return isSuccess;
	}

	/**
	 * 备份数据库：Dic
	 * 
	 * @param targetPath
	 * @return
	 */
	public boolean backupDic(String targetPath) {
		boolean isSuccess = false;
		if (MyFile.isExistFile(MyConstant.DB_Conn_DIC)) {
			isSuccess = MyFile.copyFile(MyConstant.DB_Conn_DIC, targetPath + "database" + "/"
					+ "dic.db3");
		}
		return isSuccess;
	}

	/**
	 * 备份数据库：Station
	 * 
	 * @param targetPath
	 * @return
	 */
	public boolean backupStation(String targetPath) {
		boolean isSuccess = false;
		if (MyFile.isExistFile(MyConstant.DB_Conn_Station)) {
			isSuccess = MyFile.copyFile(MyConstant.DB_Conn_Station, targetPath + "database" + "/"
					+ "Station.db3");
		}
		return isSuccess;
	}

	/**
	 * 备份数据库：Region
	 * 
	 * @param targetPath
	 * @return
	 */
	public boolean backupRegion(String targetPath) {
		boolean isSuccess = false;
		if (MyFile.isExistFile(MyConstant.DB_Conn_Region)) {
			isSuccess = MyFile.copyFile(MyConstant.DB_Conn_Region, targetPath + "database" + "/"
					+ "region.db3");
		}
		return isSuccess;
	}

	/**
	 * 备份照片
	 * 
	 * @param targetPath
	 * @return
	 */
	public boolean backupPhoto(String targetPath) {
		// Both flags start true, unlike the database methods, so a missing photo folder counts as
		// success and only a failed copy makes the result false.
		boolean isSuccessNow = true;
		boolean isSuccessHistory = true;
		if (MyFile.isExistPath(MyConstant.Photo_Path_Now)) {
			// Current photos go to targetPath + "photo" and history photos to targetPath +
			// "history"; recoverPhoto reads back from these same names.
			isSuccessNow = MyFile.copyFolder(MyConstant.Photo_Path_Now, targetPath
					+ "photo");
		}
		if (MyFile.isExistPath(MyConstant.Photo_Path_History)) {
			isSuccessHistory = MyFile.copyFolder(MyConstant.Photo_Path_History,
					targetPath + "history");
		}

		return isSuccessNow && isSuccessHistory;
	}

	/**
	 * 恢复数据库：HPT
	 * 
	 * @param targetPath
	 * @return
	 */
	public boolean recoverHPT(String targetPath) {
		boolean isSuccess = false;
		// Returns false when the backup copy is absent, and in that case the live database file is
		// not touched by this method.
		if (MyFile.isExistFile(targetPath + "database" + "/" + "hpt.db3")) {
			isSuccess = MyFile.copyFile(targetPath + "database" + "/" + "hpt.db3",
					MyConstant.DB_Conn_HPT);
		}
		return isSuccess;
	}

	/**
	 * 恢复数据库：Log
	 * 
	 * @param targetPath
	 * @return
	 */
	public boolean recoverLog(String targetPath) {
		boolean isSuccess = false;
		if (MyFile.isExistFile(targetPath + "database" + "/" + "log.db3")) {
			isSuccess = MyFile.copyFile(targetPath + "database" + "/" + "log.db3",
					MyConstant.DB_Conn_Log);
		}
		return isSuccess;
	}

	/**
	 * 恢复数据库：Dic
	 * 
	 * @param targetPath
	 * @return
	 */
	public boolean recoverDic(String targetPath) {
		boolean isSuccess = false;
		if (MyFile.isExistFile(targetPath + "database" + "/" + "dic.db3")) {
			isSuccess = MyFile.copyFile(targetPath + "database" + "/" + "dic.db3",
					MyConstant.DB_Conn_DIC);
		}
		return isSuccess;
	}

	/**
	 * 恢复数据库：Station
	 * 
	 * @param targetPath
	 * @return
	 */
	public boolean recoverStation(String targetPath) {
		boolean isSuccess = false;
		// Station.db3 is capitalised, unlike the other database file names, and must match
		// backupStation exactly on case-sensitive file systems.
		if (MyFile.isExistFile(targetPath + "database" + "/" + "Station.db3")) {
			isSuccess = MyFile.copyFile(targetPath + "database" + "/" + "Station.db3",
					MyConstant.DB_Conn_Station);
		}
		return isSuccess;
	}

	/**
	 * 恢复数据库：Region
	 * 
	 * @param targetPath
	 * @return
	 */
	public boolean recoverRegion(String targetPath) {
		boolean isSuccess = false;
		if (MyFile.isExistFile(targetPath + "database" + "/" + "region.db3")) {
			isSuccess = MyFile.copyFile(targetPath + "database" + "/" + "region.db3",
					MyConstant.DB_Conn_Region);
		}
		return isSuccess;
	}

	/**
	 * 恢复照片
	 * 
	 * @param targetPath
	 * @return
	 */
	public boolean recoverPhoto(String targetPath) {
		// As in backupPhoto, a folder absent from the backup is skipped and counts as success.
		boolean isSuccessNow = true;
		boolean isSuccessHistory = true;
		if (MyFile.isExistPath(targetPath + "photo")) {
			isSuccessNow = MyFile.copyFolder(targetPath + "photo",
					MyConstant.Photo_Path_Now);
		}
		if (MyFile.isExistPath(targetPath + "history")) {
			isSuccessHistory = MyFile.copyFolder(targetPath + "history",
					MyConstant.Photo_Path_History);
		}

		return isSuccessNow && isSuccessHistory;
	}
}
