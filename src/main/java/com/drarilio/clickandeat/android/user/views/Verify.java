/*
 * Collects the verification code for an order and checks it with the server. The code is either
 * typed by the user or, when a SIM card is present, filled in from a ReadSMS result that arrives
 * through SMSHandler. Pressing the verify button runs verify(), which calls verifyOrder on a
 * background thread and reports the outcome to verificationHandler on the main thread. That
 * handler either shows an error, offers a retry through customDialogHandler, or opens the Status
 * page with the same order id and uuid.
 */
package com.drarilio.clickandeat.android.user.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.drarilio.android.customdialog.CustomDialog;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.control.Basket;
import com.drarilio.clickandeat.android.user.control.InternetException;
import com.drarilio.clickandeat.android.user.control.ReadSMS;
import com.drarilio.clickandeat.android.user.datatranfer.ServerConnectionSettings;
import com.drarilio.clickandeat.android.user.datatranfer.VerifyOrder;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.shop.Shop;

public class Verify extends Activity
{
	/**
	 * Both fields hold this activity, so the anonymous handlers below can use it as an Activity
	 * and as a Context.
	 */
	private Activity act;
	private Context context;
	private ProgressDialog pd;
	private EditText code;
	/**
	 * The order id and uuid come from the launching Intent; both are sent to verifyOrder and
	 * passed on to the Status page.
	 */
	private String id;
	private String uuid;
	/**
	 * Stays null when no SIM card is present, so every stopTimer call first checks it for null.
	 */
	private ReadSMS readSMS;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		readSMS = null;
		this.act = this;
		this.context = this;
		EasyTracker.getInstance().setContext(this);
		this.pd = new ProgressDialog(this);
		this.pd.setMessage("ΠΑΡΑΚΑΛΩ ΠΕΡΙΜΕΝΕΤΕ...");
		this.pd.setCancelable(false);
		
		Intent i = getIntent();
		this.id = i.getStringExtra("id");
		this.uuid = i.getStringExtra("uuid");
		this.code = (EditText) this.findViewById(R.id.verification);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/PFLiberaPro_Bold.ttf");
		TextView header = (TextView) findViewById(R.id.header);
		header.setTypeface(typeFace);
		
		Button verify = (Button) findViewById(R.id.verify);
		
