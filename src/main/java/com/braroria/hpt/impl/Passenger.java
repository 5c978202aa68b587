/*
 * Stores, reads and removes passenger records in the T_Person table of the HPT database, and keeps
 * each passenger's JPEG photo on disk in a folder taken from the passenger id. Every database
 * method opens its own MySQLite connection, closes it in finally, and on failure logs and returns
 * null or false instead of throwing. The outcome text of the last call is kept in msg, which
 * getMsg hands back once and then clears. Ids built by getPassengerId fix the layout that
 * getSavePhotoPath slices to choose the photo folder. Add, edit and delete move or remove the
 * photo file only after their row change has succeeded.
 */
package com.braroria.hpt.impl;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braroria.hpt.model.PassengerInfo;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MySharedPreferences;
import com.braroria.utils.MyText;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 乘客
 */
public class Passenger {

	/**
	 * Result text of the most recent operation, shared by all methods of one instance, so a later
	 * call overwrites it if it has not been read yet.
	 */
	private String msg;

	/**
	 * 获取最后的提示信息
	 * @return
	 */
	public String getMsg(){
		// Read-once: the field is cleared, so a second call returns null until another operation
		// sets it again.
		String temp = msg;
		msg = null;
		return temp;
	}


	/**
	 * 获取下一个乘客编号
	 * @return
	 */
	public String getPassengerId() {
		MySQLite conn = null;
		// 初始序号
		String nextId = null;
		try {
			// 创建数据库连接对象
			conn = new MySQLite(MyConstant.DB_Conn_HPT);
			// 查找最后一个序号
			String tempId = String.format("%s%s",MySharedPreferences.getString("terminal_id"),MyDateTime.getNowShort(false));
			// The LIKE pattern is the terminal id plus the current short date followed by six
			// underscores, so it matches only ids with exactly six more characters after today's
			// prefix. SUBSTR(MAX(F_Id), 22, 6) reads six characters from 1-based position 22, the
			// trailing sequence, and +0 turns them into a number; with no match the result is '0'.
			// This relies on the prefix being 21 characters long.
			nextId = conn.executeScalar("T_Person",
					"CASE WHEN COUNT(1) != 0 THEN SUBSTR(MAX(F_Id), 22, 6) + 0 ELSE '0' END AS F_SEQ",
					"F_Id LIKE ?",
					new String[] { tempId + "______" });
			// 生成下一个序号
			nextId = String.format("%s%s%s",MySharedPreferences.getString("terminal_id"),MyDateTime.getNowShort(false),MyText.getNextOrderId(nextId,6));
		} catch (Exception e) {
			// If the query throws, nextId is still null and null is returned, so callers must
			// check for it.
			msg = "获取乘客编号失败";
			MyLog.e(String.format("%s，原因：%s",msg,e.getMessage()));
		} finally {
			if (conn != null) {
				conn.close();
			}
		}

		return nextId;
	}

	/**
	 * 获取乘客照片
	 * @param passengerId 乘客编号
	 * @param isHistory   是否为历史
	 */
	public Bitmap getPhoto(String passengerId, boolean isHistory){
		Bitmap photo = null;
		try {
			// A null or empty id returns null without touching the file system.
			if( MyText.strIsNullOrEmpty(passengerId) ){
				return photo;
			}

			String path = getSavePhotoPath(passengerId, isHistory);
			// The file name is folder + "P" + id + ".jpg"; deletePhoto, addPassengerInfo and
			// editPassengerInfo build the same name, so all four must change together.
			String fileName = String.format("%s%s.jpg", path, "P" + passengerId);

			if( MyFile.isExistFile(fileName)){
				// BitmapFactory.decodeFile returns null when the file cannot be decoded, so an
				// unreadable file also yields null.
				photo = BitmapFactory.decodeFile(fileName);
			}

		} catch (Exception e) {
			// Any exception, including an id shorter than 21 characters failing in
			// getSavePhotoPath, is logged and null is returned; msg is not set here.
			MyLog.e("Passenger->getPhoto()" + e.getMessage());
		}

		return photo;
	}

	/**
	 * 获取乘客保存图片路径
	 * @param passengerId
	 * @param isHistory
	 * @return
	 */
	public String getSavePhotoPath(String passengerId, boolean isHistory){
		// Picks the history or current root, then appends the characters at indexes 13 to 20 of
		// the id (the last eight of the 21-character prefix before the sequence) and a separator.
		// A shorter id throws StringIndexOutOfBoundsException and a null id throws
		// NullPointerException; every caller runs inside a try block.
		return String.format("%s%s%s",
				isHistory ? MyConstant.Photo_Path_History : MyConstant.Photo_Path_Now,
				passengerId.subSequence(13, 21), File.separator);
	}

