/*
 * The entry activity. On creation it runs a navigation test and then sets up the shared helpers
 * for the boat link, config, saved routes and saved points. It then handles results from the
 * device list, the Bluetooth enable request, the curves screen and the sensor screen. Picking a
 * device connects the link to its address; refusing Bluetooth closes this activity.
 */
package de.dorvoria.baitboatremotev3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import de.dorvoria.baitboatremotev3.BluethoothConnection.DeviceListActivity;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationTest;
import de.dorvoria.baitboatremotev3.joystick.PaintSurface;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity 
{

	PaintSurface mPaintSurface;

	/**
	 * Request codes that onActivityResult switches on. All four values differ, so each result
	 * reaches its own case.
	 */
	public static final int REQUEST_CURVES_CONFIG = 3;
	public static final int REQUEST_SENSOR_ACTIVITY = 4;


	public static final int REQUEST_CONNECT_DEVICE = 1;
	public static final int REQUEST_ENABLE_BT = 2;

	
	private int isInPairingMode = 0;
	
	private void Alert( String title, String message )
	{
		AlertDialog infoDialog = new AlertDialog.Builder(this).create();
		infoDialog.setTitle(title);
		infoDialog.setMessage(message);
		infoDialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
		// The address is read and connect called only on RESULT_OK; a cancelled device pick does
		// nothing.
		case REQUEST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK)
			{
				// Get the device MAC address
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Attempt to connect to the device
				BaitBoatComHelper.connect( address );
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode != Activity.RESULT_OK) {
				// User did not enable Bluetooth or an error occurred
				Log.d("D", "BT not enabled");
				Toast.makeText(this, "Bluetooth not enabled.",
						Toast.LENGTH_SHORT).show();
				// The screen closes when Bluetooth stays off or enabling failed.
				finish();
			}
			break;

		case REQUEST_CURVES_CONFIG:
			if ( resultCode == Activity.RESULT_OK )
			{
				// A successful curves screen gets a confirmation dialog; any other result code is
				// silent.
				Alert( "Curves" , "Gas&Pitch kurven wurden aktualisiert.");
			}
			break;
		case REQUEST_SENSOR_ACTIVITY:
			if ( resultCode == Activity.RESULT_OK )
			{
				Alert( "Sensor" , "Aktivität beendet.");
			}
			break;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Runs first, before any helper is set up.
        NavigationTest.Test();
        
        // Each helper gets this activity as its context. The routes helper is set up before
        // getCurRoutes is called, and the value that call returns is not used.
        BaitBoatComHelper.initComHelper(this);
        ConfigHelper.initConfigHelper(this);
        SavedRoutesHelper.initRoutesHelper(this);
        SavedPointsHelper.initPointsHelper(this);
        
        SavedRoutesHelper.getCurRoutes();
    }
    
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
	    // Handle item selection
	    switch (item.getItemId()) 
	    { 
	        // This result comes back to onActivityResult under REQUEST_CURVES_CONFIG.
	        case R.id.action_curves:      
				Intent intent = new Intent(this, CurvesConfig.class);
				startActivityForResult(intent, REQUEST_CURVES_CONFIG);
	            return true;        

	    } 
	    return super.onOptionsItemSelected(item);
	}

}
