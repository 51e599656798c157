package com.drarilio.clickandeat.android.user.repositories;

import android.content.Context;

import com.drarilio.clickandeat.android.user.control.InternetException;
import com.drarilio.clickandeat.android.user.datatranfer.PendingOrderStatus;
import com.drarilio.clickandeat.android.user.datatranfer.SubmitOrderStatus;
import com.drarilio.clickandeat.android.user.datatranfer.VerifyOrder;
import com.drarilio.clickandeat.android.user.shop.MenuCategory;
import com.drarilio.clickandeat.android.user.shop.MenuItem;
import com.drarilio.clickandeat.android.user.shop.Shop;

import java.util.ArrayList;

/**
 * Thin layer over the shared Data object. Every call goes through the RamRepository singleton, so
 * all callers share one Data and one user.
 */
public class ShopRepository {
	private Context context;

	/**
	 * Package-private. Obtained through RamRepository.getInstantShopRepository, which keeps a
	 * single instance.
	 */
	ShopRepository(Context context) {
		this.context = context;
	}
	
	/**
	 * Loads all available cities and returns them in an ArrayList.
	 * 
	 * @return      ArrayList<City> all cities
	 * @exception   InternetException On network connection failure
	 * @exception   Exception On other unhandled exception
	 * @exception   RuntimeException On other unhandled runtime exception
	 * @see         ArrayList
	 * @see         City
	 * @see         Data
	 */
	public ArrayList<City> getCities() throws Exception, RuntimeException, InternetException {
		// Data is created with this repository's context only if RamRepository has none yet.
		return RamRepository.getInstance().getDataInstance(context).getCities();
	}
	
	/**
	 * Loads the available shops and returns them in an ArrayList.
	 * 
	 * Shops are loaded by the selected city if there is one, otherwise by the user's address,
	 * in which case they are also stored on the user.
	 * 
	 * @return      ArrayList<Shop> the loaded shops
	 * @exception   InternetException On network connection failure
	 * @exception   Exception On other unhandled exception
	 * @exception   RuntimeException On other unhandled runtime exception
	 * @see         ArrayList
	 * @see         City
	 * @see         Data
	 * @see         User
	 * @see         RamRepository
	 */
	public ArrayList<Shop> getShops() throws Exception, RuntimeException, InternetException {
		ArrayList<Shop> shops;
		// A selected city takes precedence. The lookup by address runs only when no city is set.
		if (RamRepository.getInstance().getCity() != null) {
			shops = RamRepository.getInstance().getDataInstance(context).getShopsByCity();
		} else {
			shops = RamRepository.getInstance().getDataInstance(context).getShopsByAddress();
			// Only results by address are stored on the user. Results by city leave the user's
			// stored shops unchanged.
			RamRepository.getInstance().getUserInstance().setShopsForAddress(shops);
		}
		return shops;
				
	}
	
	/**
	 * Loads the available shops for the user's address and returns them in an ArrayList.
	 * 
	 * The loaded shops are also stored on the user.
	 * 
	 * @return      ArrayList<Shop> the loaded shops
	 * @exception   InternetException On network connection failure
	 * @exception   Exception On other unhandled exception
	 * @exception   RuntimeException On other unhandled runtime exception
	 * @see         ArrayList
	 * @see         Data
	 * @see         Shop
	 * @see         User
	 * @see         RamRepository
	 */
	public ArrayList<Shop> getShopsByAddress() throws Exception, RuntimeException, InternetException {
		ArrayList<Shop> shops = RamRepository.getInstance().getDataInstance(context).getShopsByAddress();
		// Whatever Data returns replaces the user's earlier shops for the address, even when the
		// list is empty.
		RamRepository.getInstance().getUserInstance().setShopsForAddress(shops);
		return shops;
	}
	
	/**
	 * Loads the menu categories of a shop and returns them in an ArrayList.
	 * 
	 * @param	shopId Id of the shop
	 * @return      ArrayList<MenuCategory> All the menu items categories contained on the shop
	 * @exception   InternetException On network connection failure
	 * @exception   Exception On other unhandled exception
	 * @exception   RuntimeException On other unhandled runtime exception
	 * @see         ArrayList
	 * @see         MenuCategory
	 * @see         Data
	 * @see         RamRepository
	 */
	public ArrayList<MenuCategory> getCatalog(String shopId) throws Exception, RuntimeException, InternetException {
		return RamRepository.getInstance().getDataInstance(context).getCatalogByShop(shopId);
	}
	
	/**
	 * Loads the item with the given id and returns it in MenuItem format.
	 * 
	 * @param	itemId Id of the selected item
	 * @param	categoryId Id of the selected category (not used)
	 * @return      MenuItem
	 * @exception   InternetException On network connection failure
	 * @exception   Exception On other unhandled exception
	 * @exception   RuntimeException On other unhandled runtime exception
	 * @see         Data
	 * @see         MenuItem
	 * @see         RamRepository
	 */
	public MenuItem getItem(String itemId, String categoryId) throws Exception, RuntimeException, InternetException {
		// categoryId plays no part here. The item is looked up by itemId alone.
		return RamRepository.getInstance().getDataInstance(context).getMenuItemById(itemId);
	}
	
	/**
	 * Sends the current order and returns its SubmitOrderStatus.
	 * 
	 * @return      SubmitOrderStatus
	 * @exception   InternetException On network connection failure
	 * @exception   Exception On other unhandled exception
	 * @exception   RuntimeException On other unhandled runtime exception
	 * @see         Data
	 * @see         SubmitOrderStatus
	 * @see         RamRepository
	 */
	public SubmitOrderStatus senOrder() throws Exception, RuntimeException, InternetException {
		// No basket is passed in. The order sent is whatever Data builds, and its raw response is
		// wrapped in SubmitOrderStatus.
		return new SubmitOrderStatus(RamRepository.getInstance().getDataInstance(context).sendOrder());
	}
	
	/**
	 * Verifies a submitted order with its verification code.
	 * 
	 * @return      VerifyOrder confirmation
	 * @param id Order post unique identifier
	 * @param uuid Order unique code identifier
	 * @param smsVerified Verification code of the order
	 * @exception   InternetException On network connection failure
	 * @exception   Exception On other unhandled exception
	 * @exception   RuntimeException On other unhandled runtime exception
	 * @see         Data
	 * @see         VerifyOrder
	 * @see         RamRepository
	 */
	public VerifyOrder verifyOrder(String id, String uuid, String smsVerified) throws Exception, RuntimeException, InternetException {
		// All three arguments go to Data unchanged. Its response is wrapped in VerifyOrder.
		return new VerifyOrder(RamRepository.getInstance().getDataInstance(context).verifyOrder(id, uuid, smsVerified));
	}
	
	/**
	 * Gets the status of the requested order.
	 * 
	 * @return      PendingOrderStatus response
	 * @param id Order post unique identifier string
	 * @param uuid Order unique code identifier
	 * @exception   InternetException On network connection failure
	 * @exception   Exception On other unhandled exception
	 * @exception   RuntimeException On other unhandled runtime exception
	 * @see         Data
	 * @see         RamRepository
	 * @see			PendingOrderStatus
	 */
	public PendingOrderStatus getOrderStatus(String id, String uuid) throws Exception, RuntimeException, InternetException {
		// Unlike sending and verifying, the result is returned exactly as Data produces it, with
		// no wrapping.
		return RamRepository.getInstance().getDataInstance(context).getOrderStatus(id, uuid);
	}
}
