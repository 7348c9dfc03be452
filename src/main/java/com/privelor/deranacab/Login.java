/*
 * Sign-in screen. On creation it reads the first line of Login.txt, and if one is there it makes
 * that name the signed-in user and moves to MainActivity without showing the form. Otherwise the
 * login button sends the typed name and password to the server on an AsyncTask. Only a reply that
 * trims to "Success" sets user, saves it to the file and opens MainActivity; any other reply, or
 * the connection error text, is shown in tvResult. Every move to another screen goes through
 * open(), which also closes this one.
 */
package com.privelor.deranacab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privelor.deranaairport.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class Login extends Activity implements OnClickListener {

	// The signed-in username
	public static String user;
	EditText username, password;
	TextView tvResult;
	Button login, register;
	/**
	 * The name as typed when login was tapped. It is copied into user only after the server
	 * accepts it, so editing the field during the request does not change who is signed in.
	 */
	String name;
	// Saved login; emptied on sign-out
	File fLogin = new File("sdcard/TaxiService/Login.txt");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setContentView(R.layout.activity_login);

		initialize();
		loadFont();

		login.setOnClickListener(this);
		register.setOnClickListener(this);

		String saved = readLogin();
		// readLogin gives "" for a missing, unreadable or empty file, and an empty file is what
		// sign-out leaves, so only a stored name skips the form.
		if (!saved.equals("")) {
			user = saved;
			open(MainActivity.class);
		}
	}

	public void initialize() {
		username = (EditText) findViewById(R.id.etUserName);
		password = (EditText) findViewById(R.id.etPass);
		login = (Button) findViewById(R.id.btnLogin);
		register = (Button) findViewById(R.id.btnRegister);
		tvResult = (TextView) findViewById(R.id.tvResult);
	}

	public void loadFont() {
		Typeface tf2 = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "rim.ttf");

		username.setTypeface(tf2);
		password.setTypeface(tf2);
		login.setTypeface(tf2);
		register.setTypeface(tf2);
		tvResult.setTypeface(tf2);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLogin) {
			name = username.getText().toString();
			new LongOperation().execute(name, password.getText().toString());
		} else if (v.getId() == R.id.btnRegister) {
			open(Register.class);
		}
	}

	/**
	 * Turns off both the intent animation and the pending transition. finish() then removes this
	 * screen, so pressing back does not return to the login form.
	 */
	public void open(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 0);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Only the first line counts. FileNotFoundException is an IOException, so a missing file also
	 * gives "".
	 */
	public String readLogin() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(fLogin));
			String line = reader.readLine();
			reader.close();
			return line == null ? "" : line;
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Writes user with print, so there is no line break, and PrintWriter replaces any earlier
	 * content. A failure only prints a stack trace, and onPostExecute opens MainActivity anyway.
	 */
	public void saveLogin() {
		File mydir = new File(Environment.getExternalStorageDirectory() + "/TaxiService/");
		if (!mydir.exists()) {
			mydir.mkdirs();
		}
		try {
			PrintWriter pw = new PrintWriter(fLogin);
			pw.print(user);
			pw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Run with (name, password), which doInBackground reads as arg[0] and arg[1]. The reply is
	 * both returned and kept in responseString, and onPostExecute reads it from there.
	 */
	class LongOperation extends AsyncTask<String, Void, String> {
		ProgressDialog mProgressDialog;
		public String responseString = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Login.this);
			mProgressDialog.setTitle("Login");
			mProgressDialog.setMessage("Signing in...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// trim() lets a reply with trailing spaces or a newline still count as success.
			if (responseString.trim().equals("Success")) {
				user = name;
				saveLogin();
				open(MainActivity.class);
			} else {
				tvResult.setText(responseString);
			}
		}

		@Override
		protected String doInBackground(String... arg) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://www.cabcompany.example/_app/_appirepot/androidMobile/getUser.php/login.php");

				//add a timeout for the connection
				HttpConnectionParams.setConnectionTimeout(
						httpclient.getParams(), 20000);
				// Each limit is 20000 ms: one for connecting and one for waiting on data.
				HttpConnectionParams.setSoTimeout(httpclient.getParams(), 20000);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("username", arg[0]));
				nameValuePairs.add(new BasicNameValuePair("password", arg[1]));

				UrlEncodedFormEntity form = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				form.setContentEncoding("UTF-8");
				httppost.setEntity(form);
				HttpResponse response = httpclient.execute(httppost);
				responseString = EntityUtils.toString(response.getEntity(),
						"UTF-8");
			}catch(Exception e){
				Log.e("log_tag", "Error in http connection "+e.toString());
				responseString = "Error in internet connection";
			}
			return responseString;
		}
	}
}
