/*
 * Drives the app's repository calls under Robolectric and checks what comes back: cities with
 * their areas, shops by area or by position, a catalog and one product, a refused order, an order
 * verified by SMS code and polled to acceptance, a shop's rejection, geocoding, and the failure
 * with no network. setUp resets Phone and takes the shop repository from the RamRepository
 * singleton. Every test shares that singleton's city, user and basket, and overwrites them. The
 * order tests first build a take-away cash basket with pickupBasket and fill the user with
 * setUser, because senOrder takes no arguments and submits that shared state.
 */
package com.drarilio.clickandeat.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.drarilio.clickandeat.android.user.control.Basket;
import com.drarilio.clickandeat.android.user.control.InternetException;
import com.drarilio.clickandeat.android.user.control.User;
import com.drarilio.clickandeat.android.user.database.DBHelper;
import com.drarilio.clickandeat.android.user.datatranfer.PendingOrderStatus;
import com.drarilio.clickandeat.android.user.datatranfer.SubmitOrderStatus;
import com.drarilio.clickandeat.android.user.datatranfer.VerifyOrder;
import com.drarilio.clickandeat.android.user.location.Address;
import com.drarilio.clickandeat.android.user.location.GoogleApi;
import com.drarilio.clickandeat.android.user.repositories.City;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.repositories.ShopRepository;
import com.drarilio.clickandeat.android.user.shop.MenuCategory;
import com.drarilio.clickandeat.android.user.shop.MenuItem;
import com.drarilio.clickandeat.android.user.shop.Shop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own data calls against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
	/**
	 * Robolectric's application context, handed to the repository, to DBHelper and used to reach
	 * the connectivity service.
	 */
	private Context context;
	/**
	 * Fetched again in setUp, but from the RamRepository singleton, so state set through it
	 * carries over between tests unless a test sets it again.
	 */
	private ShopRepository repo;

	@Before
	public void setUp() throws Exception {
		// Runs before the repository is fetched, so each test starts with Phone in its reset
		// state.
		Phone.reset();
		context = RuntimeEnvironment.getApplication();
		repo = RamRepository.getInstance().getInstantShopRepository(context);
	}

	/**
	 * Reduces shops to their ids in list order, so one assertEquals checks both which shops came
	 * back and their order; no shops give an empty list.
	 */
	private static List<String> ids(ArrayList<Shop> shops) {
		List<String> ids = new ArrayList<String>();
		for (Shop s : shops) ids.add(s.getId());
		return ids;
	}

	@Test
	public void citiesComeWithTheirAreas() throws Exception {
		// The cities' order and their areas' order are fixed by the answer: index 0 must be Αθήνα
		// with two areas, the second being Κολωνάκι, and index 1 has one.
		ArrayList<City> cities = repo.getCities();
		assertEquals("Αθήνα", cities.get(0).getName());
		assertEquals(2, cities.get(0).countStates());
		assertEquals("Κολωνάκι", cities.get(0).getAreas().get(1).getName());
		assertEquals(1, cities.get(1).countStates());
	}

	@Test
	public void shopsByCityAreaAndByPosition() throws Exception {
		City athens = repo.getCities().get(0);
		// The area is chosen on the city object before that city is set on the singleton, and
		// getShops then reads it from there.
		athens.setSelectedState("Κολωνάκι");
		RamRepository.getInstance().setCity(athens);
		ArrayList<Shop> shops = repo.getShops();
		// Only shops 1 and 3 belong to Κολωνάκι, and they come back in that order.
		assertEquals(Arrays.asList("1", "3"), ids(shops));
		Shop pizza = shops.get(0);
		assertTrue(pizza.getIsPremium());
		// Doubles are compared with a 1e-9 tolerance rather than exactly.
		assertEquals(0.1, pizza.getDiscount(), 1e-9);
		assertEquals(8.0, pizza.getMinPrice(), 1e-9);
		assertEquals("Ιταλική", pizza.getCuisines().getList().get(1).getName());

		// With no city set, the test expects getShops to search by the user's coordinates instead,
		// and only shop 4 is near them.
		RamRepository.getInstance().setCity(null);
		Address address = new Address();
		address.setLat("38.2460");
		address.setLng("21.7350");
		RamRepository.getInstance().getUserInstance().setAddress(address);
		assertEquals(Arrays.asList("4"), ids(repo.getShops()));
		assertTrue(RamRepository.getInstance().getUserInstance().canOrderFromShop("4"));
	}

	@Test
	public void catalogAndOneProductWithItsIngredients() throws Exception {
		ArrayList<MenuCategory> catalog = repo.getCatalog("1");
		assertEquals(2, catalog.size());
		MenuItem margherita = catalog.get(0).getItems().get(0);
		assertEquals(2, margherita.getVariants().size());
		assertEquals("Μικρή", margherita.getSelectedVariant());

		// A basket for shop 1 is opened before getItem, the same order pickupBasket keeps.
		RamRepository.getInstance().getNewBasket(new Shop("1", "Πιτσαρία Ο Νίκος"));
		MenuItem item = repo.getItem("111", "11");
		assertEquals("Πίτσες", item.getCategoryName());
		// The first ingredient category demands at least one choice, its first ingredient starts
		// at quantity 1, and the item then totals 6.0.
		assertEquals(1, item.getIngredientCategories().get(0).getMin());
		assertEquals(1, item.getIngredientCategories().get(0).getIngredients().get(0).getQuantity());
		assertEquals(6.0, item.getTotalPrice(), 1e-9);
	}

	/**
	 * Opens a new basket for the shop id, with a fixed name, and sets take-away, receipt and cash
	 * before adding the product. The basket is returned so a caller can change the added item, as
	 * the verification test does.
	 */
	private Basket pickupBasket(String shopId, String itemId) throws Exception {
		Basket basket = RamRepository.getInstance().getNewBasket(new Shop(shopId, "κατάστημα"));
		basket.setDeliveryMethod(Basket.METHOD_TAKE_AWAY);
		basket.setInvoiceMethod(Basket.METHOD_RECEIPT);
		basket.setPayMethod(Basket.METHOD_CASH);
		basket.addItem(repo.getItem(itemId, ""));
		return basket;
	}

	/**
	 * Both values go into the shared user that senOrder submits; an empty name leaves the order
	 * without a recipient.
	 */
	private void setUser(String name, String phone) {
		User user = RamRepository.getInstance().getUserInstance();
		user.setName(name);
		user.setPhone(phone);
	}

	@Test
	public void anOrderBelowTheMinimumAndWithoutRecipientIsRefused() throws Exception {
		pickupBasket("1", "121");
		setUser("", "6912345678");
		// Both messages come back in one refusal because ReplacementServer.order gathers every
		// error before answering. The minimum reads "8.0€" because it is a double joined to a
		// string.
		SubmitOrderStatus status = repo.senOrder();
		assertFalse(status.isSucceed());
		assertTrue(status.getErrors().contains("Ελάχιστη παραγγελία 8.0€"));
		assertTrue(status.getErrors().contains("Δεν έχει οριστεί παραλήπτης"));
	}

	@Test
	public void anOrderIsTakenVerifiedByItsSmsCodeAndAccepted() throws Exception {
		// The database is set up with the context before senOrder, so that updateStatus can
		// afterwards find one stored row for the order id, hence the expected 1.
		DBHelper.setdb(context);
		pickupBasket("1", "111").getItemsInBasket().get(0).setSelectedVariant("Μεγάλη");
		setUser("Γιάννης", "6912345678");
		SubmitOrderStatus taken = repo.senOrder();
		// The error list is the assertion message, so a refusal shows its reasons.
		assertTrue(taken.getErrors().toString(), taken.isSucceed());
		assertEquals("the order is kept on the phone", 1, DBHelper.updateStatus(taken.getId(), 1));
		// Before verification the status stays "verify"; ReplacementServer.status moves an order
		// on only after it is verified.
		assertEquals("verify", repo.getOrderStatus(taken.getId(), taken.getUuid()).getRawStatus());

		String code = Phone.lastSmsCode();
		// Changing only the first digit gives a code that is sure to differ: 12345 becomes 22345,
		// and 54321 becomes 14321.
		String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
		VerifyOrder refused = repo.verifyOrder(taken.getId(), taken.getUuid(), wrong);
		assertFalse(refused.isSucceed());
		assertEquals("Δεν μπόρεσε να γίνει επιβεβαίωση του κωδικού", refused.getErrors().get(0));
		// A wrong code leaves the order in "verify", so the right code still succeeds afterwards.
		assertTrue(repo.verifyOrder(taken.getId(), taken.getUuid(), code).isSucceed());

		// Each status call moves the order one step, from initialize to sent and then to the
		// shop's verdict, so these three calls must stay in this number and order.
		assertEquals("initialize", repo.getOrderStatus(taken.getId(), taken.getUuid()).getRawStatus());
		assertEquals("sent", repo.getOrderStatus(taken.getId(), taken.getUuid()).getRawStatus());
		PendingOrderStatus accepted = repo.getOrderStatus(taken.getId(), taken.getUuid());
		assertEquals("accept", accepted.getRawStatus());
		// The time is the info that comes with the accept status.
		assertEquals("45 λεπτά", accepted.getTime());
	}

	@Test
	public void aShopThatOutOfStockProductsRejectGivesTheReason() throws Exception {
		pickupBasket("4", "412");
		setUser("Γιάννης", "6912345678");
		SubmitOrderStatus taken = repo.senOrder();
		// The code is read right after senOrder, so it belongs to this order.
		assertTrue(repo.verifyOrder(taken.getId(), taken.getUuid(), Phone.lastSmsCode()).isSucceed());
		PendingOrderStatus status;
		// Polls through the intermediate statuses, however many there are, until the shop's reject
		// arrives with its reason.
		do {
			status = repo.getOrderStatus(taken.getId(), taken.getUuid());
		} while (!status.getRawStatus().equals("reject"));
		assertEquals("Λόγω έλειψης προιόντος", status.getErrorReason());
	}

	@Test
	public void geocodingFindsEveryMatchingStreetOrNone() {
		GoogleApi google = new GoogleApi();
		// One street matches exactly. The second query, typed in lower case without accents, still
		// matches two streets, because ReplacementServer strips accents and upper-cases before
		// comparing. Number 500 is outside every listed range, so it matches none.
		ArrayList<Address> one = google.getAutoCompleteList("Αθήνα Σόλωνος 10");
		assertEquals(1, one.size());
		Address found = one.get(0);
		assertEquals("Σόλωνος", found.getRoad());
		assertEquals("10", found.getNumber());
		assertEquals("Αθήνα", found.getCity());
		assertEquals("10671", found.getCode());
		assertEquals("37.98", found.getLat());
		assertTrue(found.isSet());
		assertEquals(2, google.getAutoCompleteList("αθηνα αγιου 5").size());
		assertEquals(0, google.getAutoCompleteList("Αθήνα Σόλωνος 500").size());
	}

	@Test
	public void withoutNetworkTheCallsThrowInternetException() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the shadow reporting no active network, getCities must throw InternetException with
		// a message; returning normally hits fail().
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			repo.getCities();
			fail();
		} catch (InternetException expected) {
			assertNotNull(expected.getMessage());
		}
	}
}
