/*
 * Builds the two tile lists the app shows: the main grid of eight passenger, order, station, suite
 * and statistics modules, and the settings list of eight system modules. Each tile comes from
 * getAppInfoById, which turns a module constant into an AppInfo carrying that constant as its
 * order id, a title read from string resources and a drawable name. Each list is then sorted by
 * order id through ComparatorAppInfo. getImageId separately maps a drawable name to its resource
 * id by reflection.
 */
package com.braroria.hpt.common;

import com.braroria.hpt.R;
import com.braroria.hpt.model.AppInfo;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 应用程序列表提供类
 */
public class AppListProvider {
    /**
     * Each module id also serves as its sort key: getAppInfoById stores it as orderId and
     * ComparatorAppInfo sorts ascending by it. The main grid uses ids 1 to 8 and the settings list
     * uses 9 to 16.
     */
    public static final int Module_PassengerAdd=1;//添加旅客
    public static final int Module_OrderAdd=2;//添加订单
    public static final int Module_StationAdd=3;//添加站点.
    public static final int Module_PassengerManage=4;//旅客管理
    public static final int Module_OrderManage=5;//订单管理
    public static final int Module_StationManage=6;//站点管理
    public static final int Module_SuiteManage=7;//套票管理
    public static final int Module_Stat=8;//统计信息
    public static final int Module_SystemSetting=9;//系统设置
    public static final int Module_Backup=10;//数据备份
    public static final int Module_SyncTime=11;//时间同步
    public static final int Module_Log=12;//运行日志
    public static final int Module_LiveUpdateStation=13;//实况报站
    public static final int Module_UserInfo=14;//个人信息
    public static final int Module_DeviceInfo=15;//设备信息
    public static final int Module_About=16;//软件信息

    /**
     * 获取主界面的app信息
     * @return 要显示的App列表
     */
    public static List<AppInfo> getGridAppInfos(){
        // The order of the add calls does not decide display order. PassengerManage (4) is added
        // second but lands fourth after the sort, giving 1, 2, 3, 4, 5, 6, 7, 8.
        List<AppInfo> data=new ArrayList<AppInfo>();
        data.add(getAppInfoById(Module_PassengerAdd, true));
        data.add(getAppInfoById(Module_PassengerManage, true));
        data.add(getAppInfoById(Module_OrderAdd,true));
        data.add(getAppInfoById(Module_OrderManage, true));
        data.add(getAppInfoById(Module_StationAdd, true));
        data.add(getAppInfoById(Module_StationManage,true));
        data.add(getAppInfoById(Module_SuiteManage, true));
        data.add(getAppInfoById(Module_Stat,true));

        // A new comparator instance is made per call; it holds no state, so one per sort is
        // enough.
        Collections.sort(data,new ComparatorAppInfo());
        return data;
    }

    /**
     * Returns the settings tiles. They are added in ascending id order 9 to 16, so the sort leaves
     * their order unchanged.
     */
    public static List<AppInfo> getSettingInfos(){
        List<AppInfo> data=new ArrayList<AppInfo>();
        data.add(getAppInfoById(Module_SystemSetting, true));
        data.add(getAppInfoById(Module_Backup, true));
        data.add(getAppInfoById(Module_SyncTime, true));
        data.add(getAppInfoById(Module_Log,true));
        data.add(getAppInfoById(Module_LiveUpdateStation,true));
        data.add(getAppInfoById(Module_UserInfo,true));
        data.add(getAppInfoById(Module_DeviceInfo,true));
        data.add(getAppInfoById(Module_About,true));

        Collections.sort(data,new ComparatorAppInfo());
        return data;
    }

    /**
     * Scans the public fields of the generated R$drawable class for one whose name equals imgName
     * exactly, case included, and returns its int value. For example, "ic_app_order" yields that
     * drawable's id. It returns 0 when no field matches or when reflection throws; the exception
     * is logged, not rethrown.
     */
    public static int getImageId(String imgName){
        int resID=0;
        try{
            Class drawableClass=Class.forName("com.braroria.hpt.R$drawable");
            Field[] fields=drawableClass.getFields();
            int fieldCount=fields.length;
            for(int j=0;j<fieldCount;j++){
                Field field=fields[j];
                if(field.getName().equals(imgName)){
                    // The fields are static, so the object argument to getInt is not used to read
                    // the value.
                    resID=field.getInt(drawableClass);
                    break;
                }
            }
        }
        catch (Exception ex){
            MyLog.e(ex.getLocalizedMessage());
        }
        return resID;
    }

