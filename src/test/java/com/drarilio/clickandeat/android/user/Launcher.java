/*
 * Launches the app's start screen under Robolectric and prints the replacement server's hosts, the
 * class of the screen that opened and the labels of its shown buttons.
 */
package com.drarilio.clickandeat.android.user;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric is the phone. Starts the replacement server, asks the package manager for the manifest's MAIN/LAUNCHER
 * screen, starts it and prints which screen opened and the texts of its visible buttons.
 * Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Phone.reset();
		// Prints the API host and geocode base that Phone.server() reports, before the screen
		// opens.
		System.out.println("Replacement server: api.server=" + Phone.server().apiHost()
				+ ", geocode.base=" + Phone.server().geocodeBase());
		Activity screen = Phone.launch();
		System.out.println("Screen: " + screen.getClass().getName());
		printButtons(screen.getWindow().getDecorView());
	}

	private static void printButtons(View view) {
		// Walks the view tree depth first from the decor view; isShown also needs every parent
		// visible, so buttons inside hidden groups are left out.
		if (view instanceof Button && view.isShown()) {
			System.out.println("  [" + ((Button) view).getText() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printButtons(group.getChildAt(i));
			}
		}
	}
}
