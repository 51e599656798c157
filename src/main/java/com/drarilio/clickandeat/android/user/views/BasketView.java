/*
 * Shows the current basket from RamRepository in a list whose rows come from ListAdapterBasket. A
 * header holds the shop name and product errors, and a footer holds the discount, the total and
 * the action buttons. Row taps and messages from the adapter open the Item screen in update mode
 * or ask to remove an item, and removals pass through a confirm dialog whose answer arrives on
 * dialogHandler. Each change and each resume goes through updateList, which rereads the items,
 * total and errors and installs a fresh adapter. addFooterView must create sum and deleteAll in
 * onCreate before updateList first runs from onResume.
 */
package com.drarilio.clickandeat.android.user.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.drarilio.android.customdialog.CustomDialog;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.control.Basket;
import com.drarilio.clickandeat.android.user.datatranfer.ServerConnectionSettings;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.shop.MenuItem;

import java.util.ArrayList;

public class BasketView extends Activity {

	private Basket BASKET;
	private ListView lv;
	private LinearLayout HEADER;
	private LinearLayout FOOTER;
	private Button deleteAll;
	private ArrayAdapter<MenuItem> orders;
	private Button submitButton;
	private ArrayList<MenuItem> adapterList;
	private TextView sum;
	/**
	 * Key of the row awaiting confirmation. It is set when the adapter asks for removal and is
	 * read only after the dialog answers yes.
	 */
	private String ITEM_TO_REMOVE;
	
	/** The Google Analytics Tracker instance */
	private Tracker mGaTracker;
	
