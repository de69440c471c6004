/*
 * Shows a list of stores fetched as JSON from a server, sorted by distance from the device and
 * optionally filtered by province. onCreate builds the request URL, starts location updates and
 * launches DownloadWebpageTask, whose onPostExecute stores the response and calls PopulateList.
 * PopulateList parses the province names for the chooseProvincia dialog, builds the rows and the
 * parallel listaRivenditori, and makes row clicks open SchedaNegozioActivity with that store's
 * fields. The dialog and the geolocation menu item change filter and fromGeolocalization, which
 * decide which rows appear, while lastKnownLocation, kept current by MyLocationListener, decides
 * their distances.
 */
package it.x5g.app.faistore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ListPuntiVenditaActivity extends Activity {
	/**
	 * Raw body returned by DownloadUrl, or its error message. It stays null until the download
	 * finishes, and onResume checks for that before repopulating.
	 */
	private String stringJsonRespond;
	private String stringUrl;
	private String registrationId;
	private TextView textNessunNegozio;
	/**
	 * Province chosen in chooseProvincia. Null means no province filter, which also cuts the list
	 * to its first five rows.
	 */
	String filter = null;
	/**
	 * Province names that PopulateList reads from the response and chooseProvincia offers as
	 * choices.
	 */
	private CharSequence[] listProvince;
	/**
	 * Store objects kept in the same order as the adapter rows, so the position of a clicked row
	 * indexes its store here.
	 */
	public ArrayList<JSONObject> listaRivenditori;
	
	LocationManager mlocManager;
    LocationListener mlocListener;
    /**
     * Latest fix from the GPS provider, or else from the network provider. While it is null, every
     * distance stays 0.
     */
    Location lastKnownLocation = null;

    /**
     * True after onCreate or the geolocation menu item, and false after a province is picked. When
     * it is true and both providers are off, PopulateList shows no rows.
     */
    boolean fromGeolocalization;
    boolean isGPSEnabled;
    boolean isNetworkEnabled;
    
	/**
	 * Refreshes lastKnownLocation on each update and tracks which providers are on. It does not
	 * repopulate the list, so new distances appear only at the next PopulateList call.
	 */
	private class MyLocationListener implements LocationListener{

		@Override
		public void onLocationChanged(Location loc) {
			// The fix passed in is ignored: the last known GPS fix is read instead, with the
			// network provider as the fallback.
			lastKnownLocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(lastKnownLocation == null)
				lastKnownLocation = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(lastKnownLocation != null){
				String Text = "My current location is: " +"Latitud = " + lastKnownLocation.getLatitude() +"Longitud = " + lastKnownLocation.getLongitude();
			    Log.d(getPackageName(), Text); 
			}
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			if(provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) isGPSEnabled = false;
			if(provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) isNetworkEnabled = false;
			// Only the GPS provider going off shows the warning toast.
			if(provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER))
				Toast.makeText( getApplicationContext(),
                      "Il dispositivo non riesce a localizzarsi. Controlla se la localizzazione GPS è attiva.",
                      Toast.LENGTH_LONG ).show();
		}

		@Override
		public void onProviderEnabled(String provider) {
			if(provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) isGPSEnabled = true;
			if(provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) isNetworkEnabled = true;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflating the layout replaces every view looked up earlier, so the spinner is hidden
        // again, textNessunNegozio is looked up again and the rows are rebuilt from the stored
        // response.
        setContentView(R.layout.activity_list_vendita);
        ProgressBar spinner = (ProgressBar)findViewById(R.id.progressBarList);
        spinner.setVisibility(View.INVISIBLE);
        
		// getActionBar exists only from API level 11 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			if(Data.isNatale())
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fainatale)));
			else
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.faiblue)));  
    		// Looks up the platform's action bar title view by its system id name. The id can be 0
    		// and the view can be missing, so both are checked before the title is made white.
    		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
    		if(titleId > 0){
    		   TextView textView = (TextView)findViewById(titleId);
    		   if(textView != null)
    		      textView.setTextColor(Color.rgb(255, 255, 255));
    		}    
    	}		
				
        textNessunNegozio = (TextView)findViewById(R.id.textViewNessunNegozio);
        PopulateList();
	    
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_vendita);
        
        setTitle(R.string.title_activity_list_vendita);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	 getActionBar().setDisplayHomeAsUpEnabled(true);  
    		 
    		 if(Data.isNatale())
 				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fainatale)));
			else
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.faiblue)));  
    		 int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
    		if(titleId > 0){
    		   TextView textView = (TextView)findViewById(titleId);
    		   if(textView != null)
    		      textView.setTextColor(Color.rgb(255, 255, 255));
    		}    
    	}
        // Small and normal screens are locked to portrait, while large and extra-large screens
        // keep free rotation.
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_LARGE){
        	if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                   == Configuration.SCREENLAYOUT_SIZE_SMALL)
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_NORMAL)
         		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        fromGeolocalization = true;
        
        textNessunNegozio = (TextView)findViewById(R.id.textViewNessunNegozio);
        
        stringUrl="https://www.retail-network.example/api/index.php";
       
        SharedPreferences prefPhone = getSharedPreferences("MyPref", MODE_PRIVATE);
        String userIdPhone = prefPhone.getString("userId","n.n.");
        
        final SharedPreferences prefs = getSharedPreferences(HomeActivity.class.getSimpleName(), MODE_PRIVATE); 
	    registrationId = prefs.getString("registration_id", "");
		          
        String operazione = "rivenditori";
        
        // The request is a GET with op, userid, deviceToken and appVersion query parameters. The
        // values are appended as they are, with userid falling back to "n.n." and the token to an
        // empty string when nothing is stored.
        stringUrl += "?op="+operazione;
        stringUrl += "&userid="+userIdPhone;
        if(registrationId!=null)
        	stringUrl += "&deviceToken="+registrationId;
        stringUrl += "&appVersion="+HomeActivity.appVersion;
        
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new MyLocationListener();
        // Both providers report to the same listener with no minimum time or distance. onPause
        // removes these requests and onResume registers them again.
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
        isGPSEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		isNetworkEnabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Seeds lastKnownLocation at once so that the first PopulateList can compute distances
		// before any update arrives.
		if (isGPSEnabled || isNetworkEnabled) {
			lastKnownLocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        if(lastKnownLocation == null)
	        	lastKnownLocation = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        if(lastKnownLocation != null){
	        	String Text = "My current location is: " +"Latitud = " + lastKnownLocation.getLatitude() +"Longitud = " + lastKnownLocation.getLongitude();
			    Log.d(getPackageName(), Text); 
	        }
	    }
        
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // The download starts only with an active or connecting network. Otherwise no request is
        // made and stringJsonRespond stays null.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
        	new DownloadWebpageTask().execute(stringUrl);
        }else{
        	Toast t = Toast.makeText(getApplicationContext(), "Nessuna connessione attiva!", Toast.LENGTH_SHORT);
	        t.show(); 
        }
        
		
	}
    @Override
	public void onResume() {
		super.onResume();
		// Rebuilds the rows on return so they pick up a newer location. This is skipped until the
		// download has produced a response.
		if(stringJsonRespond!=null) PopulateList();
		mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
		mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
	}
	@Override
	public void onPause() {
		
		super.onPause();
		// Stops location updates while the activity is not in the foreground.
		mlocManager.removeUpdates(mlocListener);
		
	}
	/**
	 * Haversine great-circle distance in kilometres on a sphere of radius 6371 km. Example: two
	 * points one degree of latitude apart give dLat = 0.017453 rad, a = 7.615e-5, c = 0.017453,
	 * and a result of about 111.19 km.
	 */
	public double CalculationByDistance(LatLng StartP, LatLng EndP) {
	    int Radius=6371;// radius of earth in Km
	    double lat1 = StartP.latitude;
	    double lat2 = EndP.latitude;
	    double lon1 = StartP.longitude;
	    double lon2 = EndP.longitude;
	    double dLat = Math.toRadians(lat2-lat1);
	    double dLon = Math.toRadians(lon2-lon1);
	    double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
	    Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
	    Math.sin(dLon/2) * Math.sin(dLon/2);
	    double c = 2 * Math.asin(Math.sqrt(a));
	    double valueResult= Radius*c;
	    double km=valueResult/1;
	    // These rounded values only feed the log line; the method returns the unrounded distance.
	    DecimalFormat newFormat = new DecimalFormat("####");
	    Integer kmInDec =  Integer.valueOf(newFormat.format(km));
	    double meter=valueResult%1000;
	    Integer meterInDec= Integer.valueOf(newFormat.format(meter));
	    Log.i("Radius Value",""+valueResult+"   KM  "+kmInDec+" Meter   "+meterInDec);
	     
	    return Radius * c;
	}
	
	/**
	 * Runs DownloadUrl off the main thread and hands the body to the main thread in onPostExecute.
	 */
	private class DownloadWebpageTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			
			// params comes from the execute() call: params[0] is the url.
			try {
				return DownloadUrl(urls[0]);
			} catch (IOException e) {
				// ClientProtocolException is an IOException, so every failure lands here. The
				// message then becomes stringJsonRespond, fails to parse as JSON, and the catch
				// blocks in PopulateList handle that.
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}
		// onPostExecute stores the response and fills the list.
		@Override
		protected void onPostExecute(String result) {
			ProgressBar spinner = (ProgressBar)findViewById(R.id.progressBarList);
			spinner.setVisibility(View.INVISIBLE);
			stringJsonRespond = result;
			// An empty body is skipped, which leaves the list as it was.
			if(stringJsonRespond!=null && !stringJsonRespond.isEmpty())	PopulateList();
		}
	}
	
	/**
	 * Reads the whole response body as UTF-8 and joins its lines without separators, which JSON
	 * parsing does not need. The finally block closes the stream whether reading succeeds or
	 * throws.
	 */
	private String DownloadUrl(String myurl) throws IOException {
	    InputStream is = null;
        try{
	        StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(myurl);
            try {
            	HttpResponse response = client.execute(httpGet);
            	HttpEntity entity = response.getEntity();
            	is = entity.getContent();
            	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));  
            	String line;
	            while ((line = reader.readLine()) != null) {
	            	builder.append(line);
	            }
            } catch (ClientProtocolException e) {
				e.printStackTrace();
				// Errors are logged and then rethrown so that doInBackground can turn them into a
				// message.
				throw e;
            } catch (IOException e) {
            	e.printStackTrace();
            	throw e;
            }
            return builder.toString();
        }
		finally{
	        if(is != null) {
	        	is.close();
	        }
		}
	}
	public void chooseProvincia(View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Seleziona Provincia");
		// Choosing an item switches to province mode: it sets filter, clears fromGeolocalization
		// and rebuilds the rows.
		builder.setItems(listProvince, new DialogInterface.OnClickListener(){
		    @Override
		    public void onClick(DialogInterface dialog, int item){
		    	fromGeolocalization = false;
		    	filter=(String) listProvince[item];
		    	PopulateList();
		    }
		});
		final AlertDialog alert = builder.create();
		alert.show();
		// setLayout is applied after show, once the dialog window exists; the size is in pixels.
		alert.getWindow().setLayout(400, 500);
	}

	/**
	 * Rebuilds both the adapter rows and listaRivenditori from stringJsonRespond. The province
	 * names are parsed in a separate try, so a failure there does not stop the store list from
	 * being built.
	 */
	public void PopulateList(){
		try{
			
			JSONObject obj = new JSONObject(stringJsonRespond);
			int sizeProvince = obj.getJSONArray("province").length();
			listProvince = new CharSequence[sizeProvince];
			for(int i=0;i<sizeProvince;i++){
				listProvince[i] = obj.getJSONArray("province").getJSONObject(i).getString("provincia");
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
			
		ListView listView = (ListView)findViewById(R.id.listViewRivenditori);
		List<ItemAdapter> lst = new LinkedList<ItemAdapter>();
		listaRivenditori = new ArrayList<JSONObject>();
		
		try{
			
			JSONObject obj = new JSONObject(stringJsonRespond);
			  SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
			  String rivenditorePreferito = prefs.getString("rivenditorePreferito", "n.n.");
			for(int i=0;i<obj.getJSONArray("rivenditori").length();i++){
				JSONObject tmp = obj.getJSONArray("rivenditori").getJSONObject(i);
				// Distance stays 0 when there is no location. Stores lacking lat or lon get
				// 999999, so the sort puts them last.
				double distance = 0;
				if(lastKnownLocation != null){
	        		if(!tmp.isNull("lat") && !tmp.isNull("lon")){
					LatLng point1 = new LatLng(tmp.getDouble("lat"),tmp.getDouble("lon"));
	        		
					LatLng point2 = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
					distance = CalculationByDistance(point1,point2);
	        		Log.d(getPackageName(),tmp.getString("ragionesociale") + " ("+tmp.getString("citta")+ ")- Distanza: " + String.valueOf(distance));
	        		}
					else distance=999999;
				}
				// A row is kept when no filter is set, when its province matches, or when it is
				// the favourite, which appears in every province.
				if(filter==null || tmp.getString("provincia").equalsIgnoreCase(filter) || tmp.getString("id").equalsIgnoreCase(rivenditorePreferito)){
					// Example: a distance of 12.6 gives the prefix "13 km - " before city,
					// province and region. Distances of 0 and 999999 get no prefix.
					String indirizzo = (distance>0 && distance<999999)? (int)Math.round(distance)+" km - " : "";
					indirizzo += tmp.getString("citta")+ " ("+tmp.getString("provincia")+")" + " - " +tmp.getString("regione");
					// The favourite gets the star image and goes to the front of both lists. The
					// sort below can move it, and the favourites step after the sort puts it back
					// on top.
					if(tmp.getString("id").equalsIgnoreCase(rivenditorePreferito)){
						ItemAdapter item = new ItemAdapter(tmp.getString("ragionesociale"),indirizzo, distance, R.drawable.stella_rossa);
						lst.add(0, item);
						
						listaRivenditori.add(0, tmp);
					}else{
						ItemAdapter item = new ItemAdapter(tmp.getString("ragionesociale"),indirizzo, distance);
						lst.add(item);
						listaRivenditori.add(tmp);
					}
				}
			}
			
        	// Bubble sort by ascending distance that swaps the same positions in lst and
        	// listaRivenditori so the two stay aligned. A pass without swaps ends it early. Equal
        	// distances keep their order, so with no location, where every distance is 0, the
        	// server order stays.
        	for(int i=0;i<lst.size();i++){     
                boolean flag=false;                 
                for(int j=0;j<lst.size()-1;j++)
                {           
                      if(lst.get(j).getDistanza()>lst.get(j+1).getDistanza())
                      {  
                    	  ItemAdapter k = lst.get(j);
                    	  ItemAdapter z = lst.get(j+1);
                          lst.set(j, z);
                          lst.set(j+1, k);
                          
                          JSONObject ko = listaRivenditori.get(j);
                    	  JSONObject zo = listaRivenditori.get(j+1);
                          listaRivenditori.set(j, zo);
                          listaRivenditori.set(j+1, ko);
                          flag=true;  
                      }           
                }         
                if(!flag)   break;           
           }	
        	// preferiti
        	if(!rivenditorePreferito.equalsIgnoreCase("n.n.")){
        		int posPreferito = -1;
        		for(int i=0;i<lst.size();i++){
        			JSONObject tmp = listaRivenditori.get(i);
        			if(tmp.getString("id").equalsIgnoreCase(rivenditorePreferito)){
        				ItemAdapter item = lst.get(i);
        				lst.add(0,item);
        				listaRivenditori.add(0, tmp);
        				posPreferito = i+1;
        				break;
        			}
        		}
        		if(posPreferito>=0){
        			//rimuovo posizioni basse
        			lst.remove(posPreferito);
        			listaRivenditori.remove(posPreferito);
        		}
        		
        	}
        	
        	// Without a province filter only the first five rows remain, because index 5 is
        	// removed size minus five times. For five rows or fewer, len is zero or negative and
        	// nothing is removed.
        	if(filter == null){
        		int len = lst.size()-5;
        		for(int i = 0;i<len;i++){
        			lst.remove(5);
        			listaRivenditori.remove(5);
        		}
        	}
		if(lst.isEmpty())	textNessunNegozio.setText("Nessun negozio in questa provincia");
		else textNessunNegozio.setText("");
		
		// In geolocation mode with both providers off, no rows are shown at all.
		if(fromGeolocalization && !isGPSEnabled && !isNetworkEnabled) lst.clear();
		
		AdapterTextView adapter = new AdapterTextView(this, R.layout.item_list_view, lst);

		listView.setAdapter(adapter);
		
		}catch(Exception e){
			e.printStackTrace();
		}
		// Click event for single list row
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> parent, View view,
		                int position, long id) {
		        	
		        	try {
		        		// position is valid here only because listaRivenditori mirrors the order
		        		// of the row list.
		        		JSONObject obj = listaRivenditori.get(position);
		        		
		        		String nome = obj.getString("ragionesociale");
		        		String idRivenditore = obj.getString("id");
		        		String via = obj.getString("indirizzo");
		        		String citta = obj.getString("citta")+ " ("+obj.getString("provincia")+")";
		        		String phone = obj.getString("telefono");
		        		String email = obj.getString("email");
		        		String sito = "";
		        		// A null site is replaced by placeholder text. The other fields use
		        		// getString, so a missing key throws and the catch below stops the
		        		// navigation.
		        		if(obj.isNull("sito")) sito = "Sito non disponibile.";
		        		else sito = obj.getString("sito");
		        		String lat = obj.getString("lat");
		        		String lon = obj.getString("lon");
		        		
		        		Intent next = new Intent(getApplicationContext(),SchedaNegozioActivity.class);
		        		String pkg = getPackageName();
		        		// Each extra key is the package name plus a suffix, and
		        		// SchedaNegozioActivity has to read the same keys.
		        		next.putExtra(pkg + ".myNome", nome);
		        		next.putExtra(pkg + ".myIdRivenditore", idRivenditore);
		        		next.putExtra(pkg + ".myVia", via);
		        		next.putExtra(pkg + ".myCitta", citta);
		        		next.putExtra(pkg + ".myPhone", phone);
		        		next.putExtra(pkg + ".myEmail", email);
		        		next.putExtra(pkg + ".mySitoAddress", sito);
		        		next.putExtra(pkg + ".myLat", lat);
		        		next.putExtra(pkg + ".myLon", lon);
		        		startActivity(next);
		        		overridePendingTransition(R.anim.fade_right_in, R.anim.fade_right_out);
					} catch (Exception e) {
						e.printStackTrace();
					}
		        }
		    });
	}
	
	@Override
	public void onBackPressed() {
		// The back key and the home button both finish with the same left slide animation.
		finish();
	    overridePendingTransition(R.anim.fade_left_in, R.anim.fade_left_out); 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lista_rivenditori, menu);
		 // Large screens get a larger geolocation icon.
		 if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	                == Configuration.SCREENLAYOUT_SIZE_LARGE)
			 menu.findItem(R.id.action_geoloc).setIcon(R.drawable.geoloc_large);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.fade_left_in, R.anim.fade_left_out);
			return true;

		// Returns to geolocation mode: it clears the province filter and rebuilds the list of the
		// five nearest stores.
		case R.id.action_geoloc:
			filter = null;
			fromGeolocalization = true;
			PopulateList();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
