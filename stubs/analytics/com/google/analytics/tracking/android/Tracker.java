/*
 * Stand-in for Google Analytics v2's Tracker, which no registry serves. It has only the members
 * the app calls and sends nothing.
 */
package com.google.analytics.tracking.android;

public class Tracker {

	/**
	 * Sends nothing here; the real Tracker sends a hit.
	 */
	public void sendView(String view) {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}
}
