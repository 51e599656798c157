/*
 * Reads the server's reply to an order verification: succeed takes the value of result.verified,
 * and errors collects messages from the reply, or a fixed message for null or unparsable input.
 */
package com.drarilio.clickandeat.android.user.datatranfer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOrder {
	private boolean succeed=false;
	private ArrayList<String> errors = new ArrayList <String>();
	
	public  VerifyOrder(String result){
		if (result==null) {
			errors.add("Παρουσιάστηκε Σφάλμα");
			return;
		}
		try {
			JSONObject mainObject = new JSONObject(result);
			if (mainObject.has("result")){
				mainObject = mainObject.getJSONObject("result");
				succeed = mainObject.getBoolean("verified");
			} else if (mainObject.has("errors")){
				// Unlike the submit reply, "errors" is a flat array of strings. The code
				// "verification" is replaced by a Greek message saying the code could not be
				// confirmed; other entries are copied as given.
				JSONArray errorArray = mainObject.getJSONArray("errors"); 
				for (int i=0 ;i<errorArray.length();i++){
					if (errorArray.getString(i).equals("verification")){
						this.errors.add("Δεν μπόρεσε να γίνει επιβεβαίωση του κωδικού");
					} else this.errors.add(errorArray.getString(i));
				}
			}		
		} catch (JSONException e) {
			errors.add("Probleb JSON");
		}
		
	}
	
	public boolean isSucceed() {
		return succeed;
	}

	public ArrayList<String> getErrors() {
		return errors;
	}

}
