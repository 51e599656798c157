/*
 * Shows one menu item as an expandable list of option groups so the user can configure it and see
 * its price. onCreate reads the intent extras: in update mode "item" is an index into the basket,
 * otherwise "category" and "item" identify the item in the shop repository. Each onResume builds a
 * non-cancelable progress dialog and calls getData, which loads the item on a worker thread and
 * reports back through handler. On success, setupItem fills the name and price and builds the
 * groups and adapter. The adapter then drives price refreshes and closing through
 * updateViewhandler.
 */
package com.drarilio.clickandeat.android.user.views;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.drarilio.android.customdialog.CustomDialog;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.control.InternetException;
import com.drarilio.clickandeat.android.user.datatranfer.ServerConnectionSettings;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.shop.MenuItem;
import com.drarilio.clickandeat.android.user.shop.Shop;

import java.util.ArrayList;

public class Item extends ExpandableListActivity{
	
	/**
	 * Values for msg.what sent to handler; code 5 is used separately for connection failures.
	 */
	private final static int ERROR = 0;
	private final static int OK = 1;
	
	/**
	 * In update mode ITEM holds the basket index as a decimal string and CATEGORY stays null;
	 * otherwise both come straight from the extras.
	 */
	private String CATEGORY, ITEM;
	/**
	 * Activity and View settings
	 */
	private Context context;
	private Activity activity;
	
	/**
	 * Server Api
	 */
	private MenuItem data;
	// If there is an update request then the item will come from the basket
	private boolean UPDATE = false;
	
	
	
	/**
	 * Recreated on every onResume, shown by getData, hidden by handler and dismissed in onPause.
	 */
	private ProgressDialog pd;
	private TextView price, name;
	private ExpandableListAdapterItem expListAdapter;
	/**
	 * Ordered groups built by createLists and handed to the adapter.
	 */
	private ArrayList<ItemGroupList> group;
	
