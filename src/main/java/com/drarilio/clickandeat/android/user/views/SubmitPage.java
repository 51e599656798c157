/*
 * Collects the customer's contact, delivery, invoice and payment details for the basket held in
 * RamRepository before checkout. onCreate builds each section through setView, seeding fields and
 * spinners from the shared User and Basket, and the spinner listeners write choices back into
 * them. Submit copies the field text into User and Basket on a worker thread, runs the basket's
 * validation and posts the outcome to sendOrderHandler, which redraws every error list on the UI
 * thread and opens Checkout on success. Picking a new address starts SearchAddress, and a
 * successful result reloads shops on a worker thread, then redraws the address section through
 * shopHandler.
 */
package com.drarilio.clickandeat.android.user.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.control.Basket;
import com.drarilio.clickandeat.android.user.control.User;
import com.drarilio.clickandeat.android.user.datatranfer.ServerConnectionSettings;
import com.drarilio.clickandeat.android.user.location.Address;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.shop.Shop;

import java.util.ArrayList;

public class SubmitPage extends Activity {

	private Context context;

	/**
	 * Shared basket fetched once in onCreate; spinners write delivery, invoice and pay choices
	 * into it, and every update*Errors method reads its validation lists from it.
	 */
	private Basket BASKET;

	/**
	 * DOOR is assigned only by setDoor, which runs only when updateAddressErrors draws the
	 * delivery layout.
	 */
	private EditText USER_NAME, USER_PHONE, DOOR, COMMENTS;

	/**
	 * Shown while worker threads run and dismissed by whichever handler receives their message.
	 */
	private ProgressDialog pd;

	private LayoutInflater mInflater;

