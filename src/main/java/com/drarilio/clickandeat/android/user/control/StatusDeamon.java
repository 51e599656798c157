/*
 * Polls for the status of one pending order and reports changes to a Handler. The constructor
 * keeps the application context and starts a Timer at once. Each tick, every 20 ms, fetches the
 * status through RamRepository for the given id and uuid. A status is posted when it is the first
 * result or its raw status differs from the last one sent, and polling stops after accept or
 * reject. stopTimer ends polling early.
 */
package com.drarilio.clickandeat.android.user.control;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;

import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.datatranfer.PendingOrderStatus;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;

import java.util.Timer;
import java.util.TimerTask;

public class StatusDeamon {
	private Timer t;
	private Handler handler;
	private Context context;
	private String id;
	/**
	 * True until the first status is posted, so the first result is sent without a previous status
	 * to compare.
	 */
	private boolean init =true;
	private String uuid;
	private PendingOrderStatus _status;
	
	public StatusDeamon(Context context, String id, String uuid, Handler handler){
		this.id = id;
		this.uuid = uuid;
		this.handler = handler;
		_status = null;
		this.context = context.getApplicationContext();
		this.startTimer();
	}
	
	
	
	
	
	
	private void startTimer(){
		t = new Timer();
		t.schedule(
		        new TimerTask() {
		            @Override
		            public void run() {
			        // Any exception from the fetch is printed and leaves status null, so that tick
			        // reports nothing and polling continues.
			        PendingOrderStatus status = null;
			        try {
						status = RamRepository.getInstance().getInstantShopRepository(context).getOrderStatus(id, uuid);
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}    	
			        	
			        	//ελέγχουα αν αλλαξε κατσταση
                        if(status != null)
                        {
                          // _status is non-null once init is false, so getRawStatus is never
                          // called on null. Example: pending, pending, accept posts pending, skips
                          // the repeat, then posts accept and stops.
                          if((_status!=null || init))
                          {
                            if(init|| !status.getRawStatus().equals(_status.getRawStatus()))
                            {
                             	init = false;
                                handler.obtainMessage(1, status).sendToTarget();
            	                _status = status;
        	                //έλεγχος για το αν έγινε αποδοχή ή απόρριψη
        	                if(status.getRawStatus().equals("accept") || status.getRawStatus().equals("reject")){
        	            	t.cancel();
        	            	t.purge();
        	                }
                              
                            }
                          }
                        
                        }
			        	

		    }
		        }, 20, 20);
		
	}


	private void inform(String status){
		    int icon = R.drawable.cne;        // icon from resources
        	CharSequence tickerText = status;              // ticker-text

        	Notification myNotification = new Notification(icon, tickerText, System.currentTimeMillis());

        	myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		
	}





	public void stopTimer() {
		t.cancel();
    	t.purge();
		
	}
}
