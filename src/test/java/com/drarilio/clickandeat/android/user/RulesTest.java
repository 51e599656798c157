/*
 * Checks the app's model rules directly, without going through screens: item pricing and
 * ingredient limits, basket totals and the submit checks in their order, the Greek-text check,
 * address equality, and how server JSON is read into statuses and errors. Each test starts from
 * Phone.reset(), so the RamRepository user is a fresh one. Small builders supply a pizza with
 * variants and a cheese category, a single-price item, a basket for a shop, and a pending-order
 * status.
 */
package com.drarilio.clickandeat.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;

import com.drarilio.clickandeat.android.user.control.Basket;
import com.drarilio.clickandeat.android.user.control.CheckLanguage;
import com.drarilio.clickandeat.android.user.control.ReadSMS;
import com.drarilio.clickandeat.android.user.control.User;
import com.drarilio.clickandeat.android.user.datatranfer.PendingOrderStatus;
import com.drarilio.clickandeat.android.user.datatranfer.SubmitOrderStatus;
import com.drarilio.clickandeat.android.user.datatranfer.VerifyOrder;
import com.drarilio.clickandeat.android.user.location.Address;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.shop.MenuCategoryIngredient;
import com.drarilio.clickandeat.android.user.shop.MenuIngredient;
import com.drarilio.clickandeat.android.user.shop.MenuItem;
import com.drarilio.clickandeat.android.user.shop.MenuItemVariant;
import com.drarilio.clickandeat.android.user.shop.Shop;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: prices, limits, the order checks and the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Taken after the reset, so it is the user of the fresh repository, and the basket checks read
	 * it.
	 */
	private User user;

	@Before
	public void setUp() throws Exception {
		Phone.reset();
		user = RamRepository.getInstance().getUserInstance();
	}

	/** A pizza: variants 6 and 9, cheese category (1 to 2) with mozzarella included once. */
	private static MenuItem pizza() {
		// Prices: small 6, large 9; mozzarella 0.5 each with one included, up to 3; feta 0.7, at
		// most 1.
		MenuItem pizza = new MenuItem("111", "Μαργαρίτα");
		MenuItemVariant small = new MenuItemVariant("1", "Μικρή");
		small.setPrice(6);
		MenuItemVariant large = new MenuItemVariant("2", "Μεγάλη");
		large.setPrice(9);
		pizza.setVariants(new ArrayList<MenuItemVariant>(Arrays.asList(small, large)));
		MenuCategoryIngredient cheese = new MenuCategoryIngredient("1", "Τυριά");
		// The category needs between 1 and 2 distinct ingredients chosen.
		cheese.setMin(1);
		cheese.setMax(2);
		MenuIngredient mozzarella = new MenuIngredient("101", "Μοτσαρέλα");
		mozzarella.setPrice(0.5);
		mozzarella.setDefault(1);
		mozzarella.setMax(3);
		MenuIngredient feta = new MenuIngredient("102", "Φέτα");
		feta.setPrice(0.7);
		feta.setMax(1);
		cheese.setIngredients(new ArrayList<MenuIngredient>(Arrays.asList(mozzarella, feta)));
		pizza.setIngredientCategories(new ArrayList<MenuCategoryIngredient>(Arrays.asList(cheese)));
		return pizza;
	}

	@Test
	public void anItemIsPricedByItsVariantExtrasAboveTheDefaultAndQuantity() {
		MenuItem pizza = pizza();
		MenuIngredient mozzarella = pizza.getIngredientCategories().get(0).getIngredients().get(0);
		assertEquals(1, mozzarella.getQuantity());
		// Small variant with only the included mozzarella: 6, with no extras.
		assertEquals(6.0, pizza.getTotalPrice(), 1e-9);
		pizza.setSelectedVariant("Μεγάλη");
		mozzarella.setQuantity(3);
		pizza.setQuantity(2);
		// Large 9, plus (3 − 1 included) × 0.5 = 1, gives 10; at quantity 2 that is 20.
		assertEquals((9 + 2 * 0.5) * 2, pizza.getTotalPrice(), 1e-9);
		mozzarella.setQuantity(0);
		// Going below the included amount takes nothing off: 9 × 2 = 18.
		assertEquals(18.0, pizza.getTotalPrice(), 1e-9);
	}

	@Test
	public void ingredientLimitsCountDistinctChoicesAndTheMinimumIsRequired() {
		MenuItem pizza = pizza();
		MenuCategoryIngredient cheese = pizza.getIngredientCategories().get(0);
		MenuIngredient mozzarella = cheese.getIngredients().get(0);
		mozzarella.setQuantity(3);
		// Three of mozzarella count as one choice out of the category's two, so another cheese can
		// still be added.
		assertTrue("three of one cheese count once", cheese.canSelectMoreIngredients());
		assertFalse("mozzarella is at its own max", cheese.canAddMoreIngredientsOff("Μοτσαρέλα"));
		cheese.getIngredients().get(1).setQuantity(1);
		// Adding feta makes two distinct choices, which fills the category.
		assertFalse(cheese.canSelectMoreIngredients());
		assertEquals("", pizza.canAddItem());
		assertEquals("3 x Μοτσαρέλα, Φέτα", pizza.getSelectedItems());

		mozzarella.setQuantity(0);
		cheese.getIngredients().get(1).setQuantity(0);
		// With no cheese chosen, the minimum of 1 is missed, and the category's name is returned
		// as the problem.
		assertEquals("Τυριά", pizza.canAddItem());
		assertEquals("-", pizza.getSelectedItems());
		assertEquals(cheese, pizza.getCategoryById("1"));
		// A plain item has no categories, so the lookup gives null.
		assertNull(priced(1).getCategoryById("1"));
	}

	private Basket basket(double minimum, double discount, boolean delivery) {
		Shop shop = new Shop("1", "Πιτσαρία");
		shop.setMinPrice(minimum);
		shop.setDiscount(discount);
		Basket basket = new Basket(shop);
		// The test treats any value other than METHOD_DELIVERY as take-away.
		basket.setDeliveryMethod(delivery ? Basket.METHOD_DELIVERY : "takeAway");
		return basket;
	}

	private static MenuItem priced(double price) {
		MenuItem item = new MenuItem("1", "Νερό");
		item.setPrice(price);
		return item;
	}

	@Test
	public void theMinimumOrderIsComparedAfterTheDiscount() {
		Basket basket = basket(8, 0.1, false);
		// An empty basket fails both checks, the minimum message first.
		assertEquals(Arrays.asList("Ελάχιστη κατανάλωση 8.0€", "Στο καλάθι δεν υπάρχουν προϊόντα"), basket.validateProducts());
		basket.addItem(priced(8.5));
		// 8.5 × (1 − 0.1) = 7.65, which is below the minimum of 8, so the basket is not valid.
		assertEquals("7.65€", basket.getStringTotalPrice());
		assertFalse(basket.validateBasket());
		basket.addItem(priced(0.5));
		// Total 9 × 0.9 = 8.1, which reaches the minimum of 8.
		assertTrue(basket.validateBasket());
		assertEquals(2, basket.countItemsInBasket());
	}

	@Test
	public void aDeliveryNeedsASetAddressThatTheShopServes() {
		Basket basket = basket(0, 0, true);
		assertEquals(Arrays.asList("Επιλεξτε διεύθυνση παραδοσης"), basket.validateAddress());
		Address address = new Address();
		address.setCity("Αθήνα");
		address.setRoad("Σόλωνος");
		address.setNumber("10");
		address.setLat("37.98");
		address.setLng("23.738");
		user.setAddress(address);
		// An address with coordinates is set, but the shop is not in the user's shops for that
		// address.
		assertEquals(Arrays.asList("Το κατάστημα δεν εξυπήρετει την διεύθυνση σας"), basket.validateAddress());
		user.setShopsForAddress(new ArrayList<Shop>(Arrays.asList(basket.getShop())));
		assertTrue(basket.validateAddress().isEmpty());
		// Take-away skips the address check entirely.
		assertTrue(basket(0, 0, false).validateAddress().isEmpty());
	}

	@Test
	public void theSubmitChecksGiveTheFirstErrorInOrder() {
		Basket basket = basket(0, 0, true);
		basket.addItem(priced(5));
		user.setName("");
		user.setPhone("");
		// The errors are tried in order: address, then recipient name, Greek-only name, phone and
		// comments; only the first is reported.
		assertEquals("Επιλεξτε διεύθυνση παραδοσης", basket.getSubmitErrors());
		basket.setDeliveryMethod("takeAway");
		assertEquals("Δέν έχει οριστεί παραλήπτης", basket.getSubmitErrors());
		user.setName("Nikos");
		assertEquals("Μόνο Ελληνικούς χαρακτήρες στον παραλήπτη", basket.getSubmitErrors());
		user.setName("Νίκος Παπάς");
		// An empty phone gives both the missing and the invalid message.
		assertEquals(Arrays.asList("Δέν έχει οριστεί Τηλέφωνο", "Μη αποδεκτός αριθμός Τηλεφώνου"), basket.validatePhone());
		// Nine digits are rejected; ten digits starting with 6 pass.
		user.setPhone("691234567");
		assertEquals("Μη αποδεκτός αριθμός Τηλεφώνου", basket.getSubmitErrors());
		user.setPhone("6912345678");
		// Latin text on the door bell passes here, because the basket is take-away.
		user.getAddress().setDoor("Smith");
		assertTrue("the door bell counts only for deliveries", basket.validateDoor().isEmpty());
		basket.setComments("Ring twice");
		assertEquals("Μόνο Ελληνικούς χαρακτήρες στα σχόλια", basket.getSubmitErrors());
		// 256 characters, one over the 255 limit.
		char[] longComment = new char[256];
		Arrays.fill(longComment, 'α');
		basket.setComments(new String(longComment));
		assertEquals(Arrays.asList("Μέχρι 255 χαραχτήρες"), basket.validateComments());
		basket.setComments("Χωρίς κρεμμύδι, ευχαριστώ.");
		assertEquals("", basket.getSubmitErrors());
		assertTrue(basket.validateSubmit());
	}

	@Test
	public void onlyGreekLettersSpacesAndPunctuationPass() {
		CheckLanguage greek = new CheckLanguage();
		assertTrue(greek.check("Ωρα για φαγητό, σήμερα."));
		// The empty string passes the check.
		assertTrue(greek.check(""));
		// A digit fails, and so do the Latin letters in the next case.
		assertFalse(greek.check("Οδός 5"));
		assertFalse(greek.check("Νikos"));
	}

	@Test
	public void addressesCompareByPlaceAndNameTheirFloor() {
		Address a = new Address();
		a.setRoad("Σόλωνος");
		a.setNumber("10");
		a.setTitle("Σπίτι");
		a.setFloor("0.5");
		Address b = new Address();
		b.setRoad("Σόλωνος");
		b.setNumber("10");
		// Only road and number differ between these two; title and floor are ignored by equals.
		assertTrue("title and floor don't count", a.equals(b));
		b.setNumber("12");
		assertFalse(a.equals(b));
		assertEquals("Ημιόροφος", a.getFloorName());
		// No lat/lng have been set, so the address is not considered set.
		assertFalse("an address without coordinates is not set", a.isSet());
	}

	private static PendingOrderStatus status(String status, String info) {
		JSONObject result = new JSONObject();
		result.put("status", status);
		// Omitted when null, to check answers that carry no info field.
		if (info != null) result.put("info", info);
		return new PendingOrderStatus(result);
	}

	@Test
	public void theServersAnswersAreReadIntoStatusesAndErrors() {
		assertEquals("45 λεπτά", status("accept", "45 λεπτά").getTime());
		// A known reject reason maps to a message; an unknown one, such as "weather", gives "".
		assertEquals("Το κατάστημα είναι κλειστό", status("reject", "shop").getErrorReason());
		assertEquals("", status("reject", "weather").getErrorReason());
		assertEquals("Η παραγγελία σας απεστάλει", status("sent", null).getStatus());
		// A null answer gives a generic error rather than throwing.
		assertEquals("Παρουσιάστηκε Σφάλμα", new PendingOrderStatus(null).getErrors().get(0));

		// Messages from every error field are gathered into one list: 1 + 2 = 3.
		SubmitOrderStatus refused = new SubmitOrderStatus("{\"errors\":{\"order_phone\":[\"α\"],\"products\":[\"β\",\"γ\"]}}");
		assertFalse(refused.isSucceed());
		assertEquals(3, refused.getErrors().size());
		assertTrue(refused.getErrors().containsAll(Arrays.asList("α", "β", "γ")));
		// An answer with a result but no errors and no expected fields is reported as a JSON
		// problem.
		assertEquals("Probleb JSON", new SubmitOrderStatus("{\"result\":{}}").getErrors().get(0));

		VerifyOrder wrong = new VerifyOrder("{\"errors\":[\"verification\",\"expired\"]}");
		// A known error code is turned into a message; an unknown one is passed through unchanged.
		assertEquals(Arrays.asList("Δεν μπόρεσε να γίνει επιβεβαίωση του κωδικού", "expired"), wrong.getErrors());
		assertTrue(new VerifyOrder("{\"result\":{\"verified\":true}}").isSucceed());
	}

	@Test
	public void theSmsCodeIsTheFirstFiveDigitRunFromTheExpectedSender() {
		ReadSMS reader = new ReadSMS(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
		// The timer is stopped, and the cursor is then handed in directly.
		reader.stopTimer();
		MatrixCursor messages = new MatrixCursor(new String[] { "_id", "address", "date", "body", "read" });
		// A row without a sender and a row from another sender are skipped, although both hold
		// digits.
		messages.addRow(new Object[] { 1, null, 0, "123456", 0 });
		messages.addRow(new Object[] { 2, "Bank", 0, "Κωδικός 99999", 0 });
		messages.addRow(new Object[] { 3, "ClickNEat", 0, "Ο κωδικός είναι 1234567", 0 });
		// The ClickNEat body has a seven-digit run; the first five digits are taken.
		assertEquals("12345", reader.getSmsLogs(messages));
		assertTrue("the cursor is closed once the code is read", messages.isClosed());
		MatrixCursor noCode = new MatrixCursor(new String[] { "_id", "address", "date", "body", "read" });
		noCode.addRow(new Object[] { 1, "ClickNEat", 0, "Κωδικός 1234", 0 });
		// A run of only four digits gives no code, so the result is "".
		assertEquals("", reader.getSmsLogs(noCode));
	}
}