	/**
	 * INSTANCE OF GOOGLE ANALYTICS TRACKER
	 */
	private Tracker mGaTracker;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_page);
		// Kept so the anonymous listeners and handlers can build adapters, toasts and intents.
		context = this;

		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Must be set before setView, because each section setup and each error update in it reads
		// BASKET.
		BASKET = RamRepository.getInstance().getBasketInstance();

		COMMENTS = (EditText) findViewById(R.id.comments);

		setView();

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(BASKET.getShop().getName());

		// Not cancelable, so the screen stays blocked until a handler dismisses it.
		pd = new ProgressDialog(this);
		pd.setMessage("ΠΑΡΑΚΑΛΩ ΠΕΡΙΜΕΝΕΤΕ...");
		pd.setCancelable(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics run only outside debug mode; onStop uses the same test so activityStart and
		// activityStop stay paired.
		if (!ServerConnectionSettings.getInstanse().getDebugMode()) {
			EasyTracker.getInstance().setContext(this);
			EasyTracker.getInstance().activityStart(this);

			mGaTracker = EasyTracker.getTracker();
			Shop shop = RamRepository.getInstance().getBasketInstance().getShop();
			// For shop name "Pizza" in city "Athens" the view path is
			// "/Pizza/Athens/order/submit/".
			mGaTracker.sendView("/"+shop.getName()+ "/"+shop.getCity()+"/order/submit/");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!ServerConnectionSettings.getInstanse().getDebugMode()) {
			EasyTracker.getInstance().activityStop(this);
		}
	}

	/**
	 * Created as a field on the UI thread, so handleMessage runs there even though validateSubmit
	 * posts from a worker; code 2 means validation failed and 3 means it passed, and any other
	 * code only closes the dialog.
	 */
	private Handler sendOrderHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			switch (msg.what) {
			case 2:
				/** some errors ** */
				updateAllErrors();
				Toast.makeText(context, "Ελέξτε ξανά τα στοιχεία", Toast.LENGTH_SHORT).show();
				break;

			// Errors are redrawn on success too, so stale messages are cleared before Checkout
			// opens.
			case 3:
				/** validation passed ** */
				updateAllErrors();

				Intent i = new Intent(context, Checkout.class);
				startActivity(i);
			}
		}
	};

	/**
	 * Name and phone show their errors at once. setDeliveryTypeView picks a default delivery
	 * method before its listener triggers updateAddressErrors. setButtons finishes by drawing door
	 * errors.
	 */
	private void setView() {

		setUserName();

		setUserPhone();

		setDeliveryTypeView();

		setInvoiceTypeView();

		setPayTypeView();

		setButtons();

	}

	
	/**
	 * Puts the basket shop's logo bitmap into the logo view.
	 */
	private void setLogo() {
		ImageView iv = (ImageView) findViewById(R.id.logo);
		iv.setImageBitmap(RamRepository.getInstance().getBasketInstance().getShop().getLogoImage());
	}

	private void setUserName() {
		USER_NAME = (EditText) findViewById(R.id.user_name);

		User user = RamRepository.getInstance().getUserInstance();

		// Prefilled only when the user already has a name; otherwise the layout's own text stays.
		if (user.nameIsSet()) {
			USER_NAME.setText(user.getName());
		}
		// Validates right away so missing details are flagged on first display.
		updateUserErrors();
	}

	private void setUserPhone() {
		USER_PHONE = (EditText) findViewById(R.id.user_telephone);

		User user = RamRepository.getInstance().getUserInstance();

		// Switches the field to a phone keypad.
		USER_PHONE.setInputType(InputType.TYPE_CLASS_PHONE);

		if (user.phoneIsSet()) {
			USER_PHONE.setText(user.getPhone());
		}

		updatePhoneErrors();
	}
	
	/**
	 * Labels and stored values are parallel lists: the spinner shows floors_strings and the
	 * listener saves floors_values at the same index. Runs on every delivery-mode redraw,
	 * rebuilding adapter and listener each time.
	 */
	private void setFloor() {
		Spinner spinner = (Spinner) findViewById(R.id.floor);

		final ArrayList<String> floors_strings = RamRepository.getInstance().getUserInstance().getAddress().getFloorsStrings();
		final ArrayList<String> floors_values = RamRepository.getInstance().getUserInstance().getAddress().getFloorsValues();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, floors_strings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
						RamRepository.getInstance().getUserInstance()
							.getAddress().setFloor(floors_values.get(position));
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner.setAdapter(adapter);
		
		User user = RamRepository.getInstance().getUserInstance();
		
		String floor = user.getAddress().getFloor();
		
		// A saved floor that matches a value is selected. A saved floor with no match leaves the
		// spinner at its first item. An empty floor selects index 1; with values ["a","b","c"] the
		// listener then stores "b".
		if (!floor.equals("")) {
			for(int i=0;i<floors_values.size();i++) {
				if (floors_values.get(i).equals(floor)) {
					spinner.setSelection(i);
					return;
				}
			}
			return;
		} 
		
		spinner.setSelection(1);

	}
	
	/**
	 * Door text is saved to the address only in validateSubmit, so a redraw replaces typed but
	 * unsubmitted text with the stored door.
	 */
	private void setDoor() {
		DOOR = (EditText) findViewById(R.id.door_bell);
		DOOR.setText(RamRepository.getInstance().getUserInstance().getAddress().getDoor());
	}

	private void setButtons() {
		Button change = (Button) findViewById(R.id.change);

		change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// Closes this screen without saving any typed field back to the user or
					// basket.
					finish();
			}
		});

		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateSubmit();
			}
		});
		
		updateDoorErrors();
		
	}

	/**
	 * Shows the dialog first, then reads the fields and validates on a worker thread so the UI
	 * thread is not held during Basket.validateSubmit.
	 */
	private void validateSubmit() {
		pd.show();
		new Thread(new Runnable() {

			public void run() {
					User user = RamRepository.getInstance().getUserInstance();
					user.setName(USER_NAME.getText().toString());
					user.setPhone(USER_PHONE.getText().toString());
					
					// Door is copied only in delivery mode, the only mode in which setDoor assigns
					// DOOR.
					if (BASKET.getDeliveryMethod().equals(Basket.METHOD_DELIVERY)) 
						user.getAddress().setDoor(DOOR.getText().toString());
					
					BASKET.setComments(COMMENTS.getText().toString());
					
					// The codes match sendOrderHandler: 3 opens Checkout, 2 shows errors and a
					// toast.
					if (BASKET.validateSubmit()) 
						sendOrderHandler.sendEmptyMessage(3);
					else
						sendOrderHandler.sendEmptyMessage(2);

			}
		}).start();
	}

	/**
	 * Delivery is offered and made the default when the shop delivers; take-away is added when it
	 * allows pickup, and becomes the default only if delivery was not added. With both, the list
	 * is [delivery, take-away] and the method is delivery.
	 */
	private void setDeliveryTypeView() {
		Spinner spinner = (Spinner) findViewById(R.id.delivery_type);

		final ArrayList<String> types = new ArrayList<String>();
		
		if (BASKET.getShop().getCanDeliver()) {
			types.add(getResources().getString(R.string.delivery));
			BASKET.setDeliveryMethod(Basket.METHOD_DELIVERY);
		}
		if (BASKET.getShop().getCanPickup()) {
			if (types.isEmpty()) 
				BASKET.setDeliveryMethod("takeAway");
			types.add(getResources().getString(R.string.takeAway));
		}
		

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Any label other than the delivery string maps to "takeAway". The address section
				// is then redrawn because its layout depends on the method.
				if (types.get(position).equals(getResources().getString(R.string.delivery))) {
					BASKET.setDeliveryMethod(Basket.METHOD_DELIVERY);
				} else {
					BASKET.setDeliveryMethod("takeAway");
				}
				updateAddressErrors();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		spinner.setAdapter(adapter);
		
		// Selects the item whose text equals the basket's delivery method; if none matches, the
		// spinner keeps its first item.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).equals(BASKET.getDeliveryMethod())) {
				spinner.setSelection(i);
				break;
			}
		}

	}

	/**
	 * Redraws every error area from the basket's current state.
	 */
	private void updateAllErrors() {
		updateUserErrors();
		updatePhoneErrors();
		updateAddressErrors();
		updateCommentsErrors();
		updateDoorErrors();
	}
	
	/**
	 * Rebuilds address_details from scratch: a title, one row per validateAddress error, and in
	 * delivery mode a row showing the user's address with a search button.
	 */
	private void updateAddressErrors() {
		LinearLayout address_details = (LinearLayout) findViewById(R.id.address_details);
		// Cleared first, so repeated calls from spinner selections and shop reloads do not stack
		// duplicate views.
		address_details.removeAllViewsInLayout();
		
		LayoutInflater factory = getLayoutInflater ();
		View title;
		if (BASKET.getDeliveryMethod() == "takeAway") {
			title  = factory.inflate(R.layout.basket_take_away_address_title,null);
			TextView address = (TextView) title.findViewById(R.id.shop_address);
			address.setText(BASKET.getShop().getAddress());
			// Take-away shows the shop's address and hides the floor and door inputs; the delivery
			// branch shows them again and re-seeds them.
			findViewById(R.id.door_section).setVisibility(View.GONE);
			findViewById(R.id.floor_section).setVisibility(View.GONE);
		} else {
			title  = factory.inflate(R.layout.basket_delivery_address_title,null);
			findViewById(R.id.floor_section).setVisibility(View.VISIBLE);
			findViewById(R.id.door_section).setVisibility(View.VISIBLE);
			setFloor();
			setDoor();
		}
		address_details.addView(title);
		
		ArrayList <String> errors = BASKET.validateAddress();
		if (!errors.isEmpty()) {
			for (String error : errors) {
				View error_wraper = factory.inflate(R.layout.basket_error, null);
				TextView errorView = (TextView) error_wraper.findViewById(R.id.error_text);
				errorView.setText(error);
				address_details.addView(error_wraper);
			}
		}
		
		if (BASKET.getDeliveryMethod() == Basket.METHOD_DELIVERY) {
			View select_address = factory.inflate(R.layout.basket_address_selection,null);
			TextView spinner = (TextView) select_address.findViewById(R.id.address_spinner);
			
			Address currentAddress = RamRepository.getInstance().getUserInstance().getAddress();
			
			// Title "Home", road "Main", number "5", city "Town" gives "Home, Main 5, Town"; an
			// empty title drops the "Home, " prefix, and an unset address leaves the text empty.
			String add = "";
			if (currentAddress.isSet()) {
				if (!currentAddress.getTitle().equals(""))
					add = currentAddress.getTitle() + ", ";
				add += currentAddress.getRoad() + " " + currentAddress.getNumber() + ", " + currentAddress.getCity();
			}
			spinner.setText(add);
			
			// Opens SearchAddress through updateAddress.
			ImageButton search = (ImageButton) select_address.findViewById(R.id.address_button);
			search.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		            updateAddress();
		        }
		    });
		    
			address_details.addView(select_address);
		}
	}
	
	/**
	 * Each string from validateRecipient becomes one inflated basket_error row under user_errors;
	 * an empty list leaves the area blank.
	 */
	private void updateUserErrors() {
		LinearLayout comment_errors = (LinearLayout) findViewById(R.id.user_errors);
		comment_errors.removeAllViewsInLayout();
		
		ArrayList <String> errors = BASKET.validateRecipient();
		if (!errors.isEmpty()) {
			for (String error : errors) {
				View error_wraper = mInflater.inflate(R.layout.basket_error, null);
				TextView errorView = (TextView) error_wraper.findViewById(R.id.error_text);
				errorView.setText(error);
				comment_errors.addView(error_wraper);
			}
		}
	}
	
	/**
	 * Same row-per-error pattern, fed by validatePhone into telephone_errors.
	 */
	private void updatePhoneErrors() {
		LinearLayout comment_errors = (LinearLayout) findViewById(R.id.telephone_errors);
		comment_errors.removeAllViewsInLayout();
		
		ArrayList <String> errors = BASKET.validatePhone();
		if (!errors.isEmpty()) {
			for (String error : errors) {
				View error_wraper = mInflater.inflate(R.layout.basket_error, null);
				TextView errorView = (TextView) error_wraper.findViewById(R.id.error_text);
				errorView.setText(error);
				comment_errors.addView(error_wraper);
			}
		}
	}
	
	/**
	 * Same pattern for validateComments into comments_errors.
	 */
	private void updateCommentsErrors() {
		LinearLayout comment_errors = (LinearLayout) findViewById(R.id.comments_errors);
		comment_errors.removeAllViewsInLayout();
		
		ArrayList <String> errors = BASKET.validateComments();
		if (!errors.isEmpty()) {
			for (String error : errors) {
				View error_wraper = mInflater.inflate(R.layout.basket_error, null);
				TextView errorView = (TextView) error_wraper.findViewById(R.id.error_text);
				errorView.setText(error);
				comment_errors.addView(error_wraper);
			}
		}
	}
	
	/**
	 * Same pattern for validateDoor into door_errors.
	 */
	private void updateDoorErrors() {
		LinearLayout door_errors = (LinearLayout) findViewById(R.id.door_errors);
		door_errors.removeAllViewsInLayout();
		
		ArrayList <String> errors = BASKET.validateDoor();
		if (!errors.isEmpty()) {
			for (String error : errors) {
				View error_wraper = mInflater.inflate(R.layout.basket_error, null);
				TextView errorView = (TextView) error_wraper.findViewById(R.id.error_text);
				errorView.setText(error);
				door_errors.addView(error_wraper);
			}
		}
	}


	/**
	 * Receives the getListShops result on the UI thread: it always closes the dialog and redraws
	 * the address section, and code 3 also shows an error toast.
	 */
	private Handler shopHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			updateAddressErrors();
			switch (msg.what) {
			case 3:
				Toast.makeText(context, "ΣΦΑΛΜΑ", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Request code 1 and the basket_view flag mark this search as started from the basket;
	 * onActivityResult checks the same code.
	 */
	private void updateAddress() {
		Bundle b = new Bundle();
		b.putBoolean("basket_view", true);
		Intent i = new Intent(this, SearchAddress.class);
		i.putExtras(b);
		startActivityForResult(i, 1);
	}

	/**
	 * Receipt is always listed first and set as the default; invoice is added only when the shop
	 * has one.
	 */
	private void setInvoiceTypeView() {
		Spinner spinner = (Spinner) findViewById(R.id.invoice_type);

		final ArrayList<String> types = new ArrayList<String>();
		types.add("Απόδειξη");
		BASKET.setInvoiceMethod(Basket.METHOD_RECEIPT);
		if (BASKET.getShop().hasInvoice()) {
			types.add("Τιμολόγιο");
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the shown label back to its basket constant.
				if (types.get(position).equals("Απόδειξη")) {
					BASKET.setInvoiceMethod(Basket.METHOD_RECEIPT);
				} else if (types.get(position).equals("Τιμολόγιο")) {
					BASKET.setInvoiceMethod(Basket.METHOD_INVOICE);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		spinner.setAdapter(adapter);
		spinner.setSelection(0);
		
        // The section is hidden, so the spinner stays at position 0 and the basket keeps
        // METHOD_RECEIPT.
        View view = findViewById(R.id.section_invoice_type);
        view.setVisibility(View.GONE);
		
	}

	/**
	 * Reloads the shop list for the current address on a worker thread, then checks whether the
	 * user can still order from the basket's shop.
	 */
	private void getListShops() {
		pd.show();
		new Thread(new Runnable() {

			public void run() {
				try {
					RamRepository.getInstance().getInstantShopRepository(context).getShopsByAddress();
				} catch (RuntimeException e) {
					// A failed reload posts code 3, which makes shopHandler show its error toast.
					shopHandler.sendEmptyMessage(3);
				} catch (Exception e) {
					shopHandler.sendEmptyMessage(3);
				}
				
				Shop basketShop = RamRepository.getInstance().getBasketInstance().getShop();
				
				// 0 means the user can order from the basket's shop and 1 means not; shopHandler
				// handles both by redrawing the address section.
				if (RamRepository.getInstance().getUserInstance().canOrderFromShop(basketShop.getId())){
					shopHandler.sendEmptyMessage(0);
				} else {
					shopHandler.sendEmptyMessage(1);
				}
			}
		}).start();

	}

	/**
	 * Cash is always listed first and set as the default; card is added only when the shop accepts
	 * it.
	 */
	private void setPayTypeView() {
		Spinner spinner = (Spinner) findViewById(R.id.pay_type);

		final ArrayList<String> types = new ArrayList<String>();
		types.add("Μετρητά");
		BASKET.setPayMethod(Basket.METHOD_CASH);
		if (BASKET.getShop().canPayWithCard()) {
			types.add("Κάρτα");
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the shown label back to its basket constant.
				if (types.get(position).equals("Μετρητά")) {
					BASKET.setPayMethod(Basket.METHOD_CASH);
				} else if (types.get(position).equals("Κάρτα")) {
					BASKET.setPayMethod(Basket.METHOD_CARD);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		spinner.setAdapter(adapter);
		spinner.setSelection(0);
		
        // The section is hidden, so the spinner stays at position 0 and the basket keeps
        // METHOD_CASH.
        View view = findViewById(R.id.section_pay_type);
        view.setVisibility(View.GONE);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the address search started in updateAddress.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Only a successful search reloads shops; a cancelled search leaves the screen
			// unchanged.
			getListShops();
		}
	}

}
