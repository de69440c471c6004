/*
 * Runs the app's home screen: on creation it checks Google Play Services, reuses a stored GCM
 * registration id or starts a background registration, and builds a backend query whose operation
 * depends on what the "MyPref" preferences hold. DownloadWebpageTask fetches that query off the UI
 * thread and, from the JSON reply, either sends the user to EntryFirstActivity or reveals the four
 * menu images and starts BackgroundImageDownloadTask for the promotion picture. The fields regid,
 * promoid, imageSfondo and progressBar are shared state: onCreate and the tasks write them, and
 * onConfigurationChanged reads promoid to reload the background picture. The click handlers and
 * the options menu only start other activities or share intents.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Classe principale dell'applicazione
 *
 */
@SuppressLint("NewApi")
public class HomeActivity extends Activity 
{
	//Variabili di utilita'
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Key under which the version code is saved next to the registration id, so getRegistrationId
	 * can discard an id saved by a different build.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
	/**
	 * Passed to gcm.register in registerInBackground.
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Filled in onCreate from the GCM preferences, where it becomes "" when nothing usable is
	 * stored, and overwritten on the worker thread by registerInBackground. It stays null only
	 * when the Play Services check fails. The launch URL uses whatever value it holds at that
	 * moment.
	 */
	String regid;
	GoogleCloudMessaging gcm;
	/**
	 * Set in onCreate from getAppVersion and appended to every launch query.
	 */
	public static int appVersion;
	
	//Stringa Json per la lettura delle promozioni in corso 
	private String stringJson;
	//Identificativo della promozione interattiva in corso
	private String promoid;
	/**
	 * One of "firstlaunch", "saveprofile" or "applaunch", chosen in onCreate from the stored
	 * preferences.
	 */
	private String operazione;
	/**
	 * Built step by step in onCreate, then handed to DownloadWebpageTask.
	 */
	private String stringUrl;
	private ImageView imagePromozioni;
	private ImageView imageConsiglia;
	private ImageView imagePuntiVendita;
	private ImageView imageSeguici;
	/**
	 * Target of the background picture. It is looked up again after each setContentView, because a
	 * new layout holds new view objects.
	 */
	private ImageView imageSfondo;
	
	/**
	 * Visible while the launch query runs; DownloadWebpageTask hides it once it has a usable
	 * reply.
	 */
	private ProgressBar progressBar;
	

