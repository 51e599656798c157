/*
 * Holds a variant's id, name, description and price; the price stays 0 until setPrice is called.
 */
package com.drarilio.clickandeat.android.user.shop;

import java.text.DecimalFormat;

/**
 * One variant of a menu item (a size, say). With variants, the item's base price is the price of
 * the selected variant.
 */
public class MenuItemVariant {
	private String id;
	private String name;
	private String description = "";
	/**
	 * A variant never given a price formats as "0.00€" (or "0,00€").
	 */
	private double price = 0;

	public MenuItemVariant(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Formatted as MenuItem formats its prices, e.g. "5,50€" or "5.50€" by locale.
	 */
	public String getStringPrice() {
		return new DecimalFormat("0.00").format(price) + "€";
	}
}
