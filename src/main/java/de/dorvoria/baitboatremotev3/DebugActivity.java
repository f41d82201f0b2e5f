/*
 * A debug screen for the boat link. It shows the nine channel states as seek bars and hands each
 * bar to a listener from HandleSeekBarState, together with a label and the link's handler. It also
 * switches the stream log on and off, and shows the link rates, compass, depth, satellites,
 * firmware versions and boat position on a map. onCreate warns when there is no connection, builds
 * the UI, clears both cached versions and then starts the shared static timer, whose task posts
 * view updates to the UI thread. onDestroy cancels that timer.
 */
package de.dorvoria.baitboatremotev3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.DebugStats;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.HandleSeekBarState;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.StreamLogger.StreamLogger;
import de.dorvoria.baitboatremotev3.Helper.Map.MapHelper;
import de.dorvoria.baitboatremotev3.joystick.PaintSurface;

import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class DebugActivity extends Activity 
{
	PaintSurface mPaintSurface;
	/**
	 * Passed to startActivityForResult when CurvesConfig opens; onActivityResult here does nothing
	 * with any result.
	 */
	private static final int REQUEST_CURVES_CONFIG = 3;
	/**
	 * Assigned in setupUI and read by the timer task on every tick, so setupUI has to run before
	 * SetupDebugStats.
	 */
	private MapView map = null;
	
	
	private int isInPairingMode = 0;
	
	/**
	 * Builds a dialog that has a title and message but no buttons, and shows it at once.
	 */
	private void Alert( String title, String message )
	{
		AlertDialog infoDialog = new AlertDialog.Builder(this).create();
		infoDialog.setTitle(title);
		infoDialog.setMessage(message);
		infoDialog.show();
	}
	
	/**
	 * Request code 1338 starts the stream log and 1339 ends it, each only when the first
	 * permission was granted. A cancelled request gives empty arrays, which fail the length check,
	 * so nothing happens.
	 */
	@Override    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
	{
		switch (requestCode) 
		{
		    case 1338: 
			{
		        // If request is cancelled, the result arrays are empty.
		        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
		        {
		        	StreamLogger.StartLog(DebugActivity.this);
		        }
		        break;
		    }
		    case 1339: 
			{
		        // If request is cancelled, the result arrays are empty.
		        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
		        	StreamLogger.EndLog(DebugActivity.this);
				}
		        break;
		    }
		}
	}
	
		

	/**
	 * The log switch calls StartLog or EndLog directly on every toggle, with no permission request
	 * made here.
	 */
	void setupUI()
	{
		Switch swL = (Switch)findViewById(R.id.swLogOnOff);
		
		swL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if ( isChecked )
					StreamLogger.StartLog(DebugActivity.this);
				else
					StreamLogger.EndLog(DebugActivity.this);
			}
		});
		
        // The nine bars map in order onto ChannelStates indices 0 to 8, and onto the labels
        // textView8 to textView14, textView17 and textView18.
        SeekBar sb_Stick0 = (SeekBar)findViewById(R.id.seekBar);
        SeekBar sb_Stick1 = (SeekBar)findViewById(R.id.seekBar2);
        SeekBar sb_Stick2 = (SeekBar)findViewById(R.id.seekBar3);
        SeekBar sb_Stick3 = (SeekBar)findViewById(R.id.seekBar4);
        SeekBar sb_Stick4 = (SeekBar)findViewById(R.id.seekBar5);
        SeekBar sb_Stick5 = (SeekBar)findViewById(R.id.seekBar6);
        SeekBar sb_Stick6 = (SeekBar)findViewById(R.id.seekBar7);
        SeekBar sb_Stick7 = (SeekBar)findViewById(R.id.seekBar8);
        SeekBar sb_Stick8 = (SeekBar)findViewById(R.id.seekBar9);
        
        // Bars are seeded from the link's channel states only while connected; otherwise they keep
        // the progress set in the layout.
        if (BaitBoatComHelper.isConnected)
        {
	        sb_Stick0.setProgress( BaitBoatComHelper.ChannelStates[0] );
	        sb_Stick1.setProgress( BaitBoatComHelper.ChannelStates[1] );
	        sb_Stick2.setProgress( BaitBoatComHelper.ChannelStates[2] );
	        sb_Stick3.setProgress( BaitBoatComHelper.ChannelStates[3] );
	        sb_Stick4.setProgress( BaitBoatComHelper.ChannelStates[4] );
	        sb_Stick5.setProgress( BaitBoatComHelper.ChannelStates[5] );
	        sb_Stick6.setProgress( BaitBoatComHelper.ChannelStates[6] );
	        sb_Stick7.setProgress( BaitBoatComHelper.ChannelStates[7] );
	        sb_Stick8.setProgress( BaitBoatComHelper.ChannelStates[8] );
        }
        
        
        // The window's root view is passed so that each listener can find its label by id anywhere
        // on the screen.
        View mainR = this.getWindow().getDecorView().getRootView();
        
        sb_Stick0.setOnSeekBarChangeListener	( HandleSeekBarState.createSeekbarListener( mainR, R.id.textView8,	BaitBoatComHelper.mHandler ));
        sb_Stick1.setOnSeekBarChangeListener	( HandleSeekBarState.createSeekbarListener( mainR, R.id.textView9,	BaitBoatComHelper.mHandler ));
        sb_Stick2.setOnSeekBarChangeListener	( HandleSeekBarState.createSeekbarListener( mainR, R.id.textView10,	BaitBoatComHelper.mHandler ));
        sb_Stick3.setOnSeekBarChangeListener	( HandleSeekBarState.createSeekbarListener( mainR, R.id.textView11,	BaitBoatComHelper.mHandler ));
        sb_Stick4.setOnSeekBarChangeListener	( HandleSeekBarState.createSeekbarListener( mainR, R.id.textView12,	BaitBoatComHelper.mHandler ));
        sb_Stick5.setOnSeekBarChangeListener	( HandleSeekBarState.createSeekbarListener( mainR, R.id.textView13,	BaitBoatComHelper.mHandler ));
        sb_Stick6.setOnSeekBarChangeListener	( HandleSeekBarState.createSeekbarListener( mainR, R.id.textView14,	BaitBoatComHelper.mHandler ));
        sb_Stick7.setOnSeekBarChangeListener	( HandleSeekBarState.createSeekbarListener( mainR, R.id.textView17,	BaitBoatComHelper.mHandler ));
        sb_Stick8.setOnSeekBarChangeListener	( HandleSeekBarState.createSeekbarListener( mainR, R.id.textView18,	BaitBoatComHelper.mHandler ));
        
        
        
  	    // The map uses the default tile source, centres on the boat's current position at zoom 2
  	    // (maximum 21) and may fetch tiles over the network.
  	    map = (MapView) findViewById(R.id.mapViewDebug);
  		map.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
  		GeoPoint startPoint = BaitBoatComHelper.getCurrentPosition();
  		IMapController mapController = map.getController();
  		mapController.setCenter(startPoint);
  		
  		map.setBuiltInZoomControls(true);
  		map.setMaxZoomLevel(21);
  		mapController.setZoom(2); 
  		map.setUseDataConnection(true);
  		map.setMultiTouchControls(true);
  		
	}

	/**
	 * The timer field is static, so an earlier timer is cancelled and purged before a new one is
	 * made. This leaves only one update task running after repeated calls. The task starts after
	 * 1000 ms and then repeats every 10 ms.
	 */
	public void SetupDebugStats()
	{
		if ( t != null )
		{
			t.cancel();
			t.purge();
			t = null;
		}
		t = new Timer();
		t.schedule(new TimerTask() 
		{
		    // Starts at 100, and the slow block runs only when the value divides by 200. Traced:
		    // on tick 1 the value is 100 and the block is skipped; on tick 101 it is 200 and the
		    // block runs; after that it runs every 200 ticks, nominally every 2 s at 10 ms per
		    // tick.
		    int updatePrescaler = 100;
			public void run() 
			{
		    	// Views may only be changed on the UI thread, so the timer thread posts each tick
		    	// there.
		    	runOnUiThread(new Runnable()
			    {
			        public void run()
			        {
			    		if ( updatePrescaler % 200 == 0 )
			    		{
				    		TextView tv = (TextView)findViewById(R.id.txtCompassRate);
				    		tv.setText( String.format("%d",DebugStats.getM3Delta() ) );
				    		
				    		tv = (TextView)findViewById(R.id.txtGPSRate);
				    		tv.setText( String.format("%d",DebugStats.getGPSDelta() ) );
				    		
				    		tv = (TextView)findViewById(R.id.txtSendrate);
				    		tv.setText( String.format("%d",DebugStats.getBWDelta() ) );
				    		
				    		tv = (TextView)findViewById(R.id.txtReceiveRate);
				    		tv.setText( String.format("%d",DebugStats.getBRDelta() ) );
				    		
				    		tv = (TextView)findViewById(R.id.txtTmrLastTick);
				    		tv.setText( String.format("%s",DebugStats.LastTMRTick ) );
				    		
				    		tv = (TextView)findViewById(R.id.txtTMRRestarts);
				    		tv.setText( String.format("%d",DebugStats.TMRResets ) );
				    		
				    		tv = (TextView)findViewById(R.id.txtCalibValues);
				    		tv.setText( String.format("%d,%d,%d,%d",
				    				PreferencesHelper.EngineSettings.getCompassCalibrationValues(0),
				    				PreferencesHelper.EngineSettings.getCompassCalibrationValues(1),
				    				PreferencesHelper.EngineSettings.getCompassCalibrationValues(2),
				    				PreferencesHelper.EngineSettings.getCompassCalibrationValues(3) ));
				    		
				    		tv = (TextView)findViewById(R.id.txtSatsInView);
				    		tv.setText( String.format("%d", BaitBoatComHelper.GetSatellitesUsed() ));
				    		
				    		// While a version is still null, every slow tick asks for it again,
				    		// true for the sensor system and false for the black box. The label
				    		// shows "ldn.." until a reply arrives.
				    		byte[] sensorVersion = BaitBoatComHelper.GetSensorSystemsVersion();
				    		if ( sensorVersion == null )
				    			BaitBoatComHelper.sendGetVersionCommand(true);
				    		
				    		byte[] blackBoxVersion = BaitBoatComHelper.GetBlackBoxVersion();
				    		if ( blackBoxVersion == null )
				    			BaitBoatComHelper.sendGetVersionCommand(false);
				    		tv = (TextView)findViewById(R.id.txtVersionsInfo);
				    		// Each version is printed as its first two bytes joined by a dot.
				    		tv.setText( String.format("VA: v.%d, SV: %s, TV: %s",366,
				    				sensorVersion == null ? "ldn.." : String.format("%d.%d", sensorVersion[0],sensorVersion[1]  ) ,
				    				blackBoxVersion == null ? "ldn.." : String.format("%d.%d", blackBoxVersion[0],blackBoxVersion[1] ) ));
				    		
			    			 
			    		}
			    		// Counted on every tick, whether or not the slow block ran.
			    		updatePrescaler++;
			    		
			    		// This part runs on every tick: the corrected heading with the raw heading
			    		// in brackets, the depth in metres, and the boat marker moved to the
			    		// current position.
			    		TextView tv = (TextView)findViewById(R.id.txtCompassInfo);
			    		tv.setText( String.format("%.2f(%.2f)",BaitBoatComHelper.getAutocorrectHeading(), BaitBoatComHelper.getHeadingInDegrees() ) );
			    		
			    		tv = (TextView)findViewById(R.id.txtDepth);
			    		tv.setText( String.format("%.2f m",BaitBoatComHelper.getCurrentDepth()) );
			        	MapHelper.UpdateBoatPositionUseDebugHeading( BaitBoatComHelper.getCurrentPosition(),DebugActivity.this,map);
			        	
			        }
			    });
			}
		}, 1000, 10);
	}
    
	/**
	 * Shared by all instances of this screen. The timer created here never gets a task;
	 * SetupDebugStats replaces it.
	 */
	static Timer t = new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		

		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		setContentView(R.layout.activity_debug);

		// Only a warning; the screen is still built and the timer still starts.
		if ( !BaitBoatComHelper.isConnected )
		{
			Alert( "Achtung","Es besteht keine Verbindung mit der Verbindungsbox!");
		}
		
		setupUI();
		
		// Clearing both cached versions makes the timer request them again, so the screen always
		// shows fresh values.
		BaitBoatComHelper._blackBoxVersion = null;
		BaitBoatComHelper._sensorSystemsVersion = null;
		
        Toast.makeText(this, "M started", Toast.LENGTH_LONG).show();

		// Must follow setupUI, because the task reads the map field.
		SetupDebugStats();
		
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
	        case R.id.action_curves:      
				Intent intent = new Intent(this, CurvesConfig.class);
				startActivityForResult(intent, REQUEST_CURVES_CONFIG);
	            return true;        
	        // finish() falls through to the superclass call, which supplies the return value.
	        case R.id.action_main_menu:      
	        	finish();
	        	break;        

	    } 
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The stats timer updates this screen's views, so it ends with the screen.
		t.cancel();
	}

	

	/**
	 * Results, including the one from CurvesConfig, are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
    
    
}
