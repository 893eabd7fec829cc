/*
 * Downloads one day's race calendar page with Jsoup, scrapes the venue cells and the race-name
 * cells, and builds one Race for each race entry that is not the WIN5 notice. Each entry's name,
 * class, course type and distance are pulled out of its cell HTML by the private fetch helpers.
 * The class and course-type helpers match against string arrays read from Android resources
 * through the stored Context. Any fetch or parse failure yields null instead of a list.
 */
package com.welvoza.uma.accessor;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import com.welvoza.uma.R;
import com.welvoza.uma.entity.Race;
import com.welvoza.uma.util.Normalizer;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class WebDAO {
	Context context;

	public WebDAO(Context context) {
		this.context = context;
	}

	/**
	 * 日本中央競馬会のホームページから指定した年月日のレース情報を解析して取得します。
	 * @param year 解析するレースの年
	 * @param month 解析するレースの月
	 * @param day 解析するレースの日
	 * @return 取得したレース情報からRaceクラスを生成し、そのRaceクラスをListにして返却します。
	 */
	public List<Race> readRaceInformationByJRA(int year, int month, int day) {
		Log.d(this.getClass().getSimpleName(), "start");
		Document rawDocument = null;
		ArrayList<Race> raceList = new ArrayList<Race>();

		// http://jra.jp/keiba/calendar/年/月/MMDD.htmlにアクセスし、htmlを解析する。
		String url = String.format("http://jra.jp/keiba/calendar/%d/%d/%02d%02d.html", year, month, month, day);
		String url2 = String.format("http://jra.jp/keiba/calendar%d/%d/%d/%02d%02d.html", year, year, month, month, day);
		// Sets the current thread's policy to permit everything, so Jsoup.connect can do network
		// I/O on whichever thread calls this method.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		try {
			rawDocument = Jsoup.connect(url).get();
		} catch (Exception e) {
			// The second URL pattern is tried only when the first request throws; if both fail,
			// the caller gets null.
			try {
				rawDocument = Jsoup.connect(url2).get();
			} catch (Exception e2) {
				e2.printStackTrace();
				return null;
			}
		}
		try {
			// 開催場所を取得
			Elements elements = rawDocument.getElementsByClass("cal-racec-cell");
			ArrayList<String> placeList = new ArrayList<String>();
			for (int i = 0; i < elements.size(); ++i) {
				// 第4回中山2日→中山
				placeList.add(elements.get(i).text().replaceAll("^.*回", "")
						.replaceAll("\\d+日", ""));
			}

			// レース名を取得(WIN5は除く)
			ArrayList<String> raceNameList = new ArrayList<String>();
			elements = rawDocument.getElementsByClass("race-namecond");
			for (int i = 0; i < elements.size(); ++i) {
				//WIN5用のため省略
				if (elements.get(i).html().contains("WIN5に関する")) {
					continue;
				}
				raceNameList.add(elements.get(i).html().replace("<td width=\"60%\" class=\"race-namecond\">", "")
						.replace("<strong>", "").replace("</strong><br>", "").trim());
			}

			//Raceインタンスを作成。
			Race race;
			for (int i = 0; i < raceNameList.size(); ++i) {
				String race_name = raceNameList.get(i);

				// レースの開催情報からクラス、開催場所、コーステイプ、開催日、距離を取得してRaceクラスに設定する。
				race = new Race(Normalizer.date(year, month, day), year, month, day, fetchRacename(race_name), placeList.get(i / 12),
						String.format("%dR", ((i % 12) + 1)), fetchRaceclass(race_name),
						fetchCourcetype(race_name), fetchDistance(race_name));

				raceList.add(race);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Log.d(this.getClass().getSimpleName(), "end");

		return raceList;
	}

	/**
	 * レース名を取得
	 * @param raceinfo 開催情報
	 */
	private String fetchRacename(String raceinfo) {
		// Drops everything from the first "<br>" onward, then removes any anchor tag; the greedy
		// ".*" strips from "<a" through the last ">".
		return raceinfo.replaceAll("<br>.*", "").replaceAll("<a.*>", "");
	}

	/**
	 * クラスを解析
	 * @param raceinfo 開催情報
	 */
	private String fetchRaceclass(String raceinfo) {
		String[] classes = context.getResources().getStringArray(R.array.array_class_matcher);
		String[] classes2 = context.getResources().getStringArray(R.array.array_class_matcher2);
		String ret = "";
		int i=0;
		// Both matcher arrays are paired by index, and the first index where either non-empty
		// pattern matches wins. The result is always the primary entry, and it is empty when
		// nothing matches.
		for (String grepstr : classes) {
			if (!grepstr.isEmpty() && raceinfo.matches(".*" + grepstr + ".*")
					|| !classes2[i].isEmpty() && raceinfo.matches(".*" + classes2[i] + ".*")) {
				ret = grepstr;
				break;
			}
			i++;
		}
		return ret;
	}

	/**
	 * コーステイプを解析
	 * @param raceinfo 開催情報
	 */
	private String fetchCourcetype(String raceinfo) {
		String[] types = context.getResources().getStringArray(R.array.array_courcetype_matcher);
		String[] types2 = context.getResources().getStringArray(R.array.array_courcetype_matcher2);
		String[] courcetype = context.getResources().getStringArray(R.array.array_courcetype);
		String ret = "";
		int i = 0;
		// Every primary pattern is tried before any secondary one. The result comes from
		// array_courcetype at the matching index.
		for (String courseType : types) {
			if (!courseType.isEmpty() && raceinfo.matches(".*" + courseType + ".*")) {
				ret = courcetype[i];
				break;
			}
			i++;
		}
		if (!ret.isEmpty()) {
			return ret;
		}
		int j = 0;
		for (String courseType : types2) {
			if (!courseType.isEmpty() && raceinfo.matches(".*" + courseType + ".*")) {
				ret = courcetype[j];
				break;
			}
			j++;
		}
		return ret;
	}

	/**
	 * 開催距離を解析
	 * @param raceinfo 開催情報
	 */
	private int fetchDistance(String raceinfo) {
		// Keeps the text after the last "<br>", removes commas and parses the first four
		// characters, so "1,600m" becomes 1600. Shorter text throws.
		return Integer.valueOf(raceinfo.replaceAll(".*<br>", "").replace(",", "").trim().substring(0, 4));
	}
}
