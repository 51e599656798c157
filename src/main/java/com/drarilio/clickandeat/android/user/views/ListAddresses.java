/*
 * Lists the addresses held in RamRepository and acts on a tapped one according to two boolean
 * intent extras. When new_address is set, the choice is stored as the repository's RAM address;
 * otherwise it becomes the user's address if it differs from the current one. When basket_view or
 * new_address is set, the activity finishes with RESULT_OK for its caller; otherwise it opens
 * ListShops.
 */
package com.drarilio.clickandeat.android.user.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.location.Address;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ListAddresses extends Activity  {
  
  private ListView lv;
  private ArrayList<Address> addresses;
  private ArrayAdapter<Address> adapterList;
  private boolean basket_view;
  private boolean new_address;

  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list_addresses);
    
    Intent i = getIntent();
    // The launching intent must carry extras; each flag defaults to false when it is absent.
    Bundle bundle = i.getExtras();    
    this.basket_view  = bundle.getBoolean("basket_view",false);
    this.new_address  = bundle.getBoolean("new_address",false);    
    
    this.lv = (ListView)findViewById(R.id.listView);
    Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/PFLiberaPro_Bold.ttf");
    TextView header = (TextView)findViewById(R.id.header);
    header.setText(getResources().getString(R.string.activity_list_addresses_title));
    header.setTypeface(typeFace);
    
    updateList();    
  }  
  
  public void updateList(){
    addresses    = RamRepository.getInstance().getAddressList();
    
    // The adapter and the click listener are rebuilt on each call, so positions map to the list
    // just read from the repository.
    adapterList = new ListAdapterAddresses(this, R.layout.list_addresses_row, addresses);   
    lv.setAdapter(adapterList);
    
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectAddress(addresses.get(position));
      }
    });
  }

  private void selectAddress(Address address){
    // The current address is read even when new_address is set, but it is compared only in the
    // else branch.
    Address cur_address = RamRepository.getInstance().getUserInstance().getAddress(); 
    if(new_address){
      RamRepository.getInstance().setRamAddress(address);
    }else{
      // When the tapped address equals the current one, the user's address is left untouched.
      if(!cur_address.equals(address)){
        RamRepository.getInstance().getUserInstance().setAddress(address);
      }
    }  
    startIntent();
  }
  
  private void startIntent() {
    Intent i;
    if(basket_view || new_address){
      // The result carries no data; the caller reads the chosen address back from the repository.
      Intent returnIntent = new Intent();
      setResult(android.app.Activity.RESULT_OK,returnIntent);   
      finish();  
    }
    else{
      i = new Intent(this, ListShops.class);
      startActivity(i);
    }
  }
  
}