	/**
	 * 获取临时目录下照片文件路径
	 * @return
	 */
	public String getPhotoDestinationPathFile(){
		// Creates Temp_Path on demand so the caller can write to the returned file straight away;
		// the name is fixed, so every call yields the same path.
		if (!MyFile.isExistPath(MyConstant.Temp_Path)) {
			MyFile.createDirectory(MyConstant.Temp_Path);
		}

		return MyConstant.Temp_Path + "P" + "photo.jpg";
	}

	/**
	 * 获取临时目录下照片裁剪文件路径
	 * @return
	 */
	public String getPhotoTempPathFile(){

		// Same directory rule as getPhotoDestinationPathFile, with a different fixed file name, so
		// the two files never collide.
		if (!MyFile.isExistPath(MyConstant.Temp_Path)) {
			MyFile.createDirectory(MyConstant.Temp_Path);
		}

		return MyConstant.Temp_Path + "tempphoto.jpg";
	}

	/**
	 * 删除乘客照片
	 * @param passengerId
	 * @param isHistory
	 */
	private void deletePhoto(String passengerId, boolean isHistory){
		// A null or empty id is ignored; only the photo file is removed and its folder is left in
		// place.
		if( !MyText.strIsNullOrEmpty(passengerId) ){
			String path = getSavePhotoPath(passengerId, isHistory);
			String fileName = String.format("%s%s.jpg", path, "P" + passengerId);
			MyFile.deleteFile(fileName);
		}
	}

	/**
	 * 获取乘客列表
	 * @param startRowId 开始记录ID
	 * @param pageSize 分页查询行数
	 * @return
	 */
	public List<Map<String, String>> getPassengerList(String selection,
			String[] selectionArgs, int startRowId, int pageSize) {
		MySQLite conn = null;
		List<Map<String, String>> list = null;
		// The sort puts rows with lower F_IsUpload first, then the newest F_Reg_Time first. The
		// limit string uses SQLite's offset,count form: startRowId 20 with pageSize 10 gives
		// "20,10", which skips 20 rows and returns the next 10, so startRowId is an offset, not a
		// row id.
		try {
			// 创建数据库连接对象
			conn = new MySQLite(MyConstant.DB_Conn_HPT);
			// 返回数据集合
			list = conn.query("T_Person", null,
					selection, selectionArgs, "F_IsUpload ASC, F_Reg_Time DESC", startRowId + "," + pageSize);
		} catch (Exception e) {
			// On failure null is returned, which callers can tell apart from an empty page.
			msg = "获取乘客列表失败";
			MyLog.e(String.format("%s，原因：%s",msg,e.getMessage()));
		} finally {
			if (conn != null) {
				conn.close();
			}
		}

		return list;
	}

	/**
	 * 获取乘客详情
	 * @param passengerId 乘客编号
	 * @return
	 */
	public PassengerInfo getPassengerDetail(String passengerId) {
		MySQLite conn = null;
		PassengerInfo passenger = null;
		try {
			// 创建数据库连接对象
			conn = new MySQLite(MyConstant.DB_Conn_HPT);
			// 返回数据集合
			List<Map<String, String>> list = conn.query("T_Person", null, "F_Id=?",
					new String[] { passengerId }, null,null);
			// 数据集合不为空
			if (list != null && list.size() > 0) {
				// Only the first row is used, since F_Id is matched exactly. An unknown id leaves
				// passenger null, the same result as a query failure.
				Map<String, String> map = list.get(0);
				passenger = new PassengerInfo();
				// Copies every column, including the stored photo path and the upload state that
				// addPassengerInfo does not write.
				passenger.setId(map.get("F_Id"));
				passenger.setOrderId(map.get("F_OrderId"));
				passenger.setCompanyNum(map.get("F_CompanyNum"));
				passenger.setCarNum(map.get("F_CarNum"));
				passenger.setName(map.get("F_Name"));
				passenger.setNamePY(map.get("F_NamePY"));
				passenger.setSex(map.get("F_Sex"));
				passenger.setNation(map.get("F_Nation"));
				passenger.setBirthDate(map.get("F_BirthDate"));
				passenger.setCardId(map.get("F_CardId"));
				passenger.setRegion(map.get("F_Region"));
				passenger.setRegion_Address(map.get("F_Region_Address"));
				passenger.setCardId_SDate(map.get("F_CardId_SDate"));
				passenger.setCardId_EDate(map.get("F_CardId_EDate"));
				passenger.setCardId_SendOrg(map.get("F_CardId_SendOrg"));
				passenger.setStation_Start(map.get("F_Station_Start"));
				passenger.setStation_Dest(map.get("F_Station_Dest"));
				passenger.setOrder_Date(map.get("F_Order_Date"));
				passenger.setOrder_Time(map.get("F_Order_Time"));
				passenger.setSuite_Name(map.get("F_Suite_Name"));
				passenger.setSuite_Tel(map.get("F_Suite_Tel"));
				passenger.setTimeSpan_Dest(map.get("F_TimeSpan_Dest"));
				passenger.setReg_Time(map.get("F_Reg_Time"));
				passenger.setPhoto_Path(map.get("F_Photo_Path"));
				passenger.setIsUpload(map.get("F_IsUpload"));
				passenger.setUploadTime(map.get("F_UploadTime"));
				passenger.setIsForeign(map.get("F_IsForeign"));
				passenger.setFirstName(map.get("F_FirstName"));
				passenger.setSecondName(map.get("F_SecondName"));
				passenger.setNationality(map.get("F_Nationality"));
				passenger.setCardType(map.get("F_CardType"));
				passenger.setCardNum(map.get("F_CardNum"));
			}
		} catch (Exception e) {
			msg = "获取乘客详情失败";
			MyLog.e(String.format("%s，原因：%s",msg,e.getMessage()));
		} finally {
			if (conn != null) {
				conn.close();
			}
		}

		return passenger;
	}

