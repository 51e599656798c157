/*
 * Edits one delivery address. The screen starts from either a stored address, read by its id, or
 * the address held in RamRepository, and copies its fields into the form. On submit it writes the
 * title, the door and the floor picked in the spinner back into that same Address object. A new
 * address is inserted and an existing one updated through DBHelper; a successful save finishes
 * with RESULT_OK, and cancel finishes with RESULT_CANCELED. The Address in _address is shared by
 * the form setup, the floor listener and the save step, so it must be loaded before setLayout
 * runs.
 */
package com.drarilio.clickandeat.android.user.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.control.CheckLanguage;
import com.drarilio.clickandeat.android.user.database.DBHelper;
import com.drarilio.clickandeat.android.user.location.Address;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;

import java.util.ArrayList;

public class AddressEditor extends Activity {

	/**
	 * Id from the intent. An empty string means the address comes from RamRepository instead of
	 * the database, and the same value is handed to updateAddress as its key.
	 */
	private String _addressId;
	private Address _address;
	/**
	 * Chooses insert over update on submit; it is false unless the caller sets the extra.
	 */
	private boolean new_address=false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_editor);
        
        // The starting intent must carry extras with an "id" string, because both reads below use
        // them without a check.
        Bundle b=getIntent().getExtras();
	    _addressId = b.getString("id");
	    new_address=b.getBoolean("new_address",false);
	    
        if (!_addressId.equals(""))
        	getAddressFromDatabase();
        else
        	_address= RamRepository.getInstance().getRamAddress();
        
        setLayout();
        
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/PFLiberaPro_Bold.ttf");
        TextView header = (TextView)findViewById(R.id.header);
        header.setTypeface(typeFace);
	}
	

	private void getAddressFromDatabase() {
		_address=DBHelper.selectAddress(_addressId);
	}
	
	private void setLayout() {
		EditText title=(EditText)findViewById(R.id.title);
		title.setText(_address.getTitle());
		TextView road=(TextView)findViewById(R.id.address);
		// Road and number are joined by a space and the other parts by commas, so road X, number
		// 5, code 123, city Y and country Z read "X 5, 123, Y, Z". This text is not read again on
		// submit.
		road.setText(_address.getRoad()+" "+_address.getNumber()+", "+_address.getCode()+", "+_address.getCity()+", "+_address.getCountry());
		EditText door=(EditText)findViewById(R.id.door);
		door.setText(_address.getDoor());
		setFlooor();
		Button cancel = (Button)findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
				
			}
		});
        Button submit = (Button)findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateAddress();
			}
		});
	}
	
	
	private void cancel() {
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED,returnIntent);
		finish();		
	}
	
	
	private void updateAddress() {
		EditText title=(EditText)findViewById(R.id.title);
		EditText door=(EditText)findViewById(R.id.door);
		
		CheckLanguage lang = new CheckLanguage();
		
		// The checks run in order: an empty title first, then the door text through CheckLanguage.
		// Only when both pass are the fields copied into _address, so a rejected submit leaves it
		// unchanged apart from any floor already picked.
		if (!title.getText().toString().equals("")){
			if (lang.check(door.getText().toString())){
				_address.setTitle(title.getText().toString());
				_address.setDoor(door.getText().toString());
				if (new_address){
					if (DBHelper.insertAddress(_address)){
						Intent returnIntent = new Intent();
						setResult(RESULT_OK,returnIntent);
						finish();
					}else{
						Toast.makeText(this, this.getResources().getString(R.string.activity_address_editor_error_could_no_save), Toast.LENGTH_SHORT).show();
					}
				}
				else{
					// The stored title this screen was opened with is the key, so a retry after a
					// failed save still updates the same row.
					if (DBHelper.updateAddress(_address, _addressId)){	
						Intent returnIntent = new Intent();
						setResult(RESULT_OK,returnIntent);
						finish();
					}
					else{
						Toast.makeText(this, this.getResources().getString(R.string.activity_address_editor_error_could_no_save), Toast.LENGTH_SHORT).show();
					}
				}
			}
			else{
				Toast.makeText(this, this.getResources().getString(R.string.activity_address_editor_error_doorbell_not_greek), Toast.LENGTH_SHORT).show();
			}
		}
		else{
			Toast.makeText(this, this.getResources().getString(R.string.activity_address_editor_error_empty_title), Toast.LENGTH_SHORT).show();
		}

	}
	
	private void setFlooor() {
		final Spinner spinner = (Spinner)findViewById(R.id.floor);
		ArrayList<String> floors_strings=_address.getFloorsStrings();
		// floors_values runs parallel to floors_strings, so the label at spinner position i stands
		// for the value at index i.
		final ArrayList<String> floors_values=_address.getFloorsValues();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, floors_strings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The listener writes straight into _address, so the floor is saved with the other
				// fields without being read on submit.
				_address.setFloor(floors_values.get(position));
			}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
		});
		spinner.setAdapter(adapter);
		String floor=_address.getFloor();
		// A stored floor selects the index whose value equals it; a match at index 2 selects
		// position 2, and with no match the spinner keeps its default. An empty floor selects
		// position 1, so the list needs at least two entries.
		if (!floor.equals("")){
			for (int i=0; i<floors_values.size();i++){
				if (floors_values.get(i).equals(floor)){
					spinner.setSelection(i);
					break;
				}
			}
		}
		else
		spinner.setSelection(1);
	}

}
