package com.welvoza.uma.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Normalizer {
	
	/**
	 * 日付を文字列で受け取ります。
	 * @param cal 日付
	 * @return yyyy/MM/dd形式の文字列
	 */
	public static String date (Calendar cal){
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy/MM/dd");
        return sdf.format (cal.getTime());
    }

	/**
	 * 日付を文字列で受け取ります。
	 * @param year 年
	 * @param month 月
	 * @param date 日
	 * @return 年月日の区切りにスラッシュを用います。
	 */
	public static String date (int year, int month, int date){
        // The month is printed as given, so year 5, month 3, day 7 gives "0005/03/07".
        return String.format ("%1$04d/%2$02d/%3$02d", year, month, date);
    }
	
}
