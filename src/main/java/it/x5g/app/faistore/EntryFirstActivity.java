/*
 * First onboarding screen. It sets a fixed action bar colour with a white title, locks normal and
 * small screens to portrait, and hands over to EntrySecondActivity. Both going forward and
 * pressing back call finish, so this activity never stays on the back stack.
 */
package it.x5g.app.faistore;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

@SuppressLint("NewApi")
public class EntryFirstActivity extends Activity {

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry_first);
		setTitle(R.string.title_first_entry);
		// The action bar exists only from API level 11. The title view is found by the framework's
		// internal identifier and is left unchanged if the lookup fails.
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
		// Large screens and any size other than normal or small may rotate; only normal and small
		// screens are forced to portrait.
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
	@SuppressLint("NewApi")
	/**
	 * Apre EntrySecondActivity e chiude questa activity
	 * @param view la view cliccata
	 */
	public void callSecondEntry(View view){
		Intent intent = new Intent(this, EntrySecondActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		finish();
	}
}
