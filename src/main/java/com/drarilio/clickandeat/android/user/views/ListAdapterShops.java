/*
 * Builds one list row per shop, filling its badge, discount, logo, name, city, minimum price,
 * basket total, delivery and pickup icons and a comma-joined cuisine list. Logos are cached per
 * shop id in a synchronized map. On a cache miss the row shows a bundled placeholder and caches
 * it, then starts a background thread that downloads the image, replaces the cached bitmap and
 * posts the shop id to the handler. The handler runs on the thread that created the adapter, sets
 * the downloaded bitmap on the last ImageView registered for that id and plays a shake animation.
 */
package com.drarilio.clickandeat.android.user.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilio.android.animations.AnimationFactory;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.control.Basket;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.shop.Cuisine;
import com.drarilio.clickandeat.android.user.shop.Shop;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

public class ListAdapterShops extends ArrayAdapter<Shop> {
  
  private ArrayList<Shop> 		adapterList;
  /**
   * Holds the most recent logo view handed out per shop id; every getView call overwrites the
   * entry, so the handler updates the newest row built for that shop.
   */
  private Map<String, ImageView>  imgsList;
  /**
   * Synchronized because download threads write to it while getView and the handler read it.
   */
  private Map<String, Bitmap>     imgs;
  private Context context;
  
  public ListAdapterShops(Context context, int textViewResourceId, ArrayList<Shop> object) {
    super(context, textViewResourceId, object);
    // The same list object is given to the superclass and kept here for lookups by position.
    this.adapterList = object;
    this.imgsList    = new HashMap<String, ImageView>();
    this.imgs        = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    this.context     = context;
  }
  
  public void updateList(ArrayList<Shop> object){
    // Only swaps the list that getView indexes into; nothing else is updated here.
    this.adapterList = object;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final Shop shop = adapterList.get(position);
    // A fresh row is inflated on every call; convertView is not reused.
    View row = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_shops_row, null);

    // Badge
    final ImageView image_view_badge = (ImageView)row.findViewById(R.id.badge);
    Drawable badge = null;
    // Premium wins over new; when neither holds, badge stays null and the badge view is cleared.
    if (shop.getIsPremium()) {
      badge = getContext().getResources().getDrawable(R.drawable.shop_premium);
    }
    else if (shop.getIsNew()) {
      badge = getContext().getResources().getDrawable(R.drawable.new_shop);
    }

    TextView discount = (TextView)row.findViewById(R.id.discount);
    if (shop.getDiscount() > 0) {
      // The stored discount is multiplied by 100 before the percent sign, so a fractional value is
      // shown as a percentage.
      discount.setText("Έκπτωση " + 100 * shop.getDiscount() + "%");
    }
    else {
      // With no discount, both the label and the separator next to it are hidden.
      discount.setVisibility(View.GONE);
      row.findViewById(R.id.separator1).setVisibility(View.GONE);
    }
    image_view_badge.setImageDrawable(badge);
    // Logo
    final ImageView image_view_logo = (ImageView)row.findViewById(R.id.logo);

