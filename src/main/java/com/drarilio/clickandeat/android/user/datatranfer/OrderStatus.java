/*
 * Parses a server reply to an order request, given as a JSON string, into a success flag and a
 * list of error texts. A null reply, or text that is not valid JSON, adds one fixed error message.
 * A reply with an errors array copies each entry in order.
 */
package com.drarilio.clickandeat.android.user.datatranfer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatus {
    private String id;
    private String uuid;
    private boolean succeed = false;
    private ArrayList<String> errors = new ArrayList<String>();

    public OrderStatus(String result) {
        if (result == null) {
            errors.add("Παρουσιάστηκε Σφάλμα");
            return;
        }
        try {
            JSONObject mainObject = new JSONObject(result);
            if (mainObject.has("result")) {
                // The returned value is discarded, but getJSONObject throws when result is not an
                // object. A reply such as {"result":true} therefore goes to the catch and leaves
                // succeed false.
                mainObject.getJSONObject("result");
                succeed = true;
            } else if (mainObject.has("errors")) {
                // A reply with neither key leaves succeed false and errors empty.
                JSONArray errorsArray = mainObject.getJSONArray("errors");
                for (int i = 0; i < errorsArray.length(); i++) {
                    errors.add(errorsArray.getString(i));
                }
            }
        } catch (JSONException e) {
            errors.add("Probleb JSON");
        }
    }

    public String getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }
}
