/*
 * Shows the signed-in user's past trips. onCreate sets up the tab bar and starts getHistory with
 * Login.user. getHistory posts the username to the server on a background thread, keeps the
 * response body in jsonData and signals failure through check and responseString. Back on the UI
 * thread it parses the body as a JSON array, turns each object into a labelled Trips entry in
 * trips and rebinds the ListView through MyListAdapter, or shows a toast on failure.
 */
package com.privelor.deranacab;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privelor.deranaairport.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class History extends ActionBarActivity implements OnClickListener {
	
	  RadioButton rbBooking;
	  RadioButton rbFav;
	  RadioButton rbHis;
	  RadioButton rbSup;
	  RadioButton rbMain;


	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // Must run before setContentView, because the window features cannot be requested after
	  // content is added.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	  setContentView(R.layout.activity_history);
      ImageView iw = (ImageView) findViewById(R.id.ivMainLocator);
      initialize();
      rbHis.setChecked(true);
 		
		// Runs asynchronously; the list stays empty until onPostExecute fills trips.
		new getHistory().execute(Login.user);
	 }
	 
 /**
  * Shared by the adapter and getHistory; rows appear only after entries are added and
  * populateListView binds an adapter over this list.
  */
 private List<Trips> trips = new ArrayList<Trips>();
	 
	 /**
	  * Must run after setContentView, because it looks up the tab buttons by id before attaching
	  * listeners and fonts.
	  */
	 public void initialize(){
		  rbFav = (RadioButton) findViewById(R.id.rbFav);
		  rbSup = (RadioButton) findViewById(R.id.rbSup);
		  rbHis = (RadioButton) findViewById(R.id.rbHis);
		  rbMain = (RadioButton) findViewById(R.id.rbMain);
		 
		  rbFav.setOnClickListener(this);
		  rbSup.setOnClickListener(this);
		  rbHis.setOnClickListener(this);
		  rbMain.setOnClickListener(this);
		  
		  	Typeface tf=Typeface.createFromAsset(getApplicationContext().getAssets(),"day.ttf");

			rbHis.setTypeface(tf);
			rbMain.setTypeface(tf);
			rbFav.setTypeface(tf);
			rbSup.setTypeface(tf);
	     }
	 
	 private void populateListView() {
			ArrayAdapter<Trips> adapter = new MyListAdapter();
			ListView list = (ListView) findViewById(R.id.listView);
			list.setAdapter(adapter);
		}


	 
	 @Override
	 public void onClick(View v) {
	  // rbHis has no case, so tapping the current tab does nothing; the other tabs start their
	  // activity without animation and finish this one.
	  switch(v.getId()){
	  case R.id.rbMain:
		  Intent bookingIntent = new Intent(History.this, MainActivity.class);
		  bookingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	      startActivityForResult(bookingIntent, 0);
	      overridePendingTransition(0,0);
	      finish();
	   break;
       case R.id.rbSup:
			Intent supportIntent = new Intent(History.this, Support.class);
			supportIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    startActivityForResult(supportIntent, 0);
		    overridePendingTransition(0,0);
		    finish();
	   break;
       case R.id.rbFav:
			Intent favoriteIntent = new Intent(History.this, Favorite.class);
			favoriteIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    startActivityForResult(favoriteIntent, 0);
		    overridePendingTransition(0,0);
		    finish();
	   break;
	   }

	}
	 
	 
	 /**
	  * Back goes to MainActivity rather than the previous activity, and this screen is finished.
	  */
	 @Override
	 public void onBackPressed()
	 {
	     Intent bookingIntent = new Intent(History.this, MainActivity.class);
		 bookingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	     startActivityForResult(bookingIntent, 0);
	     overridePendingTransition(0,0);
	     finish();
	 }
	 
	 
		/**
		 * Fills each row's five text views from the Trips at that position, reusing convertView
		 * when one is given.
		 */
		private class MyListAdapter extends ArrayAdapter<Trips> {
			public MyListAdapter() {
				super(History.this, R.layout.activity_item, trips);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View itemView = convertView;
				if (itemView == null) {
					itemView = getLayoutInflater().inflate(R.layout.activity_item, parent, false);
				}

				Trips currentTrip = trips.get(position);

				
				TextView locationFrom = (TextView) itemView.findViewById(R.id.locationFrom);
				TextView locationTo = (TextView) itemView.findViewById(R.id.locationTo);
				TextView pickupDate = (TextView) itemView.findViewById(R.id.pickupDate);
				TextView dropDate = (TextView) itemView.findViewById(R.id.dropDate);
				TextView status = (TextView) itemView.findViewById(R.id.status);
				
				locationFrom.setText(currentTrip.getLocationFrom());
				locationTo.setText(currentTrip.getLocationTo());
				pickupDate.setText(currentTrip.getDateFrom());
				dropDate.setText(currentTrip.getDateTo());
				status.setText(currentTrip.getStatus());
				
				Typeface tf2=Typeface.createFromAsset(getApplicationContext().getAssets(),"rim.ttf");
				locationFrom.setTypeface(tf2);
				locationTo.setTypeface(tf2);
				pickupDate.setTypeface(tf2);
				dropDate.setTypeface(tf2);
				status.setTypeface(tf2);

				return itemView;
			}				
		}
		

