/*
 * Tests of the booking form, MainActivity, run against Backend. They check that the form takes the
 * phone number from the server, that the date and time pickers fill their buttons, and the vehicle
 * choice. They also check that confirm geocodes both places before opening Maps, and the toasts
 * for empty or unknown input. The tests share MainActivity's static fields and Login.user, which
 * form() sets fresh each time.
 */
package com.privelor.deranacab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import backend.Backend;

import com.privelor.deranaairport.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BookingTest extends Host {

	/**
	 * Sets Login.user before opening, because the form looks up that user's phone number. It
	 * clears contact so an earlier test's value cannot pass the later check. It also presets date
	 * and time so tests that skip the pickers still have them.
	 */
	static MainActivity form(String user, String from, String to) {
		Login.user = user;
		MainActivity.contact = null;
		MainActivity main = open(MainActivity.class);
		type(main, R.id.fromDetails, from);
		type(main, R.id.toDetails, to);
		type(main, R.id.etPassengers, "2");
		MainActivity.pickupDate = "Jan 15, 2027";
		MainActivity.pickupTime = "9 : 30 AM";
		return main;
	}

	@Test
	public void confirmOpensTheSummaryWithBothPlaces() throws Exception {
		// The third entry is the phone number, which getNumber.php returns and the form shows in
		// etContact.
		Backend.users.put("eli", new String[] { "pw", "", "0770000001" });
		MainActivity main = form("eli", "Colombo Fort", "Arrivals & Bandaranaike International Airport");
		assertEquals("0770000001", text(main, R.id.etContact));
		type(main, R.id.etContact, "0779999999");

		click(main, R.id.btnPick);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Android months are zero-based, so 0 here is January.
		date.updateDate(2027, 0, 15);
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		click(main, R.id.btnPickTime);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(14, 5);
		time.onClick(time, DialogInterface.BUTTON_POSITIVE);
		// A time of 14:05 is shown on a 12-hour clock with padded minutes: 14 becomes 2 with PM,
		// and 5 becomes 05.
		assertEquals("2 : 05 PM", text(main, R.id.btnPickTime));
		assertEquals(MainActivity.pickupDate, text(main, R.id.btnPick));
		click(main, R.id.rbVan);
		assertEquals("Van", MainActivity.vehicleType);

		// Backend.form splits the query on '&'. The drop-off place contains one, so it reaches its
		// coordinates only if the app encodes the address.
		click(main, R.id.confirm);
		assertFalse(loading());
		assertEquals(Maps.class, next(main).getClass());
		assertEquals(6.9344, MainActivity.latFrom, 1e-9);
		assertEquals(79.8428, MainActivity.lngFrom, 1e-9);
		assertEquals(7.1808, MainActivity.latTo, 1e-9);
		assertEquals(79.8841, MainActivity.lngTo, 1e-9);
		// The edited number, not the one from the server, is what goes on to Maps.
		assertEquals("0779999999", MainActivity.contact);
	}

	@Test
	public void emptyMandatoryFieldShowsToastAndUnknownUserKeepsHint() {
		// "nobody" is never registered, so getNumber.php gives "[]" and the contact field keeps
		// its hint.
		MainActivity main = form("nobody", "", "Colombo");
		assertEquals("Enter the contact number", ((EditText) main.findViewById(R.id.etContact)).getHint());
		click(main, R.id.confirm);
		assertEquals("Please fill in all the mandotory fields", toast());
	}

	@Test
	public void unknownAddressShowsErrorToast() {
		// Each address in turn is unknown, so both the pickup lookup and the drop-off lookup must
		// fail with the toast and close the progress dialog.
		for (String[] places : new String[][] { { "Atlantis", "Colombo" }, { "Colombo", "Atlantis" } }) {
			MainActivity main = form("nobody", places[0], places[1]);
			click(main, R.id.confirm);
			assertEquals("Error, Please recheck the entered address and the internet connection and try again", toast());
			assertFalse(loading());
		}
	}

	@Test
	public void myLocationFillsPickupAndIsNotGeocodedAgain() throws Exception {
		// The first fix comes without an address. The dialog must still close, and a second tap is
		// then needed.
		MainActivity main = form("nobody", "", "Negombo");
		click(main, R.id.myLoc);
		locate(main, 6.9, 79.85);
		assertFalse(loading());
		click(main, R.id.myLoc);
		locate(main, 6.9, 79.85, "12 Galle Road", "Colombo", "Sri Lanka");
		// A later fix must not replace the pickup text that the first address gave, which is its
		// lines joined by commas.
		locate(main, 7.0, 79.9, "Elsewhere");
		assertEquals("12 Galle Road,Colombo,Sri Lanka", text(main, R.id.fromDetails));
		click(main, R.id.confirm);
		assertEquals(Maps.class, next(main).getClass());
		// The pickup keeps the device's latitude of 6.9 and is not geocoded from its text; the
		// drop-off comes from Negombo's row in places.csv.
		assertEquals(6.9, MainActivity.latFrom, 1e-9);
		assertEquals(7.2083, MainActivity.latTo, 1e-9);
	}
}
