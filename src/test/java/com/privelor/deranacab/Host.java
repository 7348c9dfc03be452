/*
 * Base of every test, run by Robolectric with the geocoder shadow. Before each test it starts
 * Backend if it is not running, points external storage at ./sdcard, deletes saved files, grants
 * location permission and makes AsyncTasks run at once. The helpers tap, type and read views, and
 * after each tap they run the main looper so posted work completes. Backend's users and trips are
 * static and never cleared, so each test uses its own usernames.
 */
package com.privelor.deranacab;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import backend.Backend;

import java.io.File;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// The host's part in every test: the backend stand-in, the device's storage and location, tasks and the main looper.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceGeocoder.class)
public abstract class Host {

	// The device's geocoder: every location is at the address that the last locate() gave.
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Null until the first locate(), and then returned for any coordinates and any maxResults.
		 */
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	@Before
	public void host() throws Exception {
		// One server serves all tests; a test that stops it sets it to null so it is started again
		// here.
		if (Backend.server == null)
			Backend.main(new String[0]);
		// The absolute ./sdcard matches the relative "sdcard/..." paths used by the app and the
		// tests.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("sdcard").toAbsolutePath());
		// Only files are deleted; listFiles gives null when the folder does not exist yet.
		File[] saved = new File("sdcard/TaxiService").listFiles();
		for (int i = 0; saved != null && i < saved.length; i++)
			saved[i].delete();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// doInBackground then runs on the calling thread during execute(); its result is posted to
		// the main looper, which click() runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	// The screen that the given one started, opened as the host would.
	static Activity next(Activity from) throws ClassNotFoundException {
		// Each call takes the next queued intent, so after two taps two calls give the two screens
		// in order.
		return start(shadowOf(from).getNextStartedActivity());
	}

	static Activity start(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	// The device finds itself at this place, with this address (none if no lines).
	static void locate(Activity screen, double latitude, double longitude, String... lines) {
		Address address = new Address(Locale.ENGLISH);
		for (int i = 0; i < lines.length; i++)
			address.setAddressLine(i, lines[i]);
		// The addresses are set before the fix is simulated, so the location listener already sees
		// them.
		DeviceGeocoder.addresses = lines.length == 0 ? Collections.emptyList() : Collections.singletonList(address);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Polls for up to 100 × 50 ms, that is 5 s, running the looper between polls. On timeout it
	 * returns quietly and the next assertion fails.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	// Whether a progress dialog still shows.
	static boolean loading() {
		// getShownDialogs also lists dialogs that have been dismissed, so isShowing decides.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog && dialog.isShowing())
				return true;
		return false;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
