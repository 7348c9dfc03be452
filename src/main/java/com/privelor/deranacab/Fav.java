/*
 * Immutable pair of a pickup text and a drop-off text. The constructor stores both as given, null
 * or empty included, and nothing checks them.
 */
package com.privelor.deranacab;

// A favourite trip: where it starts and where it ends.
public class Fav {
	private String locationFrom;
	private String locationTo;

	public Fav(String locationFrom, String locationTo) {
		this.locationFrom = locationFrom;
		this.locationTo = locationTo;
	}

	public String getLocationFrom() {
		return locationFrom;
	}

	public String getLocationTo() {
		return locationTo;
	}
}
