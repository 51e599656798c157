package com.drarilio.clickandeat.android.user.datatranfer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.drarilio.clickandeat.android.user.control.Basket;
import com.drarilio.clickandeat.android.user.control.InternetException;
import com.drarilio.clickandeat.android.user.control.User;
import com.drarilio.clickandeat.android.user.location.Address;
import com.drarilio.clickandeat.android.user.repositories.Area;
import com.drarilio.clickandeat.android.user.repositories.City;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.shop.Cuisine;
import com.drarilio.clickandeat.android.user.shop.CuisineList;
import com.drarilio.clickandeat.android.user.shop.MenuCategory;
import com.drarilio.clickandeat.android.user.shop.MenuCategoryIngredient;
import com.drarilio.clickandeat.android.user.shop.MenuIngredient;
import com.drarilio.clickandeat.android.user.shop.MenuItem;
import com.drarilio.clickandeat.android.user.shop.MenuItemVariant;
import com.drarilio.clickandeat.android.user.shop.Shop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * This class gets/posts data from/to server
 * 
 */
public class Data {

	private final String API_VERSION = "v1"; // API version
	private String SERVER_URL; // API URL
	private final String GET_CITIES_URL = "areas"; // City and states URL
	private final String GET_SHOPS_URL = "shops"; // Shops URL
	private Context context; // Context access

