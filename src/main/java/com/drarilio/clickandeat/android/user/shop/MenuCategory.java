/*
 * Holds a menu category's id and name, an optional description and the list of its items.
 */
package com.drarilio.clickandeat.android.user.shop;

import java.util.ArrayList;

/**
 * One category of a shop's menu with its items.
 */
public class MenuCategory {
	private String id;
	private String name;
	/**
	 * Starts as "", so getDescription returns "" for a category never given a description.
	 */
	private String description = "";
	private ArrayList<MenuItem> items = new ArrayList<MenuItem>();

	public MenuCategory(String id, String name) {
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

	/**
	 * The live list: items added through it stay in the category.
	 */
	public ArrayList<MenuItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<MenuItem> items) {
		this.items = items;
	}
}
