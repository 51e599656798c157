/*
 * Shows a read-only summary of the pending order, then submits it and sends the user on to the
 * next screen. The basket, user and shop all come from the shared RamRepository. Submit starts a
 * background thread that calls ShopRepository.senOrder and posts a result code to sendOrderHandler
 * on the main thread. On success, continueScreen fetches the order's status on another thread and
 * posts to verifyOrderHandler, which opens Verify or Status. The status field carries the accepted
 * order's id and uuid between these threads, so continueScreen can run only after a successful
 * submit.
 */
package com.drarilio.clickandeat.android.user.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.drarilio.android.customdialog.CustomDialog;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.control.Basket;
import com.drarilio.clickandeat.android.user.control.InternetException;
import com.drarilio.clickandeat.android.user.control.User;
import com.drarilio.clickandeat.android.user.datatranfer.ServerConnectionSettings;
import com.drarilio.clickandeat.android.user.datatranfer.SubmitOrderStatus;
import com.drarilio.clickandeat.android.user.location.Address;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.repositories.ShopRepository;
import com.drarilio.clickandeat.android.user.shop.MenuCategoryIngredient;
import com.drarilio.clickandeat.android.user.shop.MenuIngredient;
import com.drarilio.clickandeat.android.user.shop.MenuItem;
import com.drarilio.clickandeat.android.user.shop.Shop;

import java.util.ArrayList;

