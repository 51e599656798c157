/*
 * A mutable address built from geocoding results and user input, with door and floor details
 * added. Every field starts as an empty string, which isSet treats as "missing". The floor is
 * stored as a numeric string. Two parallel lists pair those values with Greek labels for display,
 * and getFloorName translates a stored value back to its label.
 */
package com.drarilio.clickandeat.android.user.location;

import java.util.ArrayList;

public class Address {
	private String title ="";
	private String formatedAddress="";
	private String number="";
	private String road="";
	private String city="";
	private String area="";
	private String post_code="";
	private String lat="";
	private String lng="";
	private String country="";
	
	private String door="";
	private String floor="";
	
	/**
	 * The two lists are index-aligned: position i of floors_values is labelled by position i of
	 * floors_strings, e.g. "0.5" at index 2 pairs with "Ημιόροφος". A new floor must be added to
	 * both lists at the same position.
	 */
	ArrayList<String> floors_strings;
	ArrayList<String> floors_values;
	
	public Address(){
		initFloors();
	}

	private void initFloors(){
		floors_strings = new ArrayList<String>();
		floors_values = new ArrayList<String>();
		floors_strings.add("Υπόγειο");
		floors_strings.add("Ισόγειο");
		floors_strings.add("Ημιόροφος");
		floors_strings.add("1ος");
		floors_strings.add("2ος");
		floors_strings.add("3ος");
		floors_strings.add("4ος");
		floors_strings.add("5ος");
		floors_strings.add("6ος");
		floors_strings.add("7ος");
		floors_strings.add("8ος");
		floors_strings.add("9ος");
		
		floors_values.add("-1");
		floors_values.add("0");
		floors_values.add("0.5");
		floors_values.add("1");
		floors_values.add("2");
		floors_values.add("3");
		floors_values.add("4");
		floors_values.add("5");
		floors_values.add("6");
		floors_values.add("7");
		floors_values.add("8");
		floors_values.add("9");
	
	}
	
    public ArrayList<String> getFloorsStrings(){
    	return floors_strings;
    }
    public ArrayList<String> getFloorsValues(){
    	return floors_values;
    }
     
    public void setTitle(String title){
		this.title=title;
	}
    
    public String getTitle(){
    	return this.title;
    }
	
    public void setCountry(String country){
		this.country=country;
	}
	public String getCountry(){
		return this.country;
	}
	
	public void setLng(String lng){
		this.lng = lng;
	}
	public String getLng(){
		return this.lng;
	}
	
	public void setLat(String lat){
		this.lat=lat;
	}
	public String getLat(){
		return this.lat;
	}
	
	public void setCode(String post_code){
		this.post_code=post_code;
	}
	public String getCode(){
		return this.post_code;
	}
	
	public void setArea(String area){
		this.area = area;
	}
	public String getArea(){
		return area;
	}
	
	public void setCity(String city){
	   this.city=city;	
	}
	public String getCity(){
		return this.city;
	}
	
	public void setRoad(String road){
		this.road=road;
	}
	public String getRoad(){
		return this.road;
	}
	
	public void setNumber(String number){
		this.number=number;
	}
	public String getNumber(){
		return this.number;
	}
	
	public void setFormatedAddress(String formatedAddress){
		this.formatedAddress=formatedAddress;
	}
	public String getFormatedAddress(){
		return this.formatedAddress;
	}
	
	/**
	 * An address counts as set only when coordinates, road, number and city are all non-empty;
	 * title, area, post code, country, door and floor are not checked. Only the empty string is
	 * tested, so a null field counts as present.
	 */
	public boolean isSet(){
		return !("".equals(lng) || "".equals(lat) || "".equals(road) || "".equals(number) || "".equals(city));
		
	}

	public boolean validateExtraAddress(){
		return true;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getFloor() {
		return floor;
	}
	
	/**
	 * Linear search over floors_values: floor "0.5" returns "Ημιόροφος", while an unknown value or
	 * the empty default returns "".
	 */
	public String getFloorName(){
		for (int i=0; i<floors_values.size();i++){
			if (floors_values.get(i).equals(floor)){
				return floors_strings.get(i);
			}
		}
		return "";
	}
	
	public void setDoor(String door) {
		this.door = door;
	}

	
	public String getDoor() {
		return door;
	}

	/**
	 * Takes an Address rather than Object, so it overloads instead of overriding Object.equals,
	 * and collections still compare by identity. Only the location fields are compared; title,
	 * formatted address, door and floor are ignored. The argument must not be null.
	 */
	public boolean equals(Address address){
		return (this.number.equals(address.getNumber()) && this.road.equals(address.getRoad())  && this.city.equals(address.getCity()) 
				&& this.area.equals(address.getArea())  && this.post_code.equals(address.getCode()) 
				&& this.lat.equals(address.getLat()) && this.lng.equals(address.getLng()) 
				&& this.country.equals(address.getCountry()));
	}
}