    imgsList.put(shop.getId(), image_view_logo);
    // A cached placeholder also counts as a hit, so each shop id triggers at most one download per
    // adapter instance.
    if (imgs.containsKey(shop.getId())) {
      image_view_logo.setImageBitmap(imgs.get(shop.getId()));
    } else {
      image_view_logo.setImageResource(R.drawable.cne);
      Bitmap bmImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.cne);
      // The placeholder is cached before the thread starts, so later getView calls for this shop
      // do not start a second download.
      imgs.put(shop.getId(), bmImg);
      // Download the logo in the background and show it when done
      new Thread(new Runnable() {
	
	@Override
	public void run() {
	  // Any exception during the download or decoding leaves the placeholder cached and sends no
	  // message.
	  try {
	    URL url = new URL(shop.getImageURL());
	    URLConnection ucon = url.openConnection();
	    try (InputStream is = ucon.getInputStream()) {
	    BufferedInputStream bis = new BufferedInputStream(is);

	    // The buffer starts at 50 bytes and grows as bytes are appended one at a time.
	    ByteArrayBuffer baf = new ByteArrayBuffer(50);
	    int current = 0;
	    while ((current = bis.read()) != -1) {
	      baf.append((byte) current);
	    }

	    
	    Bitmap bm = BitmapFactory.decodeByteArray(baf.toByteArray(), 0, baf.length());	      
	    // The cache is updated before the message is sent, so the handler reads the new bitmap.
	    imgs.put(shop.getId(), bm);
	    // The shop id travels in msg.obj; the what value is not checked by the handler.
	    hd.obtainMessage(0,shop.getId()).sendToTarget();
	    }
	  }catch(Exception e){}
	}
      }).start();
    }
    
    // Name
    final TextView text_view_name = (TextView)row.findViewById(R.id.name);
    text_view_name.setText(shop.getName());
    // City
    final TextView text_view_city = (TextView)row.findViewById(R.id.city);
    text_view_city.setText(shop.getCity());
    // Min Price
    if (shop.getMinPrice() > 0) {
      TextView text_view_minPrice_title = (TextView)row.findViewById(R.id.min_price_title);
      text_view_minPrice_title.setText(context.getResources().getString(R.string.activity_list_shops_min_price) + ": ");
      
      TextView text_view_minPrice = (TextView)row.findViewById(R.id.min_price);
      text_view_minPrice.setText(shop.getMinPrice() + "€");
    }
    // Basket    
    TextView basket = (TextView)row.findViewById(R.id.basket);
    // A NullPointerException during the basket lookup is treated the same as having no basket.
    try {
      Basket basket_obj = RamRepository.getInstance().getBasket(shop);
      if(basket_obj.countItemsInBasket() > 0){
	basket.setText( context.getResources().getString(R.string.activity_list_shops_basket)+": "+ basket_obj.getStringTotalPrice());
	basket.setAnimation(AnimationFactory.basketRotation());
      }
      else{
	basket.setVisibility(View.GONE);
      }
    } catch (NullPointerException e) {
      basket.setVisibility(View.GONE);	  
	}
    // Delivery/Pickup
    final TextView text_view_delivery = (TextView)row.findViewById(R.id.delivery_text);
    final ImageView image_view_delivery = (ImageView)row.findViewById(R.id.delivery);
    // Delivery and pickup start with inactive icons; the active icon and highlight colour are set
    // only when the shop supports that option.
    Drawable delivery_image = getContext().getResources().getDrawable(R.drawable.info);
    if (shop.getCanDeliver()){
      delivery_image = getContext().getResources().getDrawable(R.drawable.info_active);
      text_view_delivery.setTextColor(context.getResources().getColor(R.color.delivery_on));
    }    
    image_view_delivery.setImageDrawable(delivery_image);
    
    final TextView text_view_pick_up = (TextView)row.findViewById(R.id.pickup_text);
    final ImageView image_view_pickup = (ImageView)row.findViewById(R.id.pickup);
    Drawable delivery_pickup = getContext().getResources().getDrawable(R.drawable.home);
    if (shop.getCanPickup()) {
      delivery_pickup = getContext().getResources().getDrawable(R.drawable.home_active);
      text_view_pick_up.setTextColor(context.getResources().getColor(R.color.delivery_on));
    }
        
    image_view_pickup.setImageDrawable(delivery_pickup);
    // Cuisines
    String cui    = "";
    int counter   = 0;
    int max       = shop.getCuisines().getSize(); 
    for (Cuisine cuisine: shop.getCuisines().getList()) {
      cui = cui + cuisine.getName();
      ++counter;
      // A separator is added after every name except the last, so three cuisines A, B, C give "A,
      // B, C"; this depends on getSize matching the list length.
      if (counter < max) {
	cui = cui + ", ";
      }
    }
    TextView cuisines = (TextView)row.findViewById(R.id.cuisine);
    cuisines.setText(cui);
    return row;
  }


  /**
   * The no-argument Handler binds to the looper of the thread that constructs the adapter, so view
   * updates run there and not on the download thread.
   */
  Handler hd = new Handler() { 
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      String id = (String)msg.obj;
      // The id picks the view of the latest row built for that shop, which then gets the cached
      // bitmap.
      imgsList.get(id).setImageBitmap(imgs.get(id));
      
      Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
      imgsList.get(id).startAnimation(shake);
    }
  };
  
}
