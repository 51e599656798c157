/*
 * Represents one orderable dish with optional size variants, ingredient groups and a quantity. The
 * total price is computed fresh on each call from the selected variant or the base price, plus
 * paid extra ingredients, times the quantity. canAddItem checks each group's minimum before the
 * item is added, and the string methods build the price and selection text shown to the user.
 */
package com.drarilio.clickandeat.android.user.shop;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MenuItem {
	private String id;
	private String name;
	private String description = "";
	private String category;
	/**
	 * Holds a variant name, where "" means none is chosen. The price lookup compares it by name.
	 */
	private String selected_variant;
	private double price = 0;
	private int quantity;
	private ArrayList<MenuCategoryIngredient> categories;
	private ArrayList<MenuItemVariant> variants;
	
	public MenuItem(String id, String name) {
		this.id = id;
		this.name = name;
		this.quantity = 1;
		this.selected_variant = "";
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return description;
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
	 * Creates an empty list on first use, so callers can iterate over it without a null check.
	 */
	public ArrayList<MenuCategoryIngredient> getIngredientCategories() {
		if (categories == null) {
			categories = new ArrayList<MenuCategoryIngredient>();
		}
		return this.categories;
	}
	
	public void setIngredientCategories(ArrayList<MenuCategoryIngredient> categories) {
		this.categories = categories;
	}
	
	public ArrayList<MenuItemVariant> getVariants() {
		if (variants == null) {
			variants = new ArrayList<MenuItemVariant>();
		}
		return this.variants;
	}
	
	/**
	 * Selects the first variant. An empty list keeps the previous selection.
	 */
	public void setVariants(ArrayList<MenuItemVariant> variants) {
		this.variants = variants;
		if (variants.size() > 0) { // Set first as selected
			selected_variant = variants.get(0).getName();
		}
	}
	
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
	public int getQuantity() {
		return this.quantity;
	}
	
	public void setSelectedVariant(String var) {
		this.selected_variant = var;
	}
	
	public String getSelectedVariant() {
		return this.selected_variant;
	}
	
	public double getTotalPrice() {
		return calculateTotalPrice();
	}
	
	/**
	 * The base is the price of the variant whose name matches the selection, or the base price
	 * when there are no variants. If no variant matches, the base stays 0. Each ingredient adds
	 * (quantity - default) * price only when positive, so removing default ingredients gives no
	 * discount. For example, a variant at 8.00 with one extra ingredient at 0.50 (default 1,
	 * quantity 3) gives 9.00, and an item quantity of 2 makes it 18.00.
	 */
	private double calculateTotalPrice() {
		double total_price = 0;
		if (getVariants().size() > 0) {
			for (MenuItemVariant v: getVariants()) {// Price of the selected variant
				if (v.getName().equals(getSelectedVariant())) {
					total_price = v.getPrice();
					break;
				}
			}
		} else {
			total_price = getPrice();
		}
		double ingredients_price = 0;
		for (MenuCategoryIngredient ing_cat: getIngredientCategories()) {
			for (MenuIngredient ing_ing: ing_cat.getIngredients()) {
				double pr = ((ing_ing.getQuantity() - ing_ing.getDefault()) * ing_ing.getPrice());
				if (pr > 0) {
					ingredients_price = ingredients_price + pr;
				}
			}
		}
		total_price = total_price + ingredients_price;
		total_price = total_price * getQuantity();
		return total_price;
	}
	
	/**
	 * Uses the base price field even when variants exist. DecimalFormat uses the default locale's
	 * decimal separator.
	 */
	public String getStringPrice() {
		return String.valueOf(roundTwoDecimals(price)) + "€";
	}
	public String getStringTotalPrice() {
		return String.valueOf(roundTwoDecimals(calculateTotalPrice())) + "€";
	}
	
	private String roundTwoDecimals(double d) {
    	DecimalFormat df = new DecimalFormat("0.00");
    	return df.format(d);
    }

	/**
	 * Returns the name of the first group with fewer chosen ingredients than its min, or "" when
	 * every minimum is met.
	 */
	public String canAddItem() {
		for (MenuCategoryIngredient ing_cat: getIngredientCategories()) {
			int category_min = ing_cat.getMin();
			int total_ingredients = 0;
			for (MenuIngredient ing_ing: ing_cat.getIngredients()) {
				if (ing_ing.getQuantity() > 0) {
					total_ingredients++;
				}
			}
			if (category_min > total_ingredients) {
				return ing_cat.getName();
			}
		}
		return "";
	}

	/**
	 * Builds text like "2 x Cheese, Ham", listing only ingredients above zero and showing a count
	 * only above 1. It returns "-" when nothing is chosen.
	 */
	public String getSelectedItems() {
		String text = "";
		for (MenuCategoryIngredient ing_cat: getIngredientCategories()) {
			for (MenuIngredient ing_ing: ing_cat.getIngredients()) {
				if (text != "" && ing_ing.getQuantity() > 0) { text = text + ", "; }
				text = (ing_ing.getQuantity() > 0) ? text + ((ing_ing.getQuantity() > 1) 
						? String.valueOf(ing_ing.getQuantity()) + " x "
						: "") + ing_ing.getName()
						: text;
			}
		}
		return (text == "") ? "-" : text;
	}

	/**
	 * Gives text like "Pizzas - Margherita Large", adding the variant only when one is selected.
	 */
	public String getCompleteName() {
		return getCategoryName() + " - " + getName() + ((!"".equals(getSelectedVariant())) ? " " + getSelectedVariant() : "");
	}

	public String getCategoryName() {
		return this.category;
	}

	public void setCategoryName(String category) {
		this.category = category;
	}
	
	/**
	 * Returns the first group with a matching id, or null when there is none.
	 */
	public MenuCategoryIngredient getCategoryById(String id) {
		for (MenuCategoryIngredient cat : getIngredientCategories()){
			if (cat.getId().equals(id)) {
				return cat;
			}
		}
		return null;
	}
	
}
