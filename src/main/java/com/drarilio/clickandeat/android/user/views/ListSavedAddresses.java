/*
 * Shows the saved addresses from DBHelper in a list and lets the user edit one or add a new one.
 * Tapping a row opens AddressEditor for that address with request code 1. The add button plays an
 * animation and then opens SearchAddress with request code 2, and a successful search opens a
 * blank AddressEditor. An OK result from the editor reloads the list, and so does any message the
 * row adapter sends to the shared handler.
 */
package com.drarilio.clickandeat.android.user.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.database.DBHelper;
import com.drarilio.clickandeat.android.user.location.Address;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ListSavedAddresses extends Activity{
	private ListView lv;
	private ArrayList<Address> addresses;
	private ArrayAdapter<Address> adapterList;
	private Tracker mGaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		setContentView(R.layout.activity_list_saved_addresses);		
		lv=(ListView)findViewById(R.id.listView);
		// Must run after lv is found, because updateList sets its adapter.
		setList();
		//Google Analytics
		EasyTracker.getInstance().setContext(this);
		mGaTracker = EasyTracker.getTracker();
		//on click move to edit address screen
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions match indexes in addresses because this list has no header views,
				// and addresses is the same list the current adapter holds.
				editAddress(addresses.get(position));
			}				
		});
		//set typeface
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/PFLiberaPro_Bold.ttf");
		TextView header=(TextView)findViewById(R.id.header);
		header.setTypeface(typeFace);
	}
	
	private void editAddress(Address address){
		Intent i=new Intent(this,AddressEditor.class);
		// The title is the key the editor receives as "id"; no "new_address" flag is sent, so this
		// opens an existing address.
		i.putExtra("id", address.getTitle());
		startActivityForResult(i, 1);	
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message reloads the list from the database, whatever its what or obj.
			updateList();
		}
	};
	
	public void updateList(){
		addresses=DBHelper.selectAddressesList();
		// Each reload builds a new adapter and does not reuse the old one.
		adapterList = new ListAdapterSavedAddresses(this, R.layout.list_saved_addresses_row, addresses,handler);
		lv.setAdapter(adapterList);
	}
	
	private void setList(){
		updateList();		
		final Button add_address=(Button)findViewById(R.id.add_address);
		add_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation set=AnimationUtils.loadAnimation(getBaseContext(), R.anim.button_action);
				set.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						// The search screen opens only once the button animation has ended.
						getAddress();
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationStart(Animation animation) {}					
				});
				add_address.setAnimation(set);					
			}
			
		});
	}
	
	//starts address editor with empty data fields
	private void editAddress(){
		Intent i=new Intent(this,AddressEditor.class);
		// An empty id together with the "new_address" flag opens the editor with empty fields.
		i.putExtra("id", "");
		i.putExtra("new_address", true);
		startActivityForResult(i, 1);
	}
		
	private void getAddress(){
		Intent i=new Intent(this,SearchAddress.class);
		i.putExtra("new_address", true);
		startActivityForResult(i, 2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Code 1 is the editor and code 2 is the search; a cancelled result does nothing in either
	    // case.
	    if (requestCode == 1) {
	         if(resultCode == RESULT_OK){        
		        updateList();
	         }
	    }
	    else if(requestCode==2){
	    	if(resultCode == RESULT_OK){
	    		editAddress();
	    	}
	    }
	}	
}
