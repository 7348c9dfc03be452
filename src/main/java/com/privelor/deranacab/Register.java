/*
 * Collects a username, password, email and phone number. When the two password fields match, it
 * posts them as a form on a background thread and shows the server's reply text verbatim in
 * tvResult. intialize looks up the views and loadFont sets their typeface; both must run before
 * the listeners are attached in onCreate. The login button and back both go to Login and finish
 * this screen. dispatchTouchEvent hides the keyboard when a tap ends outside the focused text
 * field.
 */
package com.privelor.deranacab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privelor.deranaairport.R;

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

public class Register extends Activity implements OnClickListener {
	
	TextView tvName,tvPhone,tvResult,tvRegister,tvEmail,tvConfirm;
	public EditText username, password,confPass;
	public EditText em,compName,addie1,addie2,city,state;
	public EditText phone,zip;
	ImageView main;
	String name,pass,email,pNumber,confirmPass,cityUser,stateUser,zipUser,
	Address1,Address2,companyName,item;
	int phoneNum;
	Button register, login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the keyboard hidden when the screen opens, even though text fields are present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setContentView(R.layout.activity_register);
		
		intialize();
		loadFont();

		register.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	public void intialize() {
		username = (EditText) findViewById(R.id.etUserName);
		em = (EditText) findViewById(R.id.etEmail);
		phone = (EditText) findViewById(R.id.etPhone);
		password = (EditText) findViewById(R.id.etPass);
		confPass = (EditText) findViewById(R.id.etConPass);

		register = (Button) findViewById(R.id.btnRegister);
		login = (Button) findViewById(R.id.btnLogin);
		
		tvResult = (TextView) findViewById(R.id.tvResult);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvRegister = (TextView) findViewById(R.id.tvReg);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		
		main = (ImageView)findViewById(R.id.ivMainLocator);
		tvConfirm = (TextView)findViewById(R.id.tvConfirmpass);
	}  

	public void loadFont() {
		Typeface tf = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "day.ttf");
		Typeface tf2 = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "rim.ttf");

		username.setTypeface(tf2);
		em.setTypeface(tf2);
		phone.setTypeface(tf2);
		password.setTypeface(tf2);
		confPass.setTypeface(tf2);

		register.setTypeface(tf2);
		login.setTypeface(tf2);

		tvResult.setTypeface(tf2);
		tvName.setTypeface(tf2);
		tvPhone.setTypeface(tf2);
		tvRegister.setTypeface(tf2);
		tvEmail.setTypeface(tf2);
		tvConfirm.setTypeface(tf2);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRegister) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			name = username.getText().toString();
			confirmPass = confPass.getText().toString();
			pass = password.getText().toString();			
			email = em.getText().toString();
			pNumber = phone.getText().toString();
			
			
			// Exact, case-sensitive comparison; two empty fields count as a match and the request
			// is still sent.
			if (confPass.getText().toString().equals(password.getText().toString())) {
				// Order must match the indexes 0 to 3 read in doInBackground: username, password,
				// email, phone.
				new LongOperation().execute(name, pass, email, pNumber);
			} else {
				tvResult.setText("Passowrds doesnt not match");
			}
		} else if (v.getId() == R.id.btnLogin) {
			Intent intent = new Intent(this, Login.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {	
		Intent intent = new Intent(this, Login.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 0);
		overridePendingTransition(0, 0);
		finish();
	}

	
	/**
	 * Normal dispatch runs first and its result is returned unchanged. When an EditText had focus,
	 * the raw screen point is mapped into the field's parent coordinates. For example, a field
	 * with left 20 at screen x 50, tapped at raw x 300, gives x = 300 + 20 - 50 = 270. If that
	 * point falls outside the field's left..right or top..bottom on ACTION_UP, the keyboard is
	 * hidden.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev){
		View view = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(ev);
		
		if(view instanceof EditText){
			// Focus is read again after dispatch, since the tap may have moved it to another view.
			View w = getCurrentFocus();
			int[] scrcoords = new int[2];
			w.getLocationOnScreen(scrcoords);
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
	        float y = ev.getRawY() + w.getTop() - scrcoords[1];
	        
	        if(ev.getAction()== MotionEvent.ACTION_UP && (x < w.getLeft() || x>=w.getRight() || y < w.getTop() || y >w.getBottom())){
	        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        	imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
	        }
		}	
		return ret;
	}
	
	/**
	 * Runs the registration post off the UI thread; the dialog is shown in onPreExecute and
	 * dismissed in onPostExecute, both on the UI thread.
	 */
	class LongOperation extends AsyncTask<String, Void, String> {
		ProgressDialog mProgressDialog;
		public String responseString = null;
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        mProgressDialog = new ProgressDialog(Register.this);
			mProgressDialog.setTitle("Register");
			mProgressDialog.setMessage("Registering User...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
	    }
	    protected void onPostExecute(String result){
	    	super.onPostExecute(result);
	    	mProgressDialog.dismiss();
			// Shows whatever text the server returned, or the fixed error message set in the
			// catch, with no further checking.
			tvResult.setText(responseString);
	    }

	    @Override
	    protected String doInBackground(String... arg) {
	    	
	    	try {

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://www.cabcompany.example/_app/_appirepot/androidMobile/getUser.php/register.php");

				//add a timeout for the connection
				HttpConnectionParams.setConnectionTimeout(
						httpclient.getParams(), 20000);
				// Together with the line above, sets 20-second limits for connecting and for
				// waiting on data.
				HttpConnectionParams.setSoTimeout(httpclient.getParams(), 20000);					

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("username", arg[0]));
				nameValuePairs.add(new BasicNameValuePair("password", arg[1]));
				nameValuePairs.add(new BasicNameValuePair("email", arg[2]));
				nameValuePairs.add(new BasicNameValuePair("phone", arg[3]));
				
				UrlEncodedFormEntity form = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				form.setContentEncoding("UTF-8");
				httppost.setEntity(form);			
				HttpResponse response = httpclient.execute(httppost);		 
				// The whole body is read as UTF-8 and becomes the message shown to the user.
				responseString = EntityUtils.toString(response.getEntity(),
						"UTF-8");				
			}catch(Exception e){
				Log.e("log_tag", "Error in http connection "+e.toString());
				// Replaces any partial result, so the user always sees this one message on
				// failure.
				responseString = "Error in internet connection";
			}		
	    	return responseString;
	    }
	}
}
