/*
 * Tests of the trip history screen. Only Login.user's trips from Backend are listed, newest first,
 * each field with its label. Tapping rbFav opens Favorite. Both a server that answers with an
 * error and no server at all end in the connection toast.
 */
package com.privelor.deranacab;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.privelor.deranaairport.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HistoryTest extends Host {

	/**
	 * Backend lists trips in the order they were added, so a later call counts as a newer trip.
	 */
	static void trip(String user, String from, String date) {
		Map<String, String> trip = new HashMap<String, String>();
		trip.put("user", user);
		trip.put("locationfrom", from);
		trip.put("locationto", "Airport");
		trip.put("pickupdate", date);
		trip.put("dropdate", "pending");
		trip.put("status", "pending");
		Backend.trips.add(trip);
	}

	static String row(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheUsersTripsNewestFirst() throws Exception {
		trip("gil", "Pettah", "Jan 1, 2027");
		trip("someone", "Borella", "Jan 2, 2027");
		trip("gil", "Negombo", "Jan 3, 2027");
		Login.user = "gil";
		Activity history = open(History.class);
		ListView list = (ListView) history.findViewById(R.id.listView);
		// gil has two trips, Pettah then Negombo; shown newest first, they appear as Negombo then
		// Pettah.
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Pickup Location: Negombo", row(newest, R.id.locationFrom));
		assertEquals("Drop-off Location: Airport", row(newest, R.id.locationTo));
		assertEquals("Pickup date: Jan 3, 2027", row(newest, R.id.pickupDate));
		assertEquals("Status: pending", row(newest, R.id.status));
		assertEquals("Pickup Location: Pettah", row(list.getAdapter().getView(1, null, list), R.id.locationFrom));

		click(history, R.id.rbFav);
		assertEquals(Favorite.class, next(history).getClass());
	}

	@Test
	public void serverErrorShowsError() {
		// With no context left, the server answers 404 to every request. It is stopped and set to
		// null only after open(), because the task has already finished by then, and the next
		// test's setup starts a fresh server.
		Backend.server.removeContext("/");
		open(History.class);
		Backend.server.stop(0);
		Backend.server = null;
		assertEquals("Error in internet connection", toast());
	}

	@Test
	public void noServerShowsConnectionError() {
		Backend.server.stop(0);
		Backend.server = null;
		open(History.class);
		assertEquals("Error in internet connection", toast());
	}
}
