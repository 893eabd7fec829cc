/*
 * One immutable row of the analysis report, holding a label, the bet and paid counts and the
 * summed stake and payout that ReportActivity formats into a line.
 */
package com.welvoza.uma.entity;

/**
 * 収支分析の1行
 *
 */
public class Report {

	private String label;
	/** 投票件数 */
	private int count;
	/** 払戻件数 */
	private int paidCount;
	private int premium;
	private int dividend;

	public Report(String label, int count, int paidCount, int premium, int dividend) {
		this.label = label;
		this.count = count;
		this.paidCount = paidCount;
		this.premium = premium;
		this.dividend = dividend;
	}

	public String getLabel() {
		return label;
	}

	public int getCount() {
		return count;
	}

	public int getPaidCount() {
		return paidCount;
	}

	public int getPremium() {
		return premium;
	}

	public int getDividend() {
		return dividend;
	}
}
