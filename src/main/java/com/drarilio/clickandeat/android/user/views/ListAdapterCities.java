package com.drarilio.clickandeat.android.user.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.repositories.City;

import java.util.ArrayList;

/**
 * Rows of city names.
 */
public class ListAdapterCities extends ArrayAdapter<City> {
	

 private ArrayList<City> adapterList;
 

 public ListAdapterCities(Context context, int textViewResourceId, ArrayList<City> items) {
     super(context, textViewResourceId, items);

     this.adapterList = items;

 }

 public void updateList(ArrayList<City> items){
  // Only the list read by getView changes. getCount still follows the constructor's list.
  this.adapterList = items;
 }
 
 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
  
	 View v = convertView;

     // Rows are recycled; the name is set again on every call.
     if (v == null) {
         LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         v = vi.inflate(R.layout.list_cities_row, null);
     }

     City city = adapterList.get(position);

     TextView text_view_name = (TextView) v.findViewById(R.id.name);
     text_view_name.setText(city.getName());

  return v;
 }

 
 
}