/**
 * Must be executed with exactly one argument, the username, because doInBackground reads arg[0].
 * Its fields carry the outcome from the background thread to onPostExecute.
 */
class getHistory extends AsyncTask<String, Void, String>
 	{	
		ProgressDialog mProgressDialog;
 		HttpResponse response;
 		String jsonData;
		
 		String responseString= null;
		/**
		 * Null after success; after a failure it holds the toast message, which is also what
		 * doInBackground returns.
		 */
		String dataReturned = null;
		
 		String result = "";
 		InputStream isr = null;
		/**
		 * Empty means success; doInBackground sets it to "Error" on any failure, and onPostExecute
		 * branches on it.
		 */
		String check = "";

 		protected void onPreExecute() {
 			super.onPreExecute();
 			
 			// Created on the UI thread before the background work starts, and dismissed in
 			// onPostExecute on both outcomes.
 			mProgressDialog = new ProgressDialog(History.this);
 			mProgressDialog.setTitle("Loading History");
 			mProgressDialog.setMessage("Contacting server...");
 			mProgressDialog.setIndeterminate(false);
 			mProgressDialog.show();
 		}
 		
 		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		protected String doInBackground(String...arg)
 		{
 			try {

 				HttpClient httpclient = new DefaultHttpClient();
 				// Sends the username as a UTF-8 form field; connecting and reading each time out
 				// after 20000 ms, that is 20 s.
 				HttpPost httppost = new HttpPost("https://www.taxiservice.example/_app/_appirepot/androidMobile/getUser.php");
 				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),20000);
 				HttpConnectionParams.setSoTimeout(httpclient.getParams(), 20000);

 				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
 				nameValuePairs.add(new BasicNameValuePair("username", arg[0]));

 				UrlEncodedFormEntity form=new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8);
 				form.setContentEncoding(HTTP.UTF_8);

 				httppost.setEntity(form);
 				response = httpclient.execute(httppost);
 				
 			    StatusLine statusLine = response.getStatusLine();

 			   // Only a 200 reply is read; any other code becomes an IOException, so it takes the
 			   // same error path as a network failure.
 			   if(statusLine.getStatusCode() == HttpStatus.SC_OK)
 				{
 					InputStream is = response.getEntity().getContent();
 				    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
 				    StringBuilder stringBuilder = new StringBuilder();

 				    String line;
 				    // Lines are joined without separators; the JSON parser does not need the line
 				    // breaks.
 				    while((line = reader.readLine()) != null){stringBuilder.append(line);}
 				    reader.close();
 				    httpclient.getConnectionManager().shutdown();

 				   jsonData = stringBuilder.toString();
 				}
 				else throw new IOException("Server answered " + statusLine.getStatusCode());
 			}
 			catch(Exception e) { Log.e("log_tag", "Error in http connection "+e.toString()); responseString= "Error in internet connection"; check="Error";}

			return responseString;
 		}

 		/**
 		 * Runs on the UI thread; the result argument is not used, and the outcome is read from
 		 * check and jsonData.
 		 */
 		protected void onPostExecute(String result) {
 			super.onPostExecute(result);
 			mProgressDialog.dismiss();
 			
 			if(check.equals(""))
 			{
 			try {
				// Expects a top-level array of objects with locationfrom, locationto, pickupdate,
				// dropdate and status strings; any other shape throws JSONException.
				JSONArray myjsonarray = new JSONArray(jsonData);
					
				// newest trips first
				for(int i=myjsonarray.length();i>0;i--)
				{
				 // i runs from the length down to 1 and reads i-1, so for 3 items the order is
				 // indexes 2, 1, 0.
				 JSONObject trip = myjsonarray.getJSONObject(i-1);
				 
				 // Each field gets its label prefix here, so the adapter shows the strings
				 // unchanged.
				 trips.add(new Trips("Pickup Location: " + trip.getString("locationfrom"), "Drop-off Location: " + trip.getString("locationto"), "Pickup date: " + trip.getString("pickupdate"), "Drop-off date: " + trip.getString("dropdate"), "Status: " + trip.getString("status")));
				 // Rebinding inside the loop means a JSONException partway through still leaves
				 // the trips added so far on screen.
				 populateListView();
				 Log.e("TAG", trip.getString("locationfrom"));
				}
					
			} catch (JSONException e) {
 					e.printStackTrace();
			}
 			}else {
				// Shows the connection error message set in doInBackground.
				Toast.makeText(getBaseContext(), responseString, Toast.LENGTH_SHORT).show();
			}

 	}
 	}

}
