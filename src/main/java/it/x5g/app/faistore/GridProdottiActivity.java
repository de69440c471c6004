/*
 * Shows the products of one promotion in a grid and opens a product screen when a cell is tapped.
 * onCreate takes the promotion JSON, name and id from the launching Intent, parses the dates and
 * product array into fields, and builds a query URL that DownloadWebpageTask fetches off the main
 * thread through DownloadUrl. When no JSON came with the Intent, or it failed to parse, the
 * download's onPostExecute fills the same fields and sets the adapter. Otherwise the reply is not
 * used. Both click listeners read these fields at tap time, so a tap sends whatever promotion data
 * is loaded at that moment.
 */
package it.x5g.app.faistore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ProgressBar;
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
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GridProdottiActivity extends Activity {

	/**
	 * The grid and the fields below are shared by onCreate, onConfigurationChanged, the click
	 * listeners and the download callback.
	 */
	private GridView gridView;
	private String stringUrl, stringFileJson, registrationId, nomePromo,
			partenza, scadenza, idPromoReceive;
	private ProgressBar progressGrid;

	/**
	 * Product entries from "promozione"."prodotti"; it stays null until a parse succeeds, and the
	 * adapter and the click listener both index into it by grid position.
	 */
	private JSONArray prodottiJsonArray;

	/**
	 * Rebuilds the screen from the fields already loaded instead of parsing or downloading again.
	 * It does not reapply the small and normal screen padding or the up button set in onCreate.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setContentView(R.layout.activity_grid_promozioni);
		setTitle(nomePromo);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			if (Data.isNatale()) {
				getActionBar().setBackgroundDrawable(
						new ColorDrawable(getResources().getColor(
								R.color.fainatale)));
			} else {
				getActionBar().setBackgroundDrawable(
						new ColorDrawable(getResources().getColor(
								R.color.faiblue)));
			}

			// getIdentifier returns 0 when the platform has no such view id, so the title is
			// recoloured only when the id is found and the view exists.
			int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

			if (titleId > 0) {
				TextView txt = (TextView) this.findViewById(titleId);
				if (txt != null)
					txt.setTextColor(Color.rgb(255, 255, 255));
			}

		}

		((ProgressBar) findViewById(R.id.progressBarGrid)).setVisibility(View.INVISIBLE);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(new AdapterImageView(getApplicationContext(),
				prodottiJsonArray, idPromoReceive));
		gridView.setVisibility(View.VISIBLE);

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				Intent intentMyPromozioni = new Intent(
						getApplicationContext(), ProdottoActivity.class);
				String packageName = getPackageName();
				intentMyPromozioni.putExtra(packageName + ".myStringFileJson",
						stringFileJson);
				intentMyPromozioni.putExtra(packageName + ".myNomePromo",
						nomePromo);
				// The position is sent 1-based as a string, so the first cell sends "1".
				intentMyPromozioni
						.putExtra(packageName + ".myPositionClick", String.valueOf(position + 1));
				intentMyPromozioni.putExtra(packageName + ".partenza", partenza);
				intentMyPromozioni
						.putExtra(packageName + ".scadenza", scadenza);
				// If the array is null or the entry has no "id", the extra is left out and the
				// product screen still starts.
				try {
					intentMyPromozioni.putExtra(packageName + ".idProdotto", 
							prodottiJsonArray.getJSONObject(position)
									.getString("id"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				startActivity(intentMyPromozioni);
				overridePendingTransition(R.anim.fade_right_in,
						R.anim.fade_right_out);
			}

		});
	
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_grid_promozioni);
		setTitle(R.string.title_activity_gridView);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			if (Data.isNatale()) {
				getActionBar().setBackgroundDrawable(
						new ColorDrawable(getResources().getColor(
								R.color.fainatale)));
			} else {
				getActionBar().setBackgroundDrawable(
						new ColorDrawable(getResources().getColor(
								R.color.faiblue)));
			}

			int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

			if (titleId > 0) {
				TextView txt = (TextView) this.findViewById(titleId);
				if (txt != null)
					txt.setTextColor(Color.rgb(255, 255, 255));
			}

		}

		// Only small and normal screens are locked to portrait and padded. Large screens, and
		// sizes matching neither check, keep the layout's own orientation and padding.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE) {
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				gridView = (GridView) findViewById(R.id.gridView1);

				Display display = getWindowManager().getDefaultDisplay();

				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				float density = getResources().getDisplayMetrics().density;

				// calcoliamo il match parent in dp
				float dpWidth = metrics.widthPixels / density;
				// Width of one grid cell in dp; the left padding centres a single cell column.
				int itemWidth = 282;
				// For example, 720 px wide at density 2 gives 360 dp, so (360 - 282) / 2 = 39 dp,
				// which is 78 px of padding. A screen narrower than 282 dp gives a negative value.
				int padding = Math.round((dpWidth - itemWidth) / 2 * density);

				gridView.setPadding(padding, 0, 0, 0);
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				gridView = (GridView) findViewById(R.id.gridView1);

				Display display = getWindowManager().getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				float density = getResources().getDisplayMetrics().density;

				// calcoliamo il match parent in dp
				float dpWidth = metrics.widthPixels / density;
				int itemWidth = 282;
				int padding = Math.round((dpWidth - itemWidth) / 2 * density);

				gridView.setPadding(padding, 0, 0, 0);
			}
		}

		// Looked up again for every screen size, since the branches above assign it only for small
		// and normal screens.
		gridView = (GridView) findViewById(R.id.gridView1);
		progressGrid = (ProgressBar) findViewById(R.id.progressBarGrid);
		gridView.setVisibility(View.VISIBLE);

		Intent intentMyPromozioni = getIntent();
		String packageName = getPackageName();
		// The incoming key is ".myStringResult", while the product screen is sent the same text
		// under ".myStringFileJson".
		stringFileJson = intentMyPromozioni.getStringExtra(packageName
				+ ".myStringResult");
		nomePromo = intentMyPromozioni.getStringExtra(packageName
				+ ".myNomePromo");
		setTitle(nomePromo);
		idPromoReceive = intentMyPromozioni.getStringExtra(packageName
				+ ".myIdPromo");

		// A non-empty JSON string fills the dates and products now, so the grid can be shown
		// before the network reply arrives.
		if (stringFileJson != null && !stringFileJson.equals("")) {
			try {
				JSONObject jRoot = new JSONObject(stringFileJson);
				partenza = jRoot.getJSONObject("promozione").getString(
						"partenza");
				scadenza = jRoot.getJSONObject("promozione").getString(
						"scadenza");
				prodottiJsonArray = jRoot.getJSONObject("promozione")
						.getJSONArray("prodotti");

				progressGrid.setVisibility(View.INVISIBLE);
			} catch (Exception e1) {

				e1.printStackTrace();
				// The promotion is asked for again, as when none is passed.
				stringFileJson = null;
			}
		} 
		// Reads stringFileJson, partenza, scadenza and prodottiJsonArray when the tap happens, so
		// values set later by onPostExecute are included.
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				Intent intentMyPromozioni = new Intent(
						getApplicationContext(), ProdottoActivity.class);
				String packageName = getPackageName();
				intentMyPromozioni.putExtra(packageName + ".myStringFileJson",
						stringFileJson);
				intentMyPromozioni.putExtra(packageName + ".myNomePromo",
						nomePromo);
				intentMyPromozioni.putExtra(packageName + ".partenza", partenza);
				intentMyPromozioni
						.putExtra(packageName + ".scadenza", scadenza);
				intentMyPromozioni
						.putExtra(packageName + ".myPositionClick", String.valueOf(position + 1));
				
				try {
					intentMyPromozioni.putExtra(packageName + ".idProdotto", 
							prodottiJsonArray.getJSONObject(position)
									.getString("id"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				startActivity(intentMyPromozioni);
				overridePendingTransition(R.anim.fade_right_in,
						R.anim.fade_right_out);
			}

		});

		stringUrl = "https://www.shop.example/api/index.php";

		// "n.n." is sent as the user id when no "userId" has been stored.
		SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		String userIdPhone = pref.getString("userId", "n.n.");
		SharedPreferences prefGCMRegId = getSharedPreferences(
				HomeActivity.class.getSimpleName(), Context.MODE_PRIVATE);

		// The stored registration id defaults to "", so the deviceToken parameter is always added,
		// possibly empty.
		registrationId = prefGCMRegId.getString("registration_id", "");

		String operazione = "promozione";
		stringUrl = stringUrl + "?op=" + operazione;
		stringUrl = stringUrl + "&userid=" + userIdPhone;
		stringUrl = stringUrl + "&id=" + idPromoReceive;

		// getPromo=1 is added only when this screen has no usable promotion JSON and needs the
		// server to return it.
		if (stringFileJson == null || stringFileJson.equals(""))
			stringUrl = stringUrl + "&getPromo=1";

		if (registrationId != null)
			stringUrl = stringUrl + "&deviceToken=" + registrationId;
		
		stringUrl = stringUrl + "&appVersion=" + HomeActivity.appVersion;

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// With no active or connecting network, only a toast is shown. If no JSON came in the
		// Intent, the grid then stays without an adapter.
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			new DownloadWebpageTask().execute(stringUrl);
		} else {
			Toast.makeText(getApplicationContext(),
					"Nessuna connessione attiva!", Toast.LENGTH_SHORT).show();
		}

		// stringFileJson is still set only when the parse above succeeded, because the catch
		// clears it. So the adapter is built here only from valid data.
		if (stringFileJson != null && !stringFileJson.equals("")) {
			gridView.setAdapter(new AdapterImageView(getApplicationContext(),
					prodottiJsonArray, idPromoReceive));
		}
	}

	/**
	 * Runs DownloadUrl on a background thread and hands the text to onPostExecute on the UI
	 * thread.
	 */
	private class DownloadWebpageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {

			// urls comes from the execute() call: urls[0] is the url.
			String webContent = "Unable to retrieve web page. URL may be invalid.";
			// An IOException leaves the fixed message as the result. That text is not JSON, so if
			// onPostExecute parses it, it fails and shows the unavailable toast.
			try {
				webContent = DownloadUrl(urls[0]);
			} catch (IOException e) {
			}
			return webContent;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			// The reply is used only when no promotion JSON was loaded from the Intent. Otherwise
			// the request has been sent and its answer is discarded.
			if (stringFileJson == null || stringFileJson.equals("")) {
				try {

					JSONObject jRoot = new JSONObject(result);

					// Stored before the fields are read, so if a later key is missing,
					// stringFileJson already holds the reply while the title, dates and adapter
					// may not be updated.
					stringFileJson = result;
					prodottiJsonArray = jRoot.getJSONObject("promozione")
							.getJSONArray("prodotti");
					// The id, name and dates are taken from the server reply, replacing what the
					// Intent supplied.
					idPromoReceive = jRoot.getJSONObject("promozione")
							.getString("id");
					nomePromo = jRoot.getJSONObject("promozione").getString(
							"nome");
					setTitle(nomePromo);
					partenza = jRoot.getJSONObject("promozione").getString(
							"partenza");
					scadenza = jRoot.getJSONObject("promozione").getString(
							"scadenza");

					gridView.setAdapter(new AdapterImageView(
							getApplicationContext(), prodottiJsonArray,
							idPromoReceive));
					progressGrid.setVisibility(View.INVISIBLE);

				} catch (Exception e1) {

					e1.printStackTrace();
					progressGrid.setVisibility(View.INVISIBLE);
					Toast.makeText(getApplicationContext(),
							"Promozione non disponibile.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Sends a GET and returns the whole body read as UTF-8. The lines are joined with no
	 * separators, which is fine for JSON but drops line breaks.
	 */
	private String DownloadUrl(String myurl) throws IOException {
		InputStream is = null;

		String result = "";
		HttpResponse response;
		HttpEntity entity;
		try {
			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(myurl);
			try {
				response = client.execute(httpGet);
				entity = response.getEntity();
				is = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Exceptions are printed and then rethrown, so the caller decides the fallback
				// text.
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			result = builder.toString();

		} finally {
			// The stream is set only after getContent succeeds, so it is closed only when a body
			// was actually opened, on both success and failure.
			if (is != null) {
				is.close();
			}

		}
		return result;
	}

	// BACK BUTTON
	@Override
	public void onBackPressed() {
		// Finishing before overridePendingTransition lets the left-sliding animation replace the
		// default close transition.
		finish();

		overridePendingTransition(R.anim.fade_left_in, R.anim.fade_left_out);
	}

	// BACK ACTION BAR BUTTON
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar up button closes the screen the same way as the back button, with the
		// same animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.fade_left_in, R.anim.fade_left_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
