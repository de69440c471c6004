/*
 * Shows an info screen and reports user actions to a remote API. Every entry point builds the same
 * GET query from an operation name, the stored user id, the push registration id and the app
 * version. If a network is active, it runs that query in DownloadWebpageTask and ignores the
 * reply. The click handlers send their own operation and then open a website, a social profile or
 * an email chooser. Navigation does not depend on the request, so it still happens when the device
 * is offline. registrationId is read once in onCreate and reused by all handlers.
 */
package it.x5g.app.faistore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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

@SuppressLint("NewApi")
public class CreditsActivity extends Activity {
	/**
	 * Each handler rebuilds this URL from scratch before sending, so parameters from an earlier
	 * request never build up.
	 */
	private String stringUrl;
	/**
	 * Read from the preferences named after HomeActivity, with an empty string as the default. It
	 * is therefore never null here, and with no stored id the query carries "&deviceToken=" with
	 * an empty value.
	 */
	private String registrationId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits);
		setTitle(R.string.title_activity_credits);
		// The action bar exists only from API level 11. The title TextView is found through the
		// framework's internal identifier. If that lookup returns 0 or no view, the title colour
		// is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {			
			getActionBar().setDisplayHomeAsUpEnabled(true);
			if(Data.isNatale())
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fainatale)));
			else
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.faiblue)));
			int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
			if (actionBarTitleId > 0) {
				TextView title = (TextView) findViewById(actionBarTitleId);
				if (title != null) {
					title.setTextColor(Color.rgb(255, 255, 255));
				}
			}
		}
		// Only normal and small screens are locked to portrait; large and any other size keep
		// their default orientation.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE) {
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		stringUrl="https://www.catalog-app.example/api/index.php";
		// Falls back to "n.n." when no user id has been saved, so the query always carries a
		// userid value.
		String userIdPhone=getSharedPreferences("MyPref", MODE_PRIVATE).getString("userId", "n.n.");
		registrationId = getSharedPreferences(HomeActivity.class.getSimpleName(),Context.MODE_PRIVATE).getString("registration_id", "");
		String operazione="info";
		// The finished query takes the form
		// ?op=info&userid=<id>&deviceToken=<token>&appVersion=<version>.
		stringUrl+= "?op="+operazione;
		stringUrl+= "&userid="+userIdPhone;
		if(registrationId!=null)
			stringUrl+= "&deviceToken="+registrationId;
		stringUrl+= "&appVersion="+HomeActivity.appVersion;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// When offline, no request is made and nothing is queued for later; only a short toast is
		// shown.
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			new DownloadWebpageTask().execute(stringUrl);
		} else {
			Toast t=Toast.makeText(getApplicationContext(), "Nessuna connessione attiva!", 
					Toast.LENGTH_SHORT);t.show();
		}
	}


	/**
	 * Takes a View argument, as a layout onClick handler requires.
	 */
	public void callFaiStore(View view){
		stringUrl="https://www.catalog-app.example/api/index.php";
		String userIdPhone=getSharedPreferences("MyPref", MODE_PRIVATE).getString("userId", "n.n.");
		String operazione="sitofai";
		stringUrl+= "?op="+operazione;
		stringUrl+= "&userid="+userIdPhone;
		if(registrationId!=null)
			stringUrl+= "&deviceToken="+registrationId;
		stringUrl+= "&appVersion="+HomeActivity.appVersion;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			new DownloadWebpageTask().execute(stringUrl);
		} else {
			Toast t=Toast.makeText(getApplicationContext(), "Nessuna connessione attiva!", 
					Toast.LENGTH_SHORT);t.show();
		}
		// The site opens at once, without waiting for the background request or depending on
		// whether it was sent.
		Uri uri = Uri.parse("http://www.catalog-app.example");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void callx5g(View view){
		stringUrl="https://www.catalog-app.example/api/index.php";
		String userIdPhone=getSharedPreferences("MyPref", MODE_PRIVATE).getString("userId", "n.n.");
		String operazione="sitox5g";
		stringUrl+= "?op="+operazione;
		stringUrl+= "&userid="+userIdPhone;
		if(registrationId!=null)
			stringUrl+= "&deviceToken="+registrationId;
		stringUrl+= "&appVersion="+HomeActivity.appVersion;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			new DownloadWebpageTask().execute(stringUrl);
		} else {
			Toast t=Toast.makeText(getApplicationContext(), "Nessuna connessione attiva!", 
					Toast.LENGTH_SHORT);t.show();
		}
		Uri uri = Uri.parse("http://www.dev-studio.example/home");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void callFacebook(View view){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		 try {
		     // Tries the social app's own URI scheme first. If no activity handles it,
		     // startActivity throws, and the same intent is retried with the web page.
		     intent.setData(Uri.parse("fb://profile/000000000000000"));
		     startActivity(intent);
		 } catch (Exception e) {
			 intent.setData(Uri.parse("https://www.facebook.com/catalogpage"));
		     startActivity(intent);
		 }
	}

	public void callInviaEmail(View view){
		stringUrl="https://www.catalog-app.example/api/index.php";
		String userIdPhone=getSharedPreferences("MyPref", MODE_PRIVATE).getString("userId", "n.n.");
		String operazione="sendmailfai";
		stringUrl+= "?op="+operazione;
		stringUrl+= "&userid="+userIdPhone;
		if(registrationId!=null)
			stringUrl+= "&deviceToken="+registrationId;
		stringUrl+= "&appVersion="+HomeActivity.appVersion;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			new DownloadWebpageTask().execute(stringUrl);
		} else {
			Toast t=Toast.makeText(getApplicationContext(), "Nessuna connessione attiva!", 
					Toast.LENGTH_SHORT);t.show();
		}
		// The chooser lists apps that can send plain text, with the recipient prefilled. If none
		// is installed, ActivityNotFoundException is caught and a toast is shown instead.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@catalog-app.example"});
		try {
			startActivity(Intent.createChooser(emailIntent, "Scegli come inviare l'email."));
		}catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Nessun email client installato.",Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * The response is never used, because onPostExecute is empty, so each request matters only on
	 * the server side.
	 */
	private class DownloadWebpageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// params comes from the execute() call: params[0] is the url.
			try {
				return DownloadUrl(urls[0]);
			} catch (IOException e) {
				// The error text replaces the body but is discarded like any other reply.
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Runs a blocking GET and joins the body's lines with no separators, so "a\nb" becomes "ab".
	 * Protocol and I/O errors, including an unsupported encoding, are printed rather than thrown.
	 * Whatever text was read before the error is returned, and it may be empty.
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
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line;
				while((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			return builder.toString();
		} finally {
			if (is != null) {   
				is.close();
			} 
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// overridePendingTransition is called right after finish so the fade animations apply to
		// this exit.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.fade_up_in, R.anim.fade_up_out);
			result=true;
			break;
		default:
			result=super.onOptionsItemSelected(item);

		}
		return result;
	}
}
