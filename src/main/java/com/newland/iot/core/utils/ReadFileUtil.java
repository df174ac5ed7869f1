/*
 * Reads a text asset into a string and splits a string around a separator. A main method prints a
 * sample split. Both helpers are static and independent.
 */
package com.newland.iot.core.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReadFileUtil {

	private static String TAG = "ReadFileUtil";

	/** 读取assets下的sql文件 */
	public static String readAssetsFile(Context context, String filename) {
		String result = null;
		InputStream is;
		try {
			is = context.getAssets().open(filename);

			int lenght = is.available();
			byte[] buffer = new byte[lenght];

			is.read(buffer);
			is.close();

			// The bytes are decoded as UTF-8. If opening or reading throws IOException, the method
			// returns null.
			result = new String(buffer, "UTF-8");

			Log.d(TAG, "sql:" + result);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * <b>功能：</b>字符串转换为集合<br/>
	 * 
	 * @param str
	 *            字符串
	 * @param keyChar
	 *            拆分字符
	 * @param saveChar
	 *            是否保留拆分字符
	 * @return
	 */
	@SuppressWarnings("null")
	public static List<String> parseStrToArr(String str, String keyChar,
			boolean saveChar) {
		// Null or empty input returns null, not an empty list.
		List<String> list = null;
		if (CommonUtils.isNotNull(str)) {
			list = new ArrayList<String>();
			int pos = str.indexOf(keyChar);
			while (pos != -1) {
				String s = "";
				if (saveChar) {
					// With saveChar the separator stays at the end of each piece, so "a6b6c" split
					// on "6" gives "a6", "b6", "c". Without it the result is "a", "b", "c".
					s = str.substring(0, pos + keyChar.length());
				} else {
					s = str.substring(0, pos);
				}
				// Empty pieces from adjacent separators are skipped. With saveChar, a piece that
				// is only the separator is skipped too.
				if (CommonUtils.isNotNull(s) && !s.equals(keyChar)) {
					list.add(s);
				}
				str = str.substring(pos + keyChar.length());
				pos = str.indexOf(keyChar);
			}
			// Only the final remainder is trimmed; earlier pieces keep their spaces.
			str = str.trim();
			if (CommonUtils.isNotNull(str)) {
				list.add(str);
			}
		}
		return list;
	}

	public static void main(String[] args) {
		String key = 6 + "";
		String str = "我很好啊1" + key + "2哪里好了2" + key + "3你好啊3" + key + " 1 2 3 4 ";
		// With key "6" this yields 4 items: three pieces ending in "6" and the trimmed tail "1 2 3
		// 4".
		List<String> list = ReadFileUtil.parseStrToArr(str, key, true);
		System.out.println("总数:" + list.size());
		for (int i = 0; i < list.size(); i++) {
			System.out.println("长度：" + list.get(i).length() + "内容："
					+ list.get(i));
		}
	}

}