	private Tracker mGaTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item);
		
		context = this;
		activity = this;
		Bundle b = this.getIntent().getExtras();
		
		// The assignment stores the flag and picks the branch at once; for example update=true
		// with item=3 gives ITEM "3", which getData later parses back to basket index 3.
		if ( UPDATE = b.getBoolean("update") ) {
			ITEM = String.valueOf(b.getInt("item"));
		} else {
	        CATEGORY = b.getString("category");
	        ITEM = b.getString("item");
		}
        
        TextView title = (TextView) findViewById(R.id.title);
		// The header shows the name of the basket's shop, so a shop must already be set on the
		// basket.
		title.setText(RamRepository.getInstance().getBasketInstance().getShop().getName());

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics calls are skipped entirely in debug mode, and onStop applies the same check.
		if(!ServerConnectionSettings.getInstanse().getDebugMode()){
		    EasyTracker.getInstance().setContext(this);
		    mGaTracker = EasyTracker.getTracker();
		    EasyTracker.getInstance().activityStart(this);
			Shop shop = RamRepository.getInstance().getBasketInstance().getShop();
		    mGaTracker.sendView("/catalog/"+shop.getName()+"/"+shop.getCity()+"/item");
		}
	}

	@Override
	public void onStop() {
	  super.onStop();
	  if(!ServerConnectionSettings.getInstanse().getDebugMode()){
	   EasyTracker.getInstance().setContext(this);
	   EasyTracker.getInstance().activityStop(this);
	  }
	}
	
	 @Override
	 protected void onResume() {
	  super.onResume();
	  
	  // A fresh dialog each time makes every return to the screen reload the item through getData.
	  pd = new ProgressDialog(  this );
	  
	  pd.setMessage(getResources().getString(R.string.activity_item_progress_dialog));
	  pd.setCancelable(false);
	  
	  getData();
	  }
	 
	 @Override
	 protected void onPause() {
	  super.onPause();
	  // pd is always set by onResume before this runs, so dismiss is reached on a valid dialog.
	  pd.dismiss();
	  
	  }
	 
	 @Override
	 public void onContentChanged(){
	  super.onContentChanged();
	 }

	 @Override
	 public boolean onChildClick(ExpandableListView parent, View v,
	   int groupPosition, int childPosition, long id) {

	  // Returning false means the click is not consumed here.
	  return false;
	  
	 }

	 @Override
	 public void onGroupExpand(int groupPosition) {
	 }

	 private void refresh() {
	  // Set up the list data
	  
	  createLists();
	  
	  try {
		   // The adapter gets updateViewhandler so that it can post 10 to refresh the price or 20
		   // to close the screen. If construction throws, the list keeps whatever adapter it had.
		   expListAdapter = new ExpandableListAdapterItem(Item.this, group,updateViewhandler,data,UPDATE, ITEM);
		   setListAdapter(expListAdapter);
		  
		  } catch(Exception e) {
			  
		  }
	  }

	 private void createLists() {

	  // Group order is description if non-empty, one INGREDIENT per ingredient category, VARIANT
	  // if there are variants, SELECTED_INGREDIENTS if there are categories, and QUANTITY always
	  // last. For example, a description with two categories and no variants gives 5 groups.
	  ArrayList<ItemGroupList> datagroup = new ArrayList<ItemGroupList>();
	  ItemGroupList grl;
	  
	  if(!data.getDescription().equals(""))
		  datagroup.add(new ItemGroupList(ItemGroupList.DESCRIPTION));
	  
	  for(int i=0; i<data.getIngredientCategories().size();i++){	
		  grl = new ItemGroupList(ItemGroupList.INGREDIENT);
		  grl.setMenuCategoryIngredient(data.getIngredientCategories().get(i));
		  datagroup.add(grl);
	  }
	  
	  if(data.getVariants().size()>0)
		  datagroup.add(new ItemGroupList(ItemGroupList.VARIANT));
	  
	  if(data.getIngredientCategories().size()>0)
		  datagroup.add(new ItemGroupList(ItemGroupList.SELECTED_INGREDIENTS));
	  
	  datagroup.add(new ItemGroupList(ItemGroupList.QUANTITY));
	  
	  // The field is replaced only after the new list is complete.
	  group = datagroup;
	  
	 }
	 
	 /**
	  * Receives messages from the adapter on the main thread; codes other than 10 and 20 are
	  * ignored.
	  */
	 private Handler updateViewhandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        switch (msg.what) {
		        
	        case 10: 
	        	
	        	updatePrice();
	    	break;
	    case 20: 
	    	
	    	Item.this.finish();
		break;
		       }
		    }

		};
	 
	 /**
	  * 
	  * Server requests
	  * 
	  * 
	  */
	 private Handler handler = new Handler(){

		    @Override
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        switch (msg.what) {
		            case OK:
		            			setupItem();			
		            			pd.hide();
				            	break;
		            case  ERROR:
		            			pd.hide();
				            	Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
				                break;
				            	
		            // Code 5 comes only from an InternetException. The retry dialog's answer goes
		            // to customDialogHandler, which reloads when arg2 is DIALOG_ANSWER_YES.
		            case 5:
		            			pd.hide();
				            	CustomDialog.showDialog(activity, context, "", (String)msg.obj+"Παρακαλώ δοκιμάστε πάλι!", CustomDialog.DIALOG_TWO_BUTTONS, customDialogHandler, 1);
				                break;				       	
		        }
		    }
		};
		
		
	private Handler customDialogHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		  	  super.handleMessage(msg);
		  	  
		  	  switch (msg.what) {
		    		case 1: 
		    			// Only a yes answer to dialog 1 retries the load; any other answer leaves
		    			// the screen without data.
		    			if(msg.arg2 == CustomDialog.DIALOG_ANSWER_YES)
		            		getData();
		    			
		            break;
		    	
		    	}
		  	  
		    }
		};

	 
	 private void getData(){
		 
		 // The dialog is shown on the main thread before the worker starts, because the worker may
		 // only report back through handler messages.
		 pd.show();
		    new Thread(new Runnable() {
		        public void run() {				        				        			        		          
		          
		            if(UPDATE) {
		            	// Update mode reads the item from the basket in memory, so none of the
		            	// repository exceptions apply here.
		            	data = RamRepository.getInstance().getBasketInstance().getItemsInBasket().get(Integer.valueOf(ITEM));
		            } else {
			          try {
			           data = RamRepository.getInstance().getInstantShopRepository(context).getItem(ITEM,CATEGORY);
			          } catch (InternetException rex) {
						handler.obtainMessage(5, String.valueOf(rex.getMessage())).sendToTarget();
					} catch (RuntimeException rex) {
						handler.obtainMessage(ERROR, String.valueOf(rex.getMessage())).sendToTarget();
					} catch (Exception ex) {
						handler.obtainMessage(ERROR, String.valueOf(ex.getMessage())).sendToTarget();
					}
		            }
		            	
		            
		            
		            // The outcome depends only on data: null posts ERROR with a fixed text, and
		            // anything else posts OK so setupItem runs on the main thread.
		            if (data == null)
				    	  handler.obtainMessage(ERROR, "Δέν βρέθηκαν Δεδομένα").sendToTarget();
				    else				  
				    	handler.sendEmptyMessage(OK);	
		        }
		    }).start();
	 }
	 
	 /*
	  *
	  *
	  * Set up Views for the new Item
	  *
	  */
	 
	 private void setupItem(){
		   
		   // The views are looked up here so that price is set before updatePrice uses it.
		   price = (TextView) findViewById(R.id.item_price);
		   name = (TextView) findViewById(R.id.item_name);
		   name.setText(data.getName());
		   
		   updatePrice();

		  //setup listadapter------> the activity extends expandable list activity
		  refresh();
	 }
	
		 
	 private void updatePrice(){
		 // The text is the item's formatted total, so it reflects the current selections each time
		 // message 10 arrives.
		 price.setText(data.getStringTotalPrice());
	 }
}
