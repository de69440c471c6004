/*
 * Shows one retailer's details, received as intent extras, and an embedded map of its coordinates,
 * and reports most user actions to a remote API with a GET request. onCreate reads the extras into
 * fields, and the click handlers, the options menu and onConfigurationChanged reuse them, so all
 * of these depend on onCreate having run first. Opening the screen, emailing, opening the site,
 * and marking or unmarking the favourite each build a query in the shared stringUrl field and pass
 * it to DownloadWebpageTask when a network is active; the response is ignored. The favourite
 * retailer id is kept in the "MyPref" preferences and decides which star icon the menu shows. A
 * PhoneCallListener is registered in onCreate and unregistered in onDestroy.
 */
package it.x5g.app.faistore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

@SuppressLint("NewApi")
public class SchedaNegozioActivity extends Activity {
	/**
	 * This field and the ones down to lon are set once from intent extras in onCreate;
	 * getStringExtra gives null for any extra the sender left out.
	 */
	private String nome;
	private String idRivenditore;
	private String via;
	private String citta;	
	private String numberPhone;
	private String email;
	private String sitoAddress;
	private String lat;
	private String lon;
	/**
	 * Each request path rebuilds this from the base endpoint before appending its own query, so a
	 * later action overwrites the earlier text; a task already started keeps the string it was
	 * given in execute.
	 */
	private String stringUrl;
	/**
	 * Read once in onCreate from the preferences file named after HomeActivity, and appended as
	 * deviceToken to every request.
	 */
	private String registrationId;
	private ImageView imageSito;
	/**
	 * Holds the favourite menu item so the dialog listener, which runs after onOptionsItemSelected
	 * has returned, can change its icon.
	 */
	private MenuItem itemMenu;
	/**
	 * Kept in a field so onDestroy unregisters the same instance that onCreate passed to listen.
	 */
	private PhoneCallListener phoneListener;

