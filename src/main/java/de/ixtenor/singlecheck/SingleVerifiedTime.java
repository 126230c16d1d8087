/*
 * Maps each choice to the day limit sent to the singles server; WHENEVER sends the largest int.
 */
package de.ixtenor.singlecheck;

/**
 * How recently a single's status was verified, as an upper bound in days.
 */
public enum SingleVerifiedTime {
	TODAY(0), LAST_7_DAYS(7), LAST_30_DAYS(30), WHENEVER(Integer.MAX_VALUE);

	private final int days;

	SingleVerifiedTime(int days) {
		this.days = days;
	}

	public int getDays() {
		return days;
	}
}
