/*
 * Reads, creates and updates the vehicle record kept in the T_CarInfo table of the local database.
 * Each method opens its own MySQLite connection and closes it in finally, so no connection is
 * shared between calls. Failures are caught rather than thrown: the method returns null or false
 * and stores a message that getMsg hands back once. The car id is built from values saved in
 * shared preferences, and which rule builds it depends on the soft_type setting.
 */
package com.braroria.hpt.impl;

import android.content.ContentValues;

import com.braroria.hpt.model.CarInfo;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MySharedPreferences;
import com.braroria.utils.MyText;

import java.util.List;
import java.util.Map;

/**
 * 设置
 */
public class Setting {
    /**
     * Last failure message, set only in the catch blocks below; it stays until getMsg reads it.
     */
    private String msg;

    /**
     * Returns the pending message and clears it, so a second call with no new failure in between
     * returns null.
     */
    public String getMsg() {
        String temp = msg;
        msg = null;
        return temp;
    }

    /**
     * 获取车辆信息
     *
     * @return 无记录或打开数据库失败返回{@code null}
     */
    public CarInfo getCarDetail() {
        CarInfo model = null;
        MySQLite sqlite = null;
        // sqlite stays null if the constructor throws, which is why finally checks it before
        // closing.
        try {
            sqlite = new MySQLite(MyConstant.DB_Conn_HPT);
            // No columns, filter or order are given, so every row comes back, but only the first
            // is mapped: the table is read as holding one car. A column missing from the row
            // leaves that field null, since each value comes from Map.get.
            List<Map<String, String>> queryList = sqlite.query("T_CarInfo", null, null, null, null, null);
            if (queryList != null && queryList.size() > 0) {
                model = new CarInfo();
                Map<String, String> map = queryList.get(0);
                model.setCarId(map.get("F_CarId"));
                model.setStationId(map.get("F_StationId"));
                model.setCarCode(map.get("F_CarCode"));
                model.setCarMaxNum(map.get("F_Car_MaxNum"));
                model.setCarHost(map.get("F_Car_Host"));
                model.setCarHostTel(map.get("F_Car_Host_Tel"));
                model.setCarBrand(map.get("F_Car_Brand"));
                model.setCarColor(map.get("F_Car_Color"));
                model.setMemo(map.get("F_Memo"));
                model.setSim(map.get("F_Sim"));
                model.setRegTime(map.get("F_RegTime"));
                model.setIsUpload(map.get("F_IsUpload"));
                model.setUploadTime(map.get("F_UploadTime"));
            }
        } catch (Exception ex) {
            msg = "获取车辆信息失败";
            MyLog.e(msg + "，原因：" + ex.getMessage());
        } finally {
            if (sqlite != null) sqlite.close();
        }
        return model;
    }

    /**
     * 添加车辆信息
     */
    public boolean insertCarInfo(CarInfo model) {
        boolean result = false;
        MySQLite sqlite = null;
        try {
            sqlite = new MySQLite(MyConstant.DB_Conn_HPT);

            String softType = MySharedPreferences.getString("soft_type");
            String companyId = MySharedPreferences.getString("company_id");
            String terminal_id = MySharedPreferences.getString("terminal_id");

            String carId = "";
            if ("2".equals(softType)) {
                // 车辆编号 = 终端编号 + 4位流水号
                List<Map<String, String>> carMaxList = sqlite.query("T_CarInfo", new String[]{"SUBSTR(MAX(F_CarId), 14) AS SEQ"}, "LENGTH(F_CarId) > 13", null, null, null);
                String maxSeq = carMaxList.get(0).get("SEQ");
                // With no earlier serial, numbering starts from "0"; otherwise it continues from
                // the stored suffix.
                if (MyText.strIsNullOrEmpty(maxSeq)) {
                    maxSeq = MyText.getNextOrderId("0", 4);
                } else {
                    maxSeq = MyText.getNextOrderId(maxSeq, 4);
                }
                carId = terminal_id + maxSeq;
            } else if ("1".equals(softType)) {
                carId = terminal_id;
            } else {
                carId = terminal_id;
            }

            ContentValues conValues = new ContentValues();
            conValues.put("F_CarId", carId);
            conValues.put("F_StationId", companyId);
            // A null car code throws here; the catch turns that into a false result with a
            // message, and nothing is inserted.
            conValues.put("F_CarCode", model.getCarCode().toUpperCase());
            conValues.put("F_Car_MaxNum", model.getCarMaxNum());
            conValues.put("F_Car_Host", model.getCarHost());
            conValues.put("F_Car_Host_Tel", model.getCarHostTel());
            conValues.put("F_Car_Brand", model.getCarBrand());
            conValues.put("F_Car_Color", model.getCarColor());
            conValues.put("F_Sim", model.getSim());
            // The registration time is stamped when the row is inserted rather than taken from the
            // model; the upload columns are not set here.
            conValues.put("F_RegTime", MyDateTime.getNowShort(true));

            result = sqlite.insert("T_CarInfo", conValues);
        } catch (Exception ex) {
            msg = "添加车辆信息失败";
            MyLog.e(msg + "，原因：" + ex.getMessage());
        } finally {
            if (sqlite != null) sqlite.close();
        }
        return result;
    }

    /**
     * 修改车辆信息
     */
    public boolean updateCarInfo(CarInfo model) {
        boolean result = false;
        MySQLite sqlite = null;
        try {
            sqlite = new MySQLite(MyConstant.DB_Conn_HPT);

            String companyId = MySharedPreferences.getString("company_id");

            ContentValues conValues = new ContentValues();
            // The station id is refreshed from the current company_id preference on every update.
            conValues.put("F_StationId", companyId);

            conValues.put("F_CarCode", model.getCarCode().toUpperCase());
            conValues.put("F_Car_MaxNum", model.getCarMaxNum());
            conValues.put("F_Car_Host", model.getCarHost());
            conValues.put("F_Car_Host_Tel", model.getCarHostTel());
            conValues.put("F_Car_Brand", model.getCarBrand());
            conValues.put("F_Car_Color", model.getCarColor());
            conValues.put("F_Sim", model.getSim());
            conValues.put("F_RegTime", MyDateTime.getNowShort(true));
            // Resetting the upload flag to "0" and blanking the upload time marks the edited
            // record as not yet uploaded again.
            conValues.put("F_IsUpload", "0");
            conValues.put("F_UploadTime", "");

            // With a null where clause every row of T_CarInfo is rewritten, which matches
            // getCarDetail's one-row reading; F_CarId is not in the values, so it keeps its stored
            // value.
            result = sqlite.update("T_CarInfo", conValues, null, null);
        } catch (Exception ex) {
            msg = "修改车辆信息失败";
            MyLog.e(msg + "，原因：" + ex.getMessage());
        } finally {
            if (sqlite != null) sqlite.close();
        }
        return result;
    }
}
