/*
 * Waits for a text message from a fixed sender and takes a five-digit code out of it. Building the
 * object starts a Timer, and on each tick the Timer queries the device's SMS content provider for
 * recent messages from that sender. The first code found is posted to the given Handler and the
 * timer stops. stopTimer ends polling before a code arrives.
 */
package com.drarilio.clickandeat.android.user.control;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ReadSMS {
	private Handler handler;
	private Context context;
	private ArrayList<Character> numbers;
	private Activity activity;
	private Timer t;
	private static final String SMS_SENDER = "ClickNEat";

	
	public ReadSMS(Context context, Handler handler){
		this.handler = handler;
		this.context = context;
		this.setNumbers();
		this.startTimer();
	}
	
	
	
	
	
	
	private void startTimer(){
		t = new Timer();
		// Runs on the Timer's own thread, first after 5 ms and then every 5 ms; the result reaches
		// the Handler as a message with what 1 and the code as obj.
		t.schedule(
		        new TimerTask() {
		            @Override
		            public void run() {
		            	String sms = listenForSms();
		            	if(!sms.equals("")){
		            		handler.obtainMessage(1,sms).sendToTarget();
		            	t.cancel();
		            	t.purge();
		        		}
		            }
		        }, 5, 5);
	}
	
	
	private String listenForSms() {
    	Uri myMessage = Uri.parse("content://sms/");
		ContentResolver cr = context.getContentResolver();
		/*	content://sms/		all sms messages
		 * content://sms/inbox	Incoming SMS, Messages received by the device
		 * content://sms/sent	Outgoing SMS, Messages sent from the device
		 * content://sms/draft	Messages prepared for sending
		 * */
		Calendar c = Calendar.getInstance();
		long current = c.getTimeInMillis();
		// Only messages from the sender dated within the last ten minutes are returned: 10 × 60 ×
		// 1000 = 600000 ms before now.
		Cursor c1 = cr.query(myMessage, new String[] {"_id", "address", "date", "body","read" }, "address = 'ClickNEat' AND date>= "+(current-10*(1000*60)), null, null);
	    return getSmsLogs(c1);
	}
	
	public void stopTimer(){
		t.cancel();
    	t.purge();
	}
    /**
     * Returns the code from the first row whose address equals the sender, or "" when no row
     * matches or the matching body holds no code; the cursor is closed on both paths.
     */
    public String getSmsLogs(Cursor c) {
        
        if (c.moveToFirst()) {
            do {
                if(c.getString(c.getColumnIndexOrThrow("address"))==null)
                { 
                	c.moveToNext();}
                else{
                if(c.getString(c.getColumnIndexOrThrow("address")).equals(SMS_SENDER))
                {
                    c.getString(c.getColumnIndexOrThrow("date")).toString();
                    String body = c.getString(c.getColumnIndexOrThrow("body"));
                    c.close();
                    return readCode(body);
               }}
            } while(c.moveToNext());

       }

     
        
        
        c.close();
		return "";
    }
    
    
    // Returns the first run of five consecutive digits in the text, or "" if there is none
    private String readCode(String text){
    	String code = "";
    	// The bound i + 5 <= length keeps charAt(i + 4) in range and returns "" for texts shorter
    	// than five characters; for "1234a56789" the run starts at index 5, giving "56789".
    	for (int i=0; i + 5 <= text.length(); i++){
    		if(isNumber(text.charAt(i))&&isNumber(text.charAt(i+1))&&isNumber(text.charAt(i+2))&&isNumber(text.charAt(i+3))&&isNumber(text.charAt(i+4))){
    			code = text.substring(i, i+5);
    			break;
    		}
    	}
    	return code;
    }
    
	private boolean isNumber(char c){
		return this.numbers.contains(c);
	}
   
	
	
    private void setNumbers() {
    	
		numbers = new ArrayList<Character>();
		numbers.add('0');
		numbers.add('1');
		numbers.add('2');
		numbers.add('3');
		numbers.add('4');
		numbers.add('5');
		numbers.add('6');
		numbers.add('7');
		numbers.add('8');
		numbers.add('9');
		
	}
	
}
