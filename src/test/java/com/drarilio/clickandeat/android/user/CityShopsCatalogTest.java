/*
 * Walks from the home screen through cities, areas, the shop list and a shop's catalog, checking
 * rows, colours, the cuisine drawer, the basket bar and network failures. Shared helpers reach a
 * screen and wait until its adapter holds a given number of rows. kolonakiShops, menu and
 * catalogOf are package-visible so the ordering tests reuse the same path. Several tests put state
 * such as a new basket into RamRepository before the screen that reads it opens.
 */
package com.drarilio.clickandeat.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.drarilio.clickandeat.android.user.Phone.list;
import static com.drarilio.clickandeat.android.user.Phone.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilio.clickandeat.android.user.control.Basket;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.shop.MenuItem;
import com.drarilio.clickandeat.android.user.shop.Shop;
import com.drarilio.clickandeat.android.user.views.Catalog;
import com.drarilio.clickandeat.android.user.views.ListAreas;
import com.drarilio.clickandeat.android.user.views.ListCities;
import com.drarilio.clickandeat.android.user.views.ListShops;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 7: cities, areas, the shop list and the catalog, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class CityShopsCatalogTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each starts from the state Phone.reset gives.
		Phone.reset();
	}

	private static void waitForRows(final Activity screen, final int count) throws InterruptedException {
		// Waits for both the adapter and its exact row count, since rows arrive from a background
		// request after the screen opens.
		Phone.waitFor(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() == count);
	}

	private static Activity cities() throws Exception {
		Activity cities = Phone.fromHome(R.id.cities);
		assertTrue(cities instanceof ListCities);
		// The server lists two cities.
		waitForRows(cities, 2);
		return cities;
	}

	/** Athens, area Kolonaki: the pizzeria (1) and the closed Chinese shop (3), after the count line. */
	static Activity kolonakiShops() throws Exception {
		// Clicks city 0, then area row 1, whose name is checked before the click so a reordered
		// area list fails there; three rows are the count line plus two shops.
		Activity cities = cities();
		Phone.clickItem(list(cities), 0);
		Activity areas = Phone.next(cities);
		assertTrue(areas instanceof ListAreas);
		waitForRows(areas, 2);
		assertEquals("Κολωνάκι", text(Phone.row(list(areas), 1), R.id.name));
		Phone.clickItem(list(areas), 1);
		Activity shops = Phone.next(areas);
		assertTrue(shops instanceof ListShops);
		waitForRows(shops, 3);
		return shops;
	}

	@Test
	public void citiesLeadToAreasAndToTheShopsOfTheChosenArea() throws Exception {
		Activity shops = kolonakiShops();
		assertEquals("Κολωνάκι", ((TextView) shops.findViewById(R.id.address)).getText().toString());
		assertEquals("Πιτσαρία Ο Νίκος", text(Phone.row(list(shops), 1), R.id.name));
		assertEquals("Κινέζικο Δράκος", text(Phone.row(list(shops), 2), R.id.name));
	}

	@Test
	public void aCityWithOneAreaGoesStraightToItsShops() throws Exception {
		Activity cities = cities();
		// City row 1 has a single area, so no ListAreas screen opens; its two rows are the count
		// line and one shop.
		Phone.clickItem(list(cities), 1);
		Activity shops = Phone.next(cities);
		assertTrue(shops instanceof ListShops);
		waitForRows(shops, 2);
		assertEquals("Ψαροταβέρνα Το Κύμα", text(Phone.row(list(shops), 1), R.id.name));
	}

	@Test
	public void shopRowsShowDiscountMinimumServiceCuisinesAndBasket() throws Exception {
		// The basket is built before the list opens so the pizzeria row can show it: a price of 10
		// less the 0.1 discount shows as "Καλάθι: 9.00€".
		Shop pizzeria = new Shop("1", "Πιτσαρία Ο Νίκος");
		pizzeria.setDiscount(0.1);
		MenuItem pizza = new MenuItem("112", "Πεπερόνι");
		pizza.setPrice(10);
		RamRepository.getInstance().getNewBasket(pizzeria).addItem(pizza);

		Activity shops = kolonakiShops();
		Context context = RuntimeEnvironment.getApplication();
		// The colour a row gives to delivery and pickup when they are offered; the closed shop
		// must show another.
		int on = context.getResources().getColor(R.color.delivery_on);
		ListView list = list(shops);
		// Row 0 is the count line, which counts two shops while the list has three rows.
		assertEquals("Βρέθηκαν 2 μαγαζία", ((TextView) Phone.row(list, 0)).getText().toString());

		View open = Phone.row(list, 1);
		// A discount of 0.1 shows as 10.0 percent; the minimum order is 8.0 and the cuisines are
		// joined by ", ".
		assertEquals("Έκπτωση 10.0%", text(open, R.id.discount));
		assertEquals("8.0€", text(open, R.id.min_price));
		assertEquals("Πίτσα, Ιταλική", text(open, R.id.cuisine));
		assertEquals(on, ((TextView) open.findViewById(R.id.delivery_text)).getCurrentTextColor());
		assertEquals(on, ((TextView) open.findViewById(R.id.pickup_text)).getCurrentTextColor());
		assertEquals("Καλάθι: 9.00€", text(open, R.id.basket));

		View closed = Phone.row(list, 2);
		// The closed shop has neither discount nor basket, so both views are GONE rather than
		// empty.
		assertEquals(View.GONE, closed.findViewById(R.id.discount).getVisibility());
		assertEquals(View.GONE, closed.findViewById(R.id.basket).getVisibility());
		assertNotEquals(on, ((TextView) closed.findViewById(R.id.delivery_text)).getCurrentTextColor());
		assertNotEquals(on, ((TextView) closed.findViewById(R.id.pickup_text)).getCurrentTextColor());
	}

	@Test
	public void theCuisineDrawerNarrowsTheList() throws Exception {
		Activity shops = kolonakiShops();
		View toggle = shops.findViewById(R.id.open);
		// The drawer is the content_data layout, whose children are one CheckBox per cuisine with
		// the "Όλες" box first.
		final LinearLayout drawer = (LinearLayout) shops.findViewById(R.id.content_data);
		// Each click on the open button toggles the drawer; the test waits on isShown because the
		// slide is animated.
		toggle.performClick();
		Phone.waitFor(() -> drawer.isShown());
		CheckBox chinese = null;
		// Finds the Chinese box by its label; if none matches, chinese stays null and the click
		// below fails the test.
		for (int i = 0; i < drawer.getChildCount(); i++) {
			CheckBox box = (CheckBox) drawer.getChildAt(i);
			if (box.getText().toString().equals("Κινέζικη")) chinese = box;
		}
		chinese.performClick();
		toggle.performClick();
		// The rows are checked only after the drawer has closed again; the Chinese click leaves
		// the count line and the pizzeria.
		Phone.waitFor(() -> !drawer.isShown());
		waitForRows(shops, 2);
		assertEquals("Πιτσαρία Ο Νίκος", text(Phone.row(list(shops), 1), R.id.name));

		toggle.performClick();
		Phone.waitFor(() -> drawer.isShown());
		// The box at index 0 brings back both shops, and the count line still says two.
		CheckBox all = (CheckBox) drawer.getChildAt(0);
		assertEquals("Όλες", all.getText().toString());
		all.performClick();
		toggle.performClick();
		Phone.waitFor(() -> !drawer.isShown());
		waitForRows(shops, 3);
		assertEquals("Βρέθηκαν 2 μαγαζία", ((TextView) Phone.row(list(shops), 0)).getText().toString());
	}

	static ExpandableListView menu(Activity catalog) {
		// The catalog's ExpandableListView is found under android.R.id.list.
		return (ExpandableListView) catalog.findViewById(android.R.id.list);
	}

	static Activity catalogOf(Activity shops, int row) throws Exception {
		// Opens the shop at the given list row and waits until the catalog's adapter exists.
		Phone.clickItem(list(shops), row);
		final Activity catalog = Phone.next(shops);
		assertTrue(catalog instanceof Catalog);
		Phone.waitFor(() -> menu(catalog).getExpandableListAdapter() != null);
		return catalog;
	}

	private static View child(ExpandableListView menu, int group, int child) {
		// Builds a fresh child view from the adapter with no view to reuse, so it works whether or
		// not the group is expanded on screen.
		return menu.getExpandableListAdapter().getChildView(group, child, false, null, menu);
	}

	@Test
	public void theCatalogShowsTheShopItsCategoriesAndTheBasketBar() throws Exception {
		Activity catalog = catalogOf(kolonakiShops(), 1);
		assertEquals("Πιτσαρία Ο Νίκος", ((TextView) catalog.findViewById(R.id.title)).getText().toString());
		// No basket exists yet for this shop, so the basket bar starts GONE.
		assertEquals(View.GONE, catalog.findViewById(R.id.basket).getVisibility());

		ExpandableListView menu = menu(catalog);
		// Three groups: group 0 is the shop header with address and discount, group 1 the pizzas
		// with their description.
		assertEquals(3, menu.getExpandableListAdapter().getGroupCount());
		View header = menu.getExpandableListAdapter().getGroupView(0, false, null, menu);
		assertEquals("Σκουφά 20", text(header, R.id.address));
		assertEquals("Έκπτωση 10.0%", text(header, R.id.discount));
		View pizzas = menu.getExpandableListAdapter().getGroupView(1, true, null, menu);
		assertEquals("Πίτσες", text(pizzas, R.id.name));
		assertEquals("Ζύμη της ημέρας", text(pizzas, R.id.description));
		assertEquals("Μαργαρίτα", text(child(menu, 1, 0), R.id.name));
		assertEquals("από 6.00€", text(child(menu, 1, 0), R.id.price));
		assertEquals("9.00€", text(child(menu, 1, 1), R.id.price));

		// The repository's current basket gets an item priced 10; comeBack resumes the catalog,
		// which then shows the bar with 10 less 10 percent, 9.00.
		Basket basket = RamRepository.getInstance().getBasketInstance();
		basket.addItem(new MenuItem("121", "Νερό"));
		basket.getItemsInBasket().get(0).setPrice(10);
		Phone.comeBack(catalog);
		assertEquals(View.VISIBLE, catalog.findViewById(R.id.basket).getVisibility());
		assertEquals("Καλάθι: 9.00€", ((TextView) catalog.findViewById(R.id.basket_items)).getText().toString());
	}

	@Test
	public void aShopClosedForDeliveryAndPickupRefusesItems() throws Exception {
		Activity catalog = catalogOf(kolonakiShops(), 2);
		ExpandableListView menu = menu(catalog);
		// The group is expanded before getFlatListPosition, since a collapsed child has no flat
		// position.
		menu.expandGroup(1);
		int position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		menu.performItemClick(child(menu, 1, 0), position, 0);
		Phone.idle();
		assertEquals(catalog.getString(R.string.activity_catalog_view_message_close_shop), ShadowToast.getTextOfLatestToast());
		// The closed-shop toast appears and no item screen is started.
		assertNull(shadowOf(catalog).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheCitiesScreenOffersARetry() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored before the retry.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the cities screen shows a retry dialog instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		final Activity cities = Phone.fromHome(R.id.cities);
		Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Δέν υπάρχει σύνδεσηΠαρακαλώ δοκιμάστε πάλι!", shadowOf(retry).getMessage().toString());

		// The network is back before OK is pressed, so the retry loads the two cities on the same
		// screen.
		shadowOf(cm).setActiveNetworkInfo(network);
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForRows(cities, 2);
	}

	@Test
	public void aShopWithNoMenuYetShowsItsHeaderAlone() throws Exception {
		// A new basket for shop "5" makes it the shop the catalog opens; started directly, the
		// catalog builds only the header group and its latest dialog is no longer showing.
		RamRepository.getInstance().getNewBasket(new Shop("5", "Καφέ Το Νέο"));
		final Activity catalog = Phone.start(new android.content.Intent(RuntimeEnvironment.getApplication(), Catalog.class));
		Phone.waitFor(() -> menu(catalog).getExpandableListAdapter() != null);
		assertEquals(1, menu(catalog).getExpandableListAdapter().getGroupCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aShopTheServerNoLongerKnowsGivesTheConnectionMessage() throws Exception {
		// Shop "99" makes the catalog's request fail: the connection toast appears and the menu
		// never gets an adapter.
		RamRepository.getInstance().getNewBasket(new Shop("99", "Κλειστό πια"));
		Activity catalog = Phone.start(new android.content.Intent(RuntimeEnvironment.getApplication(), Catalog.class));
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Σφάλμα κατα την σύνδεση με τον Διακομιστή", ShadowToast.getTextOfLatestToast());
		assertNull(menu(catalog).getExpandableListAdapter());
	}
}
