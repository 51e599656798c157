/*
 * Home screen: it loads the default preferences, copies the saved name and phone into the shared
 * user in RamRepository, and counts app starts up to five. Three visible buttons each play a press
 * animation and open search, the city list or settings once it ends. The back key asks for
 * confirmation, and a yes answer ends the process. Analytics record a "/home" view unless debug
 * mode is on.
 */
package com.drarilio.clickandeat.android.user.views;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.drarilio.android.animations.AnimationFactory;
import com.drarilio.android.customdialog.CustomDialog;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.database.DBHelper;
import com.drarilio.clickandeat.android.user.datatranfer.ServerConnectionSettings;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;

public class ClickAndEat extends Activity {

	private Button gps;
	private Button cities;
	private Button settings;
	private Button search;

	// GA
	private Tracker mGaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_click_and_eat);

		// With readAgain false, the defaults from the settings XML are written only if they have
		// never been applied before. Because this runs before the reads below, the keys exist, and
		// the "" fallback matters only if a key has no default.
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// setButtons assigns the button fields that entryAnimate uses in onResume, and onCreate
		// always runs before onResume.
		setButtons();

		DBHelper.setdb(this);

		// set user preferences
		RamRepository.getInstance().getUserInstance()
				.setName(prefs.getString("user_name", ""));
		RamRepository.getInstance().getUserInstance()
				.setPhone(prefs.getString("user_phone", ""));

		// show user animation
		ImageView image2 = (ImageView) findViewById(R.id.imageView2);
		image2.setVisibility(View.INVISIBLE);
		image2.startAnimation(AnimationFactory.transparency());

		// increment use times
		SharedPreferences useTimes = getSharedPreferences("use_times", 0);
		int times = useTimes.getInt("use_times", 0);

		if (times < 5)
			useTimes.edit().putInt("use_times", times + 1).commit();

	}

	// GA methods
	@Override
	public void onStart() {
		super.onStart();

		// Skipped in debug mode, and onStop checks the same flag, so start and stop tracking stay
		// paired.
		if (!ServerConnectionSettings.getInstanse().getDebugMode()) {
			EasyTracker.getInstance().setContext(this);

			mGaTracker = EasyTracker.getTracker();

			// start tracking
			EasyTracker.getInstance().activityStart(this);
			mGaTracker.sendView("/home");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!ServerConnectionSettings.getInstanse().getDebugMode())
			EasyTracker.getInstance().activityStop(this);
	}

	// end of GA methods

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the button animations replay each time the user returns from
		// another screen.
		entryAnimate();
	}

	private void entryAnimate() {
		// Only the three visible buttons get entry animations, each built with its own value (0,
		// 200, 400). The gps button is hidden, so it gets none.
		search.setAnimation(AnimationFactory.mainButtons(0));
		cities.setAnimation(AnimationFactory.mainButtons(200));
		settings.setAnimation(AnimationFactory.mainButtons(400));
	}

	private void setButtons() {
		// Find location from GPS
		gps = (Button) findViewById(R.id.gps_location);
		// This listener only plays the press animation and opens no screen. The button is set to
		// GONE right after.
		gps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Load the Animation
				Animation set = AnimationUtils.loadAnimation(getBaseContext(),
						R.anim.button_action);
				// Register Animation listener to respond to animation progress
				// events
				set.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});

				gps.setAnimation(set);

			}
		});
		gps.setVisibility(View.GONE);

		// Search shop from text
		search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The repository city is set to null before the address search opens.
				RamRepository.getInstance().setCity(null);

				// Load the Animation
				Animation set = AnimationUtils.loadAnimation(getBaseContext(),
						R.anim.button_action);
				// Register Animation listener to respond to animation progress
				// events
				set.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// Navigation waits for onAnimationEnd, so the press animation finishes
						// before the new screen starts.
						startSearchPage();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {

					}
				});

				search.setAnimation(set);

			}

		});

		// List of supported cities
		cities = (Button) findViewById(R.id.cities);
		cities.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Load the Animation
				Animation set = AnimationUtils.loadAnimation(getBaseContext(),
						R.anim.button_action);
				// Register Animation listener to respond to animation progress
				// events
				set.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						startCitiesPage();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				cities.setAnimation(set);

			}
		});

		// Settings
		settings = (Button) findViewById(R.id.settings);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Load the Animation
				Animation set = AnimationUtils.loadAnimation(getBaseContext(),
						R.anim.button_action);
				// Register Animation listener to respond to animation progress
				// events
				set.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						startSettingsPage();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});

				settings.setAnimation(set);
			}
		});

	}

	private void startCitiesPage() {
		Intent i = new Intent(this, ListCities.class);
		startActivity(i);
	}

	private void startSearchPage() {
		Intent i = new Intent(this, SearchAddress.class);
		startActivity(i);
	}

	private void startSettingsPage() {
		Intent i = new Intent(this, SettingsList.class);
		startActivity(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows a yes/no dialog instead of leaving. super.onKeyDown isn't called for this
		// key, so the default back handling doesn't run from here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			CustomDialog.showDialog(this, this, "",
					getResources()
							.getString(R.string.activity_clickneat__exit_message),
					CustomDialog.DIALOG_TWO_BUTTONS, customDialogHandler, 1);
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private Handler customDialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// exit dialog
			case 1:
				// Request code 1 matches the exit dialog above. A yes answer ends the whole
				// process with System.exit(0), not just this activity.
				if (msg.arg2 == CustomDialog.DIALOG_ANSWER_YES)
					System.exit(0);
				break;
			}
		}
	};

}
