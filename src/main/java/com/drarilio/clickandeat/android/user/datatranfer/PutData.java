/*
 * Sends form data as an HTTP PUT by reusing all of PostData's request handling and swapping only
 * the request object it builds.
 */
package com.drarilio.clickandeat.android.user.datatranfer;

import android.content.Context;

import com.drarilio.clickandeat.android.user.control.InternetException;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;

/**
 * The PUT twin of PostData: the same checks, trust store, credentials and response handling, sent
 * as an HTTP PUT.
 */
public class PutData extends PostData {

	PutData(Context context, String url, String api) {
		super(context, url, api);
	}

	public String PUTData(String completeURL, List<NameValuePair> nameValuePairs) throws Exception, RuntimeException, InternetException {
		// Delegates to POSTData unchanged; the PUT comes from the newRequest override, so both
		// method names send through the same code.
		return POSTData(completeURL, nameValuePairs);
	}

	/**
	 * Factory hook: returning an HttpPut here is all this class changes from PostData.
	 */
	@Override
	HttpEntityEnclosingRequestBase newRequest(String uri) {
		return new HttpPut(uri);
	}
}
