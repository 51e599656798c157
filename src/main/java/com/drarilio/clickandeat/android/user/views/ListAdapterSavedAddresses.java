/*
 * Array adapter for the user's saved addresses. Each row shows title, street details, an optional
 * door and the floor. Each row's delete button removes the address from the database by title,
 * shows a toast on failure and, on success, signals the handler given at construction so that the
 * owner can reload the list.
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
import android.widget.Toast;

import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.database.DBHelper;
import com.drarilio.clickandeat.android.user.location.Address;

import java.util.ArrayList;

public class ListAdapterSavedAddresses  extends ArrayAdapter<Address> {
	

 
 /**
  * Rows are read from this field; updateList replaces it, while the base class counts from the
  * constructor's list.
  */
 private ArrayList<Address> adapterList;
 /**
  * Kept for toast text and resources in deleteAddress.
  */
 private Context context;
 private Handler handler;

 public ListAdapterSavedAddresses(Context context, int textViewResourceId, ArrayList<Address> items, Handler handler) {
     super(context, textViewResourceId, items);

     this.adapterList = items;
     this.context = context; 
     this.handler = handler;

 }

 public void updateList(ArrayList<Address> items){
  this.adapterList = items;
 }
 
 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
  
	 View v = convertView;

     if (v == null) {
         LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         v = vi.inflate(R.layout.list_saved_addresses_row, null);
     }

     final Address address = adapterList.get(position);

     TextView text_view_id = (TextView) v.findViewById(R.id.address);
     text_view_id.setText(address.getTitle());
     
     TextView text_view_details = (TextView) v.findViewById(R.id.address_details);
     // Details read as road, number, comma and city, for example "Main 5, Athens".
     text_view_details.setText(address.getRoad() + " " + address.getNumber() + ", " + address.getCity());
     
     TextView text_view_door = (TextView) v.findViewById(R.id.address_door);
     text_view_door.setText(address.getDoor());
     
     // An empty door string hides both the door label and its value, so no empty field is shown.
     if (address.getDoor().equals("")) {
    	 v.findViewById(R.id.address_door_title).setVisibility(View.GONE);
    	 text_view_door.setVisibility(View.GONE);	 
     } else {
    	 // Recycled rows may have the door fields hidden
    	 v.findViewById(R.id.address_door_title).setVisibility(View.VISIBLE);
    	 text_view_door.setVisibility(View.VISIBLE);
     }
     
     
     TextView text_view_floor = (TextView) v.findViewById(R.id.address_floor);
     // The floor is shown through the address's own floor naming rather than a raw number.
     text_view_floor.setText(address.getFloorName());

     ImageButton delete = (ImageButton) v.findViewById(R.id.delete);
     
 	delete.setOnClickListener(new View.OnClickListener() {
 		public void onClick(View v)
 		{
 				// The row's address is captured as final, so each button deletes the address it
 				// was built with, even after the view is recycled.
 				deleteAddress(address);
 		}
 	});
 	
 	delete.setFocusable(false);
 	delete.setFocusableInTouchMode(false);
 	
     
  return v;
 }

	private void deleteAddress(Address address) {
		
 		// Deletion is keyed on the title alone, so any stored address sharing that title is
 		// targeted as well.
 		boolean result =DBHelper.deleteAddress(address.getTitle());
 		 		
 		
 		// A false result shows the no-delete message and does not notify the handler.
 		if(!result) {
 			Toast.makeText(context, context.getResources().getString(R.string.activity_list_saved_addresses_message_no_delete), Toast.LENGTH_SHORT).show();
 		} else {
 			// Success sends an empty message, leaving the list refresh to the handler's owner.
 			handler.obtainMessage().sendToTarget();
 		}
 		
	}


 
 
}
