/*
 * Array adapter that renders each Address as a single row showing its formatted address text.
 */
package com.drarilio.clickandeat.android.user.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.location.Address;

import java.util.ArrayList;

/**
 * This is the listAdapter for addresses. Shows a list of formatted addresses.
 *
 */
public class ListAdapterAddresses extends ArrayAdapter<Address> {

	/**
	 * getView reads rows from this field, while the base class still counts rows from the list
	 * passed to its constructor.
	 */
	private ArrayList<Address> adapterList;

	// Constructors
	public ListAdapterAddresses(Context context, int textViewResourceId, ArrayList<Address> addresses) {
		super(context, textViewResourceId, addresses);
		
		this.adapterList = addresses;
	}

	// Update the list
	public void updateList(ArrayList<Address> addresses) {
		this.adapterList = addresses;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		// A row is inflated only when the list has no recycled view to reuse.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_addresses_row, null);
		}

		// The position indexes adapterList directly, so it must be within that list's size.
		Address address = adapterList.get(position);

		TextView text_view_id = (TextView) row.findViewById(R.id.address);
		text_view_id.setText(address.getFormatedAddress());

		return row;
	}

}