		verify.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (readSMS != null)
				{
					readSMS.stopTimer();
				}
				verify();
			}
		});
		
		TextView sms = (TextView) this.findViewById(R.id.sms);
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		
		// With no SIM card, no ReadSMS is created and the user must type the code. Otherwise
		// ReadSMS gets the application context and SMSHandler.
		if(tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
		{	
			sms.setText("Εισάγετε τον κωδικό επιβεβαίωσης απο το SMS");
		}
		else
		{
			sms.setText("Περιμένετε για SMS ");
			readSMS = new ReadSMS(this.getApplicationContext(), this.SMSHandler);
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Analytics run only when debug mode is off; the screen path is built from the shop name,
		// city and order id, such as "/name/city/order/verify/42".
		if (!ServerConnectionSettings.getInstanse().getDebugMode())
		{
			EasyTracker.getInstance().setContext(this);
			EasyTracker.getInstance().activityStart(this);
			Shop shop = (RamRepository.getInstance()).getBasketInstance().getShop();
			EasyTracker.getTracker().sendView("/" + shop.getName() + "/" + shop.getCity() + "/order/verify/" + this.id);
		}
		
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		if (!ServerConnectionSettings.getInstanse().getDebugMode())
		{
			EasyTracker.getInstance().activityStop(this);
		}
	}
	
	/**
	 * Runs on the main thread and dismisses the progress dialog before acting. what 1 shows
	 * msg.obj as a toast, what 2 records the order event and opens Status, and what 3 offers a
	 * retry.
	 */
	private Handler verificationHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			pd.dismiss();
			switch(msg.what)
			{
				case 1:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Basket basket = RamRepository.getInstance().getBasketInstance();
					Shop shop = RamRepository.getInstance().getBasketInstance().getShop();
					EasyTracker.getTracker().sendEvent("order", shop.getCity() + ", " + shop.getName() + " - " + shop.getId()
													, basket.getPayMethod() + " - " + basket.getStringTotalPrice(), 0L);
					goToStatusPage();
					break;
				case 3:
					// Request code 2 makes a Yes answer rerun verify().
					CustomDialog.showDialog(act, context, "", msg.obj+"Παρακαλώ δοκιμάστε πάλι!", CustomDialog.DIALOG_TWO_BUTTONS, customDialogHandler, 2);
					break;
				default:
					break;
			}						
		}
	};
	
	// msg.what is the request code passed to showDialog: 1 = leave the page, 2 = retry verification
	private Handler customDialogHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
	            case 1:
	            	// Both requests act only when arg2 is DIALOG_ANSWER_YES; any other value leaves the
	            	// page as it is.
	            	if (msg.arg2 == CustomDialog.DIALOG_ANSWER_YES)
	            	{
	            		if (readSMS != null)
	        			{
	        				readSMS.stopTimer();
	        			}
	            		act.finish();
	            	}
            	break;
	            case 2:
	            	if (msg.arg2 == CustomDialog.DIALOG_ANSWER_YES)
	            	{
	            		verify();
	            	}
	            break;
	            default:
	            	break;
            }
        }
    };
    
    /**
     * what 1 carries the received code as a String.
     */
    private Handler SMSHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);	
			switch(msg.what)
			{
				case 1:
					updateSMS((String)msg.obj);
					break;
				default:
					break;
			}						
		}
	};
	
	/**
	 * Shows the progress dialog and then checks the code off the main thread. Each outcome handled
	 * in the thread sends one message to verificationHandler, which dismisses the dialog.
	 */
	private void verify()
	{
		pd.show();
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				VerifyOrder veri = null;
				// The code must be 4 to 10 characters long; a 3-character code gets the
				// typing-error toast, and the server is not called.
				if (code.length()>3 && code.length()<=10)
				{
					try
					{
						veri = RamRepository.getInstance().getInstantShopRepository(context).verifyOrder(id, uuid, code.getText().toString());
						if (veri.isSucceed())
						{
							verificationHandler.sendEmptyMessage(2);
						}
						else
						{
							// A failed verification shows only its first error message.
							verificationHandler.obtainMessage(1, veri.getErrors().get(0)).sendToTarget();
						}
						
					}catch (InternetException ie){
						// InternetException is caught before the broader types, so only network
						// failures get the retry dialog; String.valueOf turns a null message into
						// "null".
						verificationHandler.obtainMessage(3, String.valueOf(ie.getMessage())).sendToTarget();
					}catch (RuntimeException e){
						verificationHandler.obtainMessage(1, String.valueOf(e.getMessage())).sendToTarget();
					}catch (Exception e){
						verificationHandler.obtainMessage(1, String.valueOf(e.getMessage())).sendToTarget();
					}
					
				}
				else
				{
					verificationHandler.obtainMessage(1, "Εχετε λάθος κατά την πληκτρολόγηση.").sendToTarget();
				}
			}
		});
		t.start();		
	}
	
	/**
	 * Forwards the same id and uuid. This activity is not finished here.
	 */
	private void goToStatusPage()
	{
		Intent i = new Intent(getApplicationContext(), Status.class);
		i.putExtra("id", this.id);
		i.putExtra("uuid", this.uuid);
		startActivity(i);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
       // The base handler is skipped for the back key. Only a Yes in the dialog with request code
       // 1 stops the SMS timer and finishes the activity.
       if(keyCode == KeyEvent.KEYCODE_BACK)
       {
    	   CustomDialog.showDialog(this,this, "", "Σας έχει αποσταλεί ένας κωδικός επιβεβαίωσης. Εάν επιστρέψετε η διαδικασία δεν θα ολοκληρωθει. Ειστε σίγουρος?",  CustomDialog.DIALOG_TWO_BUTTONS, customDialogHandler, 1);
    	   return false;
       }		
       return super.onKeyDown(keyCode, event);   
    }  
    
    /**
     * Shows the received code in the label and fills the code field. The user still has to press
     * the verify button.
     */
    private void updateSMS(String text)
    {
    	TextView sms = (TextView) this.findViewById(R.id.sms);
    	
    	sms.setText("Ο κωδικός που λάβατε είναι: " + text);
    	code.setText(text);
    }
}
