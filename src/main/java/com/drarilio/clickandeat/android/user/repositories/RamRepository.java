/*
 * Keeps the app's in-memory session state in one lazily created shared instance: the current user,
 * the selected city, the address list, the chosen address and one basket per shop. A shop's basket
 * is created on first request by shop id and stays in the map, and the last one requested becomes
 * the current basket. The Data and ShopRepository objects are also built lazily here, so every
 * caller shares the same ones.
 */
package com.drarilio.clickandeat.android.user.repositories;

import android.content.Context;

import com.drarilio.clickandeat.android.user.control.Basket;
import com.drarilio.clickandeat.android.user.control.User;
import com.drarilio.clickandeat.android.user.datatranfer.Data;
import com.drarilio.clickandeat.android.user.location.Address;
import com.drarilio.clickandeat.android.user.shop.Shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RamRepository {
	private static RamRepository instance;
	
	private User user;
	private Basket basket;
	private City city;
	private ArrayList<Address> addresses;
	private Data data;
	private ShopRepository shopRepo;
	private Address address;
	
	/**
	 * Keyed by shop id, so each shop keeps its own basket while the user moves between shops.
	 */
	private Map<String, Basket> basketList = new HashMap<String, Basket>();
	
	/**
	 * Package-private, so code outside this package reaches the shared state only through
	 * getInstance.
	 */
	RamRepository() {}
	
	public void setRamAddress(Address address) {
		this.address = address;
	}
	
	public Address getRamAddress() {
		return this.address;
	}
	
	public static RamRepository getInstance() {
	    if(instance == null) {
	       instance = new RamRepository();
	    }
	    return instance;
	}
	
	public User getUserInstance() {
		if (user == null) {
			user = new User();
		}
		return user;
	}
	
	/**
	 * Throws until getNewBasket has chosen a current basket, because this method never creates one
	 * itself.
	 */
	public Basket getBasketInstance() {
		if (basket == null) {
			throw new NullPointerException();
		}
		return basket;
	}
	
	/**
	 * Reuses or creates the shop's basket and makes it current. For example, requesting shop A,
	 * then B, then A again returns A's first basket with its contents.
	 */
	public Basket getNewBasket(Shop shop) {
		if (!this.basketList.containsKey(shop.getId())) {
			this.basketList.put(shop.getId(), new Basket(shop));
		}
		this.basket = basketList.get(shop.getId());
		return basket;
	}
	
	/**
	 * Returns null for a shop never passed to getNewBasket and leaves the current basket
	 * unchanged.
	 */
	public Basket getBasket(Shop shop) {
		return this.basketList.get(shop.getId());
	}

	/**
	 * @param city the city to set
	 */
	public void setCity(City city) {
		this.city = city;
	}

	/**
	 * @return the city
	 */
	public City getCity() {
		return city;
	}
	
	/**
	 * @param addresses the addresses to set
	 */
	public void setAddressList(ArrayList<Address> addresses) {
		this.addresses = addresses;
	}

	/**
	 * @return the addresses
	 */
	public ArrayList<Address> getAddressList() {
		return addresses;
	}
	
	/**
	 * The Data object keeps the context from the first call, and later contexts are ignored.
	 */
	public Data getDataInstance(Context context) {
		if (data == null) {
			data = new Data(context);
		}
		return data;
	}
	
	/**
	 * Like getDataInstance, this builds the repository with the first context given and then
	 * reuses it.
	 */
	public ShopRepository getInstantShopRepository(Context context) {
		if (shopRepo == null) {
			shopRepo = new ShopRepository(context);
		}
		return shopRepo;
	}
}
