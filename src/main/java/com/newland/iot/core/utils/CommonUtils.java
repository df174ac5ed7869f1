/*
 * Static helpers for connectivity and storage checks, device-info collection, date formatting and
 * parsing, pinyin initials and menu reordering. The three network checks all read the active
 * network through getNetworkInfo. initAppData gathers telephony identifiers, package version and
 * the Wi-Fi MAC, and stores them in a DeviceInfo on the AppContext singleton. The date helpers
 * build a new SimpleDateFormat on each call, so no formatter state is shared.
 */
package com.newland.iot.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.newland.iot.core.AppContext;
import com.newland.iot.core.domain.DeviceInfo;
import com.newland.iot.fiotje.model.ListMenuInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

@SuppressLint("NewApi")
public class CommonUtils {

	public static final String TAG = "CommonUtils";

	/**
	 * @category 判断网络是都可用
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// When no network is active the info is null, and this returns false instead of throwing.
		NetworkInfo info = CommonUtils.getNetworkInfo(context);
		return info != null ? info.isAvailable() : false;
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = CommonUtils.getNetworkInfo(context);
		// Only the active network's type is compared, so this reports which transport currently
		// carries traffic, not whether Wi-Fi is merely switched on.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobile(Context context) {
		NetworkInfo info = CommonUtils.getNetworkInfo(context);
		return info != null
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * @category 获取网络信息
	 * @param context
	 * @return
	 */
	private static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active; every caller here treats that as false.
		return cm.getActiveNetworkInfo();
	}

	/**
	 * @category 判断是否有外部存储设备sdcard
	 * @return true | false
	 */
	public static boolean checkSdCard() {
		// Only MEDIA_MOUNTED counts as present, so a read-only mount reports false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 初始化程序相关参数信息
	 * 
	 * @param mActivity
	 */
	@SuppressLint("NewApi")
	public static void initAppData(Activity mActivity) {

		TelephonyManager tm = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imsi = tm.getSubscriberId();
		String imei = tm.getDeviceId();
		// Null identifiers are replaced with a 15-zero placeholder, so DeviceInfo never receives
		// null for IMEI or IMSI.
		if (imei == null)
			imei = "000000000000000";
		if (imsi == null)
			imsi = "000000000000000";
		new Build();
		// 机型信息
		LogUtil.i(TAG, "设备相关信息 :  MODEL " + android.os.Build.MODEL + ";DEVICE:"
                + android.os.Build.DEVICE + ";PRODUCT:"
                + android.os.Build.PRODUCT);
		// 程序版本号
		int curCode = 0;
		String curVersionDesc = "V1";
		try {
			// The version is read for a fixed package name, not the running one. If that package
			// is absent, the exception is swallowed and the defaults 0 and "V1" remain.
			curCode = mActivity.getPackageManager().getPackageInfo(
					"com.newland.iot.mfiot", 0).versionCode;
			curVersionDesc = mActivity.getPackageManager().getPackageInfo(
					"com.newland.iot.mfiot", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		String macAddress = null;
		try {
			WifiManager wifi = (WifiManager) mActivity
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				macAddress = info.getMacAddress();
			}

			// 取不到MAC地址时临时打开WiFi重试
			if (info == null || macAddress == null || macAddress.equals("")) {
				// Polls up to 20 times at 500 ms, so up to about 10 seconds, blocking the calling
				// thread, and then switches Wi-Fi off again.
				wifi.setWifiEnabled(true);
				for (int i = 0; i < 20; i++) {
					macAddress = wifi.getConnectionInfo().getMacAddress();
					if (macAddress != null && !macAddress.equals("")) {
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				wifi.setWifiEnabled(false);
			}

		} catch (Exception e) {
			// Any failure, such as a missing Wi-Fi service, leaves macAddress as last read,
			// possibly null.
			e.printStackTrace();
		}
		// A null MAC becomes a fixed placeholder. Otherwise colons are stripped and letters
		// lower-cased, so "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff". An empty string is kept as
		// empty.
		if (macAddress == null)
			macAddress = "525400123456";
		else
			macAddress = macAddress.replaceAll(":", "").toLowerCase();
		LogUtil.d(TAG, "程序版本号:" + curCode + "；版本描述：" + curVersionDesc
				+ ";mac:" + macAddress);
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setImei(imei);
		deviceInfo.setImsi(imsi);
		deviceInfo.setDeviceModel(android.os.Build.MODEL);
		deviceInfo.setDeviceName(android.os.Build.DEVICE);
		deviceInfo.setMac(macAddress);
		deviceInfo.setCurrentVersion(curCode);
		deviceInfo.setCurVersionDesc(curVersionDesc);
		// The terminal number reuses the normalised MAC, so it follows the same fallback.
		deviceInfo.setTerminalNo(macAddress);
		deviceInfo.setSerial(Build.SERIAL);
		// Other code reads the collected values from the shared AppContext instance.
		AppContext.getInstance().setDeviceInfo(deviceInfo);
		LogUtil.d(TAG, "初始化应用完毕!");

	}

	/**
	 * @category 判断凭证条形码
	 * @return true | false
	 */
	public static boolean voucherSnTest(String str) {
		// True when a '?' appears and a '$' follows it, comparing first occurrences only. For
		// example "a?b$c" gives true and "$a?" gives false. A null str throws
		// NullPointerException.
		int start = str.indexOf("?");
		int end = str.indexOf("$");
		return (start != -1 && end != -1 && start <= end);
	}

	/**
	 * @category 获取时间格式yyyy-MM-dd HH:mm
	 * @return String
	 */
	public static String getTime(Date date) {
		// Uses the device's default locale and time zone, as do the other formatters below except
		// formatTime and formatLongToTimeStr.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}

	/**
	 * @category 获取时间格式yyyy-MM-dd HH:mm:ss
	 * @return String
	 */
	public static String getTime2(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	/**
	 * @category 获取日期格式yyyy-MM-dd
	 * @return String
	 */
	public static String getDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	/**
	 * @category 解析时间
	 * @return Date
	 */
	public static Date parseDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Date d = null;
		try {
			// DateFormat.parse needs only a matching prefix, so text with trailing seconds still
			// parses with the seconds dropped. Unparseable input yields the current time rather
			// than null.
			d = format.parse(date);

		} catch (Exception e) {
			e.printStackTrace();
			d = new Date();

		}
		return d;

	}

	/**
	 * @category 解析时间
	 * @return Date
	 */
	public static Date parseDate2(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date d = null;
		try {
			// As parseDate, this falls back to the current time when parsing fails.
			d = format.parse(date);

		} catch (Exception e) {
			e.printStackTrace();
			d = new Date();

		}
		return d;

	}

	/**
	 * @category 将Long日期转换字符 HH:mm:ss
	 * @return String
	 */
	public static String formatLongToTimeStr(Long l) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		// Formatting in GMT makes this print an elapsed duration. For example 3,723,000 ms prints
		// "01:02:03". Hours wrap after 24, so 90,000,000 ms (25 h) prints "01:00:00".
		format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return format.format(l);
	}

	/**
	 * @category 将Long日期转换字符 yyyy-MM-dd HH:mm
	 * @return String
	 */
	public static String formatLongToTimeStr2(Long l) {
		// Uses the default time zone, so the value is treated as an epoch timestamp, not a
		// duration.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		return format.format(l);
	}

	/**
	 * @category 将Long日期转换字符 yyyy-MM-dd HH:mm:ss
	 * @return String
	 */
	public static String formatLongToTimeStr3(Long l) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return format.format(l);
	}

	/**
	 * @category 汉字转拼音首字母
	 * @return String
	 */
	public static String hangyuToFirstPinyin(String hangyu)
			throws BadHanyuPinyinOutputFormatCombination {
		String pinyinStr = "";
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		// Matches one character in the range U+4E00 to U+9FA5. Characters outside it are copied
		// unchanged.
		String regEx = "[\u4e00-\u9fa5]";
		Pattern pat = Pattern.compile(regEx);
		for (int i = 0; i < hangyu.length(); i++) {
			String str = hangyu.charAt(i) + "";
			if (isContainsChinese(str, pat)) {

				// The loop appends the first letter of every reading returned, so a character with
				// two readings adds two letters.
				String pinyins[] = PinyinHelper.toHanyuPinyinStringArray(
						hangyu.charAt(i), format);
				for (String pinyin : pinyins) {
					if (!TextUtils.isEmpty(pinyin)) {
						pinyinStr += pinyin.substring(0, 1);

					}

				}
			} else {
				pinyinStr += str;
			}

		}
		return pinyinStr;
	}

	/**
	 * @category 判断是否有汉字
	 * @return boolean
	 */
	public static boolean isContainsChinese(String str, Pattern pat) {

		boolean flg = false;
		Matcher m = pat.matcher(str);
		// find() succeeds on a match anywhere, so one matching character is enough.
		if (m.find()) {
			flg = true;
		}
		return flg;
	}

	public static String formatTime(Date date, String format) {
		// Locale.CHINA fixes the locale-dependent pattern symbols; the time zone is still the
		// device default.
		SimpleDateFormat sf = new SimpleDateFormat(format, Locale.CHINA);
		return sf.format(date);
	}

	public static String getDate() {
		return formatTime(new Date(), "yyyyMMdd");
	}

	/**
	 * @category 判断字符串非null且非空
	 */
	public static boolean isNotNull(String str) {
		// A whitespace-only string counts as non-empty.
		return str != null && !"".equals(str);
	}

	/**
	 * @category 重新排序listmeninfo
	 * @return
	 */
	public static void rearrangementListMenuInfo(
			ListMenuInfo mListMenuInfo) {
		// A null info, body or data list makes this a no-op. The field lists are reordered in
		// place.
		if (null != mListMenuInfo && null != mListMenuInfo.response_body
				&& null != mListMenuInfo.response_body.data) {

			for (ListMenuInfo.Work mWork : mListMenuInfo.response_body.data) {
				if (null != mWork.field) {
					// 移到最后的项不再检查，移走后同一下标上的下一项仍要检查
					for (int i = 0, n = mWork.field.size(); i < n; i++) {
						// Fields with field_type "10" and a non-empty show_type go to the end and
						// keep their relative order. A null show_type also passes this test and is
						// moved.
						if ("10".equals(mWork.field.get(i).field_type)
								&& !"".equals(mWork.field.get(i).show_type)) {

							LogUtil.d(TAG, "-------->移动到最后的为:"
									+ mWork.field.get(i).class_name);
							// 重新排序集合
							mWork.field.add(mWork.field.remove(i--));
							n--;

						}

					}

				}

			}
		}

	}

	/**
	 * 获取当前版本信息
	 */
	@SuppressWarnings("null")
	public static PackageInfo getPackageInfo(Activity mActivity) {
		PackageInfo packageInfo = null;
		try {
			PackageManager pManager = mActivity.getPackageManager();
			packageInfo = pManager.getPackageInfo(mActivity.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the lookup throws, so callers must check it before reading versionCode or
		// versionName.
		return packageInfo;
	}
}
