/*
 * Lists the areas of the city currently held in RamRepository; tapping an area stores its name as
 * the city's selected state and opens ListShops. onCreate shows a non-cancelable progress dialog,
 * and getListAreas reads the areas on a worker thread and reports the outcome to the handler as a
 * message code. The handler dismisses the dialog and either fills the list or shows a toast.
 * onStart and onStop report the screen to Google Analytics under a path that includes the city
 * name.
 */
package com.drarilio.clickandeat.android.user.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.repositories.Area;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;

import java.util.ArrayList;

public class ListAreas extends Activity {

  
  /**
   * Message codes the worker thread sends to the handler; the handler also accepts code 4, which
   * carries the text to show in msg.obj.
   */
  private static final int ERROR            = 0;
  private static final int AREAS_FOUND      = 1;
  private static final int NO_AREAS_FOUND   = 3;
  
  private ListView lv;
  private ProgressDialog pd;
  private Context context;
  private Tracker mGaTracker;
  
  private ArrayList<Area> areas;
  private ArrayAdapter<Area> adapterList;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    this.context  = this;
    setContentView(R.layout.activity_list_cities);
    
    EasyTracker.getInstance().setContext(this);
    mGaTracker    = EasyTracker.getTracker();
    
    this.lv = (ListView)findViewById(R.id.listView);

    // Clicks can arrive only after updateList has set an adapter, by which point areas has been
    // assigned.
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectArea(areas.get(position));
      }
    });
    Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/PFLiberaPro_Bold.ttf");
    TextView header = (TextView)findViewById(R.id.header);
    header.setText(getResources().getString(R.string.activity_list_areas_title));
    header.setTypeface(typeFace);
    
    pd = new ProgressDialog(this);
    pd.setMessage(getResources().getString(R.string.activity_list_areas_progress_dialog)); 
    pd.setCancelable(false);
    getListAreas();
  }
  
  /**
   * It is by GA
   * @see android.app.Activity#onStart()
   */
  @Override
  public void onStart() {
    super.onStart();
    EasyTracker.getInstance().activityStart(this);
    // The city must already be set in the repository, since its name forms part of the tracked
    // path.
    mGaTracker.sendView("/list-cities/" + RamRepository.getInstance().getCity().getName());    
  }
  
  /**
   * It is by GA 
   * @see android.app.Activity#onStop()
   */
  @Override
  public void onStop() {
    super.onStop();
    EasyTracker.getInstance().activityStop(this);
  }


    /**
     * Created during activity construction on the main thread, so dismissing the dialog and
     * setting the adapter run on the UI thread.
     */
    private Handler handler = new Handler() { 
    @Override
    public void handleMessage(Message msg) { 
      super.handleMessage(msg);
      switch (msg.what) {
        case ERROR:
          pd.dismiss();
          Toast.makeText(context, "ΠΑΡΟΥΣΙΑΣΤΙΚΕ ΚΑΠΟΙΟ ΣΦΑΛΜΑ", Toast.LENGTH_SHORT).show();          
          break;
        case AREAS_FOUND:
          pd.dismiss();
          updateList();
          break;
        case NO_AREAS_FOUND:
          pd.dismiss();
          Toast.makeText(context, context.getResources().getString(R.string.activity_list_areas_message_no_areas_found), Toast.LENGTH_SHORT).show();        
          break;
        case 4:
          pd.dismiss();
          Toast.makeText(context, (String)msg.obj , Toast.LENGTH_SHORT).show();
          break;
      }
    }
  };
  
  /*
   * @exp: get the areas of the selected city from RamRepository 
   * @return void
  */
  private void getListAreas() {
    pd.show();
    Thread th = new Thread(new Runnable() {
      @Override
      public void run() {
        // areas is assigned before any message is sent, so the handler sees the loaded list when
        // it calls updateList.
        areas = RamRepository.getInstance().getCity().getAreas(); 
        // null maps to ERROR, an empty list to NO_AREAS_FOUND, and anything else to AREAS_FOUND.
        if (areas == null) {
          handler.sendEmptyMessage(ERROR);
        } else if (areas.size() == 0) {
          handler.sendEmptyMessage(NO_AREAS_FOUND); 
        } else {
          // Everything is OK!
          handler.sendEmptyMessage(AREAS_FOUND);
        }
      }
    });
    th.start();
  }
  
  /*
   * @exp: update the list view according to the areas array list
   * @return void
  */  
  public void updateList() {
    adapterList = new ListAdapterAreas(this, R.layout.list_cities_row, areas);
    lv.setAdapter(adapterList);    
  }
  
  /*
   * @exp: select the area and open the list of shops
   * @return void
  */  
  private void selectArea(Area area) {
    Intent i = new Intent(this, ListShops.class);
    // The area name is stored before ListShops starts, so the next screen can read the selection
    // from the repository.
    RamRepository.getInstance().getCity().setSelectedState(area.getName());
    startActivity(i);
  }
  
}
