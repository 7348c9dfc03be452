/*
 * Shows a full-screen support screen with contact details, four dial buttons, a website link, a
 * sign-out button and a row of radio-button tabs. onCreate inflates the layout, and initialize
 * looks up the views, applies two asset fonts and sends clicks to onClick, which picks an action
 * by view id. Tab choices and the back key start another activity with no animation and then
 * finish this one, so this screen is not left behind on the back stack. Sign-out empties the saved
 * login file before opening Login.
 */
package com.privelor.deranacab;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privelor.deranaairport.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class Support extends ActionBarActivity implements View.OnClickListener {

	/**
	 * View references stay null until initialize runs inside onCreate.
	 */
	RadioButton rbFav, rbSup, rbHis, rbMain, rbBooking;
	Button contact1, contact2, contact4, contact3, signOut;
	TextView address, contact, weburl, email, tvContact, company;
	// Saved login; emptied on sign-out
	File fLogin = new File("sdcard/TaxiService/Login.txt");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws when the feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_support);
		// Must run before the listener below is attached, since weburl is only assigned inside
		// initialize.
		initialize();
		// The link has its own anonymous listener instead of going through the shared onClick
		// switch.
		weburl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent browserIntent = new Intent("android.intent.action.VIEW",
						Uri.parse("http://www.company.example"));
				startActivity(browserIntent);
			}
		});
		// setChecked marks this tab as current without firing its OnClickListener, so no
		// navigation happens here.
		rbSup.setChecked(true);

	}

	public void initialize() {

		ImageView location = (ImageView) findViewById(R.id.ivMainLocator);
		weburl = (TextView) findViewById(R.id.textweb);
		address = (TextView) findViewById(R.id.editmap);
		contact = (TextView) findViewById(R.id.contact);
		email = (TextView) findViewById(R.id.email);
		tvContact = (TextView) findViewById(R.id.tvcontact);
		company = (TextView) findViewById(R.id.txtfar);
		contact1 = (Button) findViewById(R.id.contact1);
		contact2 = (Button) findViewById(R.id.contact2);
		contact3 = (Button) findViewById(R.id.rb_3);
		contact4 = (Button) findViewById(R.id.rb_4);
		signOut = (Button) findViewById(R.id.btn_sign_out);

		rbFav = (RadioButton) findViewById(R.id.rbFav);
		rbSup = (RadioButton) findViewById(R.id.rbSup);
		rbHis = (RadioButton) findViewById(R.id.rbHis);
		rbMain = (RadioButton) findViewById(R.id.rbMain);

		rbFav.setOnClickListener(this);
		rbSup.setOnClickListener(this);
		rbHis.setOnClickListener(this);
		rbMain.setOnClickListener(this);
		signOut.setOnClickListener(this);

		// createFromAsset throws if the font file is missing from assets, which would stop
		// onCreate.
		Typeface tf = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "day.ttf");
		rbHis.setTypeface(tf);
		rbMain.setTypeface(tf);
		rbFav.setTypeface(tf);
		rbSup.setTypeface(tf);

		Typeface fontAddress = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "rim.ttf");
		address.setTypeface(fontAddress);
		contact.setTypeface(fontAddress);
		weburl.setTypeface(fontAddress);
		email.setTypeface(fontAddress);
		contact1.setTypeface(fontAddress);
		contact2.setTypeface(fontAddress);
		contact3.setTypeface(fontAddress);
		contact4.setTypeface(fontAddress);
		signOut.setTypeface(fontAddress);
		tvContact.setTypeface(fontAddress);
		company.setTypeface(fontAddress);

		// Dial buttons share the tab listener, and onClick tells them apart by id.
		contact1.setOnClickListener(this);
		contact2.setOnClickListener(this);
		contact3.setOnClickListener(this);
		contact4.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// rbSup has a listener but no case, so tapping the current tab does nothing; any other
		// unmatched id does the same.
		switch (v.getId()) {
		case R.id.rbFav:

			// Each tab starts its target, suppresses the transition with
			// overridePendingTransition(0, 0), then finishes this screen so Back does not return
			// here.
			Intent favoriteIntent = new Intent(this, Favorite.class);
			favoriteIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(favoriteIntent, 0);
			overridePendingTransition(0, 0);
			finish();
			break;

		case R.id.rbHis:

			Intent confirmIntent = new Intent(this, History.class);
			confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(confirmIntent, 0);
			overridePendingTransition(0, 0);
			finish();
			break;

		case R.id.rbMain:

			Intent bookingIntent = new Intent(this, MainActivity.class);
			bookingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(bookingIntent, 0);
			overridePendingTransition(0, 0);
			finish();
			break;

		case R.id.contact1:
			// ACTION_DIAL only opens the dialer with the number filled in, and the user still
			// places the call.
			Intent intentc1 = new Intent(Intent.ACTION_DIAL);
			intentc1.setData(Uri.parse("tel:+10000000001"));
			startActivity(intentc1);
			break;

		case R.id.contact2:
			Intent intentc2 = new Intent(Intent.ACTION_DIAL);
			intentc2.setData(Uri.parse("tel:+10000000002"));
			startActivity(intentc2);
			break;

		case R.id.rb_3:
			Intent intentc3 = new Intent(Intent.ACTION_DIAL);
			intentc3.setData(Uri.parse("tel:+10000000003"));
			startActivity(intentc3);
			break;

		case R.id.rb_4:
			Intent intentc4 = new Intent(Intent.ACTION_DIAL);
			intentc4.setData(Uri.parse("tel:+10000000004"));
			startActivity(intentc4);
			break;

		case R.id.btn_sign_out:
			try {
				// Opening a PrintWriter on a File truncates it, so writing "" leaves it empty. If
				// the file can't be opened, the catch only logs, and the user stays on this
				// screen.
				PrintWriter pw = new PrintWriter(fLogin);
				pw.print("");
				pw.close();
				Intent signoutIntent = new Intent(this, Login.class);
				signoutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(signoutIntent, 0);
				overridePendingTransition(0, 0);
				finish();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always goes to MainActivity rather than the previous screen, matching the rbMain
		// tab.
		Intent bookingIntent = new Intent(this, MainActivity.class);
		bookingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(bookingIntent, 0);
		overridePendingTransition(0, 0);
		finish();
	}
}
