/*
 * Array adapter for basket rows, each showing a menu item's quantity and name, total price and
 * selected options. A delete button on each row reports its position to the handler given at
 * construction, which owns the removal.
 */
package com.drarilio.clickandeat.android.user.views;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.shop.MenuItem;

import java.util.ArrayList;

public class ListAdapterBasket extends ArrayAdapter<MenuItem> {
	

 
 /**
  * getView reads from this field; updateList swaps it without touching the base class's list.
  */
 private ArrayList<MenuItem> adapterList;
 private Handler handler;

 public ListAdapterBasket(Context context, int textViewResourceId, ArrayList<MenuItem> items, Handler handler) {
     super(context, textViewResourceId, items);

     this.adapterList = items;
     
     this.handler = handler;

 }

 public void updateList(ArrayList<MenuItem> orders){
  this.adapterList = orders;
 }
 
 @Override
 public View getView(final int position,  View convertView, ViewGroup parent) {
  
	 View v = convertView;

     if (v == null) {
         LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         v = vi.inflate(R.layout.basket_row, null);
     }

     MenuItem order = adapterList.get(position);

     TextView text_view_name = (TextView) v.findViewById(R.id.name);
     // The quantity prefix appears only above 1, so quantity 3 shows "3 x " before the name, and
     // quantity 1 shows the name alone.
     text_view_name.setText((order.getQuantity() > 1 ? String.valueOf(order.getQuantity()) + " x " : "") + order.getCompleteName());
     
     TextView text_view_price = (TextView) v.findViewById(R.id.price);
     text_view_price.setText(order.getStringTotalPrice());
     
     TextView text_view_description = (TextView) v.findViewById(R.id.description);
     text_view_description.setText(order.getSelectedItems());
     
     ImageButton delete = (ImageButton) v.findViewById(R.id.delete);
     
 	delete.setOnClickListener(new View.OnClickListener() {
 		public void onClick(View v)
 		{
 				// Posts what=10 with arg1 set to the row position; the receiving handler decides
 				// what removal means.
 				handler.obtainMessage(10, position, 0).sendToTarget();
 		}
 	});
 	
 	// A focusable button inside a list row would take the row's clicks, so focus is turned off to
 	// keep the row itself clickable.
 	delete.setFocusable(false);
 	delete.setFocusableInTouchMode(false);
 	
     
  return v;
 }

 
 
}
