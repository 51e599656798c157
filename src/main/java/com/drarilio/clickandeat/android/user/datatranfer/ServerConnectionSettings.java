/*
 * Holds the connection details for the order API: the server host, a Base64 form of a
 * user:password pair (the shape used for HTTP Basic credentials) and a BKS trust store read from a
 * raw resource. The debug constant chooses between the demo and production sets of host,
 * credentials, certificate and passphrase. The constructor fixes host, credential and passphrase,
 * and getKeyStore later opens the matching certificate with that same passphrase. Callers usually
 * reach one shared object through getInstanse.
 */
package com.drarilio.clickandeat.android.user.datatranfer;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.drarilio.clickandeat.android.user.R;

import java.io.InputStream;
import java.security.KeyStore;

public class ServerConnectionSettings {
	/**
	 * Fixed at false, so production values are chosen; getDebugMode returns it so the constructor
	 * and getInputStream always pick from the same set.
	 */
	private static final boolean debug = false;
	
	private static final String SERVER_PASSWORD = "USERNAME:PASSWORD";
	private static final String SERVER = "api.service.example";
	private static final String PASSPHRASE = "KEYSTORE_PASSPHRASE";
	private String user;
	private char[] passphrase;
	private String url;
	private static final int CERT=   R.raw.apicert;
	private static final String DEMO_SERVER_PASSWORD ="DEMO_USERNAME:DEMO_PASSWORD";
	private static final String  DEMO_SERVER = "api.demo.service.example:4443";
	private static final int DEMO_CERT=   R.raw.apid0cert;
	private static final String DEMO_PASSPHRASE = "DEMO_KEYSTORE_PASSPHRASE";
	private static ServerConnectionSettings instanse=null;
	
	/**
	 * Creates the shared object on the first call and returns that same object afterwards; the
	 * constructor stays public, so separate objects can still be made.
	 */
	public static ServerConnectionSettings getInstanse(){
		if (instanse==null)
			instanse = new ServerConnectionSettings();
		
		return instanse;			
	}
	
	
	public ServerConnectionSettings() throws RuntimeException{
		try{
			byte[] password;
			if (this.getDebugMode()){
				passphrase =DEMO_PASSPHRASE.toCharArray();
				password = DEMO_SERVER_PASSWORD.getBytes();
				url = DEMO_SERVER;
			} else{
				passphrase =PASSPHRASE.toCharArray();
				password = SERVER_PASSWORD.getBytes();
				// The "api.server" system property overrides the production host; the demo branch
				// ignores it.
				url=System.getProperty("api.server", SERVER);
			}
			// NO_WRAP keeps the encoded credential on a single line with no trailing newline, so
			// it can be used directly as a header value.
			user= Base64.encodeToString(password, Base64.NO_WRAP);
		}catch (Exception e){
			// Any failure surfaces as an unchecked exception with a Greek "certification files
			// error" message; the cause is not attached.
			throw new RuntimeException("Σφάλμα αρχείων πιστοποίησης");
		}
		
	}
    
	public String getServerURL(){
		return url;
	}
	public boolean getDebugMode(){
		return debug;
	}
	
		
	private InputStream getInputStream(Context context){
		InputStream in_s;
		if (this.getDebugMode()){
			in_s = context.getResources().openRawResource(DEMO_CERT);
		}else{
			in_s = context.getResources().openRawResource(CERT);	
		}
		return in_s;
	}
	
	
	public String getuserNamePassord(){
		return user;
	}
	
	public KeyStore getKeyStore(Context context){
		KeyStore ksTrust =null;
		try {
			
			ksTrust = KeyStore.getInstance("BKS");
			// The resource and the passphrase both follow the debug flag, so the certificate and
			// its passphrase always belong to the same set.
			ksTrust.load(getInputStream(context),passphrase);
			
		} catch (Exception e) {
			Log.e("getKeyStore()","Error getting SSL");
			 // Failures are logged and rethrown unchecked, so callers never receive a null store.
			 throw new RuntimeException("Σφάλμα πιστοποίησης");
		}
		return ksTrust;
				
	}
	

}
