/*
 * Launches the home screen and checks its buttons, that the stored name and phone reach the
 * in-memory user, the launch counter and the exit question. Each test starts from Phone.reset and
 * keeps the application context for preferences and strings.
 */
package com.drarilio.clickandeat.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.drarilio.clickandeat.android.user.control.User;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.views.ClickAndEat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		Phone.reset();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void startShowsTheHomeButtonsAndLoadsTheSavedUser() throws Exception {
		// commit writes synchronously, so the values are stored before the launch reads them.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("user_name", "Γιάννης").putString("user_phone", "6912345678").commit();

		Activity home = Phone.launch();

		assertTrue(home instanceof ClickAndEat);
		assertEquals(View.VISIBLE, home.findViewById(R.id.search).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.cities).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.settings).getVisibility());
		// The GPS location button starts hidden while the other three show.
		assertEquals(View.GONE, home.findViewById(R.id.gps_location).getVisibility());
		User user = RamRepository.getInstance().getUserInstance();
		assertEquals("Γιάννης", user.getName());
		assertEquals("6912345678", user.getPhone());
	}

	@Test
	public void launchesAreCountedUpToFive() throws Exception {
		// The counter lives in the "use_times" preferences file under the key of the same name.
		SharedPreferences uses = context.getSharedPreferences("use_times", 0);
		for (int i = 1; i <= 6; i++) {
			Phone.launch();
			// Each launch adds one up to five: the sixth launch still reads Math.min(6, 5) = 5.
			assertEquals(Math.min(i, 5), uses.getInt("use_times", 0));
		}
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		Activity home = Phone.launch();

		// Back returns false and, instead of leaving, shows the exit question.
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(R.string.activity_clickneat__exit_message), shadowOf(dialog).getMessage().toString());
		// The negative button cancels, so the home screen does not finish.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Phone.idle();
		assertFalse(home.isFinishing());
	}
}