public class Checkout extends Activity {
	private Context context;
	private ProgressDialog pd;
	private Activity activity;
	/**
	 * Written by the submit thread and read later by continueScreen and verifyOrderHandler, both
	 * of which need the id and uuid of the order the server accepted.
	 */
	SubmitOrderStatus status;
	// GA
	private Tracker mGaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
		// setupView looks up views with findViewById, so it has to run after setContentView.
		setupView();
		context = this;
		activity = this;
		// Shown by validateSubmit and dismissed by the handlers. Because it can't be cancelled,
		// the user can't press submit again while a request is pending.
		pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(
				R.string.activity_checkout_view_progress_dialog));
		pd.setCancelable(false);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(RamRepository.getInstance().getBasketInstance().getShop()
				.getName());
		TextView terms = (TextView) findViewById(R.id.terms);
		terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.ordering-app.example/terms-of-service"));
				startActivity(browserIntent);
			}
		});

	}

	// GA methods
	@Override
	public void onStart() {
		super.onStart();
		// Analytics run only outside debug mode, and onStop makes the same check, so activityStart
		// and activityStop are always called as a pair.
		if (!ServerConnectionSettings.getInstanse().getDebugMode()) {
			EasyTracker.getInstance().setContext(this);
			mGaTracker = EasyTracker.getTracker();
			EasyTracker.getInstance().activityStart(this);
			Shop shop = RamRepository.getInstance().getBasketInstance()
					.getShop();
			// For example, shop "Roma" in city "Patra" is sent as "/Roma/Patra/order/checkout/".
			mGaTracker.sendView("/" + shop.getName() + "/" + shop.getCity()
					+ "/order/checkout/");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!ServerConnectionSettings.getInstanse().getDebugMode()) {
			EasyTracker.getInstance().activityStop(this);
		}
	}

	// end of GA methods

	private void setupView() {

		// Get Basket object
		Basket basket = RamRepository.getInstance().getBasketInstance();
		User user = RamRepository.getInstance().getUserInstance();

		TextView name = (TextView) findViewById(R.id.user_name);
		name.setText(user.getName());

		TextView phone = (TextView) findViewById(R.id.user_telephone);
		phone.setText(user.getPhone());

		TextView delivery = (TextView) findViewById(R.id.delivery_type);
		delivery.setText(basket.getDeliveryMethod());

		TextView address = (TextView) findViewById(R.id.address);
		Address adress_object = user.getAddress();
		// For example, title "Home", road "Main", number "5" and city "Patra" give "Home, Main 5,
		// Patra". An empty title drops the "Home, " prefix.
		String add = (adress_object.getTitle().equals("") ? "" : adress_object
				.getTitle() + ", ")
				+ adress_object.getRoad() + " "
				+ adress_object.getNumber()
				+ ", " + adress_object.getCity();
		address.setText(add);

		TextView floor = (TextView) findViewById(R.id.floor);
		floor.setText(adress_object.getFloorName());

		TextView door_bell = (TextView) findViewById(R.id.door_bell);
		door_bell.setText(adress_object.getDoor());

		// For take-away orders the address rows and their titles are hidden. The comparison is
		// exact and case-sensitive.
		if (basket.getDeliveryMethod().equals("takeAway")) {
			address.setVisibility(View.GONE);
			floor.setVisibility(View.GONE);
			door_bell.setVisibility(View.GONE);
			findViewById(R.id.address_title).setVisibility(View.GONE);
			findViewById(R.id.floor_title).setVisibility(View.GONE);
			findViewById(R.id.door_bell_title).setVisibility(View.GONE);

		}

		displayOrder();

		TextView comments = (TextView) findViewById(R.id.comments);
		comments.setText(basket.getComments());

		// When the comment text is empty, both the text view and its title are hidden.
		if (basket.getComments().equals("")) {
			comments.setVisibility(View.GONE);
			findViewById(R.id.comments_title).setVisibility(View.GONE);
		}

		Button change = (Button) findViewById(R.id.change);
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing this activity hands control back to the screen that launched it, where
				// the order can be edited.
				closeActivity();
			}
		});

		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateSubmit();
			}
		});

	}

	/**
	 * Fills the order layout in this order: one line per product, an optional ingredients line
	 * under each product, a separator, the discount (only when positive), and the total.
	 */
	private void displayOrder() {
		// Get Basket object
		Basket basket = RamRepository.getInstance().getBasketInstance();
		// Order placeholder
		LinearLayout oderlist = (LinearLayout) findViewById(R.id.order);

		// Inflater factory
		LayoutInflater factory = this.getLayoutInflater();

		// add products
		ArrayList<MenuItem> products = basket.getItemsInBasket();
		for (MenuItem product : products) {
			TextView product_view = (TextView) factory.inflate(
					R.layout.product_textview, null);
			// For example, quantity 2 shows as "2 X " followed by the item's complete name.
			product_view.setText(product.getQuantity() + " X "
					+ product.getCompleteName());
			oderlist.addView(product_view);

			String ingredients_text = "";
			// Only ingredients with a quantity above zero are listed. A price appears only when
			// the unit price is above zero, as price times the units above getDefault(), what
			// MenuItem charges. For example, price 0.5, quantity 2 and default 0 give
			// "2 x name 1.0€, ". Every entry ends with ", ", including the last.
			for (MenuCategoryIngredient category : product
					.getIngredientCategories())
				for (MenuIngredient ingredient : category.getIngredients())
					if (ingredient.getQuantity() > 0)
						ingredients_text += ingredient.getQuantity()
								+ " x "
								+ ingredient.getName()
								+ " "
								+ (ingredient.getPrice() > 0 ? (ingredient
										.getPrice() * (ingredient.getQuantity() - ingredient
										.getDefault()))
										+ "€"
										: "") + ", ";

			// When no ingredient has a quantity above zero, the string stays empty and no
			// ingredients line is added.
			if (!ingredients_text.equals("")) {
				TextView ingredient_view = (TextView) factory.inflate(
						R.layout.ingredients_textview, null);
				ingredient_view.setText(ingredients_text);
				oderlist.addView(ingredient_view);
			}

		}

		// addSeperator
		View seperator = factory.inflate(R.layout.products_sum_line, null);
		oderlist.addView(seperator);

		// addDiscount
		TextView discount = (TextView) factory.inflate(
				R.layout.products_sum_textview, null);
		// The discount is held as a fraction, so 0.25 is shown as 25.0%.
		discount.setText("Έκπτωση: " + 100 * basket.getShop().getDiscount()
				+ "%");

		// addTotal
		TextView total = (TextView) factory.inflate(
				R.layout.products_sum_textview, null);
		total.setText("Σύνολο: " + basket.getStringTotalPrice());

		// The discount view is always inflated but is only added when the shop's discount is above
		// zero.
		if (basket.getShop().getDiscount() > 0)
			oderlist.addView(discount);
		oderlist.addView(total);

	}

	private void closeActivity() {
		this.finish();
	}

	/**
	 * Created with the activity on the main thread, so it can touch views. It dismisses the
	 * progress dialog for every code: 0 means the server refused the order, 1 means it was
	 * accepted, 4 is any other failure, and 5 is an InternetException, which offers a retry.
	 */
	private Handler sendOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			switch (msg.what) {

			case 0:
				SubmitOrderStatus status = (SubmitOrderStatus) msg.obj;
				// Only the first error the server returned is shown.
				Toast.makeText(getBaseContext(),
						status.getErrors().get(0),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// continueScreen runs the status check on a thread of its own.
				continueScreen();
				break;
			case 4:
				Toast.makeText(getBaseContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// Request code 1 sends the user's answer to customDialogHandler case 1, which
				// resubmits the order.
				CustomDialog.showDialog(
						activity,
						context,
						"",
						(String) msg.obj
								+ "Παρακαλώ δοκιμάστε πάλι!",
						CustomDialog.DIALOG_TWO_BUTTONS, customDialogHandler, 1);

				break;
			}
		}
	};

	/**
	 * Acts only when arg2 is DIALOG_ANSWER_YES. Case 1 reruns the submission, and case 2 reruns the
	 * status check.
	 */
	private Handler customDialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				if (msg.arg2 == CustomDialog.DIALOG_ANSWER_YES) {
					validateSubmit();
				}
				break;
			case 2:
				if (msg.arg2 == CustomDialog.DIALOG_ANSWER_YES) {
					continueScreen();
				}
				break;
			}
		}
	};

	/**
	 * Each call shows the progress dialog and starts a new thread for the network request, because
	 * the request can't run on the main thread.
	 */
	private void validateSubmit() {
		pd.show();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Cleared first so that, if an exception is thrown, status is still null when the
				// checks below run.
				status = null;

				try {

					status = RamRepository.getInstance()
							.getInstantShopRepository(context).senOrder();

				} catch (InternetException e) {
					// InternetException is caught before the broader types so that it alone gets
					// code 5 and a retry. String.valueOf turns a null message into "null".
					sendOrderHandler.obtainMessage(5, String.valueOf(e.getMessage()))
							.sendToTarget();
				} catch (RuntimeException e) {
					sendOrderHandler.obtainMessage(4, String.valueOf(e.getMessage()))
							.sendToTarget();
				} catch (Exception e) {
					sendOrderHandler.obtainMessage(4, String.valueOf(e.getMessage()))
							.sendToTarget();
				}

				// the error has already been reported above
				if (status == null)
					return;

				// The same status object is passed along in both cases: code 1 for success, code 0
				// so its error list can be shown.
				if (status.isSucceed())
					sendOrderHandler.obtainMessage(1, status)
							.sendToTarget();
				else
					sendOrderHandler.obtainMessage(0, status)
							.sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * 1 opens Verify and 2 opens Status, both with the id and uuid of the last accepted order. A
	 * retry from code 5 goes through customDialogHandler case 2, which calls continueScreen.
	 */
	private Handler verifyOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			Intent i;
			switch (msg.what) {
			case 1:
				i = new Intent(getApplicationContext(), Verify.class);
				// Both targets receive the id and uuid read from the shared status field.
				i.putExtra("id", status.getId());
				i.putExtra("uuid", status.getUuid());
				startActivity(i);
				break;
			case 2:
				i = new Intent(getApplicationContext(), Status.class);
				i.putExtra("id", status.getId());
				i.putExtra("uuid", status.getUuid());
				startActivity(i);
				break;
			case 4:
				Toast.makeText(getBaseContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// Request code 2 routes a "yes" answer to customDialogHandler case 2, which
				// repeats the status check.
				CustomDialog.showDialog(
						activity,
						context,
						"",
						(String) msg.obj
								+ "Παρακαλώ δοκιμάστε πάλι!",
						CustomDialog.DIALOG_TWO_BUTTONS, customDialogHandler, 2);

				break;
			}
		}
	};

	/**
	 * Asks the server for the state of the order just submitted. A raw status of exactly "verify"
	 * leads to Verify, and any other value leads to Status. The request runs off the UI thread.
	 */
	private void continueScreen() {
		new Thread(new Runnable() {
		public void run() {
		// Checkout.this is used because, inside the Runnable, this refers to the Runnable itself.
		ShopRepository repo = RamRepository.getInstance()
				.getInstantShopRepository(Checkout.this);
		try {
			if (repo.getOrderStatus(status.getId(), status.getUuid())
					.getRawStatus().equals("verify"))
				verifyOrderHandler.sendEmptyMessage(1);
			else
				verifyOrderHandler.sendEmptyMessage(2);

		} catch (InternetException e) {
			verifyOrderHandler.obtainMessage(5, String.valueOf(e.getMessage()))
					.sendToTarget();
		} catch (RuntimeException e) {
			verifyOrderHandler.obtainMessage(4, String.valueOf(e.getMessage()))
					.sendToTarget();
		} catch (Exception e) {
			verifyOrderHandler.obtainMessage(4, String.valueOf(e.getMessage()))
					.sendToTarget();
		}
		}
		}).start();
	}
}
