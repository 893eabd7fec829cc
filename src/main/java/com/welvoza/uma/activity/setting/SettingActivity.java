/*
 * Settings screen whose preferences come from R.xml.preferences; MainActivity re-reads the
 * week-start value when it restarts.
 */
package com.welvoza.uma.activity.setting;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.welvoza.uma.R;

/**
 * 設定画面(週始まりの曜日)
 *
 */
public class SettingActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
