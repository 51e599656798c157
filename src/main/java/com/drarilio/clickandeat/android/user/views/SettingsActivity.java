/*
 * Shows the preference screen from the settings resource and checks edits to the user name and
 * phone before they are stored. Each listener returns false to reject a value, which the
 * preference framework then does not save, and shows a one-button error dialog wired to
 * customDialogHandler.
 */
package com.drarilio.clickandeat.android.user.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import com.drarilio.android.customdialog.CustomDialog;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.control.CheckLanguage;

public class SettingsActivity extends PreferenceActivity{

	private Context context;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		setContentView(R.layout.custom_prefs);

		this.context=this;
		this.activity=this;

		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/PFLiberaPro_Bold.ttf");  

		TextView header = (TextView)findViewById(R.id.header);
		header.setTypeface(type);
		
		EditTextPreference edt = (EditTextPreference) findPreference("user_name");
		// The new name is accepted only when CheckLanguage.check returns true for it.
		edt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean res = true;
				CheckLanguage check = new CheckLanguage();
				if(!check.check(newValue.toString())){
					res = false;
					CustomDialog.showDialog(activity,  context, context.getResources().getString(R.string.activity_settings_error_title), context.getResources().getString(R.string.activity_settings_error_greek_characters), CustomDialog.DIALOG_ONE_BUTTON, customDialogHandler, 1);
				}
				return res;
			}
		});

		edt = (EditTextPreference) findPreference("user_phone");
		edt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean res = true;
				if(!validatePhone(newValue.toString())){
					res = false;
					CustomDialog.showDialog(activity, context, context.getResources().getString(R.string.activity_settings_error_title), context.getResources().getString(R.string.activity_settings_error_phone), CustomDialog.DIALOG_ONE_BUTTON, customDialogHandler, 1);
				}
				return res;
			}
		});

	}

	/**
	 * Ignores every message; the error dialogs only inform the user and need no follow-up.
	 */
	private Handler customDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:break;
			}
		}
	};
	
	/**
	 * Accepts only strings that start with "69" and are exactly 10 characters long: "6912345678"
	 * passes, while "2101234567" and "691234567" fail. The remaining characters are not checked.
	 */
	private boolean validatePhone(String phone){
		boolean res=true;

		if (!phone.startsWith("69") || phone.length() != 10){
			res = false;        
		} 

		return res;
	}
}