	private ProgressDialog pd;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basket);
		
		lv=(ListView)findViewById(R.id.listView);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// ListView positions count the header. With three items the rows are positions 1
				// to 3, the header is 0 and the footer is 4, so subtracting one gives the basket
				// index.
				if (position>0 && position<=orders.getCount()){//exclude header and footer
					updateItem(position-1);
				}
			}
			
		});
		BASKET=RamRepository.getInstance().getBasketInstance();
		addHeaderView();
		addFooterView();
		
		pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.activity_basket_view_progress_dialog));
        pd.setCancelable(false);
        
        updateAllErrors();
	}
	
	
	/** 
     * Sends the basket page view to analytics
     */
	@Override
	public void onStart() {
		super.onStart();
		// Analytics runs only outside debug mode, and onStop repeats the same check so that start
		// and stop stay paired.
		if (!ServerConnectionSettings.getInstanse().getDebugMode()){
			EasyTracker.getInstance().setContext(this);
			mGaTracker = EasyTracker.getTracker();
			EasyTracker.getInstance().activityStart(this);
			// The view path is built from the shop name, so a shop named A is sent as "/A/basket".
			mGaTracker.sendView("/"+RamRepository.getInstance().getBasketInstance().getShop().getName()+"/basket");
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		if (!ServerConnectionSettings.getInstanse().getDebugMode()){
			EasyTracker.getInstance().activityStop(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateList();
	}
	
	
	private void updateItem(int item) {
        Intent i=new Intent(this,Item.class);
        Bundle b=new Bundle();
        b.putBoolean("update", true);//if its true we have to update the item otherwise we export a new one.
        b.putInt("item",item);//item can be updated
        i.putExtras(b);
        startActivity(i);
        
	}
	
	private void addHeaderView(){
		TextView title=(TextView)findViewById(R.id.title);
		title.setText(BASKET.getShop().getName());
		HEADER=(LinearLayout) getLayoutInflater().inflate(R.layout.basket_header, null);
		lv.addHeaderView(HEADER);
	}
	
	private void updateHeaderErrors(){
		// Only the first child is kept. Every later child is an error row added by an earlier
		// call, so all of those are dropped before the current list from validateProducts is
		// added, and errors do not pile up across refreshes.
		if (HEADER.getChildCount()>1){//remove the previous errors before reloading them
			HEADER.removeViews(1, HEADER.getChildCount()-1);
		}
		ArrayList<String> errors=BASKET.validateProducts();
		if (!errors.isEmpty()){
			LayoutInflater factory=getLayoutInflater();
			for (String error:errors){
				View error_wraper=factory.inflate(R.layout.basket_error, null);
				TextView errorView=(TextView)error_wraper.findViewById(R.id.error_text);
				errorView.setText(error);
				HEADER.addView(error_wraper);
			}
		}
	}
	
	private void addFooterView(){
		FOOTER=(LinearLayout) getLayoutInflater().inflate(R.layout.basket_footer, null);
		
		TextView discount=(TextView)FOOTER.findViewById(R.id.discount);
		// The discount is multiplied by 100 for the percent text. When there is no positive
		// discount the line is hidden.
		if (BASKET.getShop().getDiscount()>0){
			discount.setText("Εκπτωση: "+BASKET.getShop().getDiscount()*100+"%");
		}
		else{
			discount.setVisibility(View.GONE);
		}
		
		sum=(TextView)FOOTER.findViewById(R.id.sum_price);
		sum.setText(getResources().getString(R.string.activity_basket_view_sum)+": "+BASKET.getStringTotalPrice());
		deleteAll=(Button)FOOTER.findViewById(R.id.delete_all);
		deleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmRemovalAll();
			}
		});
		Button continue_shop = (Button) FOOTER.findViewById(R.id.continue_shop);
		continue_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitButton=(Button)FOOTER.findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitOrder();
			}
		});
		lv.addFooterView(FOOTER);
	}
	
	private void submitOrder(){
		// Only a basket that passes validateBasket opens SubmitPage. The basket itself stays in
		// RamRepository, so nothing is put in the intent.
		if(BASKET.validateBasket()){
			Intent i =new Intent(this,SubmitPage.class);
			startActivity(i);
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.activity_basket_view_error_message), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void confirmRemoval(){
		// Dialog id 10 comes back to dialogHandler. arg2 == DIALOG_ANSWER_YES there means the user
		// confirmed.
		CustomDialog.showDialog(this, this, "", getResources().getString(R.string.activity_basket_view_confirm_delete), CustomDialog.DIALOG_TWO_BUTTONS, dialogHandler, 10);
	}
	
	private void confirmRemovalAll(){
		// Id 11 routes the answer to the empty-basket branch of dialogHandler.
		CustomDialog.showDialog(this, this, "", getResources().getString(R.string.activity_basket_view_confirm_delete_all), CustomDialog.DIALOG_TWO_BUTTONS, dialogHandler, 11);
	}
	
	private void removeItem(){
		BASKET.deleteItem(ITEM_TO_REMOVE);
		updateList();
	}
	
	private void emptyBasket(){
		BASKET.deleteAllItems();
		updateList();
	}
	
	/**
	 * Receives requests from the row adapter. what 10 asks to remove the item keyed by arg1 after
	 * confirmation, and what 20 opens it for editing; any other code is ignored.
	 */
	private Handler updateViewhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 10://remove item
				// arg1 is stored as text because deleteItem takes a String key.
				ITEM_TO_REMOVE=String.valueOf(msg.arg1);
				confirmRemoval();
				break;
			case 20:
				updateItem(msg.arg1);
				break;
			}
		}
	};
	
	/**
	 * msg.what is the dialog id (10 for one item, 11 for all). Any arg2 other than DIALOG_ANSWER_YES
	 * leaves the basket unchanged.
	 */
	private Handler dialogHandler=new Handler(){
        public void handleMessage(Message msg){
                super.handleMessage(msg);
                switch (msg.what){
                	case 10:
                        switch (msg.arg2){
	                    	case CustomDialog.DIALOG_ANSWER_YES:
	                    		removeItem();
                                break;
                            default:
                                break;
                        }
                        break;
                                	
	                case 11:
	                    switch (msg.arg2){
		                	case CustomDialog.DIALOG_ANSWER_YES:
		                		emptyBasket();
	                                break;
	                            default:
	                                break;
	                    }
	                    break;
	                default:
	                      break;
                }
        }
	};
	
	/**
	 * Rebuilds instead of refreshing: a new adapter over the current item list replaces the old
	 * one. The delete-all button is disabled while the list is empty.
	 */
	public void updateList(){
		adapterList=BASKET.getItemsInBasket();
		deleteAll.setEnabled(!adapterList.isEmpty());
		sum.setText("Σύνολο: "+BASKET.getStringTotalPrice());
		updateAllErrors();
		orders=new ListAdapterBasket(this, R.layout.basket_row, adapterList,updateViewhandler);
		lv.setAdapter(orders);
	}
	
	private void updateAllErrors(){
		updateHeaderErrors();
	}
}
