/*
 * Sign-in and registration tests against Backend. Registering and then signing in reaches
 * MainActivity and saves the name to Login.txt. A wrong password shows the server's reply and the
 * screen stays. Passwords that do not match are never sent. A saved login skips the form.
 */
package com.privelor.deranacab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import backend.Backend;

import com.privelor.deranaairport.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class LoginTest extends Host {

	static Activity register(String name, String password, String confirm) throws Exception {
		Activity login = open(Login.class);
		click(login, R.id.btnRegister);
		Activity register = next(login);
		type(register, R.id.etUserName, name);
		type(register, R.id.etEmail, name + "@mail.example");
		type(register, R.id.etPhone, "0771234567");
		type(register, R.id.etPass, password);
		type(register, R.id.etConPass, confirm);
		// Gives the screen a focused view, as typing into the confirm field would.
		shadowOf(register).setCurrentFocus(register.findViewById(R.id.etConPass));
		click(register, R.id.btnRegister);
		return register;
	}

	@Test
	public void registerThenSignInOpensBooking() throws Exception {
		Activity register = register("ann", "secret", "secret");
		assertEquals("Registered successfully", text(register, R.id.tvResult));
		click(register, R.id.btnLogin);

		Activity login = next(register);
		type(login, R.id.etUserName, "ann");
		type(login, R.id.etPass, "secret");
		click(login, R.id.btnLogin);
		assertEquals(MainActivity.class, next(login).getClass());
		assertEquals("ann", Login.user);
		// The file must hold exactly the name with no line break.
		assertEquals("ann", Files.readString(Paths.get("sdcard/TaxiService/Login.txt")));
	}

	@Test
	public void wrongPasswordShowsTheServersAnswerAndStays() throws Exception {
		Backend.users.put("bob", new String[] { "right", "", "" });
		Activity login = open(Login.class);
		type(login, R.id.etUserName, "bob");
		type(login, R.id.etPass, "wrong");
		click(login, R.id.btnLogin);
		// The server's reply is shown word for word.
		assertEquals("Wrong username or password", text(login, R.id.tvResult));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void mismatchedPasswordsSendNothing() throws Exception {
		Activity register = register("cid", "one", "two");
		assertEquals("Passowrds doesnt not match", text(register, R.id.tvResult));
		// Backend never received the registration.
		assertFalse(Backend.users.containsKey("cid"));
	}

	@Test
	public void savedLoginSkipsTheForm() throws Exception {
		Files.createDirectories(Paths.get("sdcard/TaxiService"));
		// No line break is needed, since readLogin takes the first line.
		Files.writeString(Paths.get("sdcard/TaxiService/Login.txt"), "dee");
		Activity login = open(Login.class);
		assertEquals("dee", Login.user);
		assertEquals(MainActivity.class, next(login).getClass());
	}
}
