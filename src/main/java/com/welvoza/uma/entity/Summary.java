/*
 * Immutable stake and payout totals for one date; only day, premium and dividend are exposed.
 */
package com.welvoza.uma.entity;

/**
 * 投票金額、払戻金額の集計
 *
 */
public class Summary {

	private int year;
	private int month;
	/** 月単位の集計では0 */
	private int day;
	private int premium;
	private int dividend;

	public Summary(int year, int month, int day, int premium, int dividend) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.premium = premium;
		this.dividend = dividend;
	}

	public int getDay() {
		return day;
	}

	public int getPremium() {
		return premium;
	}

	public int getDividend() {
		return dividend;
	}
}