	/**
	 * This constructor sets the context and gets the API URL from server
	 * configuration settings
	 * 
	 * @param context
	 */
	public Data(Context context) {
		this.context = context;
		// The server address is read once here. Later changes in the settings are not seen by this
		// instance.
		SERVER_URL = ServerConnectionSettings.getInstanse().getServerURL();
		// Disable HTTP keep-alive on old Android versions
		if (Build.VERSION.SDK_INT < 9) {
			// This is a process-wide system property, so it affects every HttpURLConnection in the
			// app. It is set only below API level 9.
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * This method retrieves from server the list of cities with their states
	 * from "areas" and "cities" nodes
	 * 
	 * @return An ArrayList with the city objects each one has a list of states
	 * @throws Exception
	 * @throws RuntimeException
	 * @throws InternetException 
	 */
	public ArrayList<City> getCities() throws Exception, RuntimeException, InternetException {
		ArrayList<City> cities = new ArrayList<City>();
		JSONArray result = GETData(GET_CITIES_URL);
		try {
			for (int j = 0; j < result.size(); j++) {
				JSONObject jasonCity = (JSONObject) result.get(j);
				// Each city's areas come from its nested "cities" array, and "name" is required at
				// both levels.
				City city = new City(jasonCity.get("name").toString());
				JSONArray statesArray = (JSONArray) jasonCity.get("cities");
				ArrayList<Area> areas = new ArrayList<Area>();
				for (int i = 0; i < statesArray.size(); i++) {
					JSONObject stateOb = (JSONObject) statesArray.get(i);
					areas.add(new Area((String) stateOb.get("name")));
				}
				city.setAreas(areas);
				cities.add(city);
			}
			return cities;
		} catch (Exception e) {
			Log.e("getCities()", String.valueOf(e.getMessage()));
			// Any missing key or wrong type discards the whole list and raises one
			// RuntimeException.
			throw new RuntimeException("Σφάλμα στα δεδομένα από τον Διακομιστή");
		}
	}

	/**
	 * This method communicates with the server .it sends the city and state
	 * strings and it returns a list of shops from the same area of user
	 * 
	 * @return An ArrayList containing all the Shops objects of the selected
	 *         Area
	 * @throws Exception
	 * @throws RuntimeException
	 * @throws InternetException 
	 */
	public ArrayList<Shop> getShopsByCity() throws Exception, RuntimeException, InternetException {
		City storedCity = RamRepository.getInstance().getCity();
		String url = GET_SHOPS_URL + "/" + getEncodedString(storedCity.getName());
		// The area segment is added only when the city has more than one state. This gives
		// "shops/<city>" or "shops/<city>/<area>", with each segment encoded separately.
		if (storedCity.countStates() > 1)
			url = url + "/" + getEncodedString(storedCity.getSelectedArea());
		return createListOfShops(url);
	}

	/**
	 * This method communicates with the server .it sends lat & lng strings and
	 * it returns a list of shops from that location
	 * 
	 * @return An ArrayList containing all the Shops objects
	 * @throws Exception
	 * @throws RuntimeException
	 * @throws InternetException 
	 */
	public ArrayList<Shop> getShopsByAddress() throws Exception, RuntimeException, InternetException {
		Address address = RamRepository.getInstance().getUserInstance().getAddress();
		// Latitude and longitude are joined with a comma and not encoded. For example,
		// "shops/37.98,23.72".
		String url = GET_SHOPS_URL + "/" + address.getLat() + "," + address.getLng();
		return createListOfShops(url);
	}

	/**
	 * This method gets and refactors data from server
	 * 
	 * @return An ArrayList containing shop objects with properties from server
	 *         data
	 * @param url
	 *            , the URL
	 * @throws Exception
	 * @throws RuntimeException
	 * @throws InternetException 
	 */
	private ArrayList<Shop> createListOfShops(String url) throws Exception, RuntimeException, InternetException {
		ArrayList<Shop> shops = new ArrayList<Shop>();
		JSONArray result = GETData(url);
		try {
			for (int j = 0; j < result.size(); j++) {
				JSONObject jasonShop = (JSONObject) result.get(j);
				Shop shop = new Shop(jasonShop.get("id").toString(), jasonShop.get("name").toString());
				shop.SetImageURL(jasonShop.get("logo").toString());
				shop.setAddress(jasonShop.get("address").toString());
				// Only the description and the discount may be absent. Any other missing key
				// causes a NullPointerException, which becomes a RuntimeException below.
				if (jasonShop.get("description") != null) // description is optional
					shop.setDescription(jasonShop.get("description").toString());
				// These values must be JSON booleans. Any other type fails the cast.
				shop.setIsPremium((Boolean) (jasonShop.get("premium")));
				shop.setIsNew((Boolean) (jasonShop.get("new")));
				shop.setCanDeliver((Boolean) (jasonShop.get("delivery")));
				shop.setCanPickup((Boolean) (jasonShop.get("pickup")));
				// The value goes through toString, so it may be a JSON number or a numeric string.
				shop.setMinPrice(Double.valueOf(jasonShop.get("minimum_order_price").toString()));
				// An absent or null discount leaves the shop's discount unset.
				if (jasonShop.containsKey("discount") && jasonShop.get("discount") != null)
					shop.setDiscount(Double.valueOf(jasonShop.get("discount").toString()));
				JSONArray cuisinesArray = (JSONArray) jasonShop.get("cuisines");
				CuisineList cuisineList = new CuisineList();
				for (int i = 0; i < cuisinesArray.size(); i++)
					cuisineList.addCuisine(new Cuisine(cuisinesArray.get(i).toString(), cuisinesArray.get(i).toString()));
				shop.setCuisines(cuisineList);
				shop.setCity(jasonShop.get("city").toString());
				shops.add(shop);
			}
			return shops;
		} catch (Exception e) {
			Log.e("createListOfShops()", String.valueOf(e.getMessage()));
			throw new RuntimeException("Σφάλμα στα δεδομένα από τον Διακομιστή");
		}

	}

	/**
	 * This method gets and refactors catalog from server
	 * 
	 * @return An ArrayList containing menucategories with menuitems data from
	 *         server
	 * @param shopId
	 *            , the shop id
	 * @throws Exception
	 * @throws RuntimeException
	 * @throws InternetException 
	 */
	public ArrayList<MenuCategory> getCatalogByShop(String shopId) throws Exception, RuntimeException, InternetException {
		ArrayList<MenuCategory> catalog = new ArrayList<MenuCategory>();
		String url = "shop/" + getEncodedString(shopId) + "/categories";
		JSONArray result = GETData(url);
		try {
			for (int j = 0; j < result.size(); j++) {
				JSONObject jasonCategory = (JSONObject) result.get(j);
				MenuCategory category = new MenuCategory(jasonCategory.get("id").toString(), jasonCategory.get("name").toString());
				// Category and product "comments" are required here. Variant comments below are
				// optional.
				category.setDescription(jasonCategory.get("comments").toString());
				JSONArray itemsArray = (JSONArray) jasonCategory.get("products");
				ArrayList<MenuItem> itemList = new ArrayList<MenuItem>();
				for (int i = 0; i < itemsArray.size(); i++) {
					JSONObject jasonItem = (JSONObject) itemsArray.get(i);
					MenuItem item = new MenuItem(jasonItem.get("id").toString(), jasonItem.get("name").toString());
					item.setDescription(jasonItem.get("comments").toString());
					item.setPrice(Double.valueOf(jasonItem.get("price").toString()));
					ArrayList<MenuItemVariant> variants = new ArrayList<MenuItemVariant>();
					JSONArray itemVariants = (JSONArray) jasonItem.get("variants");
					for (int k = 0; k < itemVariants.size(); k++) {
						JSONObject jasonVariant = (JSONObject) itemVariants.get(k);
						MenuItemVariant variant = new MenuItemVariant(jasonVariant.get("id").toString(), jasonVariant.get("name")
								.toString());
						// Only a missing variant description falls back to an empty string. A
						// missing id, name or price still fails the whole catalog.
						try {
							variant.setDescription(jasonVariant.get("comments").toString());
						} catch (NullPointerException e) {
							variant.setDescription("");
						}
						variant.setPrice(Double.valueOf(jasonVariant.get("price").toString()));
						variants.add(variant);

					}
					item.setVariants(variants);
					itemList.add(item);
				}
				category.setItems(itemList);
				catalog.add(category);
			}
			return catalog;
		} catch (Exception e) {
			Log.e("getCatalogByShop()", String.valueOf(e.getMessage()));
			throw new RuntimeException("Σφάλμα στα δεδομένα από τον Διακομιστή");
		}

	}

	/**
	 * This method gets a menu item with ingredients from server
	 * 
	 * @return a menu item object containing additional data from server
	 * @param itemId
	 *            , the menu product id
	 * @throws Exception
	 * @throws RuntimeException
	 * @throws InternetException 
	 */
	public MenuItem getMenuItemById(String itemId) throws Exception, RuntimeException, InternetException {
		// The shop id comes from the basket, so a shop must be set in the basket before this is
		// called.
		String url = "shop/" + getEncodedString(RamRepository.getInstance().getBasketInstance().getShop().getId()) + "/product/"
				+ getEncodedString(itemId);
		JSONObject result = GETDataObject(url);
		MenuItem item;
		try {
		// A missing id or name, or a null result, becomes a RuntimeException without a message.
		item = new MenuItem(result.get("id").toString(), result.get("name").toString());
		}catch(NullPointerException e) {
			throw new RuntimeException();
		}
		// This method has no outer catch. Missing required keys, bad casts or bad numbers from
		// here on reach the caller as the raw exception.
		try {
			item.setDescription(result.get("comments").toString());
		} catch (NullPointerException e) {
			item.setDescription("");
		}
		item.setPrice(Double.valueOf(result.get("price").toString()));
		JSONObject category = (JSONObject) result.get("category");
		item.setCategoryName(category.get("name").toString());
		ArrayList<MenuItemVariant> variants = new ArrayList<MenuItemVariant>();
		JSONArray itemVariants = (JSONArray) result.get("variants");

		for (int k = 0; k < itemVariants.size(); k++) {
			JSONObject jasonVariant = (JSONObject) itemVariants.get(k);
			MenuItemVariant variant = new MenuItemVariant(jasonVariant.get("id").toString(), jasonVariant.get("name").toString());
			try {
				variant.setDescription(jasonVariant.get("comments").toString());
			} catch (NullPointerException e) {
				variant.setDescription("");
			}
			variant.setPrice(Double.valueOf(jasonVariant.get("price").toString()));
			variants.add(variant);
		}

		item.setVariants(variants);
		ArrayList<MenuCategoryIngredient> ingredientCategories = new ArrayList<MenuCategoryIngredient>();
		JSONArray itemIngredientsCategories = (JSONArray) result.get("ingredient_categories");

		for (int k = 0; k < itemIngredientsCategories.size(); k++) {
			JSONObject jasonIngredientCategory = (JSONObject) itemIngredientsCategories.get(k);
			MenuCategoryIngredient ingredientCategory = new MenuCategoryIngredient(jasonIngredientCategory.get("id").toString(),
					jasonIngredientCategory.get("name").toString());
			try {
				ingredientCategory.setDescription(jasonIngredientCategory.get("comments").toString());
			} catch (NullPointerException e) {
				ingredientCategory.setDescription("");
			}
			// min and max are required and must be whole numbers.
			ingredientCategory.setMin(Integer.valueOf(jasonIngredientCategory.get("min").toString()));
			ingredientCategory.setMax(Integer.valueOf(jasonIngredientCategory.get("max").toString()));
			ArrayList<MenuIngredient> ingredients = new ArrayList<MenuIngredient>();
			JSONArray itemIngredients = (JSONArray) jasonIngredientCategory.get("ingredients");
			for (int l = 0; l < itemIngredients.size(); l++) {
				JSONObject jasonIngredient = (JSONObject) itemIngredients.get(l);
				MenuIngredient ingredient = new MenuIngredient(jasonIngredient.get("id").toString(), jasonIngredient.get("name")
						.toString());
				ingredient.setPrice(Double.valueOf(jasonIngredient.get("price").toString()));
				try {
					// A missing "default" or "max" falls back to 0. A non-numeric value still
					// throws NumberFormatException.
					ingredient.setDefault(Integer.parseInt(jasonIngredient.get("default").toString()));
				} catch (NullPointerException e) {
					ingredient.setDefault(0);
				}
				try {
					ingredient.setMax(Integer.parseInt(jasonIngredient.get("max").toString()));
				} catch (NullPointerException e) {
					ingredient.setMax(0);
				}
				ingredients.add(ingredient);
			}
			ingredientCategory.setIngredients(ingredients);
			ingredientCategories.add(ingredientCategory);
		}
		item.setIngredientCategories(ingredientCategories);
		return item;
	}

	/**
	 * This method gets the status of a pending order.
	 * 
	 * @return the order status, in a PendingOrderStatus object.
	 * @param shopID
	 *            , the shop id of pending order
	 * @param orderID
	 *            , the order id of pending order
	 * @throws Exception
	 * @throws RuntimeException
	 */
	public PendingOrderStatus getOrderStatus(String shopID, String orderID) throws Exception,
																					RuntimeException {
		String url = "order/status/" + shopID + "/" + orderID;
		JSONObject result = GETDataObject(url);
		return new PendingOrderStatus(result);
	}

	/**
	 * This method sends an order to the server and returns the server response.
	 * The order is built from the MenuItem objects in the basket with the
	 * variants and ingredients the user chose. It also contains additional user
	 * data as well as the delivery address.
	 * 
	 * @throws Exception
	 * @throws RuntimeException
	 * @throws InternetException 
	 */
	public String sendOrder() throws Exception, RuntimeException, InternetException {
		Basket basket = RamRepository.getInstance().getBasketInstance();
		User user = RamRepository.getInstance().getUserInstance();
		Address address = user.getAddress();
		String url = "shop/" + getEncodedString(basket.getShop().getId()) + "/order";
		// Order data as name-value pairs
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(100);

		// recipient address data
		if ((basket.getDeliveryMethod()).equals(Basket.METHOD_DELIVERY)) {
			nameValuePairs.add(new BasicNameValuePair("recipient_street", address.getRoad()));
			nameValuePairs.add(new BasicNameValuePair("recipient_number", address.getNumber()));
			nameValuePairs.add(new BasicNameValuePair("recipient_postal", address.getCode()));
			nameValuePairs.add(new BasicNameValuePair("recipient_city", address.getCity()));
			nameValuePairs.add(new BasicNameValuePair("recipient_state", address.getArea()));
			nameValuePairs.add(new BasicNameValuePair("recipient_country", address.getCountry()));
			nameValuePairs.add(new BasicNameValuePair("recipient_lat", address.getLat()));
			nameValuePairs.add(new BasicNameValuePair("recipient_lng", address.getLng()));
			nameValuePairs.add(new BasicNameValuePair("recipient_floor", address.getFloor()));
			nameValuePairs.add(new BasicNameValuePair("recipient_door", address.getDoor()));
		}

		// preferences data
		nameValuePairs.add(new BasicNameValuePair("order_recipient", user.getName()));
		nameValuePairs.add(new BasicNameValuePair("order_phone", user.getPhone()));
		nameValuePairs.add(new BasicNameValuePair("order_comments", basket.getComments()));
		// The basket choices are sent as "1"/"0" flags. For example, pay method "cash" gives
		// order_cash_on_delivery=1, and anything else gives 0.
		nameValuePairs.add(new BasicNameValuePair("order_delivery", ((basket.getDeliveryMethod()).equals(Basket.METHOD_DELIVERY)) ? "1" : "0"));
		nameValuePairs.add(new BasicNameValuePair("order_receipt", ((basket.getInvoiceMethod()).equals(Basket.METHOD_RECEIPT)) ? "1" : "0"));
		nameValuePairs.add(new BasicNameValuePair("order_cash_on_delivery", ((basket.getPayMethod()).equals(Basket.METHOD_CASH)) ? "1" : "0"));

		// menu products data
		for (int i = 0; i < (basket.getItemsInBasket()).size(); i++) {

			MenuItem item = basket.getItemsInBasket().get(i);

			// selected product
			nameValuePairs.add(new BasicNameValuePair("products[" + i + "][id]", item.getId()));
			nameValuePairs.add(new BasicNameValuePair("products[" + i + "][quantity]", String.valueOf(item.getQuantity())));

			// selected variant
			for (MenuItemVariant variant : item.getVariants()) {
				if (variant.getName().equals(item.getSelectedVariant())) {
					nameValuePairs.add(new BasicNameValuePair("products[" + i + "][variant]", variant.getId()));
					break;
				}
			}

			// selected ingredients
			int count = 0;
			for (MenuCategoryIngredient category : item.getIngredientCategories()) {
				for (MenuIngredient ingredient : category.getIngredients()) {
					if (ingredient.getQuantity() > 0) {
						nameValuePairs.add(new BasicNameValuePair("products[" + i + "][ingredients][" + count + "][id]", ingredient
								.getId()));
						nameValuePairs.add(new BasicNameValuePair("products[" + i + "][ingredients][" + count + "][quantity]",
								String.valueOf(ingredient.getQuantity())));
						count++;
					}
				}
			}

		}

		// The order is sent as a POST to the same server and API version as the GET calls.
		PostData postData = new PostData(context, SERVER_URL, API_VERSION);
		return postData.POSTData(url, nameValuePairs);
	}

	/**
	 * This method verifies an order on the server and returns the server
	 * response.
	 * 
	 * @throws Exception
	 * @throws RuntimeException
	 * @throws InternetException 
	 * @param shopId
	 * @param orderId
	 * @param verCode
	 */
	public String verifyOrder(String shopId, String orderId, String verCode) throws Exception, RuntimeException, InternetException {
		String url = "order/verify/" + shopId + "/" + orderId;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(100);
		nameValuePairs.add(new BasicNameValuePair("verification_code", verCode));

		// Verification uses PUT with a single verification_code field.
		PutData putData = new PutData(context, SERVER_URL, API_VERSION);
		return putData.PUTData(url, nameValuePairs);
	}

	/**
	 * Sends a HTTP GET connection. this method connect to server and gets the
	 * data returned. it then parses them and returns only the JSON array found
	 * in the "result" node.
	 * 
	 * @param completeURL
	 *            , The request URL
	 * @return the retrieved data as JSON array of objects
	 * @throws Exception
	 * @throws RuntimeException
	 * @throws InternetException 
	 */
	private JSONArray GETData(String completeURL) throws Exception, RuntimeException, InternetException {
		// First, check for internet
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// The network check comes before any connection attempt. Being offline raises
		// InternetException, which callers can tell apart from the RuntimeException used for bad
		// server data.
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
			// Internet not active
			Log.e("GETData()", "no Network");
			throw new InternetException("Δέν υπάρχει σύνδεση");
		}
		String data;
		JSONArray jsonArray;
		HttpURLConnection conn = null;
		jsonArray = new JSONArray();
		// getConnection runs outside the try block, so its own RuntimeExceptions reach the caller
		// unchanged.
		conn = getConnection(completeURL, "GET");
		conn.setRequestProperty("Accept", "application/json");
		try {
			// Reading the response code is what sends the request. Timeouts and I/O failures
			// therefore surface from this call and are caught below.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// If error, this must throw an exception
				// Error -1 means no valid HTTP response was received
				if (conn.getResponseCode() == -1) {
					Log.e("url", conn.getURL().toString());
					throw new InternetException("Ο Διακομιστής δεν απάντησε στον προκαθορισμένο χρόνο.");
				} else {
					Log.e("GETData()", "Failed : HTTP error code : " + conn.getResponseCode());
					throw new RuntimeException(("Σφάλμα κατα την σύνδεση με τον Διακομιστή"));
				}
			}
			data = convertStreamToString((conn.getInputStream()));
		} catch (SocketTimeoutException e) {
			throw new InternetException("Ο Διακομιστής δεν απάντησε στον προκαθορισμένο χρόνο.");
		} catch (IOException e) {
			Log.e("GETData()", String.valueOf(e.getMessage()));
			throw new RuntimeException(("Σφάλμα κατα την σύνδεση με τον Διακομιστή"));
		} finally {
			// disconnect runs on every path, and only after the body has been read fully into a
			// string.
			conn.disconnect();
		}
		try {
			// The body must be a JSON object whose "result" key holds an array. A missing "result"
			// key yields null rather than an exception. Any other shape fails the cast and ends as
			// a RuntimeException.
			JSONObject json = (JSONObject) new JSONParser().parse(data);
			jsonArray = (JSONArray) json.get("result");

		} catch (ParseException e) {
			Log.e("GETData()", String.valueOf(e.getMessage()));
			throw new RuntimeException("Σφάλμα στα δεδομένα από τον Διακομιστή");
		} catch (Exception e) {
			Log.e("GETData()", String.valueOf(e.getMessage()));
			throw new RuntimeException("Σφάλμα στα δεδομένα από τον Διακομιστή");
		}

		return jsonArray;

	}

