/*
 * Pairs a cuisine's id with its display name; both are fixed at construction.
 */
package com.drarilio.clickandeat.android.user.shop;

public class Cuisine {
	private String id;
	private String name;

	public Cuisine(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
