/*
 * Array adapter that shows each Area as a single row with its name, reusing the city row layout.
 */
package com.drarilio.clickandeat.android.user.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.repositories.Area;

import java.util.ArrayList;

public class ListAdapterAreas  extends ArrayAdapter<Area> {
	

 
 /**
  * Replaced by updateList; the base class keeps counting rows from the constructor's list.
  */
 private ArrayList<Area> adapterList;
 

 public ListAdapterAreas(Context context, int textViewResourceId, ArrayList<Area> items) {
     super(context, textViewResourceId, items);

     this.adapterList = items;

 }

 public void updateList(ArrayList<Area> items){
  this.adapterList = items;
 }
 
 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
  
	 View v = convertView;

     // Inflate only when no recycled row is given; otherwise the existing row's name text is
     // overwritten.
     if (v == null) {
         LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         v = vi.inflate(R.layout.list_cities_row, null);
     }

     // The position must be valid for adapterList.
     Area area = adapterList.get(position);

     TextView text_view_name = (TextView) v.findViewById(R.id.name);
     text_view_name.setText(area.getName());
     
     
   
  return v;
 }

 
 
}
