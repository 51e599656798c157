/*
 * Holds the customer's delivery address, the shops that serve it, a name and a phone, all starting
 * empty rather than null.
 */
package com.drarilio.clickandeat.android.user.control;

import com.drarilio.clickandeat.android.user.location.Address;
import com.drarilio.clickandeat.android.user.shop.Shop;

import java.util.ArrayList;

public class User {
	private Address address = new Address();

	private ArrayList<Shop> shops = new ArrayList<Shop>();
	
	private String name = "";
	private String phone= "";

	/**
	 * A null address becomes an empty Address and clears the shops; an unset address also clears
	 * them; a set address keeps the stored shops.
	 */
	public void setAddress(Address address) {
		if(address == null){
			this.address = new Address();
			shops = new ArrayList<Shop>();
		}else{
			if(address.isSet()){
				
			}else{
				shops = new ArrayList<Shop>();
			}
			this.address = address;
		}		
	}
	
	public Address getAddress() {
		return address;
	}
	
	public ArrayList<Shop> getShopsForAddress(){
		return shops;
	}

	public void setShopsForAddress(ArrayList<Shop> shops) {
			this.shops =shops;
	}


	/**
	 * Linear search of the stored shops by id; gives false when none are stored.
	 */
	public boolean canOrderFromShop(String id){
		for (Shop s : shops){
			if (s.getId().equals(id))return true;
		}
		return false;
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}	
	
	public boolean phoneIsSet(){
		if(this.phone.equals("")){
			return false;
		}else{
			return true;
		}
		
	}
	
	public boolean nameIsSet(){
		if(this.name.equals("")){
			return false;
		}else{
			return true;
		}
		
	}
	
	/**
	 * Requires a 10-character phone starting with "69", so "6912345678" passes and "2101234567"
	 * fails; the other characters are not checked.
	 */
	public boolean validatePhone(){

		if(this.phone.startsWith("69") && this.phone.length() == 10){
			return true;
		}else{
			return false;
		}
			
	}

}
