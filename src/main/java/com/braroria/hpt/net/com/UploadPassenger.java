/*
 * Uploads locally stored, not-yet-uploaded passenger records to a web service one at a time on a
 * worker thread, and reports progress and final counts through a CallWebservice built on the given
 * Handler. For each id, run checks the connection and builds a Base64-encoded JSON payload from
 * SQLite with getJson: the passenger row, its order with route list, and one pending car row. It
 * then calls the remote "UploadPassenger" method and reads the integer reply. On a success code,
 * dealSuccessInfo flags the uploaded rows and moves the photo to the history folder. Each helper
 * opens and closes its own database connection.
 */
package com.braroria.hpt.net.com;

import android.content.ContentValues;
import android.os.Handler;

import com.braroria.hpt.impl.Setting;
import com.braroria.hpt.model.CarInfo;
import com.braroria.hpt.model.UploadCarInfo;
import com.braroria.hpt.model.UploadCollection;
import com.braroria.hpt.model.UploadOrderInfo;
import com.braroria.hpt.model.UploadPassengerInfo;
import com.braroria.hpt.net.result.UploadResult;
import com.braroria.hpt.net.webservice.CallWebservice;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyObjectSerializer;
import com.braroria.utils.MySQLite;

import it.sauronsoftware.base64.Base64;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UploadPassenger implements Runnable{

	/**
	 * Used both to talk to the service (connect, call) and to post status and messages to the
	 * Handler.
	 */
	private CallWebservice ws;
	private String methodName;
	/**
	 * Paired by position with the single payload value passed to call in run.
	 */
	private String[] paraName;
	private List<String> ids;
	//构造函数
	public UploadPassenger(Handler handler,List<String> ids){
		// The ids list is kept by reference and only iterated later, when run executes.
		this.methodName = "UploadPassenger";
		this.paraName = new String[]{"src"};
		this.ws = new CallWebservice(handler);
		this.ids = ids;
	}
	
	@Override
	public void run() {

		try {
			// START is reported before any check, so every path below ends with a FAIL or SUCCESS
			// report or an early return.
			ws.stateChanged(CallWebservice.STATUS_START);
			ws.runMessage("正在连接网络...");
			// A null or empty list reports failure with a no-data message instead of running the
			// loop.
			if(ids != null && ids.size() > 0){
				int i = 0;
				int success = 0;
				int count = ids.size();
				for(String id : ids){
					try{
						// The connection is checked again before every id; a timeout aborts the
						// whole batch, and no summary is sent.
						if(!ws.connect()){
							ws.stateChanged(CallWebservice.STATUS_FAIL);
							ws.stopMessage("网络连接超时，请检查您的网络设置");
							return;
						}
						// i is pre-incremented, so the progress is 1-based: the third of five ids
						// shows (3/5).
						ws.runMessage(String.format("正在上传乘客信息(%d/%d)...", ++i,count));
						// A non-numeric reply makes parseInt throw, which the per-id catch logs;
						// that id then counts as failed.
						int result = Integer.parseInt(ws.call(
								methodName,paraName,new String[]{getJson(id)}));
						// -1 means no usable reply; the id counts as failed and the loop moves on
						// to the next one.
						if(-1 == result){
							ws.runMessage("网络连接异常或服务器未响应");
						}else if(!SystemResultValidate.resultValidate(ws, result)){
							// A failed system validation ends run here without the summary
							// message.
							return;
						}else{
							if(UploadResult.Fail == result){
								ws.runMessage("数据上传失败");
							}else if(UploadResult.FormatError == result){
								ws.runMessage("格式错误");
							}else if(UploadResult.OtherError == result){
								ws.runMessage("其他错误");
							}else if(UploadResult.Success == result){
								dealSuccessInfo(id);
								++success;
								MyLog.v("乘客编号[" + id + "]的数据上传成功");
							}else{
								// Any reply code not listed above aborts the remaining ids.
								ws.stateChanged(CallWebservice.STATUS_FAIL);
								ws.stopMessage("乘客信息上传失败(错误代码0x01)，请重试");
								return;
							}					
						}
					}catch(Exception e){
						// success is not incremented here, so the id is counted in the failed
						// total.
						MyLog.e("乘客编号[" + id + "]的数据上传失败，原因：" + e.getMessage());						
					}
				}
				// For example, count 5 and success 3 gives totals of 5, 3 and 2.
				String msg = String.format("共上传 %d 条乘客信息，成功 %d 条，失败 %d 条", 
						count,success,count - success);
				// The run is reported as failed only when no id succeeded; the success count goes
				// along with the status.
				ws.stateChanged(success == 0 ? CallWebservice.STATUS_FAIL : CallWebservice.STATUS_SUCCESS,success);
				ws.stopMessage(msg);
			}else{
				ws.stateChanged(CallWebservice.STATUS_FAIL);
				ws.stopMessage("没有待上传数据");
			}
		} catch (Exception e) {
			// Catches exceptions thrown outside the per-id try, such as from the status calls
			// themselves.
			MyLog.e("乘客信息上传失败，原因：" + e.getMessage());
			ws.stateChanged(CallWebservice.STATUS_FAIL);
			ws.stopMessage(e.getMessage());
		}
	}

	/**
	 * Returns "" when the id has no row with F_IsUpload "0", so the service then receives an empty
	 * string; the finally block closes the database even if a query throws.
	 */
	private String getJson(String id) throws Exception {
		
		String result = "";
		UploadCollection uc = new UploadCollection();
		MySQLite dbInfo = null;
		
		try {
			dbInfo = new MySQLite(MyConstant.DB_Conn_HPT);

			HashSet<String> orderIds = new HashSet<String>();
			/*获取乘客上传信息*/
			List<Map<String, String>> lsPassengerInfo = dbInfo.query("T_Person", null, 
					"F_Id=? AND F_IsUpload=?", new String[]{id,"0"}, "F_OrderId ASC", null);
			// Only the first matching row is used, so at most one passenger and one order id go
			// into the payload.
			if(null != lsPassengerInfo && lsPassengerInfo.size() > 0){
				Map<String, String> temp = lsPassengerInfo.get(0);
				UploadPassengerInfo pInfo = new UploadPassengerInfo();
				pInfo.Id = temp.get("F_Id");
				pInfo.OrderId = temp.get("F_OrderId");
				pInfo.CompanyNum = temp.get("F_CompanyNum");
				pInfo.CarNum = temp.get("F_CarNum");
				pInfo.Name = temp.get("F_Name");
				pInfo.NamePY = temp.get("F_NamePY");
				pInfo.Sex = temp.get("F_Sex");
				pInfo.Nation = temp.get("F_Nation");
				pInfo.BirthDate = temp.get("F_BirthDate");
				pInfo.CardId = temp.get("F_CardId");
				pInfo.Region = temp.get("F_Region");
				pInfo.Region_Address = temp.get("F_Region_Address");
				pInfo.CardId_SDate = temp.get("F_CardId_SDate");
				pInfo.CardId_EDate = temp.get("F_CardId_EDate");
				pInfo.CardId_SendOrg = temp.get("F_CardId_SendOrg");
				pInfo.Station_Start = temp.get("F_Station_Start");
				pInfo.Station_Dest = temp.get("F_Station_Dest");
				pInfo.Order_Date = temp.get("F_Order_Date");
				pInfo.Order_Time = temp.get("F_Order_Time");
				pInfo.Suite_Name = temp.get("F_Suite_Name");
				pInfo.Suite_Tel = temp.get("F_Suite_Tel");
				pInfo.TimeSpan_Dest = temp.get("F_TimeSpan_Dest");
				pInfo.Reg_Time = temp.get("F_Reg_Time");
				pInfo.IsForeign = temp.get("F_IsForeign");
				pInfo.FirstName = temp.get("F_FirstName");
				pInfo.SecondName = temp.get("F_SecondName");
				pInfo.Nationality = temp.get("F_Nationality");
				pInfo.CardType = temp.get("F_CardType");
				pInfo.CardNum = temp.get("F_CardNum");
				
				//照片信息
				String photo = String.format("%s%s/P%s.jpg", 
						MyConstant.Photo_Path_Now,pInfo.Id.substring(13,21),pInfo.Id);
				// PhotoBase64 stays unset when the photo file is absent.
				if(MyFile.isExistFile(photo)){
					pInfo.PhotoBase64 = new String(Base64.encode(MyFile.readFile(photo)));
				}
				
				//车辆公司信息
				CarInfo cInfo = new Setting().getCarDetail();
				pInfo.Car_Host = cInfo.getCarHost();
				pInfo.Car_Host_Tel = cInfo.getCarHostTel();
				pInfo.Car_MaxNum = cInfo.getCarMaxNum();
				
				uc.Passengers.add(pInfo);
				if(!orderIds.contains(pInfo.OrderId))
					orderIds.add(pInfo.OrderId);
			}
			/*获取对应订单的上传信息*/
			if(null != orderIds && orderIds.size() > 0){
				Iterator<String> it = orderIds.iterator();
				while(it.hasNext()){
					String tempId = it.next();
					List<Map<String, String>> lsOrderInfo = dbInfo.query("T_OrderInfo", null, 
							"F_OrderId=? AND F_IsUpload=?", new String[]{tempId,"0"}, "F_OrderId ASC", null);
					// The order is sent only while it is also still flagged as not uploaded.
					if(null != lsOrderInfo && lsOrderInfo.size() > 0){
						UploadOrderInfo oInfo = new UploadOrderInfo();
						oInfo.OrderId = lsOrderInfo.get(0).get("F_OrderId");
						oInfo.Order_Time = lsOrderInfo.get(0).get("F_Order_Start_Time");
						oInfo.Order_Start_Id = lsOrderInfo.get(0).get("F_Order_Start_ID");
						oInfo.Order_End_Id = lsOrderInfo.get(0).get("F_Order_End_ID");
						oInfo.TimeSpan_End = lsOrderInfo.get(0).get("F_RunTimeLen");
						oInfo.Order_RouteId = "";
						oInfo.Order_Route = "";
						
						// Routes are read without an upload filter, in F_RouteNum order, and
						// joined with commas; for routes A and B the loop gives "A,B," and the
						// trim below gives "A,B".
						List<Map<String, String>> lsRouteInfo = dbInfo.query("V_RouteInfo", null, 
								"F_OrderId=?", new String[]{tempId}, "F_RouteNum ASC", null);
						for(Map<String, String> mp : lsRouteInfo){
							oInfo.Order_RouteId += (mp.get("F_RouteId") + ",");
							oInfo.Order_Route += (mp.get("F_RouteName") + ",");
						}
						// With no route rows, lastIndexOf returns -1 and substring throws, so
						// getJson fails for this id.
						oInfo.Order_RouteId = oInfo.Order_RouteId.substring(0,oInfo.Order_RouteId.lastIndexOf(","));
						oInfo.Order_Route = oInfo.Order_Route.substring(0,oInfo.Order_Route.lastIndexOf(","));
						uc.Orders.add(oInfo);
					}
				}
			}
			/*获取车辆信息*/
			List<Map<String, String>> lsCarInfo = dbInfo.query("T_CarInfo", 
					new String[]{"F_CarId","F_StationId","F_CarCode","F_Car_MaxNum","F_Car_Host"
					,"F_Car_Host_Tel","F_Car_Brand","F_Car_Color","F_Memo","F_Sim"}, 
					"F_IsUpload=?", new String[]{"0"}, null, "1");
			if(null != lsCarInfo && lsCarInfo.size() > 0){
				Map<String,String> car = lsCarInfo.get(0);
				UploadCarInfo cInfo = new UploadCarInfo();				
				cInfo.CarId = car.get("F_CarId");
				cInfo.StationId = car.get("F_StationId");
				cInfo.CarCode = car.get("F_CarCode");
				cInfo.CarMaxNum = car.get("F_Car_MaxNum");
				cInfo.CarHost = car.get("F_Car_Host");
				cInfo.CarHostTel = car.get("F_Car_Host_Tel");
				cInfo.CarBrand = car.get("F_Car_Brand");
				cInfo.CarColor = car.get("F_Car_Color");
				cInfo.Memo = car.get("F_Memo");
				cInfo.SIM = car.get("F_Sim");
				
				uc.Cars.add(cInfo);
			}
			
			// The payload is encoded only when a passenger was found, so car or order data never
			// goes out alone.
			if(uc.Passengers != null && uc.Passengers.size() > 0)
				result = Base64.encode(MyObjectSerializer.jsonSerializer(uc));
			
			
		}finally{
			if(dbInfo != null) dbInfo.close();
		}
		
		return result;	
	}
	
	/**
	 * Exceptions here are only logged, so run still counts the id as uploaded even if the flags or
	 * the photo move failed.
	 */
	private void dealSuccessInfo(String id) {
		MySQLite dbInfo = null;
		try {
			dbInfo = new MySQLite(MyConstant.DB_Conn_HPT);		
			
			// The order id is read before the transaction, so the order and route updates below
			// can use it.
			String oId = dbInfo.executeScalar("T_Person", "F_OrderId", 
					"F_Id = ?", new String[]{id});
			
			// If any step up to the photo move throws, the commit below is skipped.
			dbInfo.beginTransaction();
			
			ContentValues cv1 = new ContentValues();
			cv1.put("F_IsUpload", "1");
			cv1.put("F_UploadTime", MyDateTime.getNowShort(true));
			dbInfo.update("T_Person", cv1, "F_Id = ?", new String[]{id});
			
			ContentValues cv2 = new ContentValues();
			cv2.put("F_IsUpload", "1");
			cv2.put("F_UploadTime", MyDateTime.getNowShort(true));
			dbInfo.update("T_OrderInfo", cv2, "F_OrderId = ?", new String[]{oId});
			
			ContentValues cv3 = new ContentValues();
			cv3.put("F_IsUpload", "1");
			cv3.put("F_UploadTime", MyDateTime.getNowShort(true));
			dbInfo.update("T_RouteInfo", cv3, "F_OrderId = ?", new String[]{oId});
			
			ContentValues cv4 = new ContentValues();
			cv4.put("F_IsUpload", "1");
			cv4.put("F_UploadTime", MyDateTime.getNowShort(true));
			// A null where clause flags every car row, not only the one that was sent.
			dbInfo.update("T_CarInfo", cv4, null, null);
			
			//照片转移到历史文件夹			
			String sTempDir = id.substring(13,21);
			String sPhoto_NowPath = MyConstant.Photo_Path_Now + sTempDir + "/";
			String sPhoto_HisPath = MyConstant.Photo_Path_History;
			// The history root is created first, then the per-id subfolder inside it.
			if(!MyFile.isExistPath(sPhoto_HisPath)) MyFile.createDirectory(sPhoto_HisPath);
			sPhoto_HisPath += (sTempDir  + "/");
			if(!MyFile.isExistPath(sPhoto_HisPath)) MyFile.createDirectory(sPhoto_HisPath);
			String sPhoto_Name = "P" + id + ".jpg";
			
			if(MyFile.isExistFile(sPhoto_NowPath + sPhoto_Name)){
				MyFile.moveFile(sPhoto_NowPath + sPhoto_Name, sPhoto_HisPath + sPhoto_Name);
			}

			dbInfo.commitTransaction();
		} catch (Exception e) {
			MyLog.e("处理上传成功的数据失败，原因：" + e.getMessage());			
		}finally{
			if(dbInfo != null) {
				dbInfo.endTransaction();
				dbInfo.close();
			}
		}
		
	}

}
