/*
 * Second onboarding screen. It asks for sex, age range and province, stores the sex and the flag
 * that a profile waits to be sent, and starts HomeActivity with the three answers as extras. It
 * does not go on until a sex is chosen. Like EntryFirstActivity it never stays on the back stack.
 */
package it.x5g.app.faistore;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("NewApi")
public class EntrySecondActivity extends Activity {

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry_second);
		setTitle(R.string.title_second_entry);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			ActionBar actionBar = getActionBar();
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(29, 103, 178)));
			int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
			if (actionBarTitleId > 0) {
				TextView title = (TextView) findViewById(actionBarTitleId);
				if (title != null) {
					title.setTextColor(Color.rgb(255, 255, 255));
				}
			}
		}
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				!= Configuration.SCREENLAYOUT_SIZE_LARGE){
			if( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_NORMAL){

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
					== Configuration.SCREENLAYOUT_SIZE_SMALL){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	/**
	 * Salva il profilo, apre HomeActivity e chiude questa activity
	 * @param view la view cliccata
	 */
	public void callHome(View view){
		int sceltaSesso = ((RadioGroup) findViewById(R.id.radioSesso)).getCheckedRadioButtonId();
		if(sceltaSesso == View.NO_ID){
			Toast.makeText(getApplicationContext(), "Seleziona il sesso.", Toast.LENGTH_SHORT).show();
			return;
		}
		String sesso = (sceltaSesso == R.id.radioMaschio) ? "maschio" : "femmina";
		String eta = ((Spinner) findViewById(R.id.spinnerEta)).getSelectedItem().toString();
		String provincia = ((Spinner) findViewById(R.id.spinnerProvincia)).getSelectedItem().toString();

		SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
		editor.putString("sesso", sesso);
		editor.putString("swProfiling", "ok");
		editor.commit();

		Intent intent = new Intent(this, HomeActivity.class);
		String packName = getPackageName();
		intent.putExtra(packName + ".mySesso", sesso);
		intent.putExtra(packName + ".myEta", eta);
		intent.putExtra(packName + ".myProvincia", provincia);
		startActivity(intent);
		finish();
	}

	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		finish();
	}
}
