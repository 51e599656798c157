/*
 * Turns the server's reply to an order submission into a success flag, the new order's id and
 * uuid, and a list of messages. On success the id and uuid are stored locally through
 * DBHelper.insertOrder before succeed is set. Otherwise the reply's error texts are collected, or
 * a fixed message is added for null or unparsable input.
 */
package com.drarilio.clickandeat.android.user.datatranfer;

import com.drarilio.clickandeat.android.user.database.DBHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderStatus {
	private boolean succeed=false;
	private ArrayList<String> errors = new ArrayList <String>();
	private String id="";
	private String uuid="";
	
	public SubmitOrderStatus (String result){
		if (result==null) {
			errors.add("Παρουσιάστηκε Σφάλμα");
			return;
		}
		try {
			JSONObject mainObject = new JSONObject(result);
			if (mainObject.has("result")){
				mainObject = mainObject.getJSONObject("result");
				JSONObject order = mainObject.getJSONObject("order"); 
				this.id = order.getString("id");
				this.uuid = order.getString("uuid");
				// Missing "order", "id" or "uuid" fields throw before this point, so nothing is
				// stored and succeed stays false.
				DBHelper.insertOrder(this.id,this.uuid);
				succeed = true;
			
			} else if (mainObject.has("errors")){
				// Here "errors" maps field names to arrays of messages, and every message is
				// flattened into one list; for example {"errors":{"phone":["a","b"]}} yields [a,
				// b].
				mainObject = mainObject.getJSONObject("errors");
				JSONArray names = mainObject.names();
				for (int i=0; i<names.length();i++){
					String name = names.get(i).toString();
					JSONArray errorsString = mainObject.getJSONArray(name);
					for (int j=0; j<errorsString.length();j++){
						errors.add(errorsString.getString(j));
					}
				}		
			}
		} catch (JSONException e) {
			errors.add("Probleb JSON");
		}	
	}
	
	public String getId(){
		return this.id;
	}
	
	public String getUuid(){
		return this.uuid;
	}

	public boolean isSucceed() {
		return succeed;
	}

	public ArrayList<String> getErrors() {
		return errors;
	}
	
	
}
