/*
 * Reads an integer setting that is stored as a string in the default shared preferences.
 */
package com.welvoza.uma.accessor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * シェアードプリファレンス
 * 
 */
public class PreferenceModel {

	/**
	 * 開始日を取得
	 */
	public static int getBeginningDay(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		String str = sp.getString("pref_key_biggning_day", "2");
		// Falls back to 2 when the key is absent. A stored non-numeric string makes valueOf throw
		// NumberFormatException, which is not caught here.
		return Integer.valueOf(str);
	}
}
