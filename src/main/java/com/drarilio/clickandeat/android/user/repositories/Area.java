/*
 * Holds the name of one area; it has no other state and cannot be renamed.
 */
package com.drarilio.clickandeat.android.user.repositories;

/**
 * One area of a city, as listed under the city by the server.
 */
public class Area {
	private String name;

	public Area(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
