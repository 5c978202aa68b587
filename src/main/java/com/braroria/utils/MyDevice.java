/*
 * Gathers facts about the running device as static lookups: telephony data (device id, network
 * type, phone type, SIM state and serial) from a TelephonyManager taken from the Context that
 * MyApp.getContext() returns, storage state and sizes from Environment and StatFs, screen size
 * from display metrics, build strings, and a network address from NetworkInterface. Each String
 * variant calls its int counterpart and maps the code to a Chinese label, keeping a default label
 * when no case matches. The methods share no state, so they can be called in any order.
 */
package com.braroria.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class MyDevice {

	/**
	 * The private constructor stops instances being made, so every method is reached statically.
	 */
	private MyDevice() {
	}
	
	/**
	 * 获取设备唯一识别串，即IMEI
	 */
	public static String getDeviceId() {
		// Each telephony method looks up its TelephonyManager again through the context and caches
		// nothing between calls.
		TelephonyManager manager 
				= (TelephonyManager) MyApp.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
	}
	
	/**
	 * 获取设备网络类型
	 * @return NETWORK_TYPE_UNKNOWN:未知<br>
	 * NETWORK_TYPE_GPRS:全球移动GPRS<br>
	 * NETWORK_TYPE_EDGE:EDGE<br>
	 * NETWORK_TYPE_UMTS:联合移动<br>
	 * NETWORK_TYPE_CDMA:CDMA<br>
	 * NETWORK_TYPE_EVDO_0:EVD0-0<br>
	 * NETWORK_TYPE_EVDO_A:EVD0-A<br>
	 * NETWORK_TYPE_1xRTT:lxRTT<br>
	 * NETWORK_TYPE_HSDPA:HSDPA<br>
	 * NETWORK_TYPE_HSUPA:HSUPA<br>
	 * NETWORK_TYPE_HSPA:HSPA
	 */
	public static int getNetworkTypeInt() {
		TelephonyManager manager 
				= (TelephonyManager) MyApp.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkType();
	}
	
	/**
	 * 获取设备网络类型
	 * @return 未知、GPRS、EDGE、UMTS、CDMA、EVD0-0、
	 * EVD0-A、lxRTT、HSDPA、HSUPA、HSPA
	 */
	public static String getNetworkTypeStr() {
		// Starting with "未知" means any network code that no case below matches keeps this label,
		// the same as NETWORK_TYPE_UNKNOWN.
		String ret = "未知";
		int networkType = getNetworkTypeInt();
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			ret = "未知";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			ret = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			ret = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			ret = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			ret = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			ret = "EVD0-0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			ret = "EVD0-A";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			ret = "lxRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			ret = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			ret = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			ret = "HSPA";
			break;
		}
		return ret;
	}
	
	/**
	 * 获取设备手机类型
	 * @return <br>PHONE_TYPE_NONE:无信号<br>
	 * PHONE_TYPE_GSM:GSM<br>
	 * PHONE_TYPE_CDMA:CDMA
	 */
	public static int getPhoneTypeInt() {
		TelephonyManager manager 
				= (TelephonyManager) MyApp.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getPhoneType();
	}
	
	/**
	 * 获取设备手机类型
	 * @return 无信号、GSM、CDMA
	 */
	public static String getPhoneTypeStr() {
		// Any phone type other than the three listed keeps the "无信号" default.
		String ret = "无信号";
		int phoneType = getPhoneTypeInt();
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_NONE:
			ret = "无信号";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			ret = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			ret = "CDMA";
			break;
		}
		return ret;
	}
	
	/**
	 * 获取SIM卡状态
	 * @return 返回0~5，<br>
	 * 0:SIM_STATE_UNKNOWN,未知,<br>
	 * 1:SIM_STATE_ABSENT,未插卡,<br>
	 * 2:SIM_STATE_PIN_REQUIRED,锁定,<br>
	 * 3:SIM_STATE_PUK_REQUIRED,锁定,<br>
	 * 4:SIM_STATE_NETWORK_LOCKED,锁定,<br>
	 * 5:SIM_STATE_READY,就绪
	 */
	public static int getSimSateInt() {
		TelephonyManager manager 
				= (TelephonyManager) MyApp.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSimState();
	}
	
	/**
	 * 获取SIM卡状态
	 * @return 未知、未插卡、锁定、就绪
	 */
	public static String getSimSateStr() {
		// SIM codes outside the listed cases stay "未知", and the three fall-through cases for PIN,
		// PUK and network lock all share the single label "锁定".
		String ret = "未知";
		int simState = getSimSateInt();
		switch (simState) {
		case TelephonyManager.SIM_STATE_UNKNOWN:
			ret = "未知";
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			ret = "未插卡";
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			ret = "锁定";
			break;
		case TelephonyManager.SIM_STATE_READY:
			ret = "就绪";
			break;
		}
		return ret;
	}

	/**
	 * 获得SIM卡序列号
	 * @return 返回SIM卡序列号，若不为空则表示有SIM卡插入
	 */
	public static String getSimSerialNumber() {
		TelephonyManager manager 
				= (TelephonyManager) MyApp.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
		int stateCode = manager.getSimState();
		// The serial is read only when the state lies between SIM_STATE_PIN_REQUIRED and
		// SIM_STATE_READY inclusive; an unknown or absent card yields "", so a non-empty result
		// means a card is present.
		if(stateCode < TelephonyManager.SIM_STATE_PIN_REQUIRED 
				|| stateCode > TelephonyManager.SIM_STATE_READY) {
			return "";
		} else {
			return manager.getSimSerialNumber();
		}
	}

    /**
     * sdcard是否存在
     */
    public static boolean isHasSD() {
    	// Environment.MEDIA_MOUNTED判断sdcard是否插入
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取OS版本
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取SDCard路径
	 */
	public static String getSDCardPath() {
		String state = Environment.getExternalStorageState();
		// A path comes back only when external storage is mounted and also writable; in every
		// other case the result is null, so callers must check for it.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (Environment.getExternalStorageDirectory().canWrite()) {
		    	return Environment.getExternalStorageDirectory().getPath();
			}
		}
		return null;
	}

	/**
	 * 获得屏幕宽度，单位：像素
	 */
	public static int getScreenWidth() {
		DisplayMetrics dm = MyApp.getContext().getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 获得屏幕高度,单位：像素
	 */
	public static int getScreenHeight() {
	    DisplayMetrics dm = MyApp.getContext().getResources().getDisplayMetrics();  
	    return dm.heightPixels;  
	}
	
	/**
	 * 获得设备IP地址
	 */
	public static String getDeviceIP() {
		try {
			// Walks every interface and each of its addresses and returns the first one that is
			// neither loopback nor link-local; whether that is IPv4 or IPv6 depends on enumeration
			// order.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "0.0.0.0";
	}

	/**
	 * 获得设备型号
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 获得设备内存总大小，单位：MB
	 */
	public static long getDeviceMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		// 1048576 is 1024 × 1024 bytes per MB, so 262144 blocks of 4096 bytes give 1073741824 /
		// 1048576 = 1024 MB; the long multiplication avoids int overflow and the division drops
		// any partial MB.
		return totalBlocks * blockSize / 1048576;
	}
	
	/**
	 * 获得设备内存可用大小，单位：MB
	 */
	public static long getDeviceMemorySizeUsable() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		// The available-block count covers only the blocks open to the app, so this figure can be
		// smaller than the free space on the partition.
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize / 1048576;
	}
	
	/**
	 * 获得SDCard内存总大小，单位：MB
	 */
	public static long getSDCardSize() {
		// When external storage is not mounted, size stays 0 and the method reports 0 MB rather
		// than failing.
		long size = 0;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			size = totalBlocks * blockSize;
		}
		return size / 1048576;
	}
	
	/**
	 * 获得SDCard内存可用大小，单位：MB
	 */
	public static long getSDCardSizeUsable() {
		// As in the total-size method, an unmounted card gives 0, and only app-available blocks
		// are counted before the MB division.
		long size = 0;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			size = availableBlocks * blockSize;
		}
		return size / 1048576;
	}
}
