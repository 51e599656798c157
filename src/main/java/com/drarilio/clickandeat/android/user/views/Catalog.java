/*
 * Lists the menu of the shop in the current basket as expandable groups, one per category, and
 * opens the Item screen when a product is tapped. The catalog is fetched on a background thread,
 * and the result is reported to handler on the main thread. handler dismisses the progress dialog
 * and then builds the lists, shows an error, or offers a retry that starts the fetch again. A
 * basket bar shows the basket total when it holds items, opens BasketView, and is refreshed on
 * every resume. data, group and childs are filled by the fetch and createLists and read by the
 * click handler, so product taps depend on SHOP having been handled.
 */
package com.drarilio.clickandeat.android.user.views;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.drarilio.android.customdialog.CustomDialog;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.control.InternetException;
import com.drarilio.clickandeat.android.user.datatranfer.ServerConnectionSettings;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.shop.MenuCategory;
import com.drarilio.clickandeat.android.user.shop.MenuItem;
import com.drarilio.clickandeat.android.user.shop.Shop;

import java.util.ArrayList;

public class Catalog extends ExpandableListActivity {
	private ExpandableListAdapterCatalog expListAdapter;
	private ArrayList<MenuCategory> data;
	private ArrayList<MenuCategory> group;
	private ArrayList<ArrayList<MenuItem>> childs;
	
	private RelativeLayout basket;
	private TextView basketItems;
	
	private ProgressDialog pd;
	private Context context;
	private Activity activity;
	
	/** The Google Analytics Tracker instance */
	private Tracker mGaTracker;
	
