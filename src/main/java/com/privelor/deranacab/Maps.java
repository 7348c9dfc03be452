/*
 * Shows a booking summary and the pickup-to-drop-off route on a map, then sends the booking.
 * onCreate copies the booking fields from static fields on MainActivity and Login and fills the
 * labels. setPointers then places two markers, centres the camera on the pickup point and asks the
 * directions service for a route. decodePoly turns that route's encoded overview polyline into
 * points, which are drawn as red segments. Confirm runs saveTrip, which posts the booking as a
 * form on a background thread and reports the server's answer with a toast. The other buttons
 * switch to another screen and finish this one.
 */
package com.privelor.deranacab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privelor.deranaairport.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class Maps extends Activity implements OnClickListener{
	private GoogleMap map;
	RadioButton rbFav,rbHis,rbSup,rbMain;
	Button back,confirm;
	ImageView main;
	TextView summary, name,pickDate,pickLocation,dropLocation,passenger,vehecType,pickTime,contact,additionalInfo;
	
	/**
	 * Filled by setPointers from MainActivity; confirm reads the pickup pair from MainActivity
	 * again rather than from these fields.
	 */
	double lngFrom, latFrom, lngTo, latTo;
	/**
	 * Copied once in onCreate, so later changes to the MainActivity statics are not seen here;
	 * confirm sends these copies.
	 */
	String username,pickupDate,pickupLocation,dropOffLocation,passengers,vehicleType,contactNumber,additionalInformation,pickUpTime;
	String contactInformation;
	// The route's answer handler: the library holds it only weakly, so it is kept here until the answer comes.
	AsyncHttpResponseHandler routeHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_maps);
	
		// map stays null when the fragment yields no map. Every later use in setPointers sits
		// behind a null check, and drawPoly is only called inside that check, so its callback can
		// use map directly.
		map = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.map)).getMap();
		if (map != null)
			map.setMyLocationEnabled(true);
		username = Login.user;
		pickupDate = MainActivity.pickupDate;
		pickupLocation = MainActivity.fromAddress;
		dropOffLocation = MainActivity.toAddress; 
		passengers =  MainActivity.passengers;
		vehicleType =  MainActivity.vehicleType; 
		pickUpTime =  MainActivity.pickupTime;
		additionalInformation = MainActivity.additionalInto;
		contactNumber =  MainActivity.contact;		
		
		// initialize must run before loadFont and the setText calls below, because both use the
		// views it looks up.
		initialize();
		loadFont();
		
		rbMain.setChecked(true);		
		
		name.setText("Name : "+username);
		pickDate.setText("Pickup Date : "+pickupDate);
		pickLocation.setText("Pickup Location : "+pickupLocation);
		dropLocation.setText("Drop-off Location : "+dropOffLocation);
		passenger.setText("Passengers : "+passengers);
		vehecType.setText("Type of vehicle : "+vehicleType);
		pickTime.setText("Pickup time  : "+pickUpTime);
		contact.setText("Contact Number  : "+contactNumber);
		additionalInfo.setText("Additional Information : "+additionalInformation);
				
		// Runs last, after the labels are filled; markers and route depend only on the
		// MainActivity coordinates.
		setPointers();
	}
	public void setPointers(){
		lngFrom = MainActivity.lngFrom;
		latFrom = MainActivity.latFrom;
		lngTo = MainActivity.lngTo;
		latTo = MainActivity.latTo;
		
		// LatLng takes latitude first, so each pair is swapped relative to the lng/lat field order
		// above.
		LatLng FROM = new LatLng(latFrom, lngFrom);
		LatLng TO = new LatLng(latTo, lngTo);
		

		if (map != null) {
			map.addMarker(new MarkerOptions().position(FROM).title(
					"Pickup Location"));
			map.addMarker(new MarkerOptions().position(TO).title(
					"Drop-Off Location"));

			// Coordinates go into the query as Double.toString text, e.g. 6.9271 becomes "6.9271".
			drawPoly(Double.toString(latFrom), Double.toString(lngFrom),
					Double.toString(latTo), Double.toString(lngTo));
			// Zoom 15 on the pickup point only; the camera is not fitted to include the drop-off
			// marker.
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(FROM).zoom(15).build();
			map.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		}
	}
	/**
	 * Looks up every view and registers this activity as the click listener for two buttons and
	 * four radio buttons; onClick tells them apart by view id.
	 */
	@SuppressLint("WrongViewCast")
	public void initialize(){
		summary = (TextView)findViewById(R.id.tvSummary);
		name = (TextView)findViewById(R.id.tvName);
		pickDate = (TextView)findViewById(R.id.tvPickDate);
		pickLocation = (TextView)findViewById(R.id.tvPickLoc);
		dropLocation = (TextView)findViewById(R.id.tvDropOffLoc);
		passenger = (TextView)findViewById(R.id.tvPassengers);
		vehecType = (TextView)findViewById(R.id.tvVehicleType);
		pickTime = (TextView)findViewById(R.id.tvPickTime);
		additionalInfo = (TextView)findViewById(R.id.tvAddInfo);
		contact = (TextView)findViewById(R.id.tvContact);
		
		main = (ImageView)findViewById(R.id.ivMainLocator);
		back = (Button)findViewById(R.id.btnBack);
		confirm = (Button)findViewById(R.id.btnConf);
		
		back.setOnClickListener(this);
		confirm.setOnClickListener(this);		
		
		
		rbFav = (RadioButton)findViewById(R.id.rbFavo);
		rbSup = (RadioButton)findViewById(R.id.rbSupport);
		rbHis = (RadioButton)findViewById(R.id.rbHis);
		rbMain = (RadioButton)findViewById(R.id.rbMain);
		
		rbFav.setOnClickListener(this);
		rbSup.setOnClickListener(this);
		rbHis.setOnClickListener(this);
		rbMain.setOnClickListener(this);
		
	}

	/**
	 * Two typefaces are loaded from assets: the summary heading gets the first, every other label
	 * and button the second.
	 */
	public void loadFont() {
		Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "day.ttf");
		Typeface tf2 = Typeface.createFromAsset(getApplicationContext().getAssets(), "rim.ttf");

		summary.setTypeface(tf);
		name.setTypeface(tf2);
		pickDate.setTypeface(tf2);
		pickLocation.setTypeface(tf2);
		dropLocation.setTypeface(tf2);
		passenger.setTypeface(tf2);
		vehecType.setTypeface(tf2);
		back.setTypeface(tf2);
		confirm.setTypeface(tf2);
		pickTime.setTypeface(tf2);
		additionalInfo.setTypeface(tf2);
		contact.setTypeface(tf2);
	}
	
	/**
	 * Each navigation case starts its target screen with no animation and then calls finish, so
	 * this screen is removed from the back stack.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.rbHis:
			intent = new Intent(this,History.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 0);
			overridePendingTransition(0,0);
			finish();
			break;
		case R.id.rbFavo:
			intent = new Intent(this,Favorite.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 0);
			overridePendingTransition(0,0);
			finish();
			break;
		case R.id.rbSupport:
			intent = new Intent(this,Support.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 0);
			overridePendingTransition(0,0);
			finish();
			break;

		case R.id.btnBack:
			intent = new Intent(this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 0);
			overridePendingTransition(0,0);
			finish();
			break;
		case R.id.btnConf:
			// Arguments are positional and must follow the index order read in doInBackground.
			// Indexes 4 and 5 carry "pending" for drop date and drop time, and 8 and 9 hold the
			// pickup coordinates read straight from MainActivity.
			new saveTrip().execute(username,contactNumber,pickupDate,pickUpTime,"pending",
					"pending",pickupLocation,dropOffLocation,Double.toString(MainActivity.latFrom),
					Double.toString(MainActivity.lngFrom),additionalInformation,passengers,vehicleType);
			
			break;
			
		default:
			break;
		}
	}	
	
	/**
	 * Same as the Back button: open MainActivity and finish this screen.
	 */
	@Override 
	public void onBackPressed(){		
		Intent intent = new Intent(this,MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 0);
		overridePendingTransition(0,0);
		finish();
	}
	
