/*
 * Covers ordering from the item screen to the order status: customising an item, the basket, order
 * details, checkout, SMS verification and the status screen. Most tests skip the earlier screens
 * by building state directly: shop fetches a shop from the server's list, basket fills a new
 * basket with server items, user sets name and phone, and start opens one screen with a plain
 * intent. placeOrder sends an order through the repository, and some tests also verify it there,
 * so only the screen under test is driven by taps. Prices are traced as strings, so every euro
 * amount below is a worked total.
 */
package com.drarilio.clickandeat.android.user;

import static com.drarilio.clickandeat.android.user.Phone.list;
import static com.drarilio.clickandeat.android.user.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarilio.clickandeat.android.user.control.Basket;
import com.drarilio.clickandeat.android.user.control.User;
import com.drarilio.clickandeat.android.user.database.DBHelper;
import com.drarilio.clickandeat.android.user.datatranfer.SubmitOrderStatus;
import com.drarilio.clickandeat.android.user.location.Address;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.repositories.ShopRepository;
import com.drarilio.clickandeat.android.user.shop.MenuItem;
import com.drarilio.clickandeat.android.user.shop.Shop;
import com.drarilio.clickandeat.android.user.views.BasketView;
import com.drarilio.clickandeat.android.user.views.Catalog;
import com.drarilio.clickandeat.android.user.views.Checkout;
import com.drarilio.clickandeat.android.user.views.Item;
import com.drarilio.clickandeat.android.user.views.ListAddresses;
import com.drarilio.clickandeat.android.user.views.SearchAddress;
import com.drarilio.clickandeat.android.user.views.Status;
import com.drarilio.clickandeat.android.user.views.SubmitPage;
import com.drarilio.clickandeat.android.user.views.Verify;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 13: item, basket, order details, checkout, verification and status. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class OrderingTest {
	private Context context;
	/**
	 * Repository used to fetch shops and items and to send, verify and query orders without the
	 * screens.
	 */
	private ShopRepository repo;

	@Before
	public void setUp() throws Exception {
		Phone.reset();
		context = RuntimeEnvironment.getApplication();
		repo = RamRepository.getInstance().getInstantShopRepository(context);
		// Lets DBHelper read and write saved addresses without a screen opening the database
		// first.
		DBHelper.setdb(context);
	}

	// ------------------------------------------------------------ the item screen

	private static View row(ExpandableListView list, int id, String text) {
		// Searches only the children laid out now: a ListView keeps views just for visible rows,
		// which is why the class asks for a 2000dp-tall screen. A missing row fails the test with
		// an AssertionError naming the text.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView view = (TextView) row.findViewById(id);
			if (view != null && view.getText().toString().equals(text)) return row;
		}
		throw new AssertionError("no row " + text);
	}

	private static void press(ExpandableListView list, String ingredient, int button) {
		row(list, R.id.ingredient_name, ingredient).findViewById(button).performClick();
		Phone.idle();
	}

	private static boolean canAdd(ExpandableListView list, String ingredient) {
		// The plus button is enabled only while the ingredient and its category allow one more
		// unit.
		return row(list, R.id.ingredient_name, ingredient).findViewById(R.id.plus).isEnabled();
	}

	private static String price(Activity item) {
		return text(item, R.id.item_price);
	}

	private static View quantityGroup(ExpandableListView list) {
		// The quantity buttons and submit sit on the last laid-out row.
		return list.getChildAt(list.getChildCount() - 1);
	}

	private static Item openItem(Activity catalog, int group, int child) throws Exception {
		ExpandableListView menu = CityShopsCatalogTest.menu(catalog);
		// Expands the group first so the child has a flat position, clicks it as the list would,
		// then waits for the item screen's list to have rows.
		menu.expandGroup(group);
		int position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		menu.performItemClick(menu.getExpandableListAdapter().getChildView(group, child, false, null, menu), position, child);
		final Item item = (Item) Phone.next(catalog);
		Phone.waitFor(() -> item.getExpandableListView().getChildCount() > 0);
		return item;
	}

	@Test
	public void anItemIsCustomisedWithinItsLimitsAddedAndUpdatedInTheBasket() throws Exception {
		Activity catalog = CityShopsCatalogTest.catalogOf(CityShopsCatalogTest.kolonakiShops(), 1);
		Item item = openItem(catalog, 1, 0);
		ExpandableListView list = item.getExpandableListView();
		assertEquals("Μαργαρίτα", text(item, R.id.item_name));
		// Margherita starts at 6.00; variant 1 raises the base to 9.00.
		assertEquals("6.00€", price(item));

		((Spinner) list.findViewById(R.id.variants)).setSelection(1);
		Phone.idle();
		assertEquals("9.00€", price(item));

		// Groups 1 and 2 hold the ingredient categories; they are expanded so their rows are laid
		// out for the row helper.
		list.expandGroup(1);
		list.expandGroup(2);
		Phone.idle();
		// Feta adds 0.70, so 9.00 becomes 9.70; with mozzarella already chosen the cheeses are at
		// their limit of two, so the graviera plus is off.
		press(list, "Φέτα", R.id.plus);
		assertEquals("9.70€", price(item));
		assertFalse("the cheeses allow two", canAdd(list, "Γραβιέρα"));
		// Peppers add 0.40, giving 10.10, and reach their own maximum of one; mushrooms can still
		// be added.
		press(list, "Πιπεριές", R.id.plus);
		assertEquals("10.10€", price(item));
		assertFalse("one portion of peppers at most", canAdd(list, "Πιπεριές"));
		assertTrue(canAdd(list, "Μανιτάρια"));
		assertEquals("Μοτσαρέλα, Φέτα, Πιπεριές", text(list, R.id.selected_ingredients));

		// Removing mozzarella takes nothing off, as a default unit is not charged; removing feta
		// takes 0.70, so 10.10 becomes 9.40.
		press(list, "Μοτσαρέλα", R.id.minus);
		press(list, "Φέτα", R.id.minus);
		assertEquals("9.40€", price(item));
		// With no cheese left the submit is refused with a toast naming the category, and the
		// basket stays empty.
		quantityGroup(list).findViewById(R.id.submit).performClick();
		assertEquals("Επιλέξτε από: Τυριά", ShadowToast.getTextOfLatestToast());
		Basket basket = RamRepository.getInstance().getBasketInstance();
		assertEquals(0, basket.countItemsInBasket());

		press(list, "Φέτα", R.id.plus);
		// Quantity 2 doubles the unit price: 2 × (9.00 + 0.70 + 0.40) = 20.20.
		quantityGroup(list).findViewById(R.id.qty_add).performClick();
		Phone.idle();
		assertEquals("20.20€", price(item));
		quantityGroup(list).findViewById(R.id.submit).performClick();
		Phone.idle();
		// Submitting closes the item screen, and a quantity of two counts as two items in the
		// basket.
		assertTrue(item.isFinishing());
		assertEquals(2, basket.countItemsInBasket());

		Phone.close(item, catalog);
		// The basket opens from the catalog's bar; its row 1 is the item, row 0 being the header,
		// and clicking it reopens the item with its choices and total.
		catalog.findViewById(R.id.basket).performClick();
		Activity basketView = Phone.next(catalog);
		Phone.clickItem(list(basketView), 1);
		Item update = (Item) Phone.next(basketView);
		final ExpandableListView updateList = update.getExpandableListView();
		Phone.waitFor(() -> updateList.getChildCount() > 0);
		assertEquals("20.20€", price(update));
		// Lowering the quantity relabels the button "Ενημέρωση"; pressing it leaves one item, and
		// the basket row shows the single price 10.10.
		quantityGroup(updateList).findViewById(R.id.qty_sub).performClick();
		Phone.idle();
		assertEquals("Ενημέρωση", text(quantityGroup(updateList), R.id.submit));
		quantityGroup(updateList).findViewById(R.id.submit).performClick();
		Phone.idle();
		assertEquals(1, basket.countItemsInBasket());
		Phone.close(update, basketView);
		assertEquals("10.10€", text(Phone.row(list(basketView), 1), R.id.price));
	}

	// ------------------------------------------------------------ state for the later screens

	/** A shop as the server lists it for a point near the centre of Athens. */
	private Shop shop(String id) throws Exception {
		// Sets the user's location near central Athens so the server returns its shops, keeps the
		// one with the given id, or null if absent, and clears the address so later screens start
		// with none chosen.
		Address near = new Address();
		near.setLat("37.977");
		near.setLng("23.74");
		RamRepository.getInstance().getUserInstance().setAddress(near);
		Shop found = null;
		for (Shop s : repo.getShopsByAddress()) {
			if (s.getId().equals(id)) found = s;
		}
		RamRepository.getInstance().getUserInstance().setAddress(new Address());
		return found;
	}

	private Basket basket(Shop shop, String... productIds) throws Exception {
		// getNewBasket starts a fresh basket for the shop; each product is fetched from the server
		// and added, so a repeated id is added twice.
		Basket basket = RamRepository.getInstance().getNewBasket(shop);
		for (String id : productIds) basket.addItem(repo.getItem(id, ""));
		return basket;
	}

	private void user(String name, String phone) {
		User user = RamRepository.getInstance().getUserInstance();
		user.setName(name);
		user.setPhone(phone);
	}

	private Activity start(Class<? extends Activity> screen) throws Exception {
		// Starts a screen with no extras; it reads the state the helpers above set up.
		return Phone.start(new Intent(context, screen));
	}

	// ------------------------------------------------------------ basket

	@Test
	public void theBasketTotalsItsItemsChecksTheMinimumAndDeletesWithConfirmation() throws Exception {
		// Rows are the header, three items and the footer at row 4, which shows the shop's 10
		// percent discount and the total after it.
		Basket basket = basket(shop("1"), "112", "121", "121");
		Activity view = start(BasketView.class);
		LinearLayout footer = (LinearLayout) Phone.row(list(view), 4);
		assertEquals("Εκπτωση: 10.0%", text(footer, R.id.discount));
		assertEquals("Σύνολο: 9.00€", text(footer, R.id.sum_price));

		// Deleting asks first; after OK two items remain, below the 8.0 minimum, so the header
		// shows the error and submit gives a toast and starts nothing.
		Phone.row(list(view), 1).findViewById(R.id.delete).performClick();
		Phone.idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(view.getString(R.string.activity_basket_view_confirm_delete), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals(2, basket.countItemsInBasket());
		LinearLayout header = (LinearLayout) Phone.row(list(view), 0);
		assertEquals("Ελάχιστη κατανάλωση 8.0€", text(header.getChildAt(1), R.id.error_text));
		footer = (LinearLayout) Phone.row(list(view), 3);
		footer.findViewById(R.id.submit).performClick();
		assertEquals(view.getString(R.string.activity_basket_view_error_message), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(view).getNextStartedActivity());

		// After "delete all" is confirmed the basket is empty, and the new footer, now row 1, has
		// delete_all disabled.
		footer.findViewById(R.id.delete_all).performClick();
		Phone.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals(0, RamRepository.getInstance().getBasketInstance().countItemsInBasket());
		assertFalse(Phone.row(list(view), 1).findViewById(R.id.delete_all).isEnabled());

		// Continue shopping closes the basket screen.
		footer.findViewById(R.id.continue_shop).performClick();
		assertTrue(view.isFinishing());
	}

	@Test
	public void aValidBasketGoesOnToTheOrderDetails() throws Exception {
		basket(shop("1"), "112");
		Activity view = start(BasketView.class);
		// With one item the footer is row 2.
		Phone.row(list(view), 2).findViewById(R.id.submit).performClick();
		assertTrue(Phone.next(view) instanceof SubmitPage);
	}

	// ------------------------------------------------------------ order details

	private static String errors(Activity page, int id) {
		// Joins the error_text of every child of the given container, each followed by '|', so ""
		// means no errors shown.
		ViewGroup errors = (ViewGroup) page.findViewById(id);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < errors.getChildCount(); i++) {
			View child = errors.getChildAt(i);
			TextView error = (TextView) child.findViewById(R.id.error_text);
			if (error != null) all.append(error.getText()).append('|');
		}
		return all.toString();
	}

	private static void submitDetails(final Activity page) throws Exception {
		// Clears old toasts, submits, and waits until the progress dialog is gone.
		ShadowToast.reset();
		page.findViewById(R.id.submit).performClick();
		Phone.waitFor(() -> !waiting(page));
	}

	/** The page's progress dialog is on screen (hide() keeps it showing but takes its window away). */
	private static boolean waiting(Activity page) {
		try {
			// Reads the activity's private "pd" field by reflection; a missing field becomes an
			// AssertionError.
			java.lang.reflect.Field field = page.getClass().getDeclaredField("pd");
			field.setAccessible(true);
			ProgressDialog pd = (ProgressDialog) field.get(page);
			return pd.isShowing() && pd.getWindow().getDecorView().getVisibility() == View.VISIBLE;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void orderDetailsShowErrorsBesideTheFieldsAndTakeADeliveryAddressFromTheSearch() throws Exception {
		basket(shop("1"), "112");
		// A Latin name and a three-digit phone give one error each beside their fields, a missing
		// address gives a third, and a general toast asks to check the details.
		user("John", "123");
		Activity page = start(SubmitPage.class);
		Phone.type(page, R.id.comments, "Χωρίς κρεμμύδι");
		submitDetails(page);
		assertEquals("Ελέξτε ξανά τα στοιχεία", ShadowToast.getTextOfLatestToast());
		assertEquals("Μόνο Ελληνικούς χαρακτήρες στον παραλήπτη|", errors(page, R.id.user_errors));
		assertEquals("Μη αποδεκτός αριθμός Τηλεφώνου|", errors(page, R.id.telephone_errors));
		assertEquals("Επιλεξτε διεύθυνση παραδοσης|", errors(page, R.id.address_details));

		Phone.type(page, R.id.user_name, "Γιάννης");
		Phone.type(page, R.id.user_telephone, "6912345678");
		page.findViewById(R.id.address_button).performClick();
		Activity search = Phone.next(page);
		assertTrue(search instanceof SearchAddress);
		Phone.type(search, R.id.city, "Αθήνα");
		Phone.type(search, R.id.address, "Σόλωνος");
		Phone.type(search, R.id.number, "10");
		Phone.tap(search.findViewById(R.id.search));
		// The search runs in the background, so the test waits until the next screen has been
		// started.
		Phone.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		Activity found = Phone.next(search);
		assertTrue(found instanceof ListAddresses);
		Phone.clickItem(list(found), 0);
		// returnResult passes the chosen address back through search to the order page, which then
		// finishes its own loading.
		Phone.returnResult(found, search);
		Phone.returnResult(search, page);
		Phone.waitFor(() -> !waiting(page));
		assertEquals("", errors(page, R.id.address_details));
		assertEquals("Σόλωνος 10, Αθήνα", text(page, R.id.address_spinner));

		// The doorbell is stored on the user's address when the details are submitted and Checkout
		// opens.
		Phone.type(page, R.id.door_bell, "Παπάς");
		submitDetails(page);
		assertEquals("", errors(page, R.id.user_errors));
		Activity checkout = Phone.next(page);
		assertTrue(checkout instanceof Checkout);
		assertEquals("Σόλωνος 10, Αθήνα", text(checkout, R.id.address));
		assertEquals("Παπάς", RamRepository.getInstance().getUserInstance().getAddress().getDoor());
	}

	@Test
	public void aPickupOrderNeedsNoAddress() throws Exception {
		basket(shop("1"), "112");
		user("Γιάννης", "6912345678");
		Activity page = start(SubmitPage.class);
		((Spinner) page.findViewById(R.id.delivery_type)).setSelection(1);
		Phone.idle();
		assertEquals("Σκουφά 20", text(page, R.id.shop_address));
		assertEquals(View.GONE, page.findViewById(R.id.door_section).getVisibility());
		submitDetails(page);
		assertTrue(Phone.next(page) instanceof Checkout);
	}

	// ------------------------------------------------------------ checkout

	private Basket pickup(Basket basket) {
		// Sets the three choices a pickup order needs, as the order-details page would.
		basket.setDeliveryMethod("takeAway");
		basket.setInvoiceMethod("receipt");
		basket.setPayMethod("cash");
		return basket;
	}

	@Test
	public void checkoutSummarisesTheOrderAndGoesOnToVerification() throws Exception {
		// Product 111 in the large variant (9.00) with mozzarella at 2, one above its default:
		// (9.00 + 0.50) less 10 percent = 8.55; the address line is hidden for pickup.
		Basket basket = pickup(basket(shop("1"), "111"));
		MenuItem pizza = basket.getItemsInBasket().get(0);
		pizza.setSelectedVariant("Μεγάλη");
		pizza.getIngredientCategories().get(0).getIngredients().get(0).setQuantity(2);
		user("Γιάννης", "6912345678");
		Activity checkout = start(Checkout.class);
		LinearLayout order = (LinearLayout) checkout.findViewById(R.id.order);
		assertEquals("1 X Πίτσες - Μαργαρίτα Μεγάλη", ((TextView) order.getChildAt(0)).getText().toString());
		assertEquals("2 x Μοτσαρέλα 0.5€, ", ((TextView) order.getChildAt(1)).getText().toString());
		assertEquals("Έκπτωση: 10.0%", ((TextView) order.getChildAt(3)).getText().toString());
		assertEquals("Σύνολο: 8.55€", ((TextView) order.getChildAt(4)).getText().toString());
		assertEquals(View.GONE, checkout.findViewById(R.id.address).getVisibility());

		checkout.findViewById(R.id.terms).performClick();
		// Terms starts an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(checkout).getNextStartedActivity().getAction());

		// The connection drops once the order is taken: the status check fails, and its retry
		// asks for the status again without sending the order twice.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		checkout.findViewById(R.id.submit).performClick();
		// Waits up to 1500 × 10 ms for the order's SMS, the sign the server took the order, before
		// dropping the network.
		for (int wait = 0; smsCount() == 0 && wait < 1500; wait++) Thread.sleep(10);
		shadowOf(cm).setActiveNetworkInfo(null);
		Phone.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Δέν υπάρχει σύνδεση"));
		shadowOf(cm).setActiveNetworkInfo(network);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null);
		// One SMS after the retry shows the order went out once, and the server still has it
		// waiting for verification.
		assertEquals(1, smsCount());
		Intent verify = shadowOf(checkout).getNextStartedActivity();
		assertEquals(Verify.class.getName(), verify.getComponent().getClassName());
		assertEquals("verify", repo.getOrderStatus(verify.getStringExtra("id"), verify.getStringExtra("uuid")).getRawStatus());
	}

	@Test
	public void checkoutShowsTheServersRefusal() throws Exception {
		Shop closed = shop("3");
		// Pickup is switched on in the local copy of shop 3, so the app sends the order and the
		// server's refusal reaches the toast.
		closed.setCanPickup(true);
		pickup(basket(closed, "311"));
		user("Γιάννης", "6912345678");
		Activity checkout = start(Checkout.class);
		checkout.findViewById(R.id.submit).performClick();
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Το κατάστημα δεν δέχεται παραλαβή τώρα", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(checkout).getNextStartedActivity());
	}

	private int smsCount() {
		// Counts the rows of the SMS content provider and closes the cursor after counting.
		android.database.Cursor c = context.getContentResolver().query(android.net.Uri.parse("content://sms/"), null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	// ------------------------------------------------------------ verification and status

	private SubmitOrderStatus placeOrder(String shopId, String productId) throws Exception {
		// Sends the order straight through the repository and requires it to succeed, skipping the
		// order screens.
		pickup(basket(shop(shopId), productId));
		user("Γιάννης", "6912345678");
		SubmitOrderStatus order = repo.senOrder();
		assertTrue(order.isSucceed());
		return order;
	}

	private Activity start(Class<? extends Activity> screen, SubmitOrderStatus order) throws Exception {
		// The order's id and uuid go in as extras for the screen to read.
		Intent intent = new Intent(context, screen);
		intent.putExtra("id", order.getId());
		intent.putExtra("uuid", order.getUuid());
		return Phone.start(intent);
	}

	private static void verifyWith(final Activity verify, String code) throws Exception {
		Phone.type(verify, R.id.verification, code);
		// Clears old toasts, submits the code and waits for either a toast or a started screen.
		ShadowToast.reset();
		verify.findViewById(R.id.verify).performClick();
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(verify).peekNextStartedActivity() != null);
	}

	@Test
	public void verificationTakesTheSmsCodeAndRefusesWrongOnes() throws Exception {
		SubmitOrderStatus order = placeOrder("1", "112");
		final Activity verify = start(Verify.class, order);
		final String code = Phone.lastSmsCode();
		// The screen fills in the code from the received SMS and shows it in a message.
		Phone.waitFor(() -> text(verify, R.id.verification).equals(code));
		assertEquals("Ο κωδικός που λάβατε είναι: " + code, text(verify, R.id.sms));

		// "12" is refused as a typing error; a code of the same length with another first digit is
		// refused by the server, so "1234" becomes "2234" and "5678" becomes "1678".
		verifyWith(verify, "12");
		assertEquals("Εχετε λάθος κατά την πληκτρολόγηση.", ShadowToast.getTextOfLatestToast());
		verifyWith(verify, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		assertEquals("Δεν μπόρεσε να γίνει επιβεβαίωση του κωδικού", ShadowToast.getTextOfLatestToast());

		// Back asks before leaving, and the negative button keeps the screen.
		assertFalse(verify.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(leave).getMessage().toString().startsWith("Σας έχει αποσταλεί ένας κωδικός επιβεβαίωσης"));
		leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Phone.idle();
		assertFalse(verify.isFinishing());

		// The right code starts Status with the order's id.
		verifyWith(verify, code);
		Intent status = shadowOf(verify).getNextStartedActivity();
		assertEquals(Status.class.getName(), status.getComponent().getClassName());
		assertEquals(order.getId(), status.getStringExtra("id"));
	}

	private static void waitForFinalStatus(final Activity status) throws Exception {
		// The loader hides once the status is final.
		Phone.waitFor(() -> status.findViewById(R.id.loader).getVisibility() == View.GONE);
	}

	@Test
	public void theStatusIsFollowedToAcceptanceAndKeepsNameAndPhone() throws Exception {
		SubmitOrderStatus order = placeOrder("1", "112");
		// Verified through the repository, so Status opens on an order already past verification.
		assertTrue(repo.verifyOrder(order.getId(), order.getUuid(), Phone.lastSmsCode()).isSucceed());
		Activity status = start(Status.class, order);
		// Status first offers to keep the name and phone; OK writes both to the default
		// preferences.
		AlertDialog keep = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(status.getString(R.string.activity_status_confirmation_save_name), shadowOf(keep).getMessage().toString());
		keep.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals("Γιάννης", PreferenceManager.getDefaultSharedPreferences(context).getString("user_name", ""));
		assertEquals("6912345678", PreferenceManager.getDefaultSharedPreferences(context).getString("user_phone", ""));

		waitForFinalStatus(status);
		assertEquals("Αποδοχή", text(status, R.id.status));
		assertEquals("Η παραγγελία σας έγινε αποδεκτη. Αναμενόμενη ώρα παράδοσης: 45 λεπτά", text(status, R.id.message));

		status.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(status).getNextStartedActivity();
		assertEquals(Catalog.class.getName(), back.getComponent().getClassName());
		// Back goes to the catalog with CLEAR_TOP, which drops the screens above it.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void aRejectedDeliveryShowsTheReasonAndOffersToSaveTheAddress() throws Exception {
		// With the name stored beforehand, the first dialog that comes up asks for a title for the
		// delivery address.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_name", "Γιάννης").commit();
		// Shop 2 with product 211 twice, for delivery to the first match of the search.
		Basket basket = basket(shop("2"), "211", "211");
		basket.setDeliveryMethod("delivery");
		basket.setInvoiceMethod("receipt");
		basket.setPayMethod("cash");
		user("Γιάννης", "6912345678");
		ArrayList<Address> found = new com.drarilio.clickandeat.android.user.location.GoogleApi().getAutoCompleteList("Αθήνα Σόλωνος 10");
		RamRepository.getInstance().getUserInstance().setAddress(found.get(0));
		SubmitOrderStatus order = repo.senOrder();
		assertTrue(order.getErrors().toString(), order.isSucceed());
		assertTrue(repo.verifyOrder(order.getId(), order.getUuid(), Phone.lastSmsCode()).isSucceed());

		Activity status = start(Status.class, order);
		AlertDialog title = ShadowAlertDialog.getLatestAlertDialog();
		// An empty title is refused with a toast and the dialog shown again; "Σπίτι" then becomes
		// the first saved address's title.
		title.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals(status.getString(R.string.activity_status_error_no_name), ShadowToast.getTextOfLatestToast());
		title = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("the title is asked again", title.isShowing());
		EditText input = (EditText) shadowOf(title).getView();
		input.setText("Σπίτι");
		title.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals("Σπίτι", DBHelper.selectAddressesList().get(0).getTitle());

		waitForFinalStatus(status);
		// The final status is a rejection that quotes the shop's reason.
		assertEquals("Αποριψη", text(status, R.id.status));
		assertEquals("Η παραγγελία σας απορήφθκηκε λόγω: Το κατάστημα είναι κλειστό", text(status, R.id.message));
	}
}
