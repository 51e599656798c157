/*
 * Loads the list of cities from the shop repository on a worker thread behind a non-cancelable
 * progress dialog, then shows them. Tapping a city with more than one state opens ListAreas;
 * otherwise the city's own name becomes its selected state and ListShops opens. The worker reports
 * each outcome to the handler as a code. A null list, an empty list and other exceptions produce
 * toasts, while an InternetException opens a two-button dialog whose yes answer comes back through
 * customDialogHandler and calls getListCities again. Google Analytics tracking runs only when
 * debug mode is off.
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
import com.drarilio.android.customdialog.CustomDialog;
import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.control.InternetException;
import com.drarilio.clickandeat.android.user.datatranfer.ServerConnectionSettings;
import com.drarilio.clickandeat.android.user.repositories.City;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;

import java.util.ArrayList;

public class ListCities extends Activity {

  // Custom Dialog
  private android.app.Activity                activity;

  // Google Analytics
  private Tracker                             mGaTracker;

  // Connection Values
  private static final int                    ERROR                 = 0;
  /**
   * Codes 1 and 3 are sent by getListCities; codes 4 and 5, handled below, carry message text in
   * msg.obj.
   */
  private static final int                    CITIES_FOUND          = 1;
  private static final int                    NO_CITIES_FOUND       = 3;
  private ArrayAdapter<City>                  adapterList;
  private ArrayList<City>                     cities;
  private Context                             context;
  private ProgressDialog                      pd;
  private ListView                            lv;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    context = this;
    activity = this;
    setContentView(R.layout.activity_list_cities);
    lv = (ListView) findViewById(R.id.listView);
    // The listener reads the cities field, which is filled before updateList sets the adapter that
    // makes rows clickable.
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        selectCity(cities.get(position));
      }
    });

    final Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/PFLiberaPro_Bold.ttf");
    final TextView header = (TextView) findViewById(R.id.header);
    header.setText(getResources().getString(R.string.activity_list_cities_title));
    header.setTypeface(typeFace);

    pd = new ProgressDialog(this);
    pd.setMessage(getResources().getString(R.string.activity_list_cities_progress_dialog));
    pd.setCancelable(false);
    getListCities();
  }

  /**
   * It is by GA
   * 
   * @see android.app.Activity#onStart()
   */
  @Override
  public void onStart() {
    super.onStart();

    // The tracker is obtained only outside debug mode, so mGaTracker stays unset while debugging.
    if (!ServerConnectionSettings.getInstanse().getDebugMode()) {
      EasyTracker.getInstance().setContext(this);
      mGaTracker = EasyTracker.getTracker();
      EasyTracker.getInstance().activityStart(this);
      mGaTracker.sendView("/list-cities");
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // The stop call mirrors the start in onStart, under the same debug check.
    if (!ServerConnectionSettings.getInstanse().getDebugMode()) {
      EasyTracker.getInstance().activityStop(this);
    }
  }

  /**
   * Runs on the main thread, so the dialog, the toasts and the adapter are handled there rather
   * than on the worker.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(final Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case ERROR:
          pd.dismiss();
          Toast.makeText(context, "ΠΑΡΟΥΣΙΑΣΤΙΚΕ ΚΑΠΟΙΟ ΣΦΑΛΜΑ", Toast.LENGTH_SHORT).show();          
          break;
        case CITIES_FOUND:
          pd.dismiss();
          updateList();
          break;

        case NO_CITIES_FOUND:
          pd.dismiss();
          Toast.makeText(context, context.getResources().getString(R.string.activity_list_cities_message_no_cities_found),
              Toast.LENGTH_SHORT).show();
          break;
        case 4:
          pd.dismiss();
          Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
          break;
        case 5:
          pd.dismiss();
          // The retry prompt is appended to the exception text, and 1 is the code that comes back
          // as msg.what in customDialogHandler.
          CustomDialog.showDialog(activity, context, "", ((String) msg.obj) + "Παρακαλώ δοκιμάστε πάλι!",
              CustomDialog.DIALOG_TWO_BUTTONS, customDialogHandler, 1);
          break;
      }
    }
  };

  private Handler customDialogHandler = new Handler() {
    @Override
    public void handleMessage(final Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 1:
          // Retry loading the cities
          if (msg.arg2 == CustomDialog.DIALOG_ANSWER_YES) {
            getListCities();
          }
          break;
      }
    }
  };

  /*
   * @exp: get the cities from server or ArrayList from RamRepository
   * 
   * @return void
   */
  private void getListCities() {
    pd.show();
    final Thread th = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // The repository receives the context; an InternetException thrown here goes to the
          // retry dialog and not to a toast.
          cities = RamRepository.getInstance().getInstantShopRepository(context).getCities();
          if (cities == null) {
            handler.sendEmptyMessage(ERROR);
          }
          else if (cities.size() == 0) {
            handler.sendEmptyMessage(NO_CITIES_FOUND);
          }
          else {
            // Everything is OK!
            handler.sendEmptyMessage(CITIES_FOUND);
          }
        }
        catch (InternetException e) {
          // String.valueOf turns a null message into the text "null", so the handler's cast to
          // String always gets a string.
          handler.obtainMessage(5, String.valueOf(e.getMessage())).sendToTarget();
        }
        catch (RuntimeException e) {
          // Runtime and checked exceptions end in the same code-4 toast.
          handler.obtainMessage(4, String.valueOf(e.getMessage())).sendToTarget();
        }
        catch (Exception e) {
          handler.obtainMessage(4, String.valueOf(e.getMessage())).sendToTarget();
        }
      }
    });
    th.start();
  }

  /*
   * @exp: update the list view according to the list cities array list
   * 
   * @return void
   */
  public void updateList() {
    adapterList = new ListAdapterCities(this, R.layout.list_cities_row, cities);
    lv.setAdapter(adapterList);
  }

  /*
   * @exp: select the city and open its areas or its shops
   * 
   * @return void
   */
  private void selectCity(final City city) {
    Intent i = null;

    // A city with three states opens ListAreas; one or zero states opens ListShops directly. The
    // two branches cover every count, so the intent is never null.
    if (city.countStates() > 1) {
      i = new Intent(this, ListAreas.class);
    }
    else if (city.countStates() <= 1) {
      i = new Intent(this, ListShops.class);
      city.setSelectedState(city.getName());
    }
    // The city is stored before the next activity starts, so that activity's getCity returns it.
    RamRepository.getInstance().setCity(city);
    startActivity(i);
  }
}