/**
 * Builds a driving-directions query with alternatives and posts it asynchronously with empty
 * params. On success only the first returned route is drawn. The callback runs later, after
 * setPointers has already returned, and any exception while sending is swallowed.
 */
protected void drawPoly(String oLat,String oLng,String dLat,String dLng){		
		
		try{
			String URL = "https://maps.googleapis.com/maps/api/directions/json?"
					+ "origin=" + oLat + "," + oLng
					+ "&destination=" + dLat + "," + dLng
					+ "&sensor=false&mode=driving&alternatives=true";
			
			AsyncHttpClient client = new AsyncHttpClient();
		    RequestParams params = new RequestParams();
		    client.post(URL, params, routeHandler = new AsyncHttpResponseHandler() {
		        @Override		        
		        public void onSuccess(String result) {
		        	try{
		        		// Tranform the string into a json object
			            JSONObject json = new JSONObject(result);
			            // getJSONArray or getJSONObject(0) throws when the answer has no routes;
			            // the catch below logs it and nothing is drawn.
			            JSONArray routeArray = json.getJSONArray("routes");
			            JSONObject routes = routeArray.getJSONObject(0);
			            JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
			            String encodedString = overviewPolylines.getString("points");
			            List<LatLng> list = decodePoly(encodedString);	            
			            // Loop through all the route points and draw the lines between them
			            for(int z = 0; z<list.size()-1;z++){
			               LatLng src= list.get(z);
			               LatLng dest= list.get(z+1);
			               map.addPolyline(new PolylineOptions().add(
			               new LatLng(src.latitude, src.longitude),
			               new LatLng(dest.latitude, dest.longitude))
			               .width(13).color(Color.RED).geodesic(true));
			            }		        		
		        	}catch(Exception e){
		        		Log.e("log_tag", "Error in route "+e.toString());
		        	}
		        }
		    });
		}catch(Exception e){
			
		}
		
	}
	/**
	 * Decodes the standard encoded-polyline format. Each point is stored as a latitude delta and a
	 * longitude delta from the previous point, in units of 1e-5 degrees. Each delta is written as
	 * a run of characters carrying 5 bits each.
	 */
	private List<LatLng> decodePoly(String encoded) {
	    
		List<LatLng> poly = new ArrayList<LatLng>();
	    int index = 0, len = encoded.length();
	    int lat = 0, lng = 0;

	    // Each pass reads exactly one latitude value and one longitude value and emits one point.
	    while (index < len) {
	        int b, shift = 0, result = 0;
	        do {
	            // Subtracting 63 gives a 6-bit value: the low 5 bits are data, placed
	            // least-significant chunk first, and bit 0x20 means another chunk follows. For
	            // example, values 33 then 1 give 1 + (1 << 5) = 33.
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        // The low bit is the sign. 33 is odd, so ~(33 >> 1) = ~16 = -17; an even 2 gives 2 >>
	        // 1 = 1.
	        int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
	        // lat and lng are running sums, so each point depends on every delta before it.
	        lat += dlat;

	        shift = 0;
	        result = 0;
	        do {
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
	        lng += dlng;	     
		   // Divides by 1E5 to get degrees, e.g. 690271 becomes 6.90271.
		   LatLng p = new LatLng( (((double) lat / 1E5)),
		             (((double) lng / 1E5) ));
	        poly.add(p);
	    }	    
	    return poly;
	}
	
	/**
	 * Posts the 13 strings passed to execute as form fields. onPreExecute and onPostExecute run on
	 * the UI thread before and after the background post, showing and then dismissing a progress
	 * dialog.
	 */
	public class saveTrip extends AsyncTask<String, Void, String>{
		ProgressDialog mProgressDialog;
		String responseString = null;		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Maps.this);
			mProgressDialog.setTitle("Registering Request");
			mProgressDialog.setMessage("Please Wait...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... arg) {
			try{
				HttpClient httpclient = new DefaultHttpClient();
				
				HttpPost httppost = new HttpPost("https://www.cabcompany.example/_app/_appirepot/androidMobile/getUser.php/uploader.php");
				
				// 20-second limits for connecting and for waiting on data.
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 20000);
				HttpConnectionParams.setSoTimeout(httpclient.getParams(), 20000);
				
				List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
				valuePairs.add(new BasicNameValuePair("user",arg[0]));
				valuePairs.add(new BasicNameValuePair("contact",arg[1]));
				valuePairs.add(new BasicNameValuePair("pickupdate",arg[2]));
				valuePairs.add(new BasicNameValuePair("pickuptime",arg[3]));
				valuePairs.add(new BasicNameValuePair("dropdate",arg[4]));  
				valuePairs.add(new BasicNameValuePair("droptime",arg[5]));
				valuePairs.add(new BasicNameValuePair("locationfrom",arg[6]));
				valuePairs.add(new BasicNameValuePair("locationto",arg[7]));
				valuePairs.add(new BasicNameValuePair("latFrom",arg[8]));
				valuePairs.add(new BasicNameValuePair("lngFrom",arg[9]));
				valuePairs.add(new BasicNameValuePair("moreinfor",arg[10]));
				valuePairs.add(new BasicNameValuePair("passengers",arg[11]));
				valuePairs.add(new BasicNameValuePair("vehicletype",arg[12]));
				
				UrlEncodedFormEntity form = new UrlEncodedFormEntity(valuePairs,"UTF-8");
				form.setContentEncoding("UTF-8");				
				httppost.setEntity(form);
				
				HttpResponse response = httpclient.execute(httppost);
				// The whole response body is read as UTF-8 text and compared in onPostExecute.
				responseString = EntityUtils.toString(response.getEntity(),"UTF-8");
				httpclient.getConnectionManager().shutdown();
				Log.e("log_tag",responseString);
				
			}catch(Exception e){
				Log.e("log_tag", "Error in http connection "+e.toString());
				// Any failure leaves this fixed message, which onPostExecute treats as an error
				// because it is not the success text.
				responseString = "Error in internet connection";
			}
			return responseString;
		}
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			
			// Compared ignoring case, including the trailing space and newline; any other body,
			// even "Success" without the newline, shows the error toast.
			if(responseString.equalsIgnoreCase("Success \n")){
				Toast.makeText(getBaseContext(), "Your order was created successfully. You will be contacted within 30 minutes. Thank you", Toast.LENGTH_LONG).show();
				Intent myIntent = new Intent(Maps.this,MainActivity.class);
				// MainActivity is started without finishing this screen.
				startActivity(myIntent);
			}else{
				Toast.makeText(getBaseContext(), "Error in connection. Please try again", Toast.LENGTH_LONG).show();
			}			
		}
		
		
	}
	

}
