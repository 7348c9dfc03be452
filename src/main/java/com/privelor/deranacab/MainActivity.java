/*
 * Runs the cab booking form. It collects pickup and destination, date, time, vehicle, passenger
 * count and contact number, and keeps them in public static fields. On confirm it checks the
 * mandatory fields, then resolves the addresses to coordinates through the Google geocoding web
 * service. It does this in chained background tasks, origin first and then destination, before
 * opening Maps and finishing. The stored contact number is fetched at start with a form POST keyed
 * by Login.user. A network location fix can fill the origin directly, and then only the
 * destination is geocoded. The tab radio buttons replace this screen with Favorite, History or
 * Support.
 */
package com.privelor.deranacab;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.privelor.deranaairport.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements View.OnClickListener{
	/**
	 * Coordinates are static so they stay reachable after this activity finishes. The location
	 * listener or getlatlngFrom writes the From pair, and getlatlngTo writes the To pair.
	 */
	public static double lngFrom, latFrom, lngTo, latTo;
	double pLong, pLat;
	ImageView topic;
	/**
	 * Stays null until a date is picked, and the confirm check treats null as missing.
	 */
	public static String pickupDate = null;
	DateFormat format = DateFormat.getDateInstance();
	Calendar calenderPickup = Calendar.getInstance();
	/**
	 * check is the failure marker: the geocoding tasks set it to "error" and confirm resets it to
	 * "". pickupTime stays null until a time is picked.
	 */
	public static String check, user, pickupTime = null;
	/**
	 * Default used when neither vehicle radio button is tapped; rbCar is also checked at start.
	 */
	public static String vehicleType = "Car";
	public static String fromAddress = null;
	public static String toAddress = null;
	public static String additionalInto;
	public static String passengers;
	public static String contact;
	ProgressDialog mProgressDialog;
	TextView formHeader,locationDetails,pickupDetails,tvPassengers,tvVehecType,tvContact;
	RadioButton rbVan, rbCar, rbFav, rbHis,rbSup,rbBooking;
	int hourPickup, minutePickup;
	ProgressDialog mProgDialog;
	EditText fromDetails, toDetails, additional, etPassengers,etContact;
	Button btnPick, btnPickTime, confirm,myLoc;
	Location loc;
	StringBuilder addressText;
	Geocoder geocoder;
	List<Address> addresses;
	/**
	 * Holds the exact text the location lookup put in the From field. It stays "" until a lookup
	 * succeeds.
	 */
	String myLocation = "";
	Boolean ready =false;
	String favoriteLocationFrom = "";
	String favoriteLocationTo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_main);
		// Views must be found before loadFont and the listener wiring below dereference them.
		initialize();
		loadFont();
		btnPick.setOnClickListener(this);
		btnPickTime.setOnClickListener(this);
		confirm.setOnClickListener(this);
		rbCar.setOnClickListener(this);
		rbVan.setOnClickListener(this);
		rbHis.setOnClickListener(this);
		rbFav.setOnClickListener(this);
		rbSup.setOnClickListener(this);
		myLoc.setOnClickListener(this);
		rbCar.setChecked(true);
		rbBooking.setChecked(true);
		user  = Login.user;
		// Prefills the route only when Favorite left both ends non-empty, then clears them so the
		// prefill happens once.
		if(!Favorite.fromLocation.equals("")&&!Favorite.toLocation.equals("")){
			fromDetails.setText(Favorite.fromLocation);
			toDetails.setText(Favorite.toLocation);
			Favorite.fromLocation = "";
			Favorite.toLocation = "";
		}
		// Looks up the saved phone number in the background; etContact is filled or hinted when
		// the task completes.
		new getContact().execute(user);
	}

	/**
	 * Loads the two asset fonts once and applies them: "day" to the tabs and header, "rim" to the
	 * form widgets.
	 */
	public void loadFont(){

		Typeface day = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "day.ttf");
		Typeface rim = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "rim.ttf");

		rbBooking.setTypeface(day);
		rbFav.setTypeface(day);
		rbSup.setTypeface(day);
		rbHis.setTypeface(day);
		formHeader.setTypeface(day);
		pickupDetails.setTypeface(rim);
		btnPick.setTypeface(rim);
		btnPickTime.setTypeface(rim);
		locationDetails.setTypeface(rim);
		fromDetails.setTypeface(rim);
		toDetails.setTypeface(rim);
		additional.setTypeface(rim);
		rbCar.setTypeface(rim);
		rbVan.setTypeface(rim);
		confirm.setTypeface(rim);
		etPassengers.setTypeface(rim);
		tvPassengers.setTypeface(rim);
		tvVehecType.setTypeface(rim);
		tvContact.setTypeface(rim);
		etContact.setTypeface(rim);
		myLoc.setTypeface(rim);
	}

	public void initialize() {
		topic = (ImageView)findViewById(R.id.topic);
		formHeader = (TextView)findViewById(R.id.formHeader);
		locationDetails = (TextView)findViewById(R.id.locationDetails);
		pickupDetails = (TextView)findViewById(R.id.pickupDetails);
		rbBooking = (RadioButton)findViewById(R.id.rbBooking);
		rbFav = (RadioButton)findViewById(R.id.rbFav);
		rbSup = (RadioButton)findViewById(R.id.rbSup);
		rbHis = (RadioButton)findViewById(R.id.rbHis);
		btnPick = (Button) findViewById(R.id.btnPick);
		btnPickTime = (Button) findViewById(R.id.btnPickTime);
		confirm = (Button) findViewById(R.id.confirm);
		myLoc = (Button) findViewById(R.id.myLoc);
		fromDetails = (EditText) findViewById(R.id.fromDetails);
		toDetails = (EditText) findViewById(R.id.toDetails);
		additional = (EditText) findViewById(R.id.additional);
		rbCar = (RadioButton) findViewById(R.id.rbCar);
		rbVan = (RadioButton) findViewById(R.id.rbVan);
		etPassengers = (EditText) findViewById(R.id.etPassengers);
		// Restricts the passenger field to digits.
		etPassengers.setInputType(InputType.TYPE_CLASS_NUMBER);
		tvPassengers=(TextView)findViewById(R.id.tvPassengers);
		tvVehecType=(TextView)findViewById(R.id.tvVehecType);
		tvContact=(TextView)findViewById(R.id.tvContact);
		etContact=(EditText)findViewById(R.id.etContact);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		Intent i;
		switch (id) {
		// Each tab starts its screen without animation and finishes this one, so it does not stay
		// on the back stack.
		case R.id.rbFav:
			i = new Intent(MainActivity.this, Favorite.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(i,0);
			// Together with FLAG_ACTIVITY_NO_ANIMATION, this makes the tab switch instant in both
			// directions.
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.rbHis:
			i = new Intent(MainActivity.this, History.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(i,0);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.rbSup:
			i = new Intent(MainActivity.this, Support.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(i,0);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.btnPick:
			setPickupDate();
			break;
		case R.id.btnPickTime:
			// Goes through onCreateDialog. The activity creates the dialog on first use and shows
			// the same instance afterwards.
			showDialog(dialog_id_pickupTime);
			break;
		case R.id.rbCar:
			// The two vehicle buttons are kept exclusive by hand: choosing one records its label
			// and unchecks the other.
			vehicleType = rbCar.getText().toString();
			rbVan.setChecked(false);
			break;
		case R.id.rbVan:
			vehicleType = rbVan.getText().toString();
			rbCar.setChecked(false);
			break;
		case R.id.confirm:
			format.format(calenderPickup.getTime());
			// Clears any earlier geocoding failure so this attempt is judged on its own result.
			check = "";
			// From, To, date, time and passengers are mandatory; additional info and contact may
			// be empty.
			if (fromDetails.getText().toString().equals("")
					|| toDetails.getText().toString().equals("") || pickupDate == null||pickupTime== null||etPassengers.getText().toString().equals("")) {
				Toast.makeText(getBaseContext(), "Please fill in all the mandotory fields",Toast.LENGTH_LONG).show();
			} else {
				fromAddress = fromDetails.getText().toString();
				toAddress = toDetails.getText().toString();
				additionalInto = additional.getText().toString();
				passengers = etPassengers.getText().toString();
				contact = etContact.getText().toString();
				
				// The start coordinates are already known when the current location is used.
				if(myLocation.equals(fromAddress)){
					new getlatlngTo().execute(toAddress);
				}else{
					new getlatlngFrom().execute(fromAddress);
				}
			}
			break;
		case R.id.myLoc:
			getLatLng();
			break;
		}

	}


	public void setPickupDate() {
		// The picker opens on the last chosen date, or today before any choice.
		new DatePickerDialog(MainActivity.this, pickupDateListener,
				calenderPickup.get(Calendar.YEAR),
				calenderPickup.get(Calendar.MONTH),
				calenderPickup.get(Calendar.DAY_OF_MONTH)).show();
	}

	DatePickerDialog.OnDateSetListener pickupDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, which matches what Calendar.MONTH expects.
			calenderPickup.set(Calendar.YEAR, year);
			calenderPickup.set(Calendar.MONTH, monthOfYear);
			calenderPickup.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			btnPick.setText(format.format(calenderPickup.getTime()));
			// This is the only place pickupDate is set, so a non-null value means the user chose a
			// date.
			pickupDate = format.format(calenderPickup.getTime());
		}

	};

	static final int dialog_id_pickupTime = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case dialog_id_pickupTime:
			// The false argument gives a 12-hour picker that starts from the last picked hour and
			// minute, or 0:00 at first.
			return new TimePickerDialog(this, mTimeSetPickupListener,
					hourPickup, minutePickup, false);
		}
		return null;
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetPickupListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfDay) {
			// Converts the 24-hour pick to 12-hour text with a zero-padded minute. For example,
			// 0:05 becomes "12 : 05 AM", 13:30 becomes "1 : 30 PM" and 12:00 becomes "12 : 00 PM".
			// hourPickup keeps the converted hour.
			hourPickup = hourOfDay;
			minutePickup = minuteOfDay;
			if (hourPickup < 12) {
				if (hourPickup == 0)
					hourPickup = 12;
				if (minutePickup < 10)
					pickupTime = (new StringBuilder().append(hourPickup)
							.append(" : 0").append(minutePickup)).toString()
							+ " AM";
				else
					pickupTime = (new StringBuilder().append(hourPickup)
							.append(" : ").append(minutePickup)).toString()
							+ " AM";
			} else {
				if (hourPickup > 12)
					hourPickup -= 12;
				if (minutePickup < 10)
					pickupTime = (new StringBuilder().append(hourPickup)
							.append(" : 0").append(minutePickup)).toString()
							+ " PM";
				else
					pickupTime = (new StringBuilder().append(hourPickup)
							.append(" : ").append(minutePickup)).toString()
							+ " PM";
			}
			btnPickTime.setText(pickupTime);
		}

	};

	/**
	 * Shows a progress dialog and asks the network provider for updates with no minimum time or
	 * distance. The listener ends the dialog and the updates on its first fix.
	 */
	public void getLatLng(){
		mProgDialog = new ProgressDialog(MainActivity.this);     
		mProgDialog.setTitle("Loading Location");    
		mProgDialog.setMessage("Obtaining details...");    
		mProgDialog.setIndeterminate(false);     
		mProgDialog.show();
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		LocationListener locationListener = new myLocationListener();
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);	
	}

	/**
	 * Only onLocationChanged does work; provider status changes are ignored.
	 */
	private class myLocationListener implements LocationListener{

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@SuppressLint("NewApi")
		@Override
		public void onLocationChanged(Location location) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);

			// The fix becomes the trip origin directly, so confirm can skip geocoding the From
			// address.
			pLong=location.getLongitude();
			pLat = location.getLatitude();
			
			latFrom = pLat ; 
			lngFrom = pLong;
			
			Geocoder geocoder = new Geocoder(MainActivity.this, Locale.ENGLISH);
			try {
				List<Address> addresses = geocoder.getFromLocation(pLat, pLong, 1);
				addressText = new StringBuilder();
				Address returnAddress =  addresses.get(0);
				String address =  returnAddress.getAddressLine(0);
				String city = returnAddress.getAddressLine(1);
				String country = returnAddress.getAddressLine(2);
				addressText.append(address+","+city+","+country);
				fromDetails.setText(addressText.toString());
				// Recorded so confirm can tell whether the From field still holds this lookup's
				// text.
				myLocation = addressText.toString();
				mProgDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				mProgDialog.dismiss();
			}
		}
	}
	
	
	/**
	 * Posts the username form-encoded in UTF-8 with 20-second connect and read timeouts. On HTTP
	 * 200 it reads the body as a JSON array and copies each element's "phone" into contact, so the
	 * last element wins. An empty array or a non-200 status leaves contact as it was, and any
	 * exception sets it to "Error".
	 */
	class getContact extends AsyncTask<String, Void, String> {
		ProgressDialog mProgressDialog;
		HttpResponse response;
		String responseString = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(String... params) {
			try {
				StringBuilder builder;
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://www.cabservice.example/_app/_appirepot/androidMobile/getUser.php/getNumber.php");

				final HttpParams httpParams = httpclient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
				HttpConnectionParams.setSoTimeout(httpParams, 20000);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("username",
						params[0]));
				UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");

				urlEntity.setContentEncoding("UTF-8");

				httppost.setEntity(urlEntity);
				response = httpclient.execute(httppost);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					builder = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					reader.close();
					httpclient.getConnectionManager().shutdown();
					String jsonData = builder.toString();

					JSONArray myjsonarray = new JSONArray(jsonData);
					for (int i = 0; i < myjsonarray.length(); i++) {
						JSONObject phoneNo = myjsonarray.getJSONObject(i);
						contact = phoneNo.getString("phone");
					}

				}

			} catch (Exception e) {
				Log.e("log_tag", "Error in http connection " + e.toString());
				responseString = "Error in internet connection";
				Log.e("Log Error", responseString);
				contact = "Error";
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// With no usable number, the user is prompted to type one instead of being shown a
			// value.
			if(contact == null || contact.equals("Error")){
				etContact.setHint("Enter the contact number");
			}else {
				etContact.setText(contact);
			}
		}

	}

	/**
	 * Forward-geocodes the From address into latFrom/lngFrom. On success it chains to getlatlngTo,
	 * so the destination is looked up only after the origin resolves.
	 */
	class getlatlngFrom extends AsyncTask<String, Void, String> {
		JSONObject jsonObject;
		String responseString = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses the activity-level mProgressDialog, which getlatlngTo also assigns; each task
			// dismisses whichever instance that field holds.
			mProgressDialog = new ProgressDialog(MainActivity.this);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			StringBuilder stringBuilder = new StringBuilder();

			try {
				// Percent-encodes the address so spaces and commas are legal inside the query
				// string.
				params[0] = Uri.encode(params[0]);
				HttpPost httppost = new HttpPost(
						"https://maps.google.com/maps/api/geocode/json?address="
								+ params[0] + "&sensor=false");
				HttpClient client = new DefaultHttpClient();
				HttpResponse response;
				stringBuilder = new StringBuilder();

				response = client.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream stream = entity.getContent();
				int b;
				while ((b = stream.read()) != -1) {
					stringBuilder.append((char) b);
				}
				stream.close();
				client.getConnectionManager().shutdown();
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			// Network exceptions are swallowed above and leave the buffer empty. Parsing "" then
			// throws JSONException, so those failures also take the error path.
			jsonObject = new JSONObject();
			try {
				jsonObject = new JSONObject(stringBuilder.toString());

				// Takes results[0].geometry.location, so the first match is used. An empty results
				// array throws JSONException here.
				lngFrom = ((JSONArray) jsonObject.get("results"))
						.getJSONObject(0).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lng");

				latFrom = ((JSONArray) jsonObject.get("results"))
						.getJSONObject(0).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lat");

			} catch (JSONException e) {
				// Sets the shared marker that onPostExecute tests, since the returned text is not
				// examined.
				check = "error";
				return check;
			}

			return jsonObject.toString();
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (check == "error") {
				Toast.makeText(
						getBaseContext(),
						"Error, Please recheck the entered address and the internet connection and try again",
						Toast.LENGTH_LONG).show();

			} else {
				// Reads the static toAddress saved at confirm and starts the destination lookup.
				new getlatlngTo().execute(toAddress);
			}

		}
	}

	/**
	 * Same lookup as getlatlngFrom, but it fills latTo/lngTo and on success opens the map instead
	 * of chaining further.
	 */
	class getlatlngTo extends AsyncTask<String, Void, String> {

		JSONObject jsonObject;

		String responseString = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(MainActivity.this);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			StringBuilder stringBuilder = new StringBuilder();

			try {
				params[0] = Uri.encode(params[0]);
				HttpPost httppost = new HttpPost(
						"https://maps.google.com/maps/api/geocode/json?address="
								+ params[0] + "&sensor=false");
				HttpClient client = new DefaultHttpClient();
				HttpResponse response;
				stringBuilder = new StringBuilder();

				response = client.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream stream = entity.getContent();
				int b;
				while ((b = stream.read()) != -1) {
					stringBuilder.append((char) b);
				}
				stream.close();
				client.getConnectionManager().shutdown();
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			jsonObject = new JSONObject();
			try {
				jsonObject = new JSONObject(stringBuilder.toString());

				lngTo = ((JSONArray) jsonObject.get("results")).getJSONObject(
						0).getJSONObject("geometry").getJSONObject("location")
						.getDouble("lng");

				latTo = ((JSONArray) jsonObject.get("results")).getJSONObject(
						0).getJSONObject("geometry").getJSONObject("location")
						.getDouble("lat");

			} catch (JSONException e) {
				check = "error";
				return check;
			}

			return jsonObject.toString();
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (check == "error") {
				Toast.makeText(
						getBaseContext(),
						"Error, Please recheck the entered address and the internet connection and try again",
						Toast.LENGTH_LONG).show();

			} else {
				// Reached only when both coordinate pairs are set. It opens Maps without animation
				// and finishes this form.
				Intent i = new Intent(MainActivity.this, Maps.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(i,0);
				overridePendingTransition(0, 0);
				finish();
			}

		}

	}

	// Hides the soft keyboard when the user taps outside the focused text field.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
	    // Focus is read before dispatch, so the keyboard is managed only when a text field was
	    // already focused as the touch began.
	    View v = getCurrentFocus();
	    boolean ret = super.dispatchTouchEvent(ev);

	    if (v instanceof EditText) {
	        // w is the focus after dispatch; the tap may have moved it to another EditText.
	        View w = getCurrentFocus();
	        int scrcoords[] = new int[2];
	        w.getLocationOnScreen(scrcoords);
	        // Converts the raw screen point into w's parent coordinates so it can be compared with
	        // w's bounds. For example, with left 10 and a screen x of 50, a raw x of 40 gives 40 +
	        // 10 - 50 = 0, which is left of 10 and so outside.
	        float x = ev.getRawX() + w.getLeft() - scrcoords[0];
	        float y = ev.getRawY() + w.getTop() - scrcoords[1];

	        // Only the finger lift outside the field hides the keyboard, so a drag that ends
	        // inside it leaves the keyboard open.
	        if (ev.getAction() == MotionEvent.ACTION_UP
	                && (x < w.getLeft() || x >= w.getRight()
	                || y < w.getTop() || y > w.getBottom())) { 

	            InputMethodManager imm = (InputMethodManager) this
	                    .getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
	                        .getWindowToken(), 0);
	        }
	    }
	    // Returns the normal dispatch result, so hiding the keyboard never consumes or blocks the
	    // touch.
	    return ret;
	
	}
}
