/*
 * Holds an ordered list of cuisines and finds or removes entries by id.
 */
package com.drarilio.clickandeat.android.user.shop;

import java.util.ArrayList;

public class CuisineList {
	private ArrayList<Cuisine> list = new ArrayList<Cuisine>();
	
	public CuisineList() {
		
	}
	
	public void addCuisine(Cuisine cuisine) {
		this.list.add(cuisine);
	}
	
	public int getSize() {
		return list.size();
	}
	
	public ArrayList<Cuisine> getList() {
		return this.list;
	}
	
	/**
	 * Scans the list in order and stops at the first id equal to Id.
	 */
	public boolean CuisineExists(String Id) {
		for (Cuisine c: list) {
			if (c.getId().equals(Id)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes only the first match, and it also matches when both ids are null.
	 */
	public void removeCuisine(String Id) {
		for (int i = 0; i < list.size(); i++) {
			String cuisineId = list.get(i).getId();
			if (cuisineId == Id || (cuisineId != null && cuisineId.equals(Id))) {
				list.remove(i);
				break;
			}
		}
	}
}
