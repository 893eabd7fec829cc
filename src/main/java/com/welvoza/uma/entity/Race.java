/*
 * ORMLite entity for the "race" table: one race with its date stored both as a string and as year,
 * month and day numbers, plus name, track, race number, class, course type and distance. Rows are
 * built with the public constructor and read through getters only. ORMLite instantiates rows
 * itself through the package-private no-argument constructor. The database assigns id on insert.
 * RaceDAO finds a race by its date, track and race number.
 */
package com.welvoza.uma.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * レース情報
 *
 */
@DatabaseTable(tableName = "race")
public class Race {

	/**
	 * Stays null until the database assigns it.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;

	/** yyyy/MM/dd */
	@DatabaseField
	private String date;

	@DatabaseField
	private int year;

	@DatabaseField
	private int month;

	@DatabaseField
	private int day;

	@DatabaseField
	private String racename;

	/** 競馬場 */
	@DatabaseField
	private String site;

	@DatabaseField
	private String racenumber;

	@DatabaseField
	private String raceclass;

	@DatabaseField
	private String courcetype;

	/**
	 * Nullable, unlike the int date fields.
	 */
	@DatabaseField
	private Integer distance;

	Race() {
		// ORMLite用
	}

	public Race(String date, int year, int month, int day, String racename, String site,
			String racenumber, String raceclass, String courcetype, Integer distance) {
		this.date = date;
		this.year = year;
		this.month = month;
		this.day = day;
		this.racename = racename;
		this.site = site;
		this.racenumber = racenumber;
		this.raceclass = raceclass;
		this.courcetype = courcetype;
		this.distance = distance;
	}

	public String getRacename() {
		return racename;
	}

	public String getSite() {
		return site;
	}

	public String getRacenumber() {
		return racenumber;
	}

	public String getRaceclass() {
		return raceclass;
	}

	public String getCourcetype() {
		return courcetype;
	}

	public Integer getDistance() {
		return distance;
	}
}
