/*
 * Checks that a support option starts a dial intent without placing a call, and that sign-out
 * empties Login.txt rather than deleting it before returning to Login.
 */
package com.privelor.deranacab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.privelor.deranaairport.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class SupportTest extends Host {

	@Test
	public void callsAndSignsOut() throws Exception {
		Files.createDirectories(Paths.get("sdcard/TaxiService"));
		Files.writeString(Paths.get("sdcard/TaxiService/Login.txt"), "hal");
		Activity support = open(Support.class);
		click(support, R.id.rb_4);
		Intent dial = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+10000000004", dial.getDataString());

		click(support, R.id.btn_sign_out);
		assertEquals("", Files.readString(Paths.get("sdcard/TaxiService/Login.txt")));
		Activity login = next(support);
		assertEquals(Login.class, login.getClass());
		// Login starts nothing, because readLogin reads the emptied file as "", so the form stays.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
