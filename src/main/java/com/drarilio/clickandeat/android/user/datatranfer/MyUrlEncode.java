/*
 * Percent-encodes a string with the given charset through URLEncoder, then turns the plus signs
 * that form encoding writes for spaces into "%20".
 */
package com.drarilio.clickandeat.android.user.datatranfer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes one URL path segment. A space becomes "%20", not the "+" of form encoding, and "/" is
 * encoded too, so the segment stays one segment.
 */
public class MyUrlEncode {

	public static String URLencoding(String str, String charset) throws UnsupportedEncodingException {
		// URLEncoder writes a literal "+" as "%2B", so every "+" left after encoding stands for a
		// space: "a b+c" becomes "a+b%2Bc", then "a%20b%2Bc".
		return URLEncoder.encode(str, charset).replace("+", "%20");
	}
}
