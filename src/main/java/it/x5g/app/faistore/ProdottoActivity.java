/*
 * Shows the product picked in GridProdottiActivity: the promotion's name as title, the product's
 * cell as the grid draws it (name and image, from the promotion's cache folder or downloaded into
 * it) and the promotion's dates. The product is found in the promotion's JSON by the 1-based
 * position of the click.
 */
package it.x5g.app.faistore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * NewApi lint is silenced for the whole class because getActionBar is reached only behind the
 * Honeycomb check in onCreate.
 */
@SuppressLint("NewApi")
public class ProdottoActivity extends Activity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_prodotto);
		setTitle(R.string.title_activity_prodotto);
		// The action bar exists only from Honeycomb on, so the up arrow, the colour (chosen by
		// Data.isNatale()) and the title colour are all set inside this check.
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

			// The platform's action bar title id is looked up by name; 0 means the name is unknown
			// and findViewById can still return null, so both cases skip the recolouring.
			int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

			if (titleId > 0) {
				TextView txt = (TextView) this.findViewById(titleId);
				if (txt != null)
					txt.setTextColor(Color.rgb(255, 255, 255));
			}

		}

		// Only normal and small screens are locked to portrait; large skips the block and any
		// other size, such as xlarge, matches neither inner branch, so both keep free rotation.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE) {
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		Intent intentMyPromozioni = getIntent();
		String packageName = getPackageName();
		String stringFileJson = intentMyPromozioni.getStringExtra(packageName
				+ ".myStringFileJson");
		setTitle(intentMyPromozioni.getStringExtra(packageName
				+ ".myNomePromo"));
		// The extra holds the clicked position as text and counts from 1, while the adapter counts
		// from 0: "2" gives index 1, the second product in "prodotti".
		int position = Integer.parseInt(intentMyPromozioni.getStringExtra(packageName
				+ ".myPositionClick")) - 1;

		((TextView) findViewById(R.id.textViewDate)).setText("Dal "
				+ intentMyPromozioni.getStringExtra(packageName + ".partenza")
				+ " al "
				+ intentMyPromozioni.getStringExtra(packageName + ".scadenza"));

		try {
			// The cell is built by asking an AdapterImageView over the promotion's products for
			// the view at that index, with no recycled view, and it is inserted at child index 0
			// so it sits above whatever layoutProdotto already holds.
			JSONObject promozione = new JSONObject(stringFileJson)
					.getJSONObject("promozione");
			LinearLayout layoutProdotto = (LinearLayout) findViewById(R.id.layoutProdotto);
			layoutProdotto.addView(new AdapterImageView(getApplicationContext(),
					promozione.getJSONArray("prodotti"), promozione.getString("id"))
					.getView(position, null, layoutProdotto), 0);
		} catch (Exception e1) {
			// A parse error or a missing key is only printed; the screen then keeps its title and
			// dates without the product cell.
			e1.printStackTrace();
		}
	}

	// BACK BUTTON
	@Override
	public void onBackPressed() {
		// The transition override comes right after finish so that it applies to this exit.
		finish();

		overridePendingTransition(R.anim.fade_left_in, R.anim.fade_left_out);
	}

	// BACK ACTION BAR BUTTON
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the up arrow enabled in onCreate; it closes the screen with the
		// same animation as back, and any other item goes to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.fade_left_in, R.anim.fade_left_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
