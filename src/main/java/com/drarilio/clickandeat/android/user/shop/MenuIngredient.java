/*
 * Keeps an ingredient's unit price and its default, maximum and chosen quantities, and formats the
 * price for display.
 */
package com.drarilio.clickandeat.android.user.shop;

import java.text.DecimalFormat;

/**
 * One ingredient of an ingredient category. The chosen quantity starts at the default, the units
 * the dish comes with; only units above the default are charged (see MenuItem).
 */
public class MenuIngredient {
	private String id;
	private String name;
	private double price = 0;
	private int def = 0;
	/**
	 * Left at 0, canAddQuantity stays false until setMax is called.
	 */
	private int max = 0;
	private int quantity = 0;

	public MenuIngredient(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getStringPrice() {
		// DecimalFormat uses the default locale's decimal separator: a price of 0.7 gives "0.70€"
		// or "0,70€".
		return new DecimalFormat("0.00").format(price) + "€";
	}

	public int getDefault() {
		return def;
	}

	/**
	 * Also sets the chosen quantity to the default.
	 */
	public void setDefault(int def) {
		// Resets the chosen quantity, so call setDefault before setQuantity; the other order loses
		// the chosen value.
		this.def = def;
		this.quantity = def;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * True while the chosen quantity is below this ingredient's max.
	 */
	public boolean canAddQuantity() {
		// With max 2, quantity 1 gives true and quantity 2 gives false.
		return quantity < max;
	}
}
