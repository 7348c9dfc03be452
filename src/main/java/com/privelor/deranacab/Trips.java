/*
 * Read-only record of five texts for one trip. All five are stored exactly as passed and returned
 * unchanged, so dates and status are never parsed or checked.
 */
package com.privelor.deranacab;

// One trip of the user's history, as its row shows it.
public class Trips {
	private String locationFrom;
	private String locationTo;
	private String dateFrom;
	private String dateTo;
	private String status;

	/**
	 * All parameters are Strings, so the compiler cannot catch arguments passed in the wrong
	 * order.
	 */
	public Trips(String locationFrom, String locationTo, String dateFrom,
			String dateTo, String status) {
		this.locationFrom = locationFrom;
		this.locationTo = locationTo;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		this.status = status;
	}

	public String getLocationFrom() {
		return locationFrom;
	}

	public String getLocationTo() {
		return locationTo;
	}

	public String getDateFrom() {
		return dateFrom;
	}

	public String getDateTo() {
		return dateTo;
	}

	public String getStatus() {
		return status;
	}
}
