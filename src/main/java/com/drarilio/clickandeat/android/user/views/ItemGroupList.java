/*
 * Describes one group row of the item screen's expandable list. The type code given to the
 * constructor fixes the group layout, and getchildView gives the child row layout for that type.
 * INGREDIENT groups also carry the ingredient category they display.
 */
package com.drarilio.clickandeat.android.user.views;

import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.shop.MenuCategoryIngredient;

public class ItemGroupList {

	
	/**
	 * Type codes tested by the switches below and by the list adapter; each value is distinct.
	 */
	public static final int DESCRIPTION = 3;
	public static final int INGREDIENT = 1;
	public static final int QUANTITY = 2;
	public static final int VARIANT = 4;
	public static final int SELECTED_INGREDIENTS = 5;
	
	private static final int groupList = R.layout.ingredient_list_group; 
	private static final int childList = R.layout.ingredient_list_child;
	private static final int quantity_view = R.layout.item_quantity;
	private static final int description_view = R.layout.item_description;
	private static final int variant_view = R.layout.item_spinner;
	private static final int selected_items_view = R.layout.item_selected_ingredients;
	
	/**
	 * group_view stays 0 when the type matches none of the known codes.
	 */
	private int group_view, type = 0;
	private MenuCategoryIngredient category;
	
	public ItemGroupList (int type) {
		this.type = type;
		setGroupView();
	}
	
	private void setGroupView(){
		switch (type) {
		case INGREDIENT: 
				group_view = groupList; 
			break;
		case QUANTITY: 
			group_view = quantity_view; 
		break;
		case DESCRIPTION: 
			group_view = description_view; 
		break;
		case VARIANT: 
			group_view = variant_view; 
		break;
		case SELECTED_INGREDIENTS: 
			group_view = selected_items_view; 
		break;
	}
		
	}
	
	/**
	 * Item.createLists sets this only on INGREDIENT groups, so it is null for every other type.
	 */
	public void setMenuCategoryIngredient(MenuCategoryIngredient category){
		this.category = category;
	}
	
	public int getGroupView () {
		return group_view;
	}
	
	public int getchildView () {
		
		// Only INGREDIENT has a child row layout; every other type returns 0, including
		// DESCRIPTION through the default.
		int val = 0;
		switch (getType()) {
		case INGREDIENT: 
			val = childList;
			break;
		case QUANTITY: 
			val = 0;
			break;
		case VARIANT: 
			val = 0;
			break;
		case SELECTED_INGREDIENTS: 
			val = 0;
			break;
		}
		
		return val;
	}
	
	public int getType(){
		return type;
	}
	
	public MenuCategoryIngredient getMenuCategoryIngredient(){
		return category;
	}
}
