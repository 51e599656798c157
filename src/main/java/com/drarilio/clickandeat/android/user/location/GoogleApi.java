/*
 * Looks up addresses through the Google Geocoding web service and turns each result into an
 * Address. getAutoCompleteList builds the request URL, getdata performs the GET and parses the
 * body as JSON, and createAddressObject maps one result entry. Failures return null instead of
 * throwing and record a message in ERROR, read through getError. ERROR is not cleared by a later
 * success, so it describes the most recent failure.
 */
package com.drarilio.clickandeat.android.user.location;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleApi {
	private static final String LOG_TAG = "GoogleApi";

  /**
   * Read once at class load; the "geocode.base" system property can point requests at another
   * endpoint.
   */
  private static final String PLACES_API_BASE = System.getProperty("geocode.base", "https://maps.googleapis.com/maps/api/geocode");
  private static final String OUT_JSON = "/json";
  
  private String ERROR="";
  
  public ArrayList<Address> getAutoCompleteList (String input){
	  ArrayList<Address> resultList;
	  
	  StringBuilder sb = new StringBuilder(PLACES_API_BASE+OUT_JSON);
	  try {
		// The query is prefixed with the country before encoding: input "Ermou 10" becomes
		// "?address=+GREECE%2C%2BErmou+10", since URLEncoder turns "," into %2C, "+" into %2B and
		// spaces into "+".
		sb.append("?address=+"+URLEncoder.encode("GREECE,+"+input, "utf8"));
	} catch (UnsupportedEncodingException e) {
		ERROR=e.toString();
		return null;
	}
	  // Requests Greek-language results.
	  sb.append("&language=el");
      sb.append("&sensor=false");

      JSONObject jsonObj =  getdata (sb.toString());
      if (jsonObj == null) return null;
      
      try {
          // A missing "results" key ends in null, while an empty array gives an empty list, so
          // callers can tell a failure from no matches.
          JSONArray predsJsonArray = jsonObj.getJSONArray("results");
          resultList = new ArrayList<Address>();
          for (int i = 0; i < predsJsonArray.length(); i++) {
        	  JSONObject line = predsJsonArray.getJSONObject(i); 
        	  Address address = createAddressObject(line);
        	  // If any single entry fails to map, the whole lookup returns null rather than a
        	  // partial list.
        	  if (address==null) return null;
        	  resultList.add(address);
          }
      } catch (JSONException e) {
          ERROR = "Cannot process JSON results";
          Log.e(LOG_TAG, "Cannot process JSON results", e);
          return null;
      }

      return resultList;
	
  }
  
  /**
   * "formatted_address" is required, while the components and geometry are optional. A component
   * may carry several types, and each recognised type writes its long_name. A later component of
   * the same type overwrites an earlier one. Other types are ignored, so area stays "".
   */
  private Address createAddressObject(JSONObject line) {
	  
		  Address address = new Address();
		  JSONArray address_components;
		  JSONObject current;
		  
		  try {
			address.setFormatedAddress(line.getString("formatted_address"));
			if (line.has("address_components")) {
				address_components = line.getJSONArray("address_components");
				for (int j=0; j< address_components.length(); j++){
					current = address_components.getJSONObject(j);
					JSONArray type = current.getJSONArray("types");
					for (int k=0; k< type.length(); k++){
						if (type.get(k).toString().equals("street_number")){
							address.setNumber(current.getString("long_name"));
						} else if(type.get(k).toString().equals("postal_code")) {
							address.setCode(current.getString("long_name"));
						} else if (type.get(k).toString().equals("route")) {
							address.setRoad(current.getString("long_name"));
						} else if (type.get(k).toString().equals("locality")) {
							address.setCity(current.getString("long_name"));
						}   else if (type.get(k).toString().equals("country")){
							address.setCountry(current.getString("long_name"));
						}
					}
				}
			}
			
			if (line.has("geometry")){
				current = line.getJSONObject("geometry");
				if (current.has("location")){
					current = current.getJSONObject("location");
					// Coordinates are kept as text exactly as the reply gives them; isSet later
					// needs both to be non-empty.
					address.setLat(current.getString("lat"));
					address.setLng(current.getString("lng"));
				}
			}
		} catch (JSONException e) {
	          ERROR = "Cannot process JSON results";
	          Log.e(LOG_TAG, "Cannot process JSON results", e);
	          return null;
		}
          
	  return address;
		
	  }
  
  /**
   * Reads the whole body in 1024-char chunks before parsing. An HTTP error status makes
   * getInputStream throw IOException, which ends in null. The finally block disconnects on every
   * path, including the successful return.
   */
  private JSONObject getdata (String url_string){
	  HttpURLConnection conn = null;
      StringBuilder jsonResults = new StringBuilder();
      try {
          URL url = new URL(url_string);
          conn = (HttpURLConnection) url.openConnection();
          InputStreamReader in = new InputStreamReader(conn.getInputStream());

          // Load the results into a StringBuilder
          int read;
          char[] buff = new char[1024];
          while ((read = in.read(buff)) != -1) {
              jsonResults.append(buff, 0, read);
          }
          
          return new JSONObject(jsonResults.toString());
      } catch (MalformedURLException e) {
          ERROR = "Error processing Places API URL";
          Log.e(LOG_TAG, "Error processing Places API URL", e);
          return null;
      } catch (IOException e) {
    	  ERROR = "Error connecting to Places API";
          Log.e(LOG_TAG, "Error connecting to Places API", e);
          return null;
      } catch (JSONException e){
    	  ERROR = "Error JASONException";
    	  return null;
      }finally {
          if (conn != null) {
              conn.disconnect();
          }
      }
 }

   
public String getError(){
	   return ERROR;
}

}
