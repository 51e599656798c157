/*
 * Binds a shop's menu to an expandable list. Group 0 and its child show a shop header read from
 * the basket's shop in RamRepository, and every other group is a menu category whose children are
 * its menu items. getGroupView and getChildView inflate a fresh layout on each call and choose a
 * binder by group position, so mGroupData and mChildData must line up index for index, including
 * an entry at 0. The header binder shows a bundled placeholder logo while the shop has none. It
 * then downloads the logo on a worker thread, stores it on the shop and signals logoHandler to put
 * it into the last bound header.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.shop.Cuisine;
import com.drarilio.clickandeat.android.user.shop.MenuCategory;
import com.drarilio.clickandeat.android.user.shop.MenuItem;
import com.drarilio.clickandeat.android.user.shop.MenuItemVariant;
import com.drarilio.clickandeat.android.user.shop.Shop;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class ExpandableListAdapterCatalog extends BaseExpandableListAdapter {

    /**
     * Category for each group position; index 0 is returned by getGroup and counted by
     * getGroupCount, but its view is the shop header.
     */
    private ArrayList<MenuCategory> mGroupData;
    private int                     mExpandedGroupLayout;
    private String[]                mGroupFrom;
    private int[]                   mGroupTo;

    /**
     * Menu items for each group, indexed like mGroupData; getChildrenCount reads the inner list at
     * the same index, so group 0 needs an inner list too.
     */
    private ArrayList<ArrayList<MenuItem>> mChildData;
    private int                            mChildLayout;
    private String[]                       mChildFrom;
    private int[]                          mChildTo;

    private LayoutInflater mInflater;

    private Context context;

    public ExpandableListAdapterCatalog(Context context, ArrayList<MenuCategory> groupData, String[] groupFrom,
	    int[] groupTo, ArrayList<ArrayList<MenuItem>> childData, String[] childFrom, int[] childTo) {
	mGroupData = groupData;

	mExpandedGroupLayout = R.layout.catalog_list_group;
	mGroupFrom = groupFrom;
	mGroupTo = groupTo;

	mChildData = childData;
	mChildLayout = R.layout.catalog_list_child;
	mChildFrom = childFrom;
	mChildTo = childTo;
	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// Kept for the strings, drawables and colours the binders look up.
	this.context = context;
    }

    public Object getChild(int groupPosition, int childPosition) {
	return mChildData.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are the child positions, so the same id appears in every group.
     */
    public long getChildId(int groupPosition, int childPosition) {
	return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
	    ViewGroup parent) {
	View v;

	// The first group holds the shop header
	if (groupPosition == 0) {
	    v = mInflater.inflate(R.layout.catalog_list_child_top, parent, false);
	    // bindChildView leaves the inflated header child layout exactly as inflated.
	    this.bindChildView(v);
	} else {
	    v = mInflater.inflate(mChildLayout, parent, false);
	    bindView(v, mChildData.get(groupPosition).get(childPosition), mChildFrom, mChildTo);
	}

	return v;
    }

    /**
     * Fills a menu item row. The whole binding runs once for each id in to that is found in the
     * row, so at least one of those ids must exist in the layout for anything to be set.
     */
    private void bindView(View view, MenuItem data, String[] from, int[] to) {
	int len = to.length;

	for (int i = 0; i < len; i++) {
	    TextView v = (TextView) view.findViewById(to[i]);
	    if (v != null) {
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(data.getName());

		TextView price = (TextView) view.findViewById(R.id.price);
		price.setText(data.getStringPrice());
		// A variant whose name equals the selected variant replaces the item price with the
		// activity_catalog_category_from string, a space and that variant's price string.
		if (data.getVariants().size() > 0) {
		    for (MenuItemVariant variant : data.getVariants()) {
			if (variant.getName().equals(data.getSelectedVariant())) {
			    price.setText(context.getResources().getString(
				    R.string.activity_catalog_category_from)
				    + " " + variant.getStringPrice());
			}
		    }
		}
		TextView description = (TextView) view.findViewById(R.id.description);
		description.setText(data.getDescription());
		// Rows are never reused, so hiding an empty description needs no matching reset to
		// VISIBLE.
		if (data.getDescription().equals("")) {
		    description.setVisibility(View.GONE);
		}

	    }
	}
    }

    private void bindChildView(View view) {

    }

    /**
     * Fills a category header, again once for each matching id in to: the minus icon shows while
     * expanded and the plus icon while collapsed, and the description is visible only when
     * expanded and non-empty.
     */
    private void bindView(View view, MenuCategory data, String[] from, int[] to, boolean isExpanded) {
	int len = to.length;

	for (int i = 0; i < len; i++) {
	    TextView v = (TextView) view.findViewById(to[i]);
	    if (v != null) {
		ImageView iv = (ImageView) view.findViewById(R.id.img);
		iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
			isExpanded ? R.drawable.icon_minus_yellow : R.drawable.icon_plus_yellow));
		TextView nameView = (TextView) view.findViewById(R.id.name);
		nameView.setText(data.getName());
		TextView description = (TextView) view.findViewById(R.id.description);
		description.setText(data.getDescription());

		if (isExpanded == false || data.getDescription().equals("")) {
		    description.setVisibility(View.GONE);
		} else {
		    description.setVisibility(View.VISIBLE);
		}
	    }
	}
    }

    /**
     * Logo view of the most recently bound header; logoHandler writes the downloaded logo into
     * this view.
     */
    private ImageView LOGO_VIEW;

    // Shows the shop logo once it has been downloaded
    Handler           logoHandler = new Handler() {
				      // Built in a field initializer, so the Handler uses the looper of the thread
				      // that constructs the adapter, and handleMessage runs there; the message
				      // code is ignored and the logo is read back from the shop.
				      @Override
				      public void handleMessage(Message msg) {

					  super.handleMessage(msg);
					  LOGO_VIEW.setImageBitmap(RamRepository.getInstance().getBasketInstance().getShop()
						  .getLogoImage());
				      }
				  };

    private void bindView(View view) {
	// The header always shows the shop currently held by the basket in RamRepository, not anything
	// from mGroupData.
	final Shop shop = RamRepository.getInstance().getBasketInstance().getShop();
	if (view != null) {
	    LOGO_VIEW = (ImageView) view.findViewById(R.id.logo);
	    Bitmap logo;

	    // A logo already stored on the shop is reused; while it is still null, each binding of the
	    // header starts another download thread.
	    if (shop.getLogoImage() != null) {
		logo = shop.getLogoImage();
	    } else {
		// Show a placeholder while the logo is downloaded in the background
		logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.cne);
		new Thread(new Runnable() {
		    public void run() {
			try {
			    URL url;

			    url = new URL(shop.getImageURL());

			    URLConnection ucon = url.openConnection();
			    try (InputStream is = ucon.getInputStream()) {
			    BufferedInputStream bis = new BufferedInputStream(is);
			    // Reads the response one byte at a time into a buffer that starts at 50 bytes and
			    // grows as needed, then decodes all collected bytes.
			    ByteArrayBuffer baf = new ByteArrayBuffer(50);
			    int current = 0;
			    while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			    }
			    // The bitmap is stored on the shop before the handler is signalled, because
			    // handleMessage reads it from there; any exception ends the thread and leaves the
			    // placeholder.
			    shop.setLogoImage(BitmapFactory.decodeByteArray(baf.toByteArray(), 0, baf.length()));
			    logoHandler.sendEmptyMessage(1);
			    }
			} catch (Exception e) {
			}
		    }
		}).start();
	    }

	    // The placeholder or cached logo is set at once; a downloaded logo replaces it later on
	    // the handler's thread.
	    LOGO_VIEW.setImageBitmap(logo);

	    TextView discount = (TextView) view.findViewById(R.id.discount);
	    // The discount is treated as a fraction and multiplied by 100 for display, so 0.25 shows
	    // as 25; with no discount the label and its separator are removed.
	    if (shop.getDiscount() > 0) {
		discount.setText("Έκπτωση " + shop.getDiscount() * 100 + "%");
	    } else {
		discount.setVisibility(View.GONE);
		view.findViewById(R.id.separator1).setVisibility(View.GONE);
	    }
	    TextView text_view_city = (TextView) view.findViewById(R.id.city);
	    text_view_city.setText(shop.getCity());
	    TextView text_view_address = (TextView) view.findViewById(R.id.address);
	    text_view_address.setText(shop.getAddress());

	    // Without a positive minimum price, the title and value keep whatever the layout defines.
	    if (shop.getMinPrice() > 0) {
		TextView text_view_minPrice_title = (TextView) view.findViewById(R.id.min_price_title);
		text_view_minPrice_title.setText(context.getResources().getString(
			R.string.activity_catalog_min_price)
			+ ": ");
		TextView text_view_minPrice = (TextView) view.findViewById(R.id.min_price);
		text_view_minPrice.setText(shop.getMinPrice() + "€");
	    }

	    TextView text_view_delivery = (TextView) view.findViewById(R.id.delivery_text);
	    ImageView image_view_delivery = (ImageView) view.findViewById(R.id.delivery);
	    // Each service starts with its inactive icon; a supported service switches to the active
	    // icon and the delivery_on text colour.
	    Drawable delivery_image = context.getResources().getDrawable(R.drawable.info);
	    if (shop.getCanDeliver()) {
		delivery_image = context.getResources().getDrawable(R.drawable.info_active);
		text_view_delivery.setTextColor(context.getResources().getColor(R.color.delivery_on));
	    }
	    image_view_delivery.setImageDrawable(delivery_image);

	    TextView text_view_pick_up = (TextView) view.findViewById(R.id.pickup_text);
	    ImageView image_view_pickup = (ImageView) view.findViewById(R.id.pickup);
	    Drawable delivery_pickup = context.getResources().getDrawable(R.drawable.home);
	    if (shop.getCanPickup()) {
		delivery_pickup = context.getResources().getDrawable(R.drawable.home_active);
		text_view_pick_up.setTextColor(context.getResources().getColor(R.color.delivery_on));
	    }
	    image_view_pickup.setImageDrawable(delivery_pickup);
	    
	    String cuisineNames = "";
	    int i = 0;
	    // Puts ", " after every name except the last, counting against getSize: three cuisines
	    // give "A, B, C", and an empty list gives an empty string.
	    int max = shop.getCuisines().getSize();
	    for (Cuisine cuisine : shop.getCuisines().getList()) {
		
		cuisineNames += cuisine.getName();
		
		i++;
		if (i < max) {
		    cuisineNames += ", ";
		}
	    }
	    TextView cuisines = (TextView) view.findViewById(R.id.cuisine);
	    cuisines.setText(cuisineNames);
	}
    }

    public int getChildrenCount(int groupPosition) {
	return mChildData.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
	return mGroupData.get(groupPosition);
    }

    public int getGroupCount() {
	return mGroupData.size();
    }

    public long getGroupId(int groupPosition) {
	return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	View v;

	// Group 0 always gets the shop header layout, whatever mGroupData holds at index 0.
	if (groupPosition == 0) {
	    v = mInflater.inflate(R.layout.catalog_list_group_top2, parent, false);
	    this.bindView(v);
	} else {
	    v = mInflater.inflate(mExpandedGroupLayout, parent, false);

	    bindView(v, mGroupData.get(groupPosition), mGroupFrom, mGroupTo, isExpanded);
	}
	return v;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
	return true;
    }

    public boolean hasStableIds() {
	return true;
    }
}
