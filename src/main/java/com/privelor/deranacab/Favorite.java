/*
 * Keeps a list of saved from/to trip pairs, stored as two parallel text files under TaxiService on
 * external storage, where line i of each file forms one favorite. onCreate reads both files into
 * the from and to lists, pairs them into Fav objects and binds the ListView through MyListAdapter.
 * The Add dialog appends a pair to the list and to both files. Tapping a row offers Delete, which
 * rewrites both files from the list, or Make Booking, which copies the pair into static fields and
 * switches to MainActivity. The From my Location button fills the dialog's from field with a
 * reverse-geocoded network fix.
 */
package com.privelor.deranacab;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privelor.deranaairport.R;
import com.google.android.gms.location.LocationListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class Favorite extends ActionBarActivity implements OnClickListener{
	/**
	 * Favorite picked through Make Booking, set just before this screen is left.
	 */
	Fav location;
	RadioButton rbBooking;
	RadioButton rbFav;
	RadioButton rbHis;
	RadioButton rbSup;
	RadioButton rbMain;
	Button add;
	EditText fromET;
	
	/**
	 * Backing list for the adapter; index i matches line i of From.txt and To.txt, which the
	 * Delete rewrite and the row click handlers rely on.
	 */
	private List<Fav> fav = new ArrayList<Fav>();
	
	/**
	 * Raw lines read from the two files at startup, used only to build fav in onCreate.
	 */
	ArrayList<String> from=new ArrayList<String>();
	ArrayList<String> to=new ArrayList<String>();
	/**
	 * Static so the chosen pair can still be read after this activity calls finish(); both stay
	 * empty until Make Booking is tapped.
	 */
	public static String fromLocation = "";
	public static String toLocation = "";
	
    /**
     * Paired storage files: every add or rewrite appends one line to each, so both must always
     * receive the same number of lines.
     */
    File fileFrom = new File("sdcard/TaxiService/From.txt");
	File fileTo = new File("sdcard/TaxiService/To.txt");
	
	
	/**
	 * Shared between getLatLng, which shows it, and myLocationListener, which dismisses it once
	 * the address lookup ends or fails.
	 */
	ProgressDialog mProgDialog;
	String myLoc;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // Must run before setContentView, because the window features cannot be requested after
	  // content is added.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	  setContentView(R.layout.activity_favorite);

	  ImageView iw = (ImageView) findViewById(R.id.ivMainLocator);

	  initialize();
      rbFav.setChecked(true);

      
   
      // Creates the storage directory on first launch so later writes have a place to go.
      File mydir = new File(Environment.getExternalStorageDirectory() + "/TaxiService/");
			if(!mydir.exists())
		    {
		      mydir.mkdirs();
		    }


      // Only From.txt is checked; if To.txt is missing, readFromFile leaves to empty and the size
      // check below then skips building the list.
      if(fileFrom.exists()){
				// Cleared first so the lists hold only this read's lines.
				from.clear();
    		to.clear();
    		readFromFile(fileFrom, from);
    		readFromFile(fileTo, to);
		}
		
      
      // Pairs lines by index, bounded by the From count: From lines [A, B] and To lines [X, Y]
      // give the favorites A→X and B→Y.
      if(from.size()>0&&to.size()>0)
      {

			for(int i=0;i<from.size();i++)
			{
					fav.add(new Fav(from.get(i),to.get(i)));
			}
		
			
		}
		populateListView();
		registerClickCallBack();

	 }
	 
	 /**
	  * Binds the tab radio buttons and the Add button to this activity's onClick and applies the
	  * asset fonts; it must run after setContentView because it looks up views by id.
	  */
	 public void initialize(){
		  rbFav = (RadioButton) findViewById(R.id.rbFav);
		  rbSup = (RadioButton) findViewById(R.id.rbSup);
		  rbHis = (RadioButton) findViewById(R.id.rbHis);
		  rbMain = (RadioButton) findViewById(R.id.rbMain);
		  add = (Button) findViewById(R.id.btnAdd);
		 
		  rbFav.setOnClickListener(this);
		  rbSup.setOnClickListener(this);
		  rbHis.setOnClickListener(this);
		  rbMain.setOnClickListener(this);
		 
		  	Typeface tf=Typeface.createFromAsset(getApplicationContext().getAssets(),"day.ttf");

			rbHis.setTypeface(tf);
			rbMain.setTypeface(tf);
			rbFav.setTypeface(tf);
			rbSup.setTypeface(tf);
			
		  	Typeface tf2=Typeface.createFromAsset(getApplicationContext().getAssets(),"rim.ttf");
			add.setTypeface(tf2);
			
			add.setOnClickListener(this);
	     }
	 

	 
	 @Override
	 public void onClick(View v) {
	  // Each tab starts its screen without animation and finishes this one; rbFav, the current
	  // tab, has no case, so tapping it does nothing.
	  switch(v.getId()){
	  case R.id.rbMain:
		  Intent bookingIntent = new Intent(Favorite.this, MainActivity.class);
		  bookingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	      startActivityForResult(bookingIntent, 0);
	      overridePendingTransition(0,0);
	      finish();
	   break;
       case R.id.rbSup:
			Intent supportIntent = new Intent(Favorite.this, Support.class);
			supportIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    startActivityForResult(supportIntent, 0);
		    overridePendingTransition(0,0);
		    finish();
	   break;
       case R.id.rbHis:
			Intent confirmIntent = new Intent(Favorite.this, History.class);
			confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        startActivityForResult(confirmIntent, 0);
	        overridePendingTransition(0,0);
	        finish();
	   break;
       // Builds the add dialog in code: a from field, a From my Location button and a to field,
       // stacked vertically.
       case R.id.btnAdd:
  	     AlertDialog.Builder alertAdd = new AlertDialog.Builder(Favorite.this);
         alertAdd.setTitle("Add Favorite");
         

         // Kept in a field rather than a local so that myLocationListener can write the geocoded
         // address into the open dialog.
         fromET = new EditText(Favorite.this);
       	 fromET.setHint("Location From");
         
       	Button myLocation = new Button(Favorite.this);
       	myLocation.setText("From my Location");
       	
       	
       	myLocation.setOnClickListener(new OnClickListener(){

             @Override
             public void onClick(View v) {
            	 getLatLng();
                }
       		
       	});
       	// Converts 80 dp to pixels for the current screen (160 px at density 2.0) and uses it as
       	// the button's left indent.
       	int mar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(mar, 0, 0, 0);
        myLocation.setLayoutParams(llp);

       	final EditText toET = new EditText(Favorite.this);
       	toET.setHint("Location To");        
         

          LinearLayout layout = new LinearLayout(getApplicationContext());
          layout.setOrientation(LinearLayout.VERTICAL);
          layout.addView(fromET);
          layout.addView(myLocation);
          layout.addView(toET);
          
          
          alertAdd.setView(layout);

         // The positive slot holds Cancel, which only closes the dialog; adding is wired to the
         // negative slot.
         alertAdd.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
           @SuppressLint("NewApi")
		public void onClick(DialogInterface dialog, int which) {
          }
         });
         alertAdd.setNegativeButton("Add", new DialogInterface.OnClickListener() {
           @SuppressLint("NewApi")
		public void onClick(DialogInterface dialog, int which) {
 
        	  	// Appends to the in-memory list and then to both files in the same order, so index
        	  	// i stays aligned; empty fields are saved as empty lines.
        	  	fav.add(new Fav(fromET.getText().toString(),toET.getText().toString()));
        		String fromLoc=fromET.getText().toString();
        		String toLoc=toET.getText().toString();
        		
        		writeToFile(fileFrom,fromLoc);
    			writeToFile(fileTo,toLoc);
    			populateListView();
          }
         });
         alertAdd.show();
	     break;
	   }

	}
	 
	 /**
	  * Creates a fresh adapter over fav on each call, which is how the list shows adds and
	  * deletes.
	  */
	 private void populateListView() {
			ArrayAdapter<Fav> adapter = new MyListAdapter();
			ListView list = (ListView) findViewById(R.id.listView);
			list.setAdapter(adapter);
		}
	 
	 /**
	  * Appends each line of file to array without clearing it first; a missing file is ignored and
	  * leaves array unchanged, while other read errors are only logged.
	  */
	 public void readFromFile(File file,ArrayList<String> array)
		{	
		    try
			{
		        FileInputStream fis = new FileInputStream (file);
				if (fis!=null)
				{
					BufferedReader buffreader=new BufferedReader(new InputStreamReader(fis));
					String line=null;
					while((line=buffreader.readLine())!=null)
					{
						array.add(line);
					}
				}
				fis.close();
			}catch(FileNotFoundException e){}
			catch(IOException e){e.printStackTrace();}

		}
	 
	 /**
	  * Appends text and a line break to file, creating the directory and the file if needed;
	  * errors show a toast instead of being thrown.
	  */
	 public void writeToFile(File file,String text)
		{

		  // Create the file.
		  File mydir = new File(Environment.getExternalStorageDirectory() + "/TaxiService/");
			if(!mydir.exists())
		    {
		      mydir.mkdirs();
		    }
			
			
			if(!file.exists()){
				try{
					file.createNewFile();
				}catch(IOException e){Toast.makeText(getApplicationContext(),"Unable to create file", Toast.LENGTH_LONG).show();}
			}
				
			
					try{
						// FileWriter with append=true writes at the end of the file instead of
						// replacing its contents.
						BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));  
					    buf.append(text);
					    buf.newLine();
					    
					    buf.close();
						
					}catch(IOException e){Toast.makeText(getApplicationContext(),"Unable to write", Toast.LENGTH_LONG).show();}

		}
	 
	 /**
	  * Back goes to MainActivity rather than the previous activity, and this screen is finished.
	  */
	 @Override
	 public void onBackPressed()
	 {
		 Intent bookingIntent = new Intent(Favorite.this, MainActivity.class);
		  bookingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	      startActivityForResult(bookingIntent, 0);
	      overridePendingTransition(0,0);
	      finish();
	 }

	 

	 /**
	  * Opens a two-button dialog for the tapped row; position is final so that both button
	  * handlers can index fav with it.
	  */
	 private void registerClickCallBack(){
			ListView listView = (ListView) findViewById(R.id.listView);
			listView.setOnItemClickListener(new OnItemClickListener(){

				@SuppressWarnings("deprecation")
				public void onItemClick(AdapterView<?> parent, View viewClicked,
						final int position, long id) {
					
		    		Fav clickedFav = fav.get(position);
				     clickedFav.getLocationFrom();
					    AlertDialog alertAdd = new AlertDialog.Builder(Favorite.this).create();
			         alertAdd.setTitle("Open favorite");
			         alertAdd.setButton(DialogInterface.BUTTON_POSITIVE, "Delete", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id){
				               
				            	 // Truncates both files, then re-appends every remaining favorite,
				            	 // so the file lines keep list order after the removal; deleting
				            	 // position 1 of [A, B, C] leaves files holding A and C.
				            	 try {
									PrintWriter writer = new PrintWriter(fileFrom);
									writer.print("");
									writer.close();
									
									PrintWriter writer1 = new PrintWriter(fileTo);
									writer1.print("");
									writer1.close();
									
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
				            	 fav.remove(position);
						    		for(int i=0;i<fav.size();i++)
						    		{
						    			Fav ItemList = fav.get(i);
						    			writeToFile(fileFrom,ItemList.getLocationFrom());
						    			writeToFile(fileTo,ItemList.getLocationTo());
						    		}	
						    		
						    		populateListView();
						    	}
			          });
			         
			         alertAdd.setButton(DialogInterface.BUTTON_NEGATIVE, "Make Booking", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id){
				               location = fav.get(position);
				                    fromLocation=location.getLocationFrom();
				                    toLocation=location.getLocationTo();
				                    Intent bookingIntent = new Intent(Favorite.this, MainActivity.class);
				   			     	bookingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				   			        startActivityForResult(bookingIntent, 0);
				   			        overridePendingTransition(0,0);
				   			        finish();
			            }
				    });
			         alertAdd.show();
		     }

			});
		}
	 
	 
		/**
		 * Reads straight from fav, so list changes appear after populateListView runs; a non-null
		 * convertView is reused instead of inflating a new row.
		 */
		private class MyListAdapter extends ArrayAdapter<Fav> {
			public MyListAdapter() {
				super(Favorite.this, R.layout.activity_fav, fav);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View itemView = convertView;
				if (itemView == null) {
					itemView = getLayoutInflater().inflate(R.layout.activity_fav, parent, false);
				}

				Fav favouriteTrip = fav.get(position);

				
				TextView locationFrom = (TextView) itemView.findViewById(R.id.locationFrom);
				TextView locationTo = (TextView) itemView.findViewById(R.id.locationTo);
				
				locationFrom.setText(favouriteTrip.getLocationFrom());
				locationTo.setText(favouriteTrip.getLocationTo());

				return itemView;
			}				
		}
		
		/**
		 * Implements both the Play services and the framework listener interfaces; only the
		 * framework one is used here, through LocationManager.requestLocationUpdates.
		 */
		private class myLocationListener implements LocationListener, android.location.LocationListener
		{

			/**
			 * Unregisters itself first so that only the first fix is handled, then
			 * reverse-geocodes it to one English address. Any failure, including an empty result
			 * list at get(0), lands in the catch, which still dismisses the progress dialog.
			 */
			@SuppressLint("NewApi")
			public void onLocationChanged(Location location) {
				((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
				
		        double pLong = location.getLongitude();
		        double pLat = location.getLatitude();
	            String locality="";

		        
		       
				try {
					 Geocoder myLocation = new Geocoder(Favorite.this, Locale.ENGLISH);
					   List<Address> myList= myLocation.getFromLocation(pLat, pLong, 1);
					   Address address =  myList.get(0);
					   
					   String local1= address.getAddressLine(0);
					   String local2= address.getAddressLine(1);
					   String country= address.getAddressLine(2);
					   // Joins the first three address lines with commas, so lines L0, L1 and L2
					   // become "L0,L1,L2".
					   String fullAddress = local1+","+local2+","+country;
					 locality=fullAddress;
					 fromET.setText(""+locality);
					 mProgDialog.dismiss();

				} catch (Exception e) {e.printStackTrace(); mProgDialog.dismiss();}
			}

			/**
			 * Status and provider changes are ignored; the lookup ends only through
			 * onLocationChanged.
			 */
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
				
			}

			public void onProviderEnabled(String provider) {
				
			}

			public void onProviderDisabled(String provider) {
				
			}
			
		}
	 
    /**
     * Shows the progress dialog and registers a new listener with the network provider. With
     * thresholds of 0 ms and 0 m, the first available fix triggers onLocationChanged, which then
     * removes the listener.
     */
    public void getLatLng() {

    	mProgDialog = new ProgressDialog(Favorite.this);
		mProgDialog.setTitle("Loading Location");
		mProgDialog.setMessage("Obtaining details...");
		mProgDialog.setIndeterminate(false);
		mProgDialog.show();
        
    	
    	LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    	
	 	myLocationListener ll = new myLocationListener();
	    
	    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, ll);
	  
    }
	 
	 

}
