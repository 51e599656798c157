package com.drarilio.clickandeat.android.user.control;

/**
 * Checked exception that only passes its message on to Exception.
 */
public class InternetException extends Exception{

	private static final long serialVersionUID = -3619490776110888302L;

	/**
	 * Δημιουργεί ένα αντικείμενο InternetException. 
	 * Παίρνει ως παράμετρο την String message η οποία δίνει περιγραφή για το αιτιό που οδηγήσε στο exception και
	 * την προωθεί στο super
	 * @param message
	 */
	public InternetException(String message){
		super(message);
	}

}