    /**
     * 比较函数
     */
    private static class ComparatorAppInfo implements Comparator<Object> {
        public int compare(Object lhs, Object rhs) {
            AppInfo a = (AppInfo)lhs;
            AppInfo b = (AppInfo)rhs;
            // Ids are small positive constants, so the difference cannot overflow. Comparing 4
            // with 2 gives 2, which is positive, so 4 sorts after 2.
            return a.getOrderId() - b.getOrderId();
        }
    }


    /**
     * Creates a new AppInfo on every call. orderId and isShowApp are always set. An id with no
     * case falls to default, leaving the name, image name and isShowNum unset. Every listed case
     * sets isShowNum to false.
     */
    private static AppInfo getAppInfoById(int orderId, boolean isShowApp){
        AppInfo info = new AppInfo();
        info.setOrderId(orderId);
        info.setIsShowApp(isShowApp);
        switch(orderId){
            case Module_StationManage:
                info.setAppName(MyApp.getStr(R.string.title_activity_station_manage));
                info.setIsShowNum(false);
                info.setImgName("ic_app_station_manage");
                break;
            case Module_OrderAdd:
                info.setAppName(MyApp.getStr(R.string.title_activity_order_add));
                info.setIsShowNum(false);
                info.setImgName("ic_app_order");
                break;
            case Module_OrderManage:
                info.setAppName(MyApp.getStr(R.string.title_activity_order_manage));
                info.setIsShowNum(false);
                info.setImgName("ic_app_order_manage");
                break;
            case Module_PassengerAdd:
                info.setAppName(MyApp.getStr(R.string.title_activity_passenger_add));
                info.setIsShowNum(false);
                info.setImgName("ic_app_passenger");
                break;
            case Module_PassengerManage:
                info.setAppName(MyApp.getStr(R.string.title_activity_passenger_manage));
                info.setIsShowNum(false);
                info.setImgName("ic_app_passenger_manage");
                break;
            case Module_StationAdd:
                info.setAppName(MyApp.getStr(R.string.title_activity_station_add));
                info.setIsShowNum(false);
                info.setImgName("ic_app_station");
                break;
            case Module_Stat:
                info.setAppName(MyApp.getStr(R.string.title_activity_stat));
                info.setIsShowNum(false);
                info.setImgName("ic_app_stat");
                break;
            case Module_SuiteManage:
                info.setAppName(MyApp.getStr(R.string.title_activity_suite_manage));
                info.setIsShowNum(false);
                info.setImgName("ic_app_suite");
                break;
            case Module_SystemSetting:
                info.setAppName(MyApp.getStr(R.string.title_activity_setting));
                info.setIsShowNum(false);
                info.setImgName("ic_app_system_setting");
                break;
            case Module_Backup:
                info.setAppName(MyApp.getStr(R.string.title_activity_backup));
                info.setIsShowNum(false);
                info.setImgName("ic_app_backup");
                break;
            case Module_SyncTime:
                info.setAppName(MyApp.getStr(R.string.title_activity_sync_time));
                info.setIsShowNum(false);
                info.setImgName("ic_app_sync_time");
                break;
            case Module_Log:
                info.setAppName(MyApp.getStr(R.string.title_activity_log));
                info.setIsShowNum(false);
                info.setImgName("ic_app_log");
                break;
            case Module_LiveUpdateStation:
                info.setAppName(MyApp.getStr(R.string.title_activity_station_live_update));
                info.setIsShowNum(false);
                info.setImgName("ic_app_station_live_update");
                break;
            case Module_UserInfo:
                info.setAppName(MyApp.getStr(R.string.title_activity_user_info));
                info.setIsShowNum(false);
                info.setImgName("ic_app_user_info");
                break;
            case Module_DeviceInfo:
                info.setAppName(MyApp.getStr(R.string.title_activity_device_info));
                info.setIsShowNum(false);
                info.setImgName("ic_app_device_info");
                break;
            case Module_About:
                info.setAppName(MyApp.getStr(R.string.title_activity_about));
                info.setIsShowNum(false);
                info.setImgName("ic_app_about");
                break;
            default:
                break;
        }
        return info;
    }

}
