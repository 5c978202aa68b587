/*
 * Builds counts and short HTML summaries of passenger, order and stop records in the local
 * database, split into uploaded and not-yet-uploaded rows. Each count method opens its own
 * MySQLite connection, runs one COUNT(1) query and closes it; a row counts as pending when
 * F_IsUpload is "0". The summary methods call a count method twice, derive the uploaded figure as
 * the difference and join the lines with <br/> tags.
 */
package com.braroria.hpt.impl;

import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySQLite;

public class Stat {
    private String msg;

    /**
     * Returns the stored message and clears it, so a second call returns null.
     */
    public String getMsg() {
        String temp = msg;
        msg = null;
        return temp;
    }

    /**
     * 获取乘客数（总数/未上传数）
     */
    public int getPassengerNum(boolean isTotal) {
        int num = 0;

        MySQLite sqlite = null;
        try {
            sqlite = new MySQLite(MyConstant.DB_Conn_HPT);
            if (isTotal) {
                // The scalar result is parsed as an int; if the query or the parse fails, the
                // catch leaves num at 0, so a failure looks the same as an empty table.
                num = Integer.parseInt(sqlite.executeScalar("T_Person", "COUNT(1)", null, null));
            } else {
                num = Integer.parseInt(sqlite.executeScalar("T_Person", "COUNT(1)", "F_IsUpload = ?", new String[]{"0"}));
            }
        } catch (Exception ex) {
            MyLog.e("获取乘客总数或未上传总数失败，原因：" + ex.getMessage());
        } finally {
            if (sqlite != null) sqlite.close();
        }
        return num;
    }

    /**
     * 获取乘客数统计
     */
    public String getPassengerStatInfo() {
        String stat = "";

        MySQLite sqlite = null;
        try {
            // Each of these calls opens and closes its own connection before this method opens a
            // third one below. Example: 10 rows with 3 pending give up = 7; if only the total
            // fails, the figures are 0 and 3 and up becomes -3.
            int total = this.getPassengerNum(true);
            int noUpload = this.getPassengerNum(false);
            int up = total - noUpload;

            sqlite = new MySQLite(MyConstant.DB_Conn_HPT);
            // A row counts as today's when the first 8 characters of F_Reg_Time equal the string
            // getNowShort(false) returns. If this query fails, stat stays empty even though both
            // counts above succeeded.
            int today = Integer.parseInt(sqlite.executeScalar("T_Person", "COUNT(1)", "SUBSTR(F_Reg_Time, 1, 8) = ?", new String[]{MyDateTime.getNowShort(false)}));

            stat = String.format("未上传数：%s 人<br/>已上传数：%s 人<br/>登记总数：%s 人<br/>今日登记：%s 人", noUpload, up, total, today);
        } catch (Exception ex) {
            MyLog.e("获取乘客统计文字信息失败，原因：" + ex.getMessage());
        } finally {
            if (sqlite != null) sqlite.close();
        }
        return stat;
    }

    /**
     * 获取班次数（总数/未上传数）
     */
    public int getOrderNum(boolean isTotal) {
        int num = 0;

        MySQLite sqlite = null;
        try {
            sqlite = new MySQLite(MyConstant.DB_Conn_HPT);
            if (isTotal) {
                num = Integer.parseInt(sqlite.executeScalar("T_OrderInfo", "COUNT(1)", null, null));
            } else {
                num = Integer.parseInt(sqlite.executeScalar("T_OrderInfo", "COUNT(1)", "F_IsUpload = ?", new String[]{"0"}));
            }
        } catch (Exception ex) {
            MyLog.e("获取班次总数或未上传总数失败，原因：" + ex.getMessage());
        } finally {
            if (sqlite != null) sqlite.close();
        }
        return num;
    }

    /**
     * 获取班次统计
     */
    public String getOrderStatInfo() {
        String stat = "";
        try {
            // No connection is opened here; the count methods catch their own errors, so the
            // summary is still built, showing 0 for any failed count.
            int total = this.getOrderNum(true);
            int noUpload = this.getOrderNum(false);
            int up = total - noUpload;

            stat = String.format("未上传数：%s 个<br/>已上传数：%s 个<br/>登记总数：%s 个", noUpload, up, total);
        } catch (Exception ex) {
            MyLog.e("获取班次统计文字信息失败，原因：" + ex.getMessage());
        }
        return stat;
    }

    /**
     * 获取站点数（总数/未上传数）
     */
    public int getStationNum(boolean isTotal) {
        int num = 0;

        MySQLite sqlite = null;
        try {
            sqlite = new MySQLite(MyConstant.DB_Conn_HPT);
            if (isTotal) {
                // Only routes with F_RouteType '1' are counted, in both the total and the pending
                // query, so the difference taken in getStationStatInfo stays within that subset.
                num = Integer.parseInt(sqlite.executeScalar("T_RouteInfo", "COUNT(1)", "F_RouteType='1'", null));
            } else {
                num = Integer.parseInt(sqlite.executeScalar("T_RouteInfo", "COUNT(1)", "F_RouteType='1' AND F_IsUpload = ?", new String[]{"0"}));
            }
        } catch (Exception ex) {
            MyLog.e("获取途经站点总数或未上传总数失败，原因：" + ex.getMessage());
        } finally {
            if (sqlite != null) sqlite.close();
        }
        return num;
    }

    /**
     * 获取站点统计
     */
    public String getStationStatInfo() {
        String stat = "";
        try {
            int total = this.getStationNum(true);
            int noUpload = this.getStationNum(false);
            // Same derivation as for orders: for example, 5 stops with 2 pending give 3 uploaded.
            int up = total - noUpload;

            stat = String.format("未上传数：%s 个<br/>已上传数：%s 个<br/>登记总数：%s 个", noUpload, up, total);
        } catch (Exception ex) {
            MyLog.e("获取途经站点统计文字信息失败，原因：" + ex.getMessage());
        }
        return stat;
    }
}
