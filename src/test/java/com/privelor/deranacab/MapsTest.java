/*
 * Tests of the trip summary screen. summary() sets MainActivity's statics as the booking form
 * would. The tests check the labels, the markers, the camera and the route line on the map, that
 * confirm stores the trip in Backend and returns to MainActivity, and that an unknown user's order
 * gets an error toast.
 */
package com.privelor.deranacab;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import android.app.Activity;

import backend.Backend;

import com.privelor.deranaairport.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MapsTest extends Host {

	static Maps summary(String user) {
		Login.user = user;
		MainActivity.pickupDate = "Jan 15, 2027";
		MainActivity.pickupTime = "9 : 30 AM";
		MainActivity.fromAddress = "Colombo Fort";
		MainActivity.toAddress = "Airport";
		MainActivity.passengers = "3";
		MainActivity.vehicleType = "Van";
		MainActivity.contact = "0775555555";
		MainActivity.additionalInto = "Two bags";
		MainActivity.latFrom = 6.9344;
		MainActivity.lngFrom = 79.8428;
		MainActivity.latTo = 7.1808;
		MainActivity.lngTo = 79.8841;
		return open(Maps.class);
	}

	/**
	 * A tolerance of 1e-5 degrees, which is the step of the encoded route: 6.9344 becomes 693440
	 * and is decoded back exactly.
	 */
	static void assertAt(double latitude, double longitude, LatLng point) {
		assertEquals(latitude, point.latitude, 1e-5);
		assertEquals(longitude, point.longitude, 1e-5);
	}

	@Test
	public void summaryShowsTheTripAndConfirmOrdersIt() throws Exception {
		Backend.users.put("fay", new String[] { "pw", "", "" });
		Maps maps = summary("fay");
		assertEquals("Name : fay", text(maps, R.id.tvName));
		assertEquals("Pickup Location : Colombo Fort", text(maps, R.id.tvPickLoc));
		assertEquals("Drop-off Location : Airport", text(maps, R.id.tvDropOffLoc));
		assertEquals("Type of vehicle : Van", text(maps, R.id.tvVehicleType));
		assertEquals("Contact Number  : 0775555555", text(maps, R.id.tvContact));

		GoogleMap map = ((MapFragment) maps.getFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(2, map.markers.size());
		assertAt(6.9344, 79.8428, map.markers.get(0).position);
		assertAt(7.1808, 79.8841, map.markers.get(1).position);
		assertAt(6.9344, 79.8428, map.camera.target);
		// The route arrives later than the markers, so the test waits until a polyline appears.
		waitFor(() -> !map.polylines.isEmpty());
		List<LatLng> line = map.polylines.get(0).points;
		assertAt(6.9344, 79.8428, line.get(0));
		assertAt(7.1808, 79.8841, line.get(line.size() - 1));

		// Trips are kept from earlier tests, so the new one is found at the count taken before the
		// tap.
		int stored = Backend.trips.size();
		click(maps, R.id.btnConf);
		Map<String, String> trip = Backend.trips.get(stored);
		assertEquals("fay", trip.get("user"));
		assertEquals("Colombo Fort", trip.get("locationfrom"));
		assertEquals("0775555555", trip.get("contact"));
		assertEquals("Your order was created successfully. You will be contacted within 30 minutes. Thank you", toast());
		// The next two checks take the started intents in order: first the return to MainActivity,
		// then Favorite.
		assertEquals(MainActivity.class, next(maps).getClass());
		click(maps, R.id.rbFavo);
		assertEquals(Favorite.class, next(maps).getClass());
	}

	@Test
	public void refusedOrderShowsErrorToast() {
		// "nobody" is not registered, so uploader.php refuses the order.
		Activity maps = summary("nobody");
		click(maps, R.id.btnConf);
		assertEquals("Error in connection. Please try again", toast());
	}
}
