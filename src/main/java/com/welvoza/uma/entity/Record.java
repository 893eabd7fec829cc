/*
 * ORMLite entity for the "record" table: one bet, with its date held both as a "yyyy/MM/dd" string
 * and as separate year, month and day numbers, along with race details, stake, payout and a memo.
 * With no explicit constructor, the default one serves both ORMLite and callers, who fill the
 * fields through setters. The date string and the numbers are set independently, so callers must
 * keep them consistent. Month is 1-based, which is why MainActivity subtracts 1 when it codes
 * months. The database assigns id when the record is first stored.
 */
package com.welvoza.uma.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 投票記録
 *
 */
@DatabaseTable(tableName = "record")
public class Record {

	/**
	 * Boxed so that it can stay null until the record is first stored.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;

	/** yyyy/MM/dd */
	@DatabaseField
	private String date;

	@DatabaseField
	private int year;

	/**
	 * 1 to 12.
	 */
	@DatabaseField
	private int month;

	@DatabaseField
	private int day;

	/** 競馬場 */
	@DatabaseField
	private String site;

	@DatabaseField
	private String racenumber;

	@DatabaseField
	private String raceclass;

	@DatabaseField
	private String courcetype;

	@DatabaseField
	private Integer distance;

	@DatabaseField
	private String racename;

	/** 投資額 */
	@DatabaseField
	private int premium;

	/** 回収額 */
	@DatabaseField
	private int dividend;

	@DatabaseField
	private String memo;

	/**
	 * Call only once the record has an id; a null id cannot be unboxed to int.
	 */
	public int getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getRacenumber() {
		return racenumber;
	}

	public void setRacenumber(String racenumber) {
		this.racenumber = racenumber;
	}

	public String getRaceclass() {
		return raceclass;
	}

	public void setRaceclass(String raceclass) {
		this.raceclass = raceclass;
	}

	public String getCourcetype() {
		return courcetype;
	}

	public void setCourcetype(String courcetype) {
		this.courcetype = courcetype;
	}

	public Integer getDistance() {
		return distance;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	public String getRacename() {
		return racename;
	}

	public void setRacename(String racename) {
		this.racename = racename;
	}

	public int getPremium() {
		return premium;
	}

	public void setPremium(int premium) {
		this.premium = premium;
	}

	public int getDividend() {
		return dividend;
	}

	public void setDividend(int dividend) {
		this.dividend = dividend;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
