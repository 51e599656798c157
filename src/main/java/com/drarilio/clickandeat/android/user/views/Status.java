/*
 * Shows the progress of a placed order, identified by the id and uuid extras, and offers to store
 * the customer's details and the delivery address. A StatusDeamon built with handler delivers
 * PendingOrderStatus updates as code 1, and changeStatus turns them into text; an accept or reject
 * hides the loader, which marks the order as settled. Two dialog paths share customDialogHandler:
 * code 1 saves name and phone and then leads to saveAddress, and code 2 handles leaving while the
 * order is still pending. The basket is emptied on entry.
 */
package com.drarilio.clickandeat.android.user.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.drarilio.android.animations.AnimationFactory;
import com.drarilio.android.customdialog.CustomDialog;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.control.Basket;
import com.drarilio.clickandeat.android.user.control.StatusDeamon;
import com.drarilio.clickandeat.android.user.database.DBHelper;
import com.drarilio.clickandeat.android.user.datatranfer.PendingOrderStatus;
import com.drarilio.clickandeat.android.user.datatranfer.ServerConnectionSettings;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.shop.Shop;

public class Status extends Activity {

	/**
	 * Order identifiers from the launching intent; id also ends the analytics view path.
	 */
	private String id, uuid;
	private StatusDeamon deamon;
	private Tracker mGaTracker;
	private SharedPreferences prefs;

	/**
	 * Receives answers from the CustomDialog prompts, told apart by the code passed to showDialog,
	 * which arrives as msg.what.
	 */
	private Handler customDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// With arg2 DIALOG_ANSWER_YES, polling stops and Catalog is brought forward, and
			// FLAG_ACTIVITY_CLEAR_TOP clears the screens above it.
			case 2:
				if(msg.arg2 == CustomDialog.DIALOG_ANSWER_YES){
					if(deamon!=null)deamon.stopTimer();
					Intent intent = new Intent(getApplicationContext(), Catalog.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			case 1:
				// With arg2 DIALOG_ANSWER_YES, the user's name and phone are saved as preferences. The
				// address-title prompt follows either way.
				if(msg.arg2 == CustomDialog.DIALOG_ANSWER_YES){
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("user_name", RamRepository.getInstance().getUserInstance().getName());
					edit.putString("user_phone", RamRepository.getInstance().getUserInstance().getPhone());
					edit.commit();
				}
				saveAddress();
				break;
			default:break;
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:            

				// For code 1, msg.obj carries the PendingOrderStatus.
				changeStatus((PendingOrderStatus) msg.obj);

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status);		


		Intent i = getIntent();
		id = i.getStringExtra("id");
		uuid = i.getStringExtra("uuid");

		findViewById(R.id.message).setVisibility(View.GONE);
		// deleteAllItems empties the basket's items, but onStart still reads the basket's shop for
		// the analytics path.
		RamRepository.getInstance().getBasketInstance().deleteAllItems();

		deamon = new StatusDeamon(this, id, uuid, handler);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		try{
			// The save-details prompt appears only when both the stored name and phone are empty;
			// otherwise the flow goes straight to the address-title prompt.
			if(prefs.getString("user_name", "").equals("") &&
					prefs.getString("user_phone", "").equals("")){
	
				CustomDialog.showDialog(this,  this, getResources().getString(R.string.activity_status_confirmation_save_name_title), getResources().getString(R.string.activity_status_confirmation_save_name), CustomDialog.DIALOG_TWO_BUTTONS, customDialogHandler, 1);		
			}
			else saveAddress();
		}catch(Exception e){}

		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/PFLiberaPro_Bold.ttf");  

		TextView header = (TextView)findViewById(R.id.header);
		header.setTypeface(type);

		View image = findViewById(R.id.ImageView01);
		image.startAnimation(AnimationFactory.popupAndMove());	
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are both skipped in debug mode, so they stay paired.
		if(!ServerConnectionSettings.getInstanse().getDebugMode()){
			EasyTracker.getInstance().setContext(this);
			EasyTracker.getInstance().activityStart(this);
			mGaTracker = EasyTracker.getTracker();

			Shop shop = RamRepository.getInstance().getBasketInstance().getShop();

			// Reports a view path built from shop name, shop city and order id, for example
			// "/Pizza/Athens/order/status/42".
			mGaTracker.sendView("/"+shop.getName()+"/"+shop.getCity()+"/order/status/"+id);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(!ServerConnectionSettings.getInstanse().getDebugMode()){
			EasyTracker.getInstance().activityStop(this);
		}
	}

	private void saveAddress(){
		// Only delivery orders whose current address has no title get the prompt. Writing
		// Basket.METHOD_DELIVERY.equals(...) avoids a null method throwing.
		if(Basket.METHOD_DELIVERY.equals(RamRepository.getInstance().getBasketInstance().getDeliveryMethod()) && RamRepository.getInstance().getUserInstance().getAddress().getTitle().equals("")){

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			final EditText input = new EditText(this); 
			alert.setView(input);

			alert.setPositiveButton(getResources().getString(R.string.activity_status_confirmation_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					final String value = input.getText().toString().trim();
					if(value.length()>0){
						RamRepository.getInstance().getUserInstance().getAddress().setTitle(value);
						if(DBHelper.insertAddress(RamRepository.getInstance().getUserInstance().getAddress())){
							dialog.dismiss();

						} else {
							// When the insert fails, the title is reset to empty so the address
							// stays untitled, and a new prompt asks for another title.
							RamRepository.getInstance().getUserInstance().getAddress().setTitle("");
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.activity_status_error_name_exists), Toast.LENGTH_SHORT).show();
							saveAddress();
						}
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.activity_status_error_no_name), Toast.LENGTH_SHORT).show();
						// A title that is empty after trimming, such as "  ", shows a toast and
						// reprompts the same way.
						saveAddress();
					}
				}
			});

			alert.setNegativeButton(getResources().getString(R.string.activity_status_confirmation_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancel leaves the address untitled and stores nothing.
					dialog.cancel();
				}
			});
			alert.show();
		}
	}

	/**
	 * The raw status is compared against "accept" and "reject"; any other value only updates the
	 * two upper labels and keeps the loader showing.
	 */
	private void changeStatus(PendingOrderStatus status_obj){
		String status = status_obj.getRawStatus();
		TextView tview = (TextView)findViewById(R.id.status);
		TextView tview1 = (TextView)findViewById(R.id.message1);
		TextView tview2 = (TextView)findViewById(R.id.message);

		tview.setText(status_obj.getStatus());
		tview1.setText(status_obj.getExtraMessage());

		if(status.equals("accept") || status.equals("reject")){
			if(status.equals("accept")){
				// Accept appends the time to the extra message, and reject appends the error
				// reason.
				tview2.setText(status_obj.getExtraMessage()+status_obj.getTime());
			}
			else tview2.setText(status_obj.getExtraMessage()+status_obj.getErrorReason());
			findViewById(R.id.loader).setVisibility(View.GONE);
			tview2.setVisibility(View.VISIBLE);
		}

	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A visible loader means no final status yet, so Back asks for confirmation through dialog
		// code 2 instead of leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK && findViewById(R.id.loader).getVisibility() != View.GONE) {
			CustomDialog.showDialog(this,  this, "", getResources().getString(R.string.activity_status_confirmation_exist), CustomDialog.DIALOG_TWO_BUTTONS, customDialogHandler, 2);
		}else{
			if (keyCode == KeyEvent.KEYCODE_BACK){
				// Once the order is settled, Back returns straight to Catalog and clears the
				// screens above it.
				Intent intent = new Intent(getApplicationContext(), Catalog.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}
		return false;
	} 
}
