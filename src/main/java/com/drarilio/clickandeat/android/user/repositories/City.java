/*
 * Holds a city's name, its list of areas and the name of the area picked, which is kept as a plain
 * string rather than as an Area.
 */
package com.drarilio.clickandeat.android.user.repositories;

import java.util.ArrayList;

/**
 * A city with its areas and the area the user picked. The selected area is "" until
 * setSelectedState is called.
 */
public class City {
	private String name;
	private ArrayList<Area> areas = new ArrayList<Area>();
	private String selectedArea = "";

	public City(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live list, so areas a caller adds to it count in countStates.
	 */
	public ArrayList<Area> getAreas() {
		return areas;
	}

	/**
	 * Replaces the list reference, so the caller's list is shared from then on.
	 */
	public void setAreas(ArrayList<Area> areas) {
		this.areas = areas;
	}

	/**
	 * The number of areas of the city.
	 */
	public int countStates() {
		return areas.size();
	}

	public void setSelectedState(String name) {
		this.selectedArea = name;
	}

	public String getSelectedArea() {
		return selectedArea;
	}
}