	/**
	 * 添加乘客信息
	 * @param passenger 乘客对象
	 * @return
	 */
	public boolean addPassengerInfo(PassengerInfo passenger){
		boolean bln = false;
		MySQLite conn = null;
		try {
			// 创建数据库连接对象
			conn = new MySQLite(MyConstant.DB_Conn_HPT);
			// The insert omits F_Photo_Path, F_IsUpload and F_UploadTime, so those columns get
			// table defaults or later updates.
			ContentValues conValues = new ContentValues();
			conValues.put("F_Id",passenger.getId());
			conValues.put("F_OrderId",passenger.getOrderId());
			conValues.put("F_CompanyNum",passenger.getCompanyNum());
			conValues.put("F_CarNum",passenger.getCarNum());
			conValues.put("F_Name",passenger.getName());
			conValues.put("F_NamePY",passenger.getNamePY());
			conValues.put("F_Sex",passenger.getSex());
			conValues.put("F_Nation",passenger.getNation());
			conValues.put("F_BirthDate",passenger.getBirthDate());
			conValues.put("F_CardId",passenger.getCardId());
			conValues.put("F_Region",passenger.getRegion());
			conValues.put("F_Region_Address",passenger.getRegion_Address());
			conValues.put("F_CardId_SDate",passenger.getCardId_SDate());
			conValues.put("F_CardId_EDate",passenger.getCardId_EDate());
			conValues.put("F_CardId_SendOrg",passenger.getCardId_SendOrg());
			conValues.put("F_Station_Start",passenger.getStation_Start());
			conValues.put("F_Station_Dest",passenger.getStation_Dest());
			conValues.put("F_Order_Date",passenger.getOrder_Date());
			conValues.put("F_Order_Time",passenger.getOrder_Time());
			conValues.put("F_Suite_Name",passenger.getSuite_Name());
			conValues.put("F_Suite_Tel",passenger.getSuite_Tel());
			conValues.put("F_TimeSpan_Dest",passenger.getTimeSpan_Dest());
			conValues.put("F_Reg_Time",passenger.getReg_Time());
			conValues.put("F_IsForeign",passenger.getIsForeign());
			conValues.put("F_FirstName",passenger.getFirstName());
			conValues.put("F_SecondName",passenger.getSecondName());
			conValues.put("F_Nationality",passenger.getNationality());
			conValues.put("F_CardType",passenger.getCardType());
			conValues.put("F_CardNum",passenger.getCardNum());

			bln = conn.insert("T_Person", conValues);

			// The photo is handled only after the row exists: the file named by getPhoto_Path is
			// moved into the current (non-history) folder under the P<id>.jpg name, and a missing
			// source file is skipped without an error.
			if( bln && !MyText.strIsNullOrEmpty(passenger.getPhoto_Path()) ){
				String path = getSavePhotoPath(passenger.getId(), false);

				if( !MyFile.isExistPath(path) ){
					MyFile.createDirectory(path);
				}

				if( MyFile.isExistFile(passenger.getPhoto_Path()) ){
					String fileName = String.format("%s%s.jpg", path, "P" + passenger.getId());
					MyFile.moveFile(passenger.getPhoto_Path(), fileName);
				}

			}

			if( bln){
				msg = "添加乘客信息成功";
				// An IsForeign of "0" logs the single name field; any other value, null included,
				// logs SecondName then FirstName.
				String name = "0".equals(passenger.getIsForeign()) ? passenger.getName() : passenger.getSecondName() + " " + passenger.getFirstName();
				MyLog.v(String.format("%s，乘客[%s]", msg,name));
			}else{
				msg = "添加乘客信息失败";
			}
		} catch (Exception e) {
			msg = "添加乘客信息失败";
			MyLog.e(String.format("%s，原因：%s",msg,e.getMessage()));
		}finally{
			if (conn != null) {
				conn.close();
			}
		}

		return bln;
	}