	/**
	 * Runs on every return to the foreground, so the Play Services dialog or the finish() path can
	 * trigger again if the services became unavailable meanwhile.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Check device for Play Services APK.
		checkPlayServices();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Re-inflating the layout creates fresh views with their default visibility; only the
		// progress bar and imageSfondo are looked up again below.
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.activity_home_new);		
		
		// This local shadows the progressBar field, which keeps pointing at the bar from the
		// previous layout.
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.INVISIBLE);

		// The action bar exists only from Honeycomb (API 11) on, so getActionBar is called only
		// behind this check.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    	{
			// When Data.isNatale() is true the action bar uses the fainatale color, otherwise
			// faiblue.
			if(Data.isNatale())
			{
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fainatale)));
			}
			else
			{
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.faiblue)));
			}
						
			// Looks up the platform's own title view id by name. getIdentifier returns 0 when no
			// such resource exists, and findViewById can still return null, so both cases are
			// guarded before the title is turned white.
			int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
			if (titleId > 0)
			{
			    TextView titleTextView = (TextView) findViewById(titleId);
			    if (titleTextView != null) 
			    {
			    	titleTextView.setTextColor(Color.rgb(255, 255, 255));
			    }
			}
		}
		
		imageSfondo = (ImageView) findViewById(R.id.imageSfondo);
		
		// Before the launch reply there is no promotion yet: its reply loads the image.
		if (promoid == null)
		{
			return;
		}
        // Picks the picture variant for the new orientation. For example, with promoid "42" a
        // landscape screen loads ".../42_landscape.jpg" and a portrait one loads ".../42.jpg".
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
        {
            //land
        	new BackgroundImageDownloadTask(imageSfondo).execute("http://www.shop.example/api/immagini/promo/"+promoid+"_landscape.jpg");			
        	
        } 
        else 
        {
            //portrait
        	new BackgroundImageDownloadTask(imageSfondo).execute("http://www.shop.example/api/immagini/promo/"+promoid+".jpg");			

        }
		
	}	
		
    /**
     * Runs the whole launch sequence in order: layout and action bar, screen classification, GCM
     * registration, hiding the menu, building the query, starting the download, and finally
     * opening a notification's target.
     */
    @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);
        
        this.setTitle(R.string.title_main_activity);
        
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    	{
			if(Data.isNatale())
			{
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fainatale)));
			}
			else
			{
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.faiblue)));
			}
						
			int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
			if (titleId > 0)
			{
			    TextView titleTextView = (TextView) findViewById(titleId);
			    if (titleTextView != null) 
			    {
			    	titleTextView.setTextColor(Color.rgb(255, 255, 255));
			    }
			}
		}

        
        // Starts as "tablet", so large screens and any size class not tested below (such as
        // xlarge) report "tablet". Normal and small screens report "smartphone" and are locked to
        // portrait.
        String tipoDevice = "tablet";
        //Gestione dell'orientamento dello schermo e del tipo di device
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
        	 tipoDevice = "tablet";
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
        	tipoDevice = "smartphone";
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
        	tipoDevice = "smartphone";
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) 
        {
            gcm = GoogleCloudMessaging.getInstance(this);
            // An empty id means nothing is stored or the app version changed. In that case
            // registration starts on a worker thread and runs alongside the rest of onCreate.
            regid = getRegistrationId(getApplicationContext());

            if (regid.isEmpty()) 
            {
                registerInBackground();
            }

        } 
        else 
        {
        	Log.i(getPackageName(), "No valid Google Play Services APK found.");
        }
        
        
		imagePromozioni = (ImageView) findViewById(R.id.imagePromozioni);
		imagePuntiVendita = (ImageView) findViewById(R.id.imagePuntiVendita);
		imageConsiglia = (ImageView) findViewById(R.id.imageConsiglia);
		imageSeguici = (ImageView) findViewById(R.id.imageSeguici);
		imageSfondo = (ImageView) findViewById(R.id.imageSfondo);
	
		progressBar = (ProgressBar) findViewById(R.id.progressBar);			
		// The progress bar shows and the four menu images stay hidden until DownloadWebpageTask
		// decides from the reply what to show.
		progressBar.setVisibility(View.VISIBLE);
		
		imagePromozioni.setVisibility(ImageView.INVISIBLE);
		imagePuntiVendita.setVisibility(ImageView.INVISIBLE);
		imageConsiglia.setVisibility(ImageView.INVISIBLE);
		imageSeguici.setVisibility(ImageView.INVISIBLE);
		
		
		stringUrl = "https://www.shop.example/api/index.php";
		// "MyPref" holds userId, swProfiling and sesso. "n.n." is the default value that stands
		// for "not set".
		SharedPreferences settings = getSharedPreferences("MyPref", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// No stored user id means the server has not yet assigned one, which selects the
		// firstlaunch branch below.
		String userIdPhone = settings.getString("userId", "n.n.");
		String swProfiling = settings.getString("swProfiling", "n.n.");
		operazione = null;


		// The secure ANDROID_ID identifies the device to the backend.
		String deviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		String devicePlatform = "android";
		String vendor = Build.MANUFACTURER;
        // Only spaces are escaped, because these values go into a URL query. For example,
        // manufacturer "Acme Corp" and model "X 1" give the deviceName "Acme%20Corp-X%201".
        vendor = vendor.replace(" ", "%20");
        String model = Build.MODEL;
        model = model.replace(" ", "%20");
        String deviceModel = vendor+"-"+model;
		
		if(userIdPhone.equalsIgnoreCase("n.n."))
		{		
			
			// First launch: the query sends device data so the server can create a user, whose id
			// comes back in the reply.
			operazione = "firstlaunch";
			stringUrl = stringUrl+"?op="+operazione;

			if(regid != null)
			{
				stringUrl = stringUrl+"&deviceToken="+regid;
			}
			
			stringUrl = stringUrl + "&deviceID="+deviceID;
			stringUrl = stringUrl + "&devicePlatform="+devicePlatform;
			stringUrl = stringUrl + "&deviceType="+tipoDevice;
			stringUrl = stringUrl + "&deviceName="+deviceModel;
		}
		else		
		{
			
			Intent intent = getIntent();
			String packName = getPackageName();

			// Extras are keyed with the package name as prefix, for example
			// "it.x5g.app.faistore.mySesso". A missing extra is null and is concatenated into the
			// query as the text "null".
			String sesso = intent.getStringExtra(packName + ".mySesso");
			String eta = intent.getStringExtra(packName + ".myEta");
			String provincia  = intent.getStringExtra(packName + ".myProvincia");

			
			// swProfiling "ok" acts as a one-shot flag. It is reset and committed before the
			// request goes out, so the profile is sent only once, even if the request then fails.
			if(swProfiling.equalsIgnoreCase("ok"))
			{			
				editor.putString("swProfiling", "n.n.");
				editor.commit();
			
			
				operazione = "saveprofile";
				stringUrl = stringUrl+"?op="+operazione;
				stringUrl = stringUrl+"&userid="+userIdPhone;
				
				if(regid != null)
				{
					stringUrl = stringUrl+"&deviceToken="+regid;
				}
				
				stringUrl = stringUrl+"&sesso="+sesso;
				stringUrl = stringUrl+"&eta="+eta;
				stringUrl = stringUrl+"&provincia="+provincia;
                 
			}
			else
			{
				// Ordinary launch: only the known user id and the token, when present, are sent.
				operazione = "applaunch";
				stringUrl = stringUrl+"?op="+operazione;
				stringUrl = stringUrl+"&userid="+userIdPhone;
				
				if(regid != null)
				{
					stringUrl = stringUrl+"&deviceToken="+regid;
				}
			}
		}
		// Every operation carries the version code.
		appVersion = getAppVersion(getApplicationContext());
		stringUrl = stringUrl+"&appVersion="+appVersion;
		// Also escapes spaces in the profile values, which were added without escaping.
		stringUrl = stringUrl.replace(" ", "%20");

		//avvio della fase interattiva vera e propria
		
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no network the query is never sent: a toast appears and the progress bar keeps
        // spinning over the hidden menu.
        boolean netconn = (networkInfo != null && networkInfo.isConnectedOrConnecting());

        if(netconn)
        {
        	new DownloadWebpageTask().execute(stringUrl);
        }
        else
        {
        	Toast t = Toast.makeText(getApplicationContext(), "Nessuna connessione attiva!", Toast.LENGTH_SHORT);
    		t.show();
        }
        
        // An intent from a notification whose "type" extra is "promo" opens the product grid
        // straight away, on top of this screen, while the launch query keeps running.
        Bundle bundle  = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("fromNotification"))
        {
        	String type = bundle.getString("type");
        	if(type.equals("promo"))
        	{
        		Intent intentProdotti = new Intent(HomeActivity.this, GridProdottiActivity.class);        	
				startActivity(intentProdotti);
				overridePendingTransition(R.anim.fade_right_in, R.anim.fade_right_out);    		    		
        	}
		}
		
    }
   
    /**
     * Checks the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() 
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);          
        
        // Returns false both when a recoverable error dialog is shown and when the device is
        // unsupported; only the unsupported case also calls finish().
        if (resultCode != ConnectionResult.SUCCESS) 
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) 
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } 
            else 
            {
                Log.i(getPackageName(), "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }    

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) 
    {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        
        if (registrationId.isEmpty()) 
        {
        	Log.i(getPackageName(), "Registration not found.");
            return "";
        }
        
        // Check if app was updated; if so, ignore the stored registration ID.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        
        if (registeredVersion != currentVersion) 
        {
        	Log.i(getPackageName(), "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    
    private void registerInBackground()
    {    	
        // Registration blocks on the network, so it runs in doInBackground; the message it returns
        // is only logged in onPostExecute.
        new AsyncTask<Object, Object, Object>() 
        {
        	@Override
            protected String doInBackground(Object... params) 
            {
                String msg = "";
                try 
                {
                    // onCreate normally sets gcm before calling this; the check gets an instance
                    // if it is still null.
                    if (gcm == null) 
                    {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    // If register throws, regid keeps its old value and nothing is stored, so the
                    // next launch tries again.
                    regid = gcm.register(SENDER_ID);
                    
                    Log.i(getPackageName(), regid);       
                    msg = "Device registered, registration ID=" + regid;
                                        
                    // Persist the regID once the server has it - no need to register again.
                    if (sendRegistrationIdToBackend())
                    {
                        storeRegistrationId(getApplicationContext(), regid);
                    }
                }
                catch (IOException ex) 
                {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

        	@Override
            protected void onPostExecute(Object msg) 
        	{
        		Log.i(getApplicationInfo().packageName ,msg.toString());
             }
        }.execute();
    }
    
    /**
     * Runs on the registration worker thread. It posts the token and version code in the query
     * string and returns true only for HTTP 200; any exception gives false.
     */
    private boolean sendRegistrationIdToBackend() 
	{
		try 
		{	  
			// permitAll lifts StrictMode's checks for the calling thread, which here is the
			// AsyncTask worker.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) 
			{
			    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			    StrictMode.setThreadPolicy(policy);
			}

			int appVersion = getAppVersion(getApplicationContext());
			DefaultHttpClient httpClient = new DefaultHttpClient();               
	        HttpPost httpPost = new HttpPost("https://www.shop.example/api/android/registerAndroid.php?deviceToken="+regid+"&appVersion="+appVersion);
	        HttpResponse httpResponse = httpClient.execute(httpPost);		
	        
	        String  esito = "Inviato RegId al server. Esito: "+httpResponse.getStatusLine().toString();
	        Log.i(getPackageName(), esito);
	        return httpResponse.getStatusLine().getStatusCode() == 200;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}    	
	}

	/**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) 
    {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        
        Log.i(getPackageName(), "Saving regId on app version " + appVersion);
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        // Saving the version code with the id lets getRegistrationId drop the id after an app
        // update.
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously, which runs on the worker thread when called from
        // registerInBackground.
        editor.commit();
    }

    /**
     * A preference file named after the class ("HomeActivity"), kept apart from "MyPref", which
     * holds the user data.
     */
    private SharedPreferences getGCMPreferences(Context context)
    {
        return getSharedPreferences(HomeActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
    
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) 
    {
        // Reads this package's own versionCode; NameNotFoundException can only come from looking
        // up the running package, and it is rethrown unchecked.
        try 
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * Sends a GET request and reads the body as UTF-8, line by line. The lines are joined without
     * separators, so a reply split over lines "{\"a\":" and "1}" becomes "{\"a\":1}". The status
     * code is not checked, so the body of any response is returned. Errors are printed and
     * rethrown, and the finally block closes the stream on both paths.
     */
    private String DownloadUrl (String myurl)throws IOException 
    {		
		InputStream is = null;
		String contentAsString = "";

		try {
			
			final StringBuilder builder = new StringBuilder();
			final HttpClient client = new DefaultHttpClient();
			final HttpGet httpGet = new HttpGet(myurl);
			try 
			{
				HttpResponse response = client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) 
				{
					builder.append(line);
				}
			} 
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
				throw e;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				throw e;
			}
			contentAsString = builder.toString();


			
		}
		finally {
			 if (is != null) {
				 is.close();
             } 
		}

		return contentAsString;
	}
     
    /**
     * Opens the product grid. overridePendingTransition must come after startActivity for the fade
     * animation to apply to that transition.
     */
    public void clickPromozioni(View v)
	{
		Intent intentProdotti = new Intent(this, GridProdottiActivity.class);
		
		startActivity(intentProdotti);
		
		overridePendingTransition(R.anim.fade_right_in, R.anim.fade_right_out);
	}
     
	/**
	 * Opens the store list with the same sliding animation as the promotions screen.
	 */
	public void clickPuntiVendita(View v)
	{
		Intent intentSceltaPV = new Intent(this, ListPuntiVenditaActivity.class);
		
		startActivity(intentSceltaPV);
		overridePendingTransition(R.anim.fade_right_in, R.anim.fade_right_out);
		
	}
	
	/**
	 * Shows a five-entry share dialog. The index "which" follows the order of the array below, so
	 * reordering the labels means reordering the cases too.
	 */
	public void clickConsiglia(View v)
	{    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Suggerisci App");
    	builder.setItems(new CharSequence[]
            {"Facebook", "Twitter", "WhatsApp", "E-Mail", "Messaggio"}, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                    switch (which) 
                    {
                        // Targets one app's share component by explicit class name. If that app is
                        // missing, startActivity throws, and the catch opens a web share page in
                        // the browser instead.
                        case 0:
                        {                        
                        	 try 
                             { 
                        		 Intent i = new Intent();
                        		 i.setClassName("com.facebook.katana", "com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
                        		 i.setAction("android.intent.action.SEND");
                        		 i.setType("text/plain");
                        		 i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=it.x5g.app.faistore");
                        		 startActivity(i);
                             } 
                             catch (Exception e) 
                             {
                             	 String sAux = "https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id=it.x5g.app.faistore";
                             	 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sAux));
                             	 startActivity(i);
                        	 }
                        }                
                        break;
                        // Opens a web share page in the browser with the message already in its
                        // query.
                        case 1:   
                        {                        	                      	
                        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=Scarica l'app di Demo Shop: è utilissima e gratis!  - https://play.google.com/store/apps/details?id=it.x5g.app.faistore"));
    						startActivity(browserIntent);	 
						}
                    	break;
                    	// setPackage limits the chooser to that single app. When the app is
                    	// missing, the exception is caught and a toast says so.
                    	case 2: 
                    	{
                    		Intent waIntent = new Intent(Intent.ACTION_SEND); waIntent.setType("text/plain");

                    		String text = "Scarica l'app di Demo Shop: è utilissima e gratis!" + " - https://play.google.com/store/apps/details?id=it.x5g.app.faistore";
                    		
                    		waIntent.setPackage("com.whatsapp");
                    		 
                    		if (waIntent != null) 
                    		{
                    			waIntent.putExtra(Intent.EXTRA_TEXT, text);
                    			try 
                    			{
                    				startActivity(Intent.createChooser(waIntent, "Invia con"));
                    			} 
                    			catch (Exception e) 
                                {
                    				Toast.makeText(HomeActivity.this, "WhatsApp non installato.", Toast.LENGTH_LONG).show();
                    				e.printStackTrace();
                    			}
                    		}
                    	}
                    	break;
                    	    
                    	// Html.fromHtml turns the markup into styled text, so mail clients that
                    	// support it show a clickable link. When no app can handle the intent, a
                    	// toast is shown instead.
                    	case 3: 
                    	{
                    		 Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    		 emailIntent.setData(Uri.parse("mailto:"));
                    		 emailIntent.setType("text/html");
                    		 emailIntent.putExtra(Intent.EXTRA_EMAIL,  new String[] {});
                    		 
                    		 emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Scarica l'app di Demo Shop su Play Store");
                    		 emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("Ciao, volevo segnalarti l'app di Demo Shop: è utilissima e gratis!.<br /><br />--------<br /><a href='https://play.google.com/store/apps/details?id=it.x5g.app.faistore'>Provala subito</a>."));
                    		try 
                    		{
                    			startActivity(Intent.createChooser(emailIntent, "Scegli come inviare l'email."));
                             } 
                    		// Catch an exception if there's no email client installed
                    		catch (ActivityNotFoundException ex) 
                    		{
                    			Toast.makeText(HomeActivity.this, "Nessun email client installato.", Toast.LENGTH_LONG).show();
                             }
                    	}
                    	break;
                    	// The "smsto:" URI has no recipient, so the user picks one. The message
                    	// text goes in the "sms_body" extra.
                    	case 4: 
                    	{
                    		Uri uri = Uri.parse("smsto:");
                    		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    		smsIntent.putExtra("sms_body","Scarica l'app di Demo Shop: è utilissima e gratis!" + " - https://play.google.com/store/apps/details?id=it.x5g.app.faistore");

                    		startActivity(smsIntent);
                        }  
                    	break;
                    }
                }
            });
    	builder.create().show();
    }
                
	/**
	 * Tries the app's profile deep link first. When nothing handles it, the exception is caught
	 * and the same page opens on the web.
	 */
	public void clickSeguici(View v)
	{			
		try 
		{ 
			Intent it= new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse("fb://profile/123456789012345"));
			startActivity(it);                      		 
		} 
		catch (Exception e) 
		{
			Intent it= new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse("https://www.facebook.com/examplepage"));
			startActivity(it); 
		}
	}     	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        
        // The menu icon follows the same Data.isNatale() choice as the action bar color.
        if(Data.isNatale())
		{
        	menu.findItem(R.id.action_info_settings).setIcon(R.drawable.infonatale);
		}
		else
		{
			menu.findItem(R.id.action_info_settings).setIcon(R.drawable.info);
		}
        
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {
		// Handle item selection
		switch (item.getItemId()) 
		{
		// The info item opens CreditsActivity with a downward animation; any other item goes to
		// the default handling.
		case R.id.action_info_settings: 
		{
			Intent intent = new Intent(this, CreditsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_down_in, R.anim.fade_down_out);
			return true;
			
		}
		default:
			return super.onOptionsItemSelected(item);
		}

	}
    
    //Classe DownloadWebPageTask per la lettura della stringa Json relativa alle promozioni in corso
	private class DownloadWebpageTask extends AsyncTask<String, Void, String> 
	{
        /**
         * Returns the raw reply, or a fixed error text on IOException. That text then fails JSON
         * parsing in onPostExecute and leads to the "service unavailable" toast.
         */
        @Override        
        protected String doInBackground(String... urls) 
        {              
          // params comes from the execute() call: params[0] is the url.
          try 
          {        	  
              return DownloadUrl(urls[0]);
              
          } 
          catch (IOException e) 
          {
        	  
            return "Unable to retrieve web page. URL may be invalid.";
          }
        }

        @Override
        protected void onPostExecute(String result)
        {                
        	// Keeps the raw reply in the field before parsing it.
        	stringJson = result;
        	String userIdServer = null;
        	try
        	{
        		// Expects an object with "user" holding an "id" and with "idpromo". The user id is
        		// read first, so if it is missing promoid is not updated either.
        		JSONObject json = new JSONObject(stringJson);
        		userIdServer = json.getJSONObject("user").getString("id");
        		promoid = json.getString("idpromo");
        	}
        	catch(JSONException e)
        	{
        		e.printStackTrace();
        		Toast.makeText(getApplicationContext(), "Servizio non disponibile.", Toast.LENGTH_SHORT).show();
        	}
        	
        	SharedPreferences settings = getSharedPreferences("MyPref", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
   	        
			// The reply is routed by local state. With no stored user id, the server's id is saved
			// and onboarding starts. With a recognised sex value, the home menu is shown. Anything
			// else sends the user back to onboarding.
			String userIdPhone = settings.getString("userId", "n.n.");
			String swSesso = settings.getString("sesso", "n.n.");
        	
			// Onboarding finishes this activity, so the home menu is never shown on a first
			// launch.
			if(userIdPhone.equalsIgnoreCase("n.n."))
			{
				// Without the server's id the onboarding would start again later: wait for a new launch.
				if(userIdServer == null)
				{
					progressBar.setVisibility(View.INVISIBLE);
					return;
				}
				editor.putString("userId", userIdServer);
				editor.commit();
			
				Intent intentPrimoAccess = new Intent(getApplicationContext(), EntryFirstActivity.class);			
				startActivity(intentPrimoAccess);
				finish();
			}
			else if(swSesso.equalsIgnoreCase("maschile") || swSesso.equalsIgnoreCase("femminile") || swSesso.equalsIgnoreCase("maschio") || swSesso.equalsIgnoreCase("femmina") )
			{
				//Immagine di sfondo
				if(promoid != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					new BackgroundImageDownloadTask(imageSfondo).execute("http://www.shop.example/api/immagini/promo/"+promoid+"_landscape.jpg");
				}
				else if(promoid != null)
				{
					new BackgroundImageDownloadTask(imageSfondo).execute("http://www.shop.example/api/immagini/promo/"+promoid+".jpg");
				}    				 
								
				imagePromozioni.setVisibility(ImageView.VISIBLE);
				imagePuntiVendita.setVisibility(ImageView.VISIBLE);
				imageConsiglia.setVisibility(ImageView.VISIBLE);
				imageSeguici.setVisibility(ImageView.VISIBLE);
					
				progressBar.setVisibility(View.INVISIBLE);
					
			}
			else
        	{				
				// A user id exists but no recognised sex value is stored, so onboarding runs
				// again.
				Intent intentPrimoAccess = new Intent(getApplicationContext(), EntryFirstActivity.class);			
				startActivity(intentPrimoAccess);
				finish();
        	}
        }
	}
	
	//Classe per la creazione dell'immagine di sfondo
	private class BackgroundImageDownloadTask extends AsyncTask<String, Void, Bitmap> 
	{
		/**
		 * The view is fixed when the task is created, so a task started before a layout change
		 * writes into the view it was given.
		 */
		ImageView bmImage;

		public BackgroundImageDownloadTask(ImageView bmImage)
		{
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) 
		{

			String urlImage = urls[0];
			Bitmap bitmap = null;
			try
			{
				// decodeStream returns null for data it cannot decode. An OutOfMemoryError or any
				// other exception also leaves the result null.
				InputStream in = new URL(urlImage).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
			catch (OutOfMemoryError e)
			{

			}
			catch (Exception e)
			{
				if (e != null)
				{
					Log.e("Error", e.getMessage());
				}
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result)
		{
			// A null result clears the picture, because setImageBitmap(null) removes the current
			// image.
			bmImage.setImageBitmap(result);
		}
	}

}