	/**
	 * Sends a HTTP GET connection. Just like getData, retrieves
	 * data, and return a JSON object
	 * 
	 * @param completeURL
	 *            , The request URL
	 * @return the retrieved data as JSON Object
	 * @throws Exception
	 * @throws RuntimeException
	 * @throws InternetException 
	 */
	private JSONObject GETDataObject(String completeURL) throws Exception, RuntimeException, InternetException {
		// First, check for internet
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
			// Internet not active
			Log.e("GETData()", "no Network");
			throw new InternetException("Δέν υπάρχει σύνδεση.");
		}
		String data;
		JSONObject jsonObject;
		HttpURLConnection conn = null;
		jsonObject = new JSONObject();
		try {
			conn = getConnection(completeURL, "GET");
			conn.setRequestProperty("Accept", "application/json");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (conn.getResponseCode() == -1) {
					Log.e("url", conn.getURL().toString());
					throw new InternetException("Ο Διακομιστής δεν απάντησε στον προκαθορισμένο χρόνο.");
				} else
					throw new RuntimeException("Failed : HTTP error code : " + conn.getResponseCode());
			}
			data = convertStreamToString((conn.getInputStream()));
		} catch (SocketTimeoutException e) {
			throw new InternetException("Ο Διακομιστής δεν απάντησε στον προκαθορισμένο χρόνο.");
		} catch (IOException e) {
			Log.e("GETData()", String.valueOf(e.getMessage()));
			throw new RuntimeException(("Σφάλμα κατα την σύνδεση με τον Διακομιστή"));
		} finally {
			if (conn != null) conn.disconnect();
		}
		try {
			JSONObject json = (JSONObject) new JSONParser().parse(data);
			// Here "result" must be a JSON object. An array in its place fails the cast and
			// becomes a RuntimeException.
			jsonObject = (JSONObject) json.get("result");

		} catch (ParseException e) {
			Log.e("GETData()", String.valueOf(e.getMessage()));
			throw new RuntimeException("Σφάλμα στα δεδομένα από τον Διακομιστή");
		} catch (Exception e) {
			Log.e("GETData()", String.valueOf(e.getMessage()));
			throw new RuntimeException("Σφάλμα στα δεδομένα από τον Διακομιστή");
		}

		return jsonObject;

	}

	/**
	 * This method prepares and returns an HTTPS protocol connection with SSL
	 * authentication. it then sets authentication headers and connection
	 * timeout. It sets access method to GET or POST according to what is
	 * defined from requestMethod string
	 * 
	 * @param request_url
	 *            , the API URL address
	 * @param requestMethod
	 *            , the access method. GET or POST
	 * @return the connection object
	 * @throws Exception
	 * @throws RuntimeException
	 */
	private HttpURLConnection getConnection(String request_url, String requestMethod) throws Exception, RuntimeException {
		HttpURLConnection connection = null;
		try {
			URL serverUrl = new URL("https://" + SERVER_URL + "/" + API_VERSION + "/" + request_url);

			// Use https connection
			HttpsURLConnection httpsconnection = (HttpsURLConnection) serverUrl.openConnection();
			// A new SSLContext is built for every connection. Only certificates trusted by the key
			// store from ServerConnectionSettings are accepted.
			httpsconnection.setSSLSocketFactory(getSSLAuthentication().getSocketFactory());
			connection = httpsconnection;

		} catch (MalformedURLException e) {
			Log.e("getConnection()", String.valueOf(e.getMessage()));
			throw new RuntimeException("Η διεύθυνση του Διακομιστή δεν είναι σωστή!");
		} catch (IOException e) {
			Log.e("getConnection()", String.valueOf(e.getMessage()));
			throw new RuntimeException(("Σφάλμα κατα την σύνδεση με τον Διακομιστή"));
		}

		// Set authentication header
		connection.setRequestProperty("Authorization", "Basic " + ServerConnectionSettings.getInstanse().getuserNamePassord());
		// Connection timeout properties
		connection.setConnectTimeout(20000); // 20 seconds
		connection.setReadTimeout(20000); // 20 seconds

		// Set access method
		try {
			// An unknown method name raises ProtocolException, which is turned into a
			// RuntimeException.
			connection.setRequestMethod(requestMethod); // GET or POST or PUT
														// etc
		} catch (ProtocolException e) {
			Log.e("getConnection()", "Λανθασμένο πρωτόκολο σύνδεσης με τον Διακομιστή " + e.getMessage());
			throw new RuntimeException("Λανθασμένο πρωτόκολο σύνδεσης με τον Διακομιστή");
		}
		return connection;
	}

	/**
	 * This method sets up an SSL context that trusts the certificates of the
	 * stored key store
	 * 
	 * @return the SSL authentication object
	 * @throws RuntimeException
	 */
	private SSLContext getSSLAuthentication() throws RuntimeException {
		SSLContext sslContext = null;
		try {

			KeyStore ksTrust = ServerConnectionSettings.getInstanse().getKeyStore(context);

			// TrustManager's decide whether to allow connections
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			tmf.init(ksTrust);

			// Get SSL context
			sslContext = SSLContext.getInstance("TLS");

			// Create sources of authentication (trust managers only)
			sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());

		} catch (Exception e) {
			Log.e("getSSLAuthentication()", "Error getting SSL");
			// Any failure loading the key store or initialising TLS ends up as this single
			// RuntimeException.
			throw new RuntimeException("Σφάλμα πιστοποίησης");
		}

		return sslContext;
	}

	/**
	 * This method get the http response as input stream and returns a plain
	 * string
	 * 
	 * @param is
	 *            input stream
	 * @return String resposne
	 * @throws RuntimeException
	 */
	private static String convertStreamToString(InputStream is) throws RuntimeException {

		// The reader uses the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// readLine drops line terminators, so a multi-line body is joined without newlines.
			// This does not change JSON meaning, since newlines outside strings are only
			// whitespace.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			Log.e("convertStreamToString()", String.valueOf(e.getMessage()));
			throw new RuntimeException("Σφάλμα κατα την μεταφορά δεδομένων απο τον Διακομιστή");
		} finally {
			try {
				// The stream is closed on every path. A failure to close is only printed and does
				// not override the result.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Get utf-8 encoding for URL strings
	 * 
	 * @param str
	 *            , the original string
	 * @return the utf-8 encoded string
	 * @throws RuntimeException
	 * 
	 */
	private String getEncodedString(String str) throws RuntimeException {
		try {
			String charset = "UTF-8";
			// Each path segment is encoded on its own, so the "/" separators added by callers stay
			// literal.
			return MyUrlEncode.URLencoding(str, charset);
		} catch (UnsupportedEncodingException e) {
			Log.e("getEncodedString()", String.valueOf(e.getMessage()));
			throw new RuntimeException("Λάθος στην κωδικοποίηση δεδομένων");
		}
	}
}
