/*
 * Describes one ingredient group of a menu item, where min and max bound how many different
 * ingredients may be chosen. Each selection count treats an ingredient with a quantity above zero
 * as one choice. The ingredient list must be set before any counting or name lookup runs.
 */
package com.drarilio.clickandeat.android.user.shop;

import java.util.ArrayList;

public class MenuCategoryIngredient {
	private String id;
	private String name;
	private String description;
	private int max;
	private int min;
	private ArrayList<MenuIngredient> ingredients;
	
	
	public MenuCategoryIngredient(String id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getMax() {
		return max;
	}
	
	public void setMax(int max) {
		this.max = max;
	}
	
	public int getMin() {
		return min;
	}
	
	public void setMin(int min) {
		this.min = min;
	}
	
	public ArrayList<MenuIngredient> getIngredients() {
		return this.ingredients;
	}

	public void setIngredients(ArrayList<MenuIngredient> ingredients) {
		this.ingredients = ingredients;
	}
	
	/**
	 * Counts ingredients rather than units, so an ingredient with quantity 3 adds only one.
	 */
	public int getTotalingredientSelected() {
		int total = 0;
		for (MenuIngredient ing: ingredients) {
			if (ing.getQuantity() > 0) {
				total++;
			}
		}
		return total;
	}
	
	/**
	 * With max 2 and two ingredients chosen, this gives false. If max is left at 0, it is always
	 * false.
	 */
	public boolean canSelectMoreIngredients() {
		return (this.getTotalingredientSelected() < max) ? true : false;
	}
	
	/**
	 * Matches by name and relies on the ingredient's own canAddQuantity limit.
	 */
	public boolean canAddMoreIngredientsOff(String name) {
		for (MenuIngredient ing: ingredients) {
			if (ing.getName().equals(name) && ing.canAddQuantity()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when a same-named ingredient has a quantity above zero to take away.
	 */
	public boolean canSubtractIngredientsOff(String name) {
		for (MenuIngredient ing: ingredients) {
			if (ing.getName().equals(name) && ing.getQuantity() > 0) {
				return true;
			}
		}
		return false;
	}
	
}