	/**
	 * The framework calls this in place of a restart only for changes the activity declares it
	 * handles; the layout is re-inflated so resources for the new configuration apply, then
	 * refilled from the fields set in onCreate rather than from the intent.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    setContentView(R.layout.activity_scheda_negozio);
	    setTitle(R.string.title_activity_scheda_negozio);
	    // getActionBar exists only from API 11, so older devices skip all action bar styling.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {    
			getActionBar().setDisplayHomeAsUpEnabled(true);
			// Data.isNatale picks between the two theme colours for the action bar background; the
			// same choice appears in onCreate and in the menu icons.
			if (Data.isNatale())
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fainatale)));
			else
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.faiblue)));
			// getIdentifier returns 0 when the platform has no resource with that name, so the
			// guard below skips the white title text on such devices.
			int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
			if (actionBarTitle > 0) {
				TextView actionBarTitleView = (TextView) findViewById(actionBarTitle);
				if (actionBarTitleView != null) {
					actionBarTitleView.setTextColor(Color.rgb(255,255,255));
				}
			}
		}
	    TextView TextViewNome = (TextView) findViewById(R.id.TextViewNome);
		TextView TextViewVia = (TextView) findViewById(R.id.textViewAddress);
		TextView TextViewCitta = (TextView) findViewById(R.id.textViewPlace);
		TextView TextViewPhone = (TextView) findViewById(R.id.TextViewPhone);
		TextView TextViewEmail = (TextView) findViewById(R.id.TextViewEmail);
		TextView TextViewSito = (TextView) findViewById(R.id.TextViewSite);
		imageSito = (ImageView) findViewById(R.id.imageViewSito);
		// INVISIBLE keeps the icon's space in the layout, so the other views do not shift when
		// there is no site.
		if (sitoAddress.isEmpty())
			imageSito.setVisibility(View.INVISIBLE);
		TextViewNome.setText(nome);
		TextViewVia.setText(via);
		TextViewCitta.setText(citta);
		TextViewPhone.setText(numberPhone);
		TextViewEmail.setText(email);
		TextViewSito.setText(sitoAddress);
		final WebView webview = (WebView) findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		// Loading every followed link back into the same view keeps navigation inside the embedded
		// map instead of handing it to an external browser.
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url ) {
		            view.loadUrl(url);
		            return true;  
		        }
		});
		// The coordinates are joined by an encoded space, so a lat of 45.46 and a lon of 9.19 give
		// a place path ending in 45.46%209.19.
		webview.loadUrl("https://www.google.it/maps/place/"
				   + lat + "%20"
				   + lon);
	}
	
	/**
	 * The extras must be read before the views are filled and before the request and the menu use
	 * idRivenditore.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scheda_negozio);
		setTitle(R.string.title_activity_scheda_negozio);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			if (Data.isNatale())
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fainatale)));
			else
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.faiblue)));
			int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
			if (actionBarTitle > 0) {
				TextView actionBarTitleView = (TextView) findViewById(actionBarTitle);
				if (actionBarTitleView != null) {
					actionBarTitleView.setTextColor(Color.rgb(255,255,255));
				}
			}
		}
		// screenLayout packs several fields, and the mask keeps only the size bucket; small and
		// normal screens are locked to portrait, while large and any other size keep the default
		// orientation.
		int screenSize = getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screenSize != Configuration.SCREENLAYOUT_SIZE_LARGE)
		{ 
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
	        {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }
			else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
	        {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }
		}
		// Each extra is keyed by the package name plus a suffix, so the sending activity must
		// build the same keys.
		String packageName = getPackageName();
		Intent i = getIntent();		
		nome = i.getStringExtra(packageName + ".myNome");
		idRivenditore = i.getStringExtra(packageName + ".myIdRivenditore");
		via = i.getStringExtra(packageName + ".myVia");
		citta = i.getStringExtra(packageName + ".myCitta");
		numberPhone = i.getStringExtra(packageName + ".myPhone");
		email = i.getStringExtra(packageName + ".myEmail");
		sitoAddress = i.getStringExtra(packageName + ".mySitoAddress");
		lat = i.getStringExtra(packageName + ".myLat");
		lon = i.getStringExtra(packageName + ".myLon");
		TextView TextViewNome = (TextView) findViewById(R.id.TextViewNome);
		TextView TextViewVia = (TextView) findViewById(R.id.textViewAddress);
		TextView TextViewCitta = (TextView) findViewById(R.id.textViewPlace);
		TextView TextViewPhone = (TextView) findViewById(R.id.TextViewPhone);
		TextView TextViewEmail = (TextView) findViewById(R.id.TextViewEmail);
		TextView TextViewSito = (TextView) findViewById(R.id.TextViewSite);
		imageSito = (ImageView) findViewById(R.id.imageViewSito);
		TextViewNome.setText(nome);
		TextViewVia.setText(via);
		TextViewCitta.setText(citta);
		TextViewPhone.setText(numberPhone);
		TextViewEmail.setText(email);
		TextViewSito.setText(sitoAddress);
		if (sitoAddress.isEmpty())
			imageSito.setVisibility(View.INVISIBLE);
		WebView webview = (WebView) findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url ) {
		            view.loadUrl(url);
		            return true;
		        }
		});
		webview.loadUrl("https://www.google.it/maps/place/"
				  + lat + "%20"
				  + lon);
		
		// Builds the "rivenditore" request that records this screen being opened; the userId falls
		// back to "n.n." when none was stored.
		stringUrl = "https://www.faistore.it/api/index.php";
		SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		String userIdPhone = prefs.getString("userId", "n.n.");
		// The preferences file is named by HomeActivity's simple class name, so renaming that
		// class would change which file is read here.
		SharedPreferences prefGcm = getSharedPreferences(HomeActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		registrationId = prefGcm.getString("registration_id", "");
		String operazione = "rivenditore";
		
		stringUrl += "?op=" + operazione;
		stringUrl += "&userid=" + userIdPhone;
		stringUrl += "&id=" + idRivenditore;
		if (registrationId != null)
			stringUrl += "&deviceToken=" + registrationId;
		stringUrl += "&appVersion=" + HomeActivity.appVersion;
		
		// The task starts only when a network is connected or connecting; otherwise a short toast
		// appears and the request is not queued or retried.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting() ) {
		    new DownloadWebpageTask().execute(stringUrl);
		} else {
		    Toast t = Toast.makeText(getApplicationContext(), "Nessuna connessione attiva!", Toast.LENGTH_SHORT);
		    t.show();
		}
		 
		// Registered for call state only; onDestroy must switch it to LISTEN_NONE.
		phoneListener = new PhoneCallListener();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);	
	}
	
	/**
	 * Performs a blocking GET and joins the body lines with no separator, so a body of the lines
	 * "a" and "b" returns "ab". Protocol and read errors are printed and the text read so far is
	 * returned, so the caller's IOException branch is reached only if closing the stream fails. It
	 * must run off the main thread, as DownloadWebpageTask does.
	 */
	private String DownloadUrl(String myurl) throws IOException {
	    InputStream is = null;
	    try {
	    	StringBuilder builder = new StringBuilder();
	    	HttpClient client = new DefaultHttpClient();
	    	HttpGet httpGet = new HttpGet(myurl);
	    	try {
	    		HttpResponse response = client.execute(httpGet);
	    		HttpEntity entity = response.getEntity();
	    		is = entity.getContent();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8));
	    		String line;
	    		while ((line = reader.readLine()) != null) {
	    			builder.append(line);
	    		}
	    	} catch (ClientProtocolException e) {
	    		e.printStackTrace();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    	// The finally block still runs after this return and closes the stream when one was
	    	// opened.
	    	return builder.toString();
	    } finally {
	        if (is != null) {
	            is.close(); 
	        }
	    }
	}
	
	/**
	 * Sends the "sendmail" report first, then opens an app chooser with the retailer's email as
	 * recipient; the report goes out whether or not the user finishes the email.
	 */
	public void callContatta(View target) {
		stringUrl = "https://www.faistore.it/api/index.php";
		SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		String userIdPhone = prefs.getString("userId", "n.n.");
		
		String operazione = "sendmail";
		
		stringUrl += "?op=" + operazione;
		stringUrl += "&userid=" + userIdPhone;
		stringUrl += "&id=" + idRivenditore;
		if (registrationId != null)
			stringUrl += "&deviceToken=" + registrationId;
		stringUrl += "&appVersion=" + HomeActivity.appVersion;
		
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting() ) {
		    new DownloadWebpageTask().execute(stringUrl);
		} else {
		    Toast t = Toast.makeText(getApplicationContext(), "Nessuna connessione attiva!", Toast.LENGTH_SHORT);
		    t.show();
		}
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
		// createChooser wraps the send intent, and the catch turns a missing handler into a long
		// toast instead of a crash.
		try {
		    startActivity(Intent.createChooser(emailIntent, "Scegli come inviare l'email."));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(this, "Nessun email client installato.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Sends the "sito" report, then opens the retailer's site in a viewer unless the address
	 * equals the placeholder text, compared ignoring case.
	 */
	public void callSite(View target) {
		stringUrl = "https://www.faistore.it/api/index.php";
		SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		String userIdPhone = prefs.getString("userId", "n.n.");
		
		String operazione = "sito";
		
		stringUrl += "?op=" + operazione;
		stringUrl += "&userid=" + userIdPhone;
		stringUrl += "&id=" + idRivenditore;
		if (registrationId != null)
			stringUrl += "&deviceToken=" + registrationId;
		stringUrl += "&appVersion=" + HomeActivity.appVersion;
		
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting() ) {
		    new DownloadWebpageTask().execute(stringUrl);
		} else {
		    Toast t = Toast.makeText(getApplicationContext(), "Nessuna connessione attiva!", Toast.LENGTH_SHORT);
		    t.show();
		}
		if (!sitoAddress.equalsIgnoreCase("Sito non disponibile.")) {
			Uri uri = Uri.parse("http://" + sitoAddress);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
	/**
	 * ACTION_CALL dials at once without a confirmation screen; nothing is reported to the server
	 * here.
	 */
	public void callPhone(View target) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		String stringCall = "tel:";
		// When the field holds several numbers separated by "/", only the text before the first
		// slash is dialled, so "02 123/02 456" calls "02 123".
		if (numberPhone.indexOf("/") == -1) {
			callIntent.setData(Uri.parse(stringCall + numberPhone));
			startActivity(callIntent);
		} else {
			String firstNumber = numberPhone.substring(0, numberPhone.indexOf("/"));
			callIntent.setData(Uri.parse(stringCall + firstNumber));
			startActivity(callIntent);
		}
	}

	/**
	 * A white star marks this retailer as the saved favourite; otherwise a themed star chosen by
	 * Data.isNatale is shown, and large screens get the _large variant in both cases.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scheda_negozio, menu);
		SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		String rivenditorePreferito = prefs.getString("rivenditorePreferito", "n.n.");
		
		// The "n.n." default means no favourite is stored, and the comparison ignores case.
		if (idRivenditore.equalsIgnoreCase(rivenditorePreferito)) {
			int screenSize = getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK;
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
	        {
				menu.findItem(R.id.action_preferito).setIcon(R.drawable.stella_bianca_large);
	        } else
	        	menu.findItem(R.id.action_preferito).setIcon(R.drawable.stella_bianca);
		} else {
			int screenSize = getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK;
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
	        {
				if (Data.isNatale())
					menu.findItem(R.id.action_preferito).setIcon(R.drawable.stella_natale_large);
				else
					menu.findItem(R.id.action_preferito).setIcon(R.drawable.stella_blu_large);
			} else {
				if (Data.isNatale())
					menu.findItem(R.id.action_preferito).setIcon(R.drawable.stella_natale);
				else
					menu.findItem(R.id.action_preferito).setIcon(R.drawable.stella_blu);
			}
		}
		return true;
	}

	/**
	 * Stopping call state updates here keeps the telephony service from holding this listener, and
	 * through it the activity, after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * overridePendingTransition must follow finish directly to apply the fade animations; the home
	 * button uses the same pair.
	 */
	@Override
	public void onBackPressed() {
	    finish();
	    overridePendingTransition(R.anim.fade_left_in, R.anim.fade_left_out);
	}
	
	/**
	 * The home button closes the screen, the favourite item asks for confirmation, and any other
	 * item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		    overridePendingTransition(R.anim.fade_left_in, R.anim.fade_left_out);
		} else if (item.getItemId() == R.id.action_preferito) {
			itemMenu = item;
			
			// One listener serves both buttons and tells them apart by which. Yes saves this
			// retailer as favourite, reports "preferito" and shows the white star; No acts only
			// when this retailer is the current favourite.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
				public void onClick(DialogInterface dialog, int which) {
					// Reset before either branch appends, because stringUrl may still hold an
					// earlier query.
					stringUrl = "https://www.faistore.it/api/index.php";
					SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			            //Yes button clicked
						editor.putString("rivenditorePreferito", idRivenditore);
						// commit writes synchronously, so the new favourite is stored before the
						// request and icon change that follow.
						editor.commit();
						String userIdPhone = prefs.getString("userId", "n.n.");
						
						String operazione = "preferito";
						
						stringUrl += "?op=" + operazione;
						stringUrl += "&userid=" + userIdPhone;
						stringUrl += "&id=" + idRivenditore;
						if (registrationId != null)
							stringUrl += "&deviceToken=" + registrationId;
						stringUrl += "&appVersion=" + HomeActivity.appVersion;
						
						ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
						if (networkInfo != null && networkInfo.isConnectedOrConnecting() ) {
						    new DownloadWebpageTask().execute(stringUrl);
						} else {
						    Toast t = Toast.makeText(getApplicationContext(), "Nessuna connessione attiva!", Toast.LENGTH_SHORT);
						    t.show();
						}
						int screenSize = getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK;
						if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
				        {
							itemMenu.setIcon(R.drawable.stella_bianca_large);
				        } else
				        	itemMenu.setIcon(R.drawable.stella_bianca);
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            //No button clicked
			        	if (!idRivenditore.equalsIgnoreCase(prefs.getString("rivenditorePreferito", "n.n.")))
			        		break;
			        	// Storing "n.n." restores the value that onCreateOptionsMenu treats as
			        	// having no favourite.
			        	editor.putString("rivenditorePreferito", "n.n.");
						editor.commit();
						// Variables declared in the Yes case are in scope for the whole switch
						// block, so they are reassigned here without a declaration.
						userIdPhone = prefs.getString("userId", "n.n.");
						
						operazione = "nonpreferito";
						
						stringUrl += "?op=" + operazione;
						stringUrl += "&userid=" + userIdPhone;
						stringUrl += "&id=" + idRivenditore;
						if (registrationId != null)
							stringUrl += "&deviceToken=" + registrationId;
						stringUrl += "&appVersion=" + HomeActivity.appVersion;
						
						connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						networkInfo = connMgr.getActiveNetworkInfo();
						if (networkInfo != null && networkInfo.isConnectedOrConnecting() ) {
						    new DownloadWebpageTask().execute(stringUrl);
						} else {
						    Toast t = Toast.makeText(getApplicationContext(), "Nessuna connessione attiva!", Toast.LENGTH_SHORT);
						    t.show();
						}
						if (Data.isNatale()) {
							screenSize = getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK;
							if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
					        {
								itemMenu.setIcon(R.drawable.stella_natale_large);
					        } else
					        	itemMenu.setIcon(R.drawable.stella_natale);
						} else {
							screenSize = getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK;
							if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
					        {
								itemMenu.setIcon(R.drawable.stella_blu_large);
					        } else
					        	itemMenu.setIcon(R.drawable.stella_blu);
						}
			            break;
			        }
			    }
			};

			// The dialog returns at once, and the listener runs later when a button is pressed;
			// result stays true so the item counts as handled.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.conferma);
			builder.setMessage(R.string.conferma_message);
			builder.setPositiveButton("Si", dialogClickListener);
			builder.setNegativeButton("No", dialogClickListener);
			builder.show();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	 /**
	  * Runs DownloadUrl on a background thread for each request; onPostExecute does nothing with
	  * the body, so the call only notifies the server. An IOException is turned into a fixed
	  * message string instead of being thrown.
	  */
	 private class DownloadWebpageTask extends AsyncTask<String, Void, String> {
		    @Override
			protected String doInBackground(String... urls) {
		      
		        // params comes from the execute() call: params[0] is the url.
		        try {
		            return DownloadUrl(urls[0]);
		        } catch (IOException e) {
		            return "Unable to retrieve web page. URL may be invalid.";
		        }
		    }

		    @Override
			protected void onPostExecute(String result) {
		        
		    }
		}
	 
	 /**
	  * Logs call state changes. isPhoneCalling records that a call went off-hook, so the IDLE
	  * state that ends a call can be told apart from the IDLE state delivered when the listener is
	  * first registered; on that later IDLE it only logs and clears the flag.
	  */
	 private class PhoneCallListener extends PhoneStateListener {

	        private boolean isPhoneCalling = false;
	        String LOG_TAG = "LOGGING 123";

	        @Override
			public void onCallStateChanged(int state, String incomingNumber) {

	            if (TelephonyManager.CALL_STATE_RINGING == state) {
	                // phone ringing
	                Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
	            }

	            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
	                // active
	                Log.i(LOG_TAG, "OFFHOOK");

	                isPhoneCalling = true;
	            }

	            if (TelephonyManager.CALL_STATE_IDLE == state) {
	                // run when class initial and phone call ended,
	                // need detect flag from CALL_STATE_OFFHOOK
	                Log.i(LOG_TAG, "IDLE");
	                if (isPhoneCalling) {
	                	Log.i(LOG_TAG, "restart app");
	                    isPhoneCalling = false;
	                }
	            }
	        }
	    } 
}