	/**
	 * 编辑乘客信息
	 * @param passenger 乘客对象
	 * @return
	 */
	public boolean editPassengerInfo(PassengerInfo passenger){
		boolean bln = false;
		MySQLite conn = null;
		try {
			// 创建数据库连接对象
			conn = new MySQLite(MyConstant.DB_Conn_HPT);
			// Only these columns change; the id, name, card id, company, car, registration time
			// and upload state keep their inserted values.
			ContentValues conValues = new ContentValues();
			conValues.put("F_Sex",passenger.getSex());
			conValues.put("F_Nation",passenger.getNation());
			conValues.put("F_BirthDate",passenger.getBirthDate());
			conValues.put("F_Region_Address",passenger.getRegion_Address());
			conValues.put("F_Station_Start",passenger.getStation_Start());
			conValues.put("F_Station_Dest",passenger.getStation_Dest());
			conValues.put("F_Order_Date",passenger.getOrder_Date());
			conValues.put("F_Order_Time",passenger.getOrder_Time());
			conValues.put("F_Suite_Name",passenger.getSuite_Name());
			conValues.put("F_Suite_Tel",passenger.getSuite_Tel());
			conValues.put("F_TimeSpan_Dest",passenger.getTimeSpan_Dest());
			conValues.put("F_IsForeign",passenger.getIsForeign());
			conValues.put("F_Nationality",passenger.getNationality());
			conValues.put("F_CardType",passenger.getCardType());
			conValues.put("F_CardNum",passenger.getCardNum());

			// The row is matched by id, and bln takes the result of MySQLite.update.
			bln = conn.update("T_Person", conValues,"F_Id = ?",new String[] { passenger.getId() });

			if( bln && !MyText.strIsNullOrEmpty(passenger.getPhoto_Path()) ){
				String path = getSavePhotoPath(passenger.getId(), false);

				if( !MyFile.isExistPath(path) ){
					MyFile.createDirectory(path);
				}

				if( MyFile.isExistFile(passenger.getPhoto_Path()) ){
					String fileName = String.format("%s%s.jpg", path, "P" + passenger.getId());
					// The existing photo is deleted first so that the moved file takes its place
					// under the same name.
					MyFile.deleteFile(fileName);
					MyFile.moveFile(passenger.getPhoto_Path(), fileName);
				}

			}

			if( bln ){
				msg = "编辑乘客信息成功";
				String name = "0".equals(passenger.getIsForeign()) ? passenger.getName() : passenger.getSecondName() + " " + passenger.getFirstName();
				MyLog.v(String.format("%s，乘客[%s]", msg,name));
			}else{
				msg = "编辑乘客信息失败";
			}
		} catch (Exception e) {
			msg = "编辑乘客信息失败";
			MyLog.e(String.format("%s，原因：%s",msg,e.getMessage()));
		}finally{
			if (conn != null) {
				conn.close();
			}
		}

		return bln;
	}

	/**
	 * 删除乘客信息
	 * @param passengerId 乘客编号
	 * @param isHistory 是否为历史
	 * @return
	 */
	public boolean deletePassengerInfo(String passengerId, boolean isHistory){
		boolean bln = false;
		MySQLite conn = null;
		try {
			// 创建数据库连接对象
			conn = new MySQLite(MyConstant.DB_Conn_HPT);
			// The row is deleted first, and the photo is removed only when that succeeds, from the
			// history or current folder as isHistory chooses.
			bln = conn.delete("T_Person", "F_Id = ?", new String[] { passengerId });

			if(bln){
				deletePhoto(passengerId, isHistory);
			}

			if( bln){
				msg = "删除乘客信息成功";
				MyLog.v(String.format("%s，乘客编号[%s]", msg,passengerId));
			}else{
				msg = "删除乘客信息失败";
			}
		} catch (Exception e) {
			msg = "删除乘客信息失败";
			MyLog.e(String.format("%s，原因：%s",msg,e.getMessage()));
		}finally{
			if (conn != null) {
				conn.close();
			}
		}

		return bln;
	}

}
