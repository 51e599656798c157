package com.drarilio.clickandeat.android.user.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.drarilio.android.customdialog.CustomDialog;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.control.InternetException;
import com.drarilio.clickandeat.android.user.datatranfer.ServerConnectionSettings;
import com.drarilio.clickandeat.android.user.location.Address;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.shop.Cuisine;
import com.drarilio.clickandeat.android.user.shop.CuisineList;
import com.drarilio.clickandeat.android.user.shop.Shop;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ListShops extends Activity {	
    /**
     * Message codes for the handler. Runtime failures also send ERROR, and internet failures use
     * code 5 directly.
     */
    private static final int ERROR = 0;
	private static final int SHOP_FOUND = 1;
    private static final int SHOPS_FOUND = 2;
    private static final int NO_SHOPS_FOUND = 3;
	private ListView lv;
	private ArrayAdapter<Shop> adapterList;
	private ArrayList<Shop> shops;
	private ArrayList<Shop> view_shops;
	private CuisineList serving_cuisines;
	private CuisineList cuisines;
	private Context context;
	private Activity activity;
	private ProgressDialog pd;
	private LinearLayout explanation;
	private SlideHolder mSlideHolder;
	private boolean updateList=false;
	private TextView summary;
	private Tracker mGaTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_shops_example2);

		context=this;
		activity=this;
		mSlideHolder = (SlideHolder)findViewById(R.id.slideHolder);
		lv=(ListView)findViewById(R.id.listView);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//position 0 is the summary header
				if(position>0){
					// Subtract one because the summary header added in onCreate occupies position
					// 0.
					selectShop(view_shops.get(position-1));
				}
			}
		});
        //init progress dialog
        pd=new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.activity_list_shops_progress_dialog));
        pd.setCancelable(false);
    	//Set header
    	if(RamRepository.getInstance().getCity()==null){
    		//new address selection, display address from search
    		newAddressSelection();
    	}
    	else{
    		//display current city selection and inform user
    		newCitySelection();
    	}
        //get the list of shops for the selected address
		getListShops();
    	//set header
    	Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/PFLiberaPro_Bold.ttf");
    	TextView header=(TextView)findViewById(R.id.header);
    	header.setTypeface(typeFace);
    	//count shops and put on list header
    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	summary=(TextView) inflater.inflate(R.layout.list_shop_count_shops, null);
    	// The header goes in before any setAdapter call, because the adapter is only set from
    	// handler messages, which the main thread can process only after onCreate returns.
    	lv.addHeaderView(summary);
		//set explanation layout
		explanation=(LinearLayout)findViewById(R.id.explanation);
		//close explanation when user clicks on it
		explanation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				explanation.setVisibility(View.GONE);
			}
		});
		//read the stored use counter
		SharedPreferences shared=getSharedPreferences("use_times",0);
		int times=shared.getInt("use_times", 0);

		//don't display instructions once the counter has reached 5
		if(times==5){
			explanation.setVisibility(View.GONE);
		}
		
		//show explanation when user clicks on info button
		ImageView info=(ImageView)findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				explanation.setVisibility(View.VISIBLE);
			}
		});				
	}	 
	//activity starts
    @Override
	public void onStart() {
		super.onStart();
		//Google Analytics Check if app or debug. Start Session																
		if(!ServerConnectionSettings.getInstanse().getDebugMode()){																	
			EasyTracker.getInstance().setContext(this);  
			EasyTracker.getInstance().activityStart(this);
			//Log page view
			EasyTracker.getTracker().sendView("/list-shops");			
		}
	}
	//activity stops
	@Override
	public void onStop() {
		super.onStop();
		//Google Analytics Check if app or debug.																
		if(!ServerConnectionSettings.getInstanse().getDebugMode()){																	
			EasyTracker.getInstance().activityStop(this);
		}				
	}
	@Override
	protected void onResume() {
		super.onResume();
		//if progress dialog is not showing, recreate it
		if(!pd.isShowing()){
			pd=new ProgressDialog(this);
	        pd.setMessage(getResources().getString(R.string.activity_list_shops_progress_dialog));
	        pd.setCancelable(false);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		pd.dismiss();
	}
	
    //Create slide drawer and populate it with cuisines. At the beginning, all cuisines are selected.
    private void setDrawer(){
		mSlideHolder.setOnSlideListener(new SlideHolder.OnSlideListener(){
			@Override
			public void onSlideCompleted(boolean opened) {
				//if we have manually selected cuisines, then update list
				if(!opened &&updateList){
					updateListShops();
				}
				updateList=false;				
			}						
		});							       	
        ImageView toggleView = (ImageView)findViewById(R.id.open);
        toggleView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mSlideHolder.isOpened()&&updateList){
					updateListShops();
					updateList=false;
				}
				mSlideHolder.toggle();
			}		
        });          
        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //find the content data layout
    	LinearLayout d=(LinearLayout)findViewById(R.id.content_data);        
    	//row view holder
        View row=null;
        CheckBox cbv=null;
        //create "select all" field
        row = vi.inflate(R.layout.drawer_row, null);
        // Select-all uses a click listener, so it fires only on user taps; the setChecked(false)
        // from a cuisine box below does not cascade into changeState.
        final CheckBox checkAll=(CheckBox)row.findViewById(R.id.checkbox);
        final View currentRow=row;
        checkAll.setText("Όλες");
        checkAll.setChecked(true);
        checkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateList=true;
				if(checkAll.isChecked()){
					//select all items
					changeState(currentRow, true);
				}
				else{
					//unselect all items
					changeState(currentRow, false);
				}
			}
		});
        d.addView(row);	
        
    	for(Cuisine cuisine:cuisines.getList()){
    		row = vi.inflate(R.layout.drawer_row, null);
    		cbv=(CheckBox)row.findViewById(R.id.checkbox);
			// All boxes start checked to match serving_cuisines, which begins as the full cuisine
			// list.
			cbv.setChecked(true);
			cbv.setText(cuisine.getName());	
			final Cuisine fCuisine=cuisine;
			// Unlike select-all, this listener also fires on setChecked calls from changeState,
			// which keeps serving_cuisines in step with the boxes.
			cbv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					updateList=true;
					if(isChecked){
						serving_cuisines.addCuisine(fCuisine);
					}
					else{
						serving_cuisines.removeCuisine(fCuisine.getId());
						checkAll.setChecked(false);
					}				
				}
			});
			d.addView(row);									
    	}
    }
    
	/*Gets list of shops from repository and creates a cuisine list by finding the unique cuisines.
	  When everything is ready, sends a message to the handler
	*/
    private void getListShops(){    
		//show dialog and start a new thread
		pd.show();
	    new Thread(new Runnable(){
		   	 public void run() {
		   	    try {		   	    	
	   	    		// Runs off the main thread; the fields written here are read on the main
	   	    		// thread only after the handler message arrives.
	   	    		shops = RamRepository.getInstance().getInstantShopRepository(context).getShops();
		   	    		/*
			   	    	* CATEGORIES
			   	    	*/
			   	    	//array of categories
			        	cuisines=new CuisineList();
			        	if(shops!=null){
			        		//get all possible cuisines for all shops
							for(Shop shop:shops){
								ArrayList<Cuisine> shop_cuisines = shop.getCuisines().getList();
								for(Cuisine cuisine:shop_cuisines){
									//if cuisine does not exist, add it
									if(!cuisines.CuisineExists(cuisine.getId())){
										cuisines.addCuisine(cuisine);
									}
								}
							}
						}
			    	    //make all cuisines active
			        	serving_cuisines=cuisines;
						if(shops==null){
					   	    handler.sendEmptyMessage(ERROR);
						}
						else if(shops.size()==0){
							handler.sendEmptyMessage(NO_SHOPS_FOUND);
						}
						else {
							//if shops found, show all of them
							view_shops=shops;
				            handler.sendEmptyMessage(SHOP_FOUND);
						}
		   	    }
		    	catch(InternetException e){
		    		// Code 5 shows the retry dialog instead of a toast.
		    		handler.obtainMessage(5,String.valueOf(e.getMessage())).sendToTarget();
		    	}
		    	catch(RuntimeException e){
		    		handler.obtainMessage(ERROR, String.valueOf(e.getMessage())).sendToTarget();
		    	}
		    	catch (Exception e) {
		    		handler.obtainMessage(ERROR, String.valueOf(e.getMessage())).sendToTarget();
				} 		    	
		    }
		}).start();
	   	    
    }
    //Create list of shops based on selected cuisines
    private void updateListShops(){  
    	//show dialog and start new thread 
     	pd.show(); 
	    new Thread(new Runnable(){
	    	public void run() {
				// A new list each time, so the list held by the current adapter is never modified
				// while on screen. shops is non-null here, since the drawer is only built after
				// SHOP_FOUND.
				view_shops=new ArrayList<Shop>();
				for(Shop shop:shops){
					if(shop.shopServesCuisine(serving_cuisines)){
						view_shops.add(shop);
					}
				}	
				handler.sendEmptyMessage(SHOPS_FOUND);
	    	}
	   }).start();
    }
    
	@Override
	public void onRestart() {
		super.onRestart();
		if(adapterList!=null){
			adapterList.notifyDataSetChanged();
		}
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, errors included, ends the loading state.
			pd.hide();
			switch(msg.what){
				case ERROR:
					Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case SHOP_FOUND:
					//set slide drawer
					setDrawer();
					//display list
					updateList();
			        break;
				case SHOPS_FOUND:
					//display list
					updateList();
					break;
				case NO_SHOPS_FOUND:
					Toast.makeText(context, context.getResources().getString(R.string.activity_list_shops_message_no_shops_found), Toast.LENGTH_SHORT).show();
					break;
				case 5:
					CustomDialog.showDialog(activity,
							context,
							"",
							(String)msg.obj+"Παρακαλώ δοκιμάστε πάλι!",
							CustomDialog.DIALOG_TWO_BUTTONS,
							customDialogHandler,
							1);
					break;
			}
		}		
	};
	private Handler customDialogHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				// An arg2 of DIALOG_ANSWER_YES from the dialog reloads the shops from the start.
				if(msg.arg2 == CustomDialog.DIALOG_ANSWER_YES){
					//refresh page
					getListShops();
				}
				break;
			}
		}
	};
    
	public void updateList(){
		adapterList = new ListAdapterShops(this, R.layout.list_shops_row, view_shops);
    	summary.setText("Βρέθηκαν "+view_shops.size()+" μαγαζία");
		lv.setAdapter(adapterList);
		
	}
	
	//when a shop is selected, creates a new basket for this shop and moves to products screen
    private void selectShop(Shop shop){

		Intent i=new Intent(this, Catalog.class);
		// The basket for this shop is set up before the catalog screen starts.
		RamRepository.getInstance().getNewBasket(shop);
		
		startActivity(i);
	}
    private void changeState(View row,boolean state){
    	// Every child of the drawer container, the select-all row included, is cast to CheckBox,
    	// so each inflated drawer_row must have a CheckBox at its root.
    	ViewGroup group=(ViewGroup) row.getParent();
    	CheckBox c;
    	for(int i=0;i<group.getChildCount();i++){
    		c=(CheckBox)group.getChildAt(i);
    		c.setChecked(state);
    	}
    }
    
	private void newCitySelection() {
    	//set Header
    	TextView address=(TextView)findViewById(R.id.address);
    	String text=RamRepository.getInstance().getCity().getSelectedArea();
    	
    	// An empty selected area falls back to the user's formatted address.
    	if("".equals(text)){
    		//dont output detailed message
    		Address addressObject=RamRepository.getInstance().getUserInstance().getAddress();
    		text=addressObject.getFormatedAddress();
    	}
    	// Only with more than one state is the header offered as a way back: tapping it finishes
    	// this screen.
    	if(RamRepository.getInstance().getCity().countStates()>1){
    		address.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
    		//clicking the field closes this screen
    		address.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				finish();
    			}
    		});			
    	}	
    	address.setText(text);
    	    	
	}	
	private void newAddressSelection(){
		//display the user's address
		TextView address=(TextView)findViewById(R.id.address);	
		Address user_address=RamRepository.getInstance().getUserInstance().getAddress();
		String text=user_address.getRoad()+" "+user_address.getNumber()+", "+user_address.getCity();
		address.setText(text);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back first hides a visible explanation instead of reaching the default key handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(explanation.getVisibility()==View.VISIBLE)) {	
			explanation.setVisibility(View.GONE);
			handled=false;
		}
		else
			handled=super.onKeyDown(keyCode, event);
		return handled;
	}
}
