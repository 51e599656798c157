/*
 * Menu with two buttons, one leading to the settings preferences and one to the list of saved
 * addresses. Each click plays a press animation and opens its screen only when that animation
 * ends. onResume replays the entry animation on both buttons every time the menu comes back into
 * view.
 */
package com.drarilio.clickandeat.android.user.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.drarilio.android.animations.AnimationFactory;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;

public class SettingsList extends Activity

{

	private Button addresses,settings;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_settings_list);

	  setButtons();
	  
	  Typeface type = Typeface.createFromAsset(getAssets(),"fonts/PFLiberaPro_Bold.ttf");  

	  TextView header = (TextView)findViewById(R.id.header);
	  header.setTypeface(type);
	  
	 }
	
	
	private void setButtons(){

		settings = (Button) findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				// Clears the city stored in RamRepository as soon as the settings button is
				// pressed, before the settings screen opens.
				RamRepository.getInstance().setCity(null);
				Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.button_action);
	    		animation.setAnimationListener(new Animation.AnimationListener() {
	    			public void onAnimationStart(Animation animation) {}
	    			public void onAnimationRepeat(Animation animation) {}
	    			public void onAnimationEnd(Animation animation) {
	    				startSettingsPage();
	    			}
	    		});
	    		// The animation runs on the button itself, and its end listener does the
	    		// navigation.
	    		settings.setAnimation(animation);
								
			}
        });
        
        addresses = (Button) findViewById(R.id.addresses);
        addresses.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.button_action);
	    		animation.setAnimationListener(new Animation.AnimationListener() {
	    			public void onAnimationStart(Animation animation) {}
	    			public void onAnimationRepeat(Animation animation) {}
	    			public void onAnimationEnd(Animation animation) {
	    				startAddressesPage();
	    			}
	    		});
	    		addresses.setAnimation(animation);			
			}
		});
        
        

	}
	
	@Override
   protected void onResume() {
    super.onResume();
    // Runs on every resume, not only the first, so the buttons animate again when the user returns
    // from either screen.
    entryAnimate();
   }

   private void entryAnimate() {
    // The buttons get different arguments to mainButtons, 0 for settings and 200 for addresses, so
    // the two do not animate identically.
    settings.setAnimation(AnimationFactory.mainButtons(0));
    addresses.setAnimation(AnimationFactory.mainButtons(200));
   }
   
   
   
   //------------------ INTENTS ----------------------
   
   private void startSettingsPage(){
 		Intent i = new Intent(this, SettingsActivity.class);
 		startActivity(i);
   }
   
   private void startAddressesPage(){
		Intent i = new Intent(this, ListSavedAddresses.class);
		startActivity(i);
  }
}
