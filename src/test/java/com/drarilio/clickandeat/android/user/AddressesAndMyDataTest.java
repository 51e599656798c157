/*
 * Drives the my-data, address search, saved-address and shop-list screens through the Phone
 * helper, opening each from the home screen. Helpers reach a screen, fill its fields and wait on
 * background work before the tests assert on toasts, alert dialogs, list rows, stored preferences
 * and database rows. Saved addresses are put straight into the database before the screens open,
 * so the tests need no earlier flow to create them. Every test begins with Phone.reset.
 */
package com.drarilio.clickandeat.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.drarilio.clickandeat.android.user.Phone.list;
import static com.drarilio.clickandeat.android.user.Phone.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.drarilio.clickandeat.android.user.database.DBHelper;
import com.drarilio.clickandeat.android.user.location.Address;
import com.drarilio.clickandeat.android.user.location.GoogleApi;
import com.drarilio.clickandeat.android.user.views.AddressEditor;
import com.drarilio.clickandeat.android.user.views.ListAddresses;
import com.drarilio.clickandeat.android.user.views.ListSavedAddresses;
import com.drarilio.clickandeat.android.user.views.ListShops;
import com.drarilio.clickandeat.android.user.views.SearchAddress;
import com.drarilio.clickandeat.android.user.views.SettingsActivity;
import com.drarilio.clickandeat.android.user.views.SettingsList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 4: my data, my addresses and the shops for an address, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AddressesAndMyDataTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each starts from the state Phone.reset gives.
		Phone.reset();
	}

	private static Activity settings() throws Exception {
		// Opens the settings button from home and checks that it leads to the SettingsList screen.
		Activity settings = Phone.fromHome(R.id.settings);
		assertTrue(settings instanceof SettingsList);
		return settings;
	}

	/** Opens the preference's dialog, types the value and presses OK. */
	private static void enter(SettingsActivity myData, String key, String value) {
		ListView prefs = myData.getListView();
		// The preference list holds the name at row 0 and the phone at row 1; any key other than
		// "user_name" picks row 1.
		int position = key.equals("user_name") ? 0 : 1;
		Phone.clickItem(prefs, position);
		EditTextPreference preference = (EditTextPreference) myData.findPreference(key);
		// The value is typed into the dialog's own field and OK is pressed, so it passes through
		// the same check as a user's entry.
		preference.getEditText().setText(value);
		((AlertDialog) preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the UI work queued by OK run before the caller asserts.
		Phone.idle();
	}

	private static String refusal() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives the message of the latest alert dialog while it shows, or null if none was shown
		// or it was closed, so null means nothing was refused.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	@Test
	public void myDataTakesAGreekNameAndAMobileAndRefusesOthers() throws Exception {
		Activity settings = settings();
		Phone.tap(settings.findViewById(R.id.settings));
		SettingsActivity myData = (SettingsActivity) Phone.next(settings);
		// Read after each entry to check what OK stored: a refused value leaves the preference at
		// "".
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myData);

		// A Latin-letter name is refused with the Greek-characters error and nothing is stored.
		enter(myData, "user_name", "John");
		assertEquals(myData.getString(R.string.activity_settings_error_greek_characters), refusal());
		assertEquals("", prefs.getString("user_name", ""));
		// The refusal dialog is closed with its neutral button before the next entry, so the next
		// check does not see the old dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		enter(myData, "user_name", "Γιάννης Παπάς");
		assertEquals("Γιάννης Παπάς", prefs.getString("user_name", ""));

		// The first number is refused with the phone error and stays unsaved; the second is stored
		// exactly as typed.
		enter(myData, "user_phone", "2101234567");
		assertEquals(myData.getString(R.string.activity_settings_error_phone), refusal());
		assertEquals("", prefs.getString("user_phone", ""));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		enter(myData, "user_phone", "6912345678");
		assertEquals("6912345678", prefs.getString("user_phone", ""));
	}

	private static Activity searchFromHome() throws Exception {
		// Opens the search button from home and checks that it leads to SearchAddress.
		Activity search = Phone.fromHome(R.id.search);
		assertTrue(search instanceof SearchAddress);
		return search;
	}

	private static void search(Activity search, String city, String road, String number) throws Exception {
		Phone.type(search, R.id.city, city);
		Phone.type(search, R.id.address, road);
		Phone.type(search, R.id.number, number);
		// Clears earlier toasts so the latest toast afterwards belongs to this search.
		ShadowToast.reset();
		Phone.tap(search.findViewById(R.id.search));
		// The wait ends when the latest dialog is not a ProgressDialog or is already closed.
		Phone.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				|| !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void anAddressSearchedAndChosenListsTheShopsThatDeliverThere() throws Exception {
		Activity search = searchFromHome();
		// An empty road fails at once with the not-all-fields toast.
		search(search, "Αθήνα", "", "5");
		assertEquals("Δεν έχετε συμπληρώσει όλα τα πεδία", ShadowToast.getTextOfLatestToast());
		// A number with no match gives the no-addresses toast and no new screen.
		search(search, "Αθήνα", "Σόλωνος", "500");
		assertEquals("ΔΕΝ ΒΡΕΘΗΚΑΝ ΔΙΕΥΘΥΝΣΕΙΣ", ShadowToast.getTextOfLatestToast());

		// Two matches open ListAddresses, whose row 0 holds the full formatted address.
		search(search, "Αθήνα", "Αγίου", "5");
		Activity found = Phone.next(search);
		assertTrue(found instanceof ListAddresses);
		assertEquals(2, list(found).getAdapter().getCount());
		assertEquals("Αγίου Κωνσταντίνου 5, 10437 Αθήνα, Ελλάδα", text(Phone.row(list(found), 0), R.id.address));

		// Picking row 0 opens ListShops headed by a short form of the address: road, number and
		// city.
		Phone.clickItem(list(found), 0);
		final Activity shops = Phone.next(found);
		assertTrue(shops instanceof ListShops);
		assertEquals("Αγίου Κωνσταντίνου 5, Αθήνα", text(shops, R.id.address));
		// The adapter is set only after the shop request finishes; of its 3 rows, row 0 is not a
		// shop, so the shops are rows 1 and 2.
		Phone.waitFor(() -> list(shops).getAdapter() != null);
		assertEquals(3, list(shops).getAdapter().getCount());
		assertEquals("Πιτσαρία Ο Νίκος", text(Phone.row(list(shops), 1), R.id.name));
		assertEquals("Σουβλάκι Ο Κώστας", text(Phone.row(list(shops), 2), R.id.name));
	}

	@Test
	public void anAddressNoShopServesSaysSo() throws Exception {
		Activity search = searchFromHome();
		search(search, "Αθήνα", "Αγίου Νικολάου", "5");
		Activity found = Phone.next(search);
		Phone.clickItem(list(found), 0);
		Activity shops = Phone.next(found);
		// There are no rows to wait for here, so the test waits for the first toast, the no-shops
		// message.
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(shops.getString(R.string.activity_list_shops_message_no_shops_found), ShadowToast.getTextOfLatestToast());
	}

	private static void saveAddress(String title, String city, String road, String number) {
		// DBHelper.setdb comes first so the insert has a database; the first autocomplete result
		// for "city road number" gets the title and is inserted without any screen.
		DBHelper.setdb(RuntimeEnvironment.getApplication());
		Address address = new GoogleApi().getAutoCompleteList(city + " " + road + " " + number).get(0);
		address.setTitle(title);
		DBHelper.insertAddress(address);
	}

	@Test
	public void aSavedAddressPickedOnTheSearchScreenGoesStraightToItsShops() throws Exception {
		// With one saved address, the search screen preselects its title in the spinner and fills
		// the fields from it.
		saveAddress("Σπίτι", "Πάτρα", "Μαιζώνος", "10");
		Activity search = searchFromHome();
		Spinner saved = (Spinner) search.findViewById(R.id.my_address);
		assertEquals("Σπίτι", saved.getSelectedItem());
		assertEquals("Μαιζώνος", text(search, R.id.address));

		// Searching the prefilled fields skips ListAddresses and opens ListShops directly.
		search(search, text(search, R.id.city), text(search, R.id.address), text(search, R.id.number));
		final Activity shops = Phone.next(search);
		assertTrue(shops instanceof ListShops);
		Phone.waitFor(() -> list(shops).getAdapter() != null);
		assertEquals("Ψαροταβέρνα Το Κύμα", text(Phone.row(list(shops), 1), R.id.name));
	}

	@Test
	public void savedAddressesAreListedEditedDeletedAndAdded() throws Exception {
		// Two saved addresses are listed in insert order, each with its title and "road number,
		// city" details.
		saveAddress("Σπίτι", "Πάτρα", "Μαιζώνος", "10");
		saveAddress("Γραφείο", "Αθήνα", "Σόλωνος", "20");
		Activity settings = settings();
		Phone.tap(settings.findViewById(R.id.addresses));
		Activity saved = Phone.next(settings);
		assertTrue(saved instanceof ListSavedAddresses);
		assertEquals(2, list(saved).getAdapter().getCount());
		View home = Phone.row(list(saved), 0);
		assertEquals("Σπίτι", text(home, R.id.address));
		assertEquals("Μαιζώνος 10, Πάτρα", text(home, R.id.address_details));

		// The editor refuses in turn an empty title, a doorbell in Latin letters and a title
		// already used by the other saved address, each with its own toast.
		Phone.clickItem(list(saved), 0);
		Activity editor = Phone.next(saved);
		assertTrue(editor instanceof AddressEditor);
		Phone.type(editor, R.id.title, "");
		editor.findViewById(R.id.submit).performClick();
		assertEquals(editor.getString(R.string.activity_address_editor_error_empty_title), ShadowToast.getTextOfLatestToast());
		Phone.type(editor, R.id.title, "Σπίτι μου");
		Phone.type(editor, R.id.door, "Smith");
		editor.findViewById(R.id.submit).performClick();
		assertEquals(editor.getString(R.string.activity_address_editor_error_doorbell_not_greek), ShadowToast.getTextOfLatestToast());
		Phone.type(editor, R.id.door, "Παπάς");
		Phone.type(editor, R.id.title, "Γραφείο");
		editor.findViewById(R.id.submit).performClick();
		assertEquals(editor.getString(R.string.activity_address_editor_error_could_no_save), ShadowToast.getTextOfLatestToast());
		Phone.type(editor, R.id.title, "Σπίτι μου");
		// With a unique title the save goes through; returnResult hands the editor's result back
		// so the list shows the new title and doorbell.
		editor.findViewById(R.id.submit).performClick();
		Phone.returnResult(editor, saved);
		assertEquals("Σπίτι μου", text(Phone.row(list(saved), 0), R.id.address));
		assertEquals("Παπάς", text(Phone.row(list(saved), 0), R.id.address_door));
		assertEquals("Γραφείο", text(Phone.row(list(saved), 1), R.id.address));

		// Deleting row 1 removes the second address at once, leaving one row.
		Phone.row(list(saved), 1).findViewById(R.id.delete).performClick();
		Phone.idle();
		assertEquals(1, list(saved).getAdapter().getCount());

		Phone.tap(saved.findViewById(R.id.add_address));
		Activity search = Phone.next(saved);
		// Adding from the saved list opens the search screen without the saved-address spinner.
		assertEquals(View.GONE, search.findViewById(R.id.my_address).getVisibility());
		search(search, "Αθήνα", "Σόλωνος", "30");
		Activity found = Phone.next(search);
		Phone.clickItem(list(found), 0);
		// The chosen address goes back through search to the saved list, which then opens an
		// editor for it; once its title is saved the list has two rows again.
		Phone.returnResult(found, search);
		Phone.returnResult(search, saved);
		Activity newOne = Phone.next(saved);
		assertTrue(newOne instanceof AddressEditor);
		Phone.type(newOne, R.id.title, "Δουλειά");
		newOne.findViewById(R.id.submit).performClick();
		Phone.returnResult(newOne, saved);
		assertEquals(2, list(saved).getAdapter().getCount());
		assertEquals("Σόλωνος 30, Αθήνα", text(Phone.row(list(saved), 1), R.id.address_details));
	}
}
