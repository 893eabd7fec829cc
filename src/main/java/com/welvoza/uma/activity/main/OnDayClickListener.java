package com.welvoza.uma.activity.main;

import java.util.EventListener;

/**
 * カレンダー項目選択リスナーインタフェース
 */
public interface OnDayClickListener extends EventListener{
	/**
	 * monthOfYear is 1-based and dayOfMonth starts at 1.
	 */
	void onDayClick(int year,  int monthOfYear, int dayOfMonth);
}