	//handler message codes
	private static final int ERROR = 0 ;
	private static final int SHOP = 1;
	private static final int INTERNET = 2;
	
	
	@Override 
    public void onCreate(Bundle icicle) {
		super.onCreate(null);
		setContentView(R.layout.activity_catalog);
		
		// Kept so the anonymous thread and handlers can reach the activity both as a Context and
		// as an Activity.
		context=this;
		activity=this;
		
		basket=(RelativeLayout)findViewById(R.id.basket);
		basketItems=(TextView)basket.findViewById(R.id.basket_items);
		basket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBasket();
			}
		});
		
		pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.activity_list_cities_progress_dialog));
        pd.setCancelable(false);
        
        getData();
        TextView title=(TextView)findViewById(R.id.title);
        Shop shop=RamRepository.getInstance().getBasketInstance().getShop();
		title.setText(shop.getName());
    }
    
	/** 
     * Sends the catalog page view to analytics
     */
	@Override
	public void onStart() {
		super.onStart();
		if (!ServerConnectionSettings.getInstanse().getDebugMode()){
			EasyTracker.getInstance().setContext(this);
			mGaTracker = EasyTracker.getTracker();
			EasyTracker.getInstance().activityStart(this);
			
			Shop shop=RamRepository.getInstance().getBasketInstance().getShop();
			mGaTracker.sendView("/catalog/"+shop.getName()+"/"+shop.getCity());
		}
	}
    @Override
	public void onStop() {
		super.onStop();
		if (!ServerConnectionSettings.getInstanse().getDebugMode()){
			EasyTracker.getInstance().activityStop(this);
		}
	}

    
	private void showBasket() {
		// An empty basket hides the bar. Otherwise the bar is shown with its animation and a label
		// followed by the total price.
		if (RamRepository.getInstance().getBasketInstance().countItemsInBasket()==0){
			basket.setVisibility(View.GONE);
		}
		else{
			basket.setVisibility(View.VISIBLE);
			basket.setAnimation(AnimationUtils.loadAnimation(this, R.anim.basket_action));
			String text = this.getResources().getString(R.string.activity_catalog_view_basket)+ " " +RamRepository.getInstance().getBasketInstance().getStringTotalPrice();
			basketItems.setText(text);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		showBasket();
	}
	
	private void openBasket(){
		Intent i =new Intent(this,BasketView.class);
        startActivity(i);
	}
	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Group 0 is the empty placeholder from createLists, so taps on it are ignored. Other
		// groups index group and childs directly with the same positions. Returning false leaves
		// the click unconsumed.
		if(groupPosition!=0){
			selectItem(group.get(groupPosition),childs.get(groupPosition).get(childPosition));
		}
		return false;
	}
	
	@Override
	public void onGroupExpand(int groupPosition) {}
	
	
	private void getData(){
    	pd.show();
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// Runs off the main thread. data is read later by createLists, only after the
					// SHOP message is delivered on the main thread.
					data=RamRepository.getInstance().getInstantShopRepository(context).getCatalog(RamRepository.getInstance().getBasketInstance().getShop().getId());
				} catch (InternetException e) {
					// Network failures get their own code so that the user is offered a retry. Any
					// other exception only shows its message, and String.valueOf turns a null
					// message into the text "null".
					handler.obtainMessage(INTERNET, String.valueOf(e.getMessage())).sendToTarget();
				} catch (RuntimeException e) {
					handler.obtainMessage(ERROR, String.valueOf(e.getMessage())).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(ERROR, String.valueOf(e.getMessage())).sendToTarget();
				}
				// SHOP is sent for any catalog, an empty one too. After an error data is still null,
				// and the error message above is the only one posted.
				if(data!=null){
					handler.sendEmptyMessage(SHOP);
				}
			}
		});
		thread.start(); 	
    }
	
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	pd.dismiss();
        	switch (msg.what) {
	        	case ERROR:
	        		Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
	        		break;
        		case SHOP:
                	createLists();
                	refresh();
                	break;
        		case INTERNET:
        			// The server message is followed by a fixed retry prompt. Dialog id 1 brings
        			// the answer to customDialogHandler.
        			CustomDialog.showDialog(activity,context,"", msg.obj+"Παρακαλώ δοκιμάστε πάλι!", CustomDialog.DIALOG_TWO_BUTTONS, customDialogHandler, 1);
        			break;	
        	}
        }
    };
    
    private Handler customDialogHandler=new Handler(){
        public void handleMessage(Message msg){
                super.handleMessage(msg);
                switch (msg.what){
                                case 1:
                                		// Only a yes answer restarts the fetch, which shows the
                                		// progress dialog again.
                                		if(msg.arg2 == CustomDialog.DIALOG_ANSWER_YES){
                                			getData();
                                		}
                        
                                default:
                                        break;
                                }
                        }
	};
    
	
	private void refresh(){
		try{
			// Set up our adapter
			expListAdapter =new ExpandableListAdapterCatalog(
					this,
					group,
					new String[] { "dp" , "persons" , "price" },
					new int[] { R.id.name}, 
					childs,
					new String[] { "itmperi" , "qty" , "valuetimdetline", "price" },
					new int[] { R.id.name , R.id.price, R.id.description }
					);
			setListAdapter( expListAdapter );
		}catch(Exception e){
		}
	}
	
	
	
	private void createLists(){
		
		// Category i of data becomes group i+1, and its items become child list i+1. With two
		// categories, group holds null, first, second, and childs holds an empty list followed by
		// the two item lists.
		ArrayList<MenuCategory> datagroup = new ArrayList<MenuCategory>();
		ArrayList<ArrayList<MenuItem>> datachilds = new ArrayList<ArrayList<MenuItem>>();
		// the first group is an empty placeholder
		datagroup.add(null);
		datachilds.add(new ArrayList<MenuItem>());
		for(int i=0; i<data.size(); i++){
			ArrayList<MenuItem> datachildsgroup = new ArrayList<MenuItem>();
			datagroup.add(data.get(i));
			for(int j=0;j<data.get(i).getItems().size();j++){
				datachildsgroup.add(data.get(i).getItems().get(j));
			}
			datachilds.add(datachildsgroup);
		}
		group=datagroup;
		childs=datachilds;
	}
	
	private void selectItem(MenuCategory category,MenuItem item){
		Shop shop=RamRepository.getInstance().getBasketInstance().getShop();
		// A shop that can neither deliver nor offer pickup blocks adding items; either option is
		// enough to open the product.
		if (!shop.getCanDeliver() && !shop.getCanPickup()){
			Toast.makeText(this, this.getResources().getString(R.string.activity_catalog_view_message_close_shop), Toast.LENGTH_LONG).show();
	    }
	    else{  
		    Intent i=new Intent(this,Item.class);
		    Bundle b=new Bundle();
		    b.putBoolean("update", false);//if its true we have to update the item otherwise we export a new one.
		    // Only the category and item ids go into the intent, not the objects.
		    b.putString("category", category.getId());
		    b.putString("item", item.getId());
		    i.putExtras(b);
			startActivity(i);
        }
	}
}
