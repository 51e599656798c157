/*
 * Keeps a customer's order for one shop: a list of menu items, the chosen payment, invoice and
 * delivery methods, and free-text comments, and checks whether the order may be submitted. The
 * total is the sum of the item totals reduced by the shop's discount, and the minimum-order check
 * compares against that discounted total. Each validate method returns a list of Greek error
 * messages. validateSubmit needs every list to be empty, and getSubmitErrors reports the first
 * message, checking in the same order. Several checks read the current user from RamRepository, so
 * that user and deliveryMethod must be filled in before validating.
 */
package com.drarilio.clickandeat.android.user.control;

import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.shop.MenuItem;
import com.drarilio.clickandeat.android.user.shop.Shop;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Basket {

	public final static String METHOD_CASH = "cash";
	public final static String METHOD_CARD = "card";
	public final static String METHOD_DELIVERY = "delivery";
	public final static String METHOD_TAKE_AWAY = "take_awway";
	public final static String METHOD_INVOICE = "invoice";
	public final static String METHOD_RECEIPT = "receipt";
	private ArrayList<MenuItem> items;
	private Shop shop;
	private String payMethod;
	private String invoiceMethod;
	private String deliveryMethod;
	private String comments;
	private CheckLanguage lan;
	
	public Basket(Shop shop){
		super();
		this.shop = shop;
		this.items = new ArrayList<MenuItem>();
		comments = "";
		lan = new CheckLanguage();
	}
	
	public void setShop(Shop shop) {
		this.shop = shop;
	}
	
	public Shop getShop() {
		return shop;
	}
	
	public void addItem(MenuItem item) {
		this.items.add(item);
	}
	
	
	/**
	 * The string is parsed to an int so the index overload of remove runs, not removal by object;
	 * a non-numeric string throws NumberFormatException.
	 */
	public void deleteItem(String i){
		this.items.remove(Integer.parseInt(i));
	}
	
	/**
	 * Replaces an item in place by removing it and reinserting at the same index, e.g. [a,b,c]
	 * with i "1" becomes [a,c], then [a,x,c].
	 */
	public void updateItem(String i, MenuItem item){
		this.deleteItem(i);
		items.add(Integer.parseInt(i), item);
	}
	/**
	 * Sums per-item quantities, so two lines with quantities 3 and 1 give 4, not the number of
	 * lines.
	 */
	public int countItemsInBasket(){
		int quantity=0;
		for(MenuItem item: items)
		{
			quantity+=item.getQuantity();
		}
		return quantity;
	}
	
	/**
	 * Callers get the basket's own list, so changes they make alter the basket.
	 */
	public ArrayList<MenuItem> getItemsInBasket(){
		return this.items;
	}
	
	
	/**
	 * Formats the discounted total with two decimals and a euro sign, e.g. 18.0 becomes "18.00€";
	 * DecimalFormat follows the default locale, so the separator may be a comma.
	 */
	public String getStringTotalPrice(){
		return roundTwoDecimals(this.getTotalPrice())+"€";
	}
	private String roundTwoDecimals(double d) {
    	DecimalFormat df = new DecimalFormat("0.00");
    	return df.format(d);
    }
	
	/**
	 * Adds each item's own total, then applies the discount as a fraction: items worth 20.0 with
	 * discount 0.1 give 20.0 × 0.9 = 18.0; a discount of 0 or less leaves the sum unchanged.
	 */
	private double getTotalPrice(){
		double total_price=0.0;
		for(MenuItem item: this.items)
		{
			total_price+=item.getTotalPrice();
		}
		if(this.shop.getDiscount() > 0)
			total_price *= (1- this.shop.getDiscount());
		
		return total_price;
	}
	
	public boolean validateBasket(){
		return validateProducts().size()==0;
	}
	
	 /**
	  * The && chain stops at the first check that reports an error.
	  */
	 public boolean validateSubmit() {
        return validateAddress().size() == 0
                && validateProducts().size() == 0
                && validateRecipient().size() == 0
                && validatePhone().size() == 0
                && validateDoor().size() == 0 
                && validateComments().size() ==0;
    }
	 
	 
	
	
	/**
	 * Returns one message, the first from the first failing check (address, products, recipient,
	 * phone, door, comments); an empty string means every check passed.
	 */
	public String getSubmitErrors(){
		
		ArrayList<String> er = this.validateAddress();
		if (er.size()>0){
			return er.get(0);
		}
		er = this.validateProducts();
		if (er.size()>0){
			return er.get(0);
		}
		er = this.validateRecipient();
		if (er.size() >0) return er.get(0);
		
		er = this.validatePhone();
		if (er.size()>0){
			return er.get(0);
		}
		
		er = this.validateDoor();
		if(er.size() >0) return er.get(0);
		
		er = this.validateComments();
		if(er.size() >0) return er.get(0);

		return "";
	}
	
	
	
	
	
	
	

	/**
	 * Swaps in a new list rather than clearing, so a list obtained earlier from getItemsInBasket
	 * keeps its old items.
	 */
	public boolean deleteAllItems(){
		this.items = new ArrayList<MenuItem>();
		return true;
	}
	
	public String getDeliveryMethod() {
		return deliveryMethod;
	}

	public void setDeliveryMethod(String deliveryMethod) {
		this.deliveryMethod = deliveryMethod;
	}

	public String getInvoiceMethod() {
		return invoiceMethod;
	}

	public void setInvoiceMethod(String invoiceMethod) {
		this.invoiceMethod = invoiceMethod;
	}

	public String getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}

	/**
	 * Description: Validates the shop's minimum order amount and that the basket is not empty
	 */
	public ArrayList<String> validateProducts(){
		// Both errors can be returned together; the minimum is skipped when the shop's minimum is
		// 0 or less.
		ArrayList<String> errors = new ArrayList<String>();
		
		if(shop.getMinPrice() > 0){
			if(shop.getMinPrice()> this.getTotalPrice()){
				errors.add("Ελάχιστη κατανάλωση "+shop.getMinPrice()+"€");
				}
		}
		if(this.items.isEmpty()) { errors.add("Στο καλάθι δεν υπάρχουν προϊόντα");}
		return errors;
	}
	
	

	public ArrayList<String> validateAddress(){
		ArrayList<String> errors = new ArrayList<String>();
		
		
		
		// Only delivery orders need an address, and any other method gives no errors;
		// deliveryMethod must be set, since equals is called on it.
		if(this.getDeliveryMethod().equals(METHOD_DELIVERY)){
			if(!RamRepository.getInstance().getUserInstance().getAddress().isSet())
				{ errors.add("Επιλεξτε διεύθυνση παραδοσης");}
			else{
				if (!RamRepository.getInstance().getUserInstance().canOrderFromShop(shop.getId()))
					{errors.add("Το κατάστημα δεν εξυπήρετει την διεύθυνση σας");}
				}
		
				
		}
			
			
		return errors;
	}
	
	public ArrayList<String> validateRecipient() {
        ArrayList<String> errors = new ArrayList<String>();
        User user = RamRepository.getInstance().getUserInstance();
        
        // An empty name gets only the 'not set' error, because the Greek check runs just for
        // non-empty names.
        if(!user.nameIsSet()) errors.add("Δέν έχει οριστεί παραλήπτης");
        if(user.getName().length() > 0)
        { if(!lan.check(user.getName()))
        	errors.add("Μόνο Ελληνικούς χαρακτήρες στον παραλήπτη");
        }

        return errors;
    }


    public ArrayList<String> validateDoor() {
    	ArrayList<String> errors = new ArrayList<String>();
        User user = RamRepository.getInstance().getUserInstance();
        if(this.deliveryMethod.equals(Basket.METHOD_DELIVERY))
        {
	        if(user.getAddress().getDoor().length()>0){ if(!lan.check(user.getAddress().getDoor())) errors.add("Μόνο Ελληνικούς χαρακτήρες στο κουδούνι");}
        	
        }
        return errors;
    }
	
	public ArrayList<String> validatePhone() {
        ArrayList<String> errors = new ArrayList<String>();
        User user = RamRepository.getInstance().getUserInstance();
        // An empty phone also fails validatePhone, so it yields two messages, with the 'not set'
        // one first.
        if (!user.phoneIsSet()) errors.add("Δέν έχει οριστεί Τηλέφωνο");
        if (!user.validatePhone())
            errors.add("Μη αποδεκτός αριθμός Τηλεφώνου");
        return errors;
    }
	
	
	public ArrayList<String> validateComments(){
		ArrayList<String> errors = new ArrayList<String>();
		// Over 255 characters, only the length error is reported; 1 to 255 characters get the
		// Greek check; empty comments pass.
		if(comments.length() > 255){
			errors.add("Μέχρι 255 χαραχτήρες");
		}
		if(comments.length() >0 && comments.length()<= 255){
			if(!lan.check(comments)){
				errors.add("Μόνο Ελληνικούς χαρακτήρες στα σχόλια");
			}
		}
		return errors;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	
	
}
