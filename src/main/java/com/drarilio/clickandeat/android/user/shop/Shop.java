package com.drarilio.clickandeat.android.user.shop;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Listing data for one shop. Fields start as empty strings, false flags and zero amounts until the
 * setters run.
 */
public class Shop 
{
	private String id;
	private String name;
	private String imageUrl = ""; 
	private String description = "";
	private String city = "";
	private boolean isNew = false;
	private boolean isPremium = false;
	private boolean payWithCard = false;
	private boolean getInvoice = false;
	private boolean isOpenForDelivery = false;
	private boolean isOpenForPickUp = false;
	private double minPrice = 0;
	private double discount = 0;
	private String address = "";
	private CuisineList cuisines;
	private ArrayList<MenuCategory> catalog;
	private Bitmap logoImage;
	
	public Shop(String id, String name) 
	{
		this.id = id;
		this.name = name;
	}

	/**
	 * @return the Id of the shop
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getAddress() {
		// A null address reads back as an empty string.
		return address != null ? address : "";
	}
	
	public boolean canPayWithCard() {
		return this.payWithCard;
	}
	
	public void setPayWithCard(boolean can) {
		this.payWithCard = can;
	}
	
	public boolean hasInvoice() {
		return this.getInvoice;
	}
	
	public void sethasInvoice(boolean can) {
		this.getInvoice = can;
	}
	

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the imageUrl of the shop logo
	 */
	public String getImageURL() {
		return imageUrl;
	}

	/**
	 * @param url the imageUrl of the shop logo to set
	 */
	public void SetImageURL(String url) {
		this.imageUrl = url;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the canDeliver
	 */
	public boolean getCanDeliver() {
		return isOpenForDelivery;
	}

	/**
	 * @param canDeliver the canDeliver to set
	 */
	public void setCanDeliver(boolean canDeliver) {
		isOpenForDelivery = canDeliver;
	}

	/**
	 * @return the canPickup
	 */
	public boolean getCanPickup() {
		return isOpenForPickUp;
	}

	/**
	 * @param canPickup the canPickup to set
	 */
	public void setCanPickup(boolean canPickup) {
		isOpenForPickUp = canPickup;
	}

	/**
	 * @return the isPremium
	 */
	public boolean getIsPremium() {
		return isPremium;
	}

	/**
	 * @param isPremium the isPremium to set
	 */
	public void setIsPremium(boolean isPremium) {
		this.isPremium = isPremium;
	}

	/**
	 * @return the minPrice
	 */
	public double getMinPrice() {
		return minPrice;
	}

	/**
	 * @param minPrice the minPrice to set
	 */
	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}

	/**
	 * @return the discount
	 */
	public double getDiscount() {
		return discount;
	}

	/**
	 * @param discount the discount to set
	 */
	public void setDiscount(double discount) {
		this.discount = discount;
	}
	
	/**
	 * @return the isNew
	 */
	public boolean getIsNew() {
		return isNew;
	}

	/**
	 * @param isNew the isNew to set
	 */
	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
	
	/**
	 * @return the catalog
	 */
	public ArrayList<MenuCategory> getCatalog() {
		// With no catalog set, each call returns a new empty list. Adding to that list does not
		// store anything on the shop.
		return this.catalog !=  null ? this.catalog : new ArrayList<MenuCategory>();
	}
	
	public void setCatalog(ArrayList<MenuCategory> catalog) {
		this.catalog = catalog;
	}
	
	/**
	 * @return the cuisines
	 */
	public CuisineList getCuisines() {
		// Same as getCatalog: a fresh empty CuisineList each call when none is set, not kept on
		// the shop.
		return this.cuisines != null ? this.cuisines : new CuisineList();
	}
	
	public void setCuisines(CuisineList cuisines) {
		this.cuisines = cuisines;
	}
	
	/**
	 * True if the shop serves any cuisine in the argument. A shop with no cuisines always gives
	 * false, and so does an empty argument.
	 */
	public boolean shopServesCuisine(CuisineList cuisine) {
		if (this.cuisines != null && this.cuisines.getSize() > 0){
			for (Cuisine c : cuisine.getList()) {
				if (this.cuisines.CuisineExists(c.getId())) {
					return true;
				}
			}	
		}
		return false;
	}

	public Bitmap getLogoImage() {
		return this.logoImage;
	}

	public void setLogoImage(Bitmap image) {
		this.logoImage = image;
	}
	
}
