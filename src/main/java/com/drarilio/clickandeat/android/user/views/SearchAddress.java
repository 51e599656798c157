/*
 * Collects a city, road and number, looks up matching addresses on a background thread, and sends
 * the user onward based on the result. Two intent extras, basket_view and new_address, set the
 * header, decide whether saved addresses are offered in a spinner, and decide where navigation
 * goes. The lookup thread writes the addresses field and posts a code to handler. The handler
 * dismisses the progress dialog and, on success, calls startIntentSelection, which either opens
 * ListAddresses for a choice or skips it when the current titled address is among the results.
 * Screens opened for a result pass RESULT_OK back down the chain through onActivityResult.
 */
package com.drarilio.clickandeat.android.user.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.database.DBHelper;
import com.drarilio.clickandeat.android.user.location.Address;
import com.drarilio.clickandeat.android.user.location.GoogleApi;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class SearchAddress extends Activity{

	private GoogleApi ga;
	private Context context;
	private EditText city,address,number;
	/**
	 * Written by the lookup thread in getListAddresses and read on the main thread only after
	 * handler receives ADDRESSES_FOUND; startIntent also hands it to RamRepository.
	 */
	private ArrayList<Address> addresses;
	private ProgressDialog pd;
	/**
	 * basket_view and new_address come from the launching intent's extras and default to false;
	 * either one switches the header to the address title and makes opened screens launch for a
	 * result.
	 */
	private boolean basket_view=false;
	private boolean new_address=false;

	/**
	 * Message codes the lookup thread posts to handler; each one dismisses the progress dialog.
	 */
	private static final int ADDRESSES_FOUND = 1;
	private static final int ERROR = 0;
	private static final int NO_ADDRESS_FOUND = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);

		context=this;

		setContentView(R.layout.activity_search_address);

		// getExtras returns null when the intent carries no extras, so each read catches the
		// resulting NullPointerException and keeps false.
		Bundle extras = getIntent().getExtras(); 
		try{
			new_address=extras.getBoolean("new_address",false);
		}catch(NullPointerException e){
			new_address=false;
		}
		try{
			basket_view=extras.getBoolean("basket_view",false);
		}catch(NullPointerException e){
			basket_view=false;
		}

		ga= new GoogleApi();

		pd = new ProgressDialog(this);
		pd.setMessage(getResources().getText(R.string.activity_search_address_progress_dialog));
		// Not cancelable, so the dialog stays until handler dismisses it on one of the three
		// result codes.
		pd.setCancelable(false);

		setDisplay();

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}


	private void setDisplay(){
		Typeface type = Typeface.createFromAsset(context.getAssets(),"fonts/PFLiberaPro_Bold.ttf");  

		TextView header = (TextView)findViewById(R.id.header);
		header.setText(R.string.activity_search_address_title_search_shops);
		if(basket_view || new_address){
			header.setText(R.string.activity_search_address_title_search_address);
		}
		header.setTypeface(type);

		city = (EditText) findViewById(R.id.city);
		address = (EditText) findViewById(R.id.address);
		number = (EditText) findViewById(R.id.number);

		final Button search = (Button) findViewById(R.id.search);
		// The lookup starts in onAnimationEnd, so the press animation plays out before validation
		// and the network call.
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.button_action);
				animation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					public void onAnimationRepeat(Animation animation) {          	
					}
					public void onAnimationEnd(Animation animation) {
						getAddress();
					}
				});
				search.setAnimation(animation);
			}
		});

		// Runs after city, address and number are bound, because the spinner's selection path
		// fills those fields.
		setSpinner();
	}

	/**
	 * Copies the user's current address from RamRepository into the three fields when it is set,
	 * and empties them otherwise.
	 */
	private void setDefaultValius(){
		Address address_o = RamRepository.getInstance().getUserInstance().getAddress();	
		if(address_o.isSet()){	
			city.setText(address_o.getCity());
			address.setText(address_o.getRoad());
			number.setText(address_o.getNumber());
		}
		else clearData();

	}


	private void clearData(){
		city.setText("");
		address.setText("");
		number.setText("");
	}

	private void setSpinner(){
		// Hidden for a new address; otherwise filled with the titles of addresses saved in the
		// database, in the same order, so a spinner position indexes saved_address directly.
		final Spinner mp = (Spinner) findViewById(R.id.my_address);
		if(new_address){
			mp.setVisibility(View.GONE);
		}else{
			final ArrayList<Address> saved_address = DBHelper.selectAddressesList();
			if(!saved_address.isEmpty()){
				ArrayList<String> address_titles = new ArrayList<String>();
				for(Address add : saved_address){
					address_titles.add(add.getTitle());
				}
				ArrayAdapter<String> titlesAdapter = new ArrayAdapter<String> ( context,android.R.layout.simple_spinner_item,address_titles );
				titlesAdapter.setDropDownViewResource ( android.R.layout.simple_spinner_dropdown_item );
				// Picking an entry makes that saved address the user's current address and refills
				// the fields from it.
				mp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view,int i, long l) {
						Address selected = saved_address.get(i);
						RamRepository.getInstance().getUserInstance().setAddress(selected);
						setDefaultValius();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						setDefaultValius();
					}

				});
				mp.setAdapter(titlesAdapter);

				setSpinnersSelection(mp,address_titles,saved_address);

				if(titlesAdapter.isEmpty()){
					mp.setVisibility(View.GONE);
				}
			}
			else mp.setVisibility(View.GONE);
		}

	}

	/**
	 * If the current address is set and titled, selects the entry whose title matches; with
	 * duplicate titles the last match wins, since the loop does not stop. If no current address is
	 * set, the first saved address becomes current and is selected. A set but untitled address
	 * leaves the selection as it is. The fields are refilled from the current address in every
	 * case.
	 */
	private void setSpinnersSelection(Spinner spinner, ArrayList<String> titles, ArrayList<Address> saved_address){
		Address addr = RamRepository.getInstance().getUserInstance().getAddress();
		if(addr.isSet()){
			if(!addr.getTitle().equals("")) {
				for (int i=0;i<titles.size();i++) {
					if (titles.get(i).equals(addr.getTitle())) {
						spinner.setSelection(i);
					}
				}
			}
		}
		else{	
			RamRepository.getInstance().getUserInstance().setAddress(saved_address.get(0));
			spinner.setSelection(0);
		}
		setDefaultValius();
	}


	private void getAddress(){
		// Requires at least 2 characters of city and road and a non-empty number; city "Ab", road
		// "X" and number "5" fails on the road and only shows a toast.
		if (!(city.length()<2 || address.length()<2 || number.length()==0)) {
			getListAddresses();
		}else {
			Toast.makeText(context, "Δεν έχετε συμπληρώσει όλα τα πεδία",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * When showList is false and basket_view is set, nothing is launched: RESULT_OK is returned
	 * and the screen closes.
	 */
	private void startIntent(boolean showList){
		RamRepository.getInstance().setAddressList(addresses);
		Bundle bundle = new Bundle();
		Intent i;
		if(showList){
			i = new Intent(context, ListAddresses.class);
			bundle.putBoolean("basket_view", basket_view);
			bundle.putBoolean("new_address", new_address);
		}
		else {
			if(basket_view){
				Intent resultIntent = new Intent();
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
				return;
			}
			i = new Intent(this, ListShops.class);
		}

		i.putExtras(bundle);
		// Launches for a result with request code 1 whenever either flag is set, so
		// onActivityResult can pass the outcome back.
		if(!basket_view && !new_address)startActivity(i);
		else startActivityForResult(i, 1);
	}


	/**
	 * The result list is skipped only when the current address is set, titled and equal to one of
	 * the lookup results, and never for a new address.
	 */
	private void startIntentSelection(){
		if(!new_address){
			Address cur_address = RamRepository.getInstance().getUserInstance().getAddress();
			if(cur_address.isSet() && !cur_address.getTitle().equals("")){	
				boolean found = false;
				for(Address address : addresses){
					if (cur_address.equals(address)) {
						startIntent(false);
						found = true;
						break;						
					}
				}
				if(!found) startIntent(true);
			}
			else{
				startIntent(true);
			}
		}else{
			startIntent(true);
		}
	}


	private void getListAddresses(){
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare(); 
				// The query joins the three fields with single spaces, for example "Athens Main
				// 5".
				addresses = ga.getAutoCompleteList(city.getText().toString()+" "+address.getText().toString()+" "+number.getText().toString());
				// null means the lookup failed and an empty list means no match; each case gets
				// its own code.
				if(addresses == null) handler.sendEmptyMessage(ERROR);
				else {
					if(addresses.size() == 0)	handler.sendEmptyMessage(NO_ADDRESS_FOUND);
					else handler.sendEmptyMessage(ADDRESSES_FOUND);
				}
			}
		}).start(); 
	}

	/**
	 * Runs on the main thread, where startIntentSelection can start activities and read addresses
	 * as written by the lookup thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADDRESSES_FOUND:	 
				pd.dismiss();
				startIntentSelection();
				break;            
			case ERROR:
				pd.dismiss();
				Toast.makeText(context, "SFALMA", Toast.LENGTH_SHORT).show();
				break;
			case NO_ADDRESS_FOUND:
				pd.dismiss();
				Toast.makeText(context, "ΔΕΝ ΒΡΕΘΗΚΑΝ ΔΙΕΥΘΥΝΣΕΙΣ", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one startIntent uses; RESULT_OK from the opened screen is
		// forwarded to this screen's caller before it closes.
		if(requestCode==1) {
			if(resultCode==RESULT_OK){
				Intent returnIntent = new Intent();
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		}
	}
}
