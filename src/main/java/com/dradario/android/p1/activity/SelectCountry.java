/*
 * Lets the user choose one of four countries with radio buttons and saves the choice through
 * SharedPreferenceManager. On creation the sliding menu is disabled. If the stored country matches
 * one of the four names, that button is checked, the choice is preloaded and the menu is
 * re-enabled. Radio clicks update the pending choice. The Done button and Back both save it and
 * finish, but only show a toast while nothing is chosen.
 */
package com.dradario.android.p1.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.pref.SharedPreferenceManager;

public class SelectCountry extends BaseActivity implements View.OnClickListener
{
	
ImageButton Done;
Context context;
RadioButton India;
RadioButton Indonesia;
RadioButton Thailand;
RadioButton Vietnam;

/**
 * Being static, this keeps its value across instances of this activity for the life of the
 * process. A choice made on an earlier visit therefore still counts as chosen.
 */
static String selected_country="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_country);
		context=this;
		Done=(ImageButton)findViewById(R.id.buttonDoneCountry);
		Done.setOnClickListener(this);
		
		India=(RadioButton)findViewById(R.id.radio_india);
		Indonesia=(RadioButton)findViewById(R.id.radio_indonesia);
		Thailand=(RadioButton)findViewById(R.id.radio_thai);
		Vietnam=(RadioButton)findViewById(R.id.radio_viet);
		
		slidingMenu.setSlidingEnabled(false);
		checkCurrentStatus();
	}
	
	private void checkCurrentStatus() {
		
		// The stored value is trimmed and compared ignoring case, so " india " matches India. A
		// value matching none of the four names leaves every button unchecked and the menu
		// disabled.
		String currentCountry=SharedPreferenceManager.getSelectedCountry(context);
		if(currentCountry.trim().equalsIgnoreCase("India"))
		{
			India.setChecked(true);
			selected_country="India";
			Indonesia.setChecked(false);
			Thailand.setChecked(false);
			Vietnam.setChecked(false);
			slidingMenu.setSlidingEnabled(true);

		}
		else if(currentCountry.trim().equalsIgnoreCase("Indonesia"))
		{
			India.setChecked(false);
			Indonesia.setChecked(true);
			selected_country="Indonesia";
			slidingMenu.setSlidingEnabled(true);

			Thailand.setChecked(false);
			Vietnam.setChecked(false);
		}
		else if(currentCountry.trim().equalsIgnoreCase("Thailand"))
		{
			India.setChecked(false);
			Indonesia.setChecked(false);
			slidingMenu.setSlidingEnabled(true);

			Thailand.setChecked(true);
			selected_country="Thailand";
			Vietnam.setChecked(false);
		}
		else if(currentCountry.trim().equalsIgnoreCase("Vietnam"))
		{
			India.setChecked(false);
			Indonesia.setChecked(false);
			slidingMenu.setSlidingEnabled(true);

			Thailand.setChecked(false);
			Vietnam.setChecked(true);
			selected_country="Vietnam";
		}
		
		
	}

	/**
	 * Only a button that is now checked updates the choice. A view id not listed below leaves
	 * selected_country unchanged.
	 */
	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        case R.id.radio_india:
	            if (checked)
	            {
	            	selected_country="India";
	            }
	                break;
	        case R.id.radio_indonesia:
	            if (checked)
	            {
	            	selected_country="Indonesia";
	            }
	                break;
	        case R.id.radio_thai:
	            if (checked)
	            {
	            	selected_country="Thailand";
	            }
	                break;
	        case R.id.radio_viet:
	            if (checked)
	            {
	            	selected_country="Vietnam";
	            }
	                break;
	    }
	}
	

	@Override
	public void onClick(View v) {
		// An empty string means no country has been chosen. The choice is saved before finish, so
		// the saved value is in place as this screen closes.
		if(selected_country.equals(""))
		{
		Toast.makeText(this,getString(R.string.selectCountry) ,Toast.LENGTH_SHORT).show();
		}
		else
		{
			SharedPreferenceManager.setSelectedCountry(context, selected_country);
			finish();
		}

	}
	
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed is never called, so Back closes the screen only after saving a
		// non-empty choice, the same as Done.
		if(selected_country.equals(""))
		{
		Toast.makeText(this,getString(R.string.selectCountry) ,Toast.LENGTH_SHORT).show();
		}
		else
		{
			SharedPreferenceManager.setSelectedCountry(context, selected_country);
			finish();
		}
	
		
	}

}
