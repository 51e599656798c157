package com.drarilio.clickandeat.android.user.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class GetImageFromURL {
	
	
	
	/**
	 * Description: gets the image at the given url and translate it to bitmap
	 * @param stringUrl the image url
	 * @return Bitmap 
	 * @throws NullPointerException
	 */
	public Bitmap getImage( String stringUrl) throws NullPointerException{
	    URL url;
	    Bitmap bm = null;
		try {
			url = new URL(stringUrl);
		    URLConnection ucon = url.openConnection();
		    try (InputStream is = ucon.getInputStream()) {
		    BufferedInputStream bis = new BufferedInputStream(is);
		
		    // The buffer starts at 50 bytes and grows as bytes are appended. The
		    // BufferedInputStream keeps the one-byte reads from going to the connection each time.
		    ByteArrayBuffer baf = new ByteArrayBuffer(50);
		    int current = 0;
		    while ((current = bis.read()) != -1) {
		        baf.append((byte) current);
		    }
		    // decodeByteArray returns null for bytes that are not a decodable image, so null can
		    // come back without an exception.
		    bm = BitmapFactory.decodeByteArray(baf.toByteArray(), 0, baf.length());
		    }
		} catch (IOException e) {
			// Any I/O failure, including a malformed URL, is rethrown as the NullPointerException
			// the Javadoc declares.
			throw new NullPointerException();
		}
		return bm;
      
	
	}
}
