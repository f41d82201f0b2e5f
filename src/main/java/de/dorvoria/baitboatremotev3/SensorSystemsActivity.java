/*
 * A test screen for the sensors and the autopilot. It shows the target and current coordinates,
 * distance, headings, speed and ultrasonic value, and draws the boat on a map. A timer started in
 * onCreate calls SubscribePositionUpdates and then doPid every 200 ms on the UI thread. Buttons
 * save the current position as a waypoint, switch the autopilot over the saved waypoints, reset
 * the PIDs and redraw the path to the target, or close with RESULT_OK. The waypoint list, index
 * and target are shared by the timer and the buttons, all on the UI thread.
 */
package de.dorvoria.baitboatremotev3;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.IBaitboatComListener;
import de.dorvoria.baitboatremotev3.Helper.Map.MapHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.MathHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.PIDHelper;
import de.dorvoria.baitboatremotev3.joystick.PaintSurface;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PathOverlay;

public class SensorSystemsActivity extends Activity
{
	PaintSurface mPaintSurface;
	/**
	 * Waypoints in the order they were saved. The list is created in SetupMap, so SetupMap must
	 * run before anything reads it.
	 */
	ArrayList<GeoPoint> points;
	MapView map = null;
	/**
	 * Fixed default target, used until the first waypoint exists. After that each update replaces
	 * it with the waypoint at curPointIndex.
	 */
	GeoPoint _targetPoint = new GeoPoint( 51.2979, 7.21509 );
	IBaitboatComListener _comListener = null;
	
	private void SetupMap()
	{
	    points = new ArrayList<GeoPoint>();
		map = (MapView) findViewById(R.id.map);
		map.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
		GeoPoint startPoint = BaitBoatComHelper.getCurrentPosition();
		IMapController mapController = map.getController();
		mapController.setCenter(startPoint);
		
		map.setBuiltInZoomControls(true);
		map.setMaxZoomLevel(21);
		mapController.setZoom(17); 
		map.setUseDataConnection(true);
		map.setMultiTouchControls(true);
		
		
		MapHelper.UpdateBoatPosition(startPoint,this,map);
		
	}
	
    /**
     * The surface receives its own touch events.
     */
    void InitPaintSurface()
    {
	    mPaintSurface = (PaintSurface)this.findViewById(R.id.surfaceView);
	    mPaintSurface.setOnTouchListener( mPaintSurface );
    }
    
    
    /**
     * Results of the latest update. _navigationYaw comes from MathHelper, computed from the
     * bearing to the target and the corrected heading.
     */
    double _navigationYaw=0;
    double _distanceToTarget=0;    
    GeoPoint _curPosition = new GeoPoint( 51.2979,7.21509 );
    
    /**
     * Position in points; doPid moves it forward and the auto-control button sets it back to 0.
     */
    int curPointIndex = 0;
    Boolean _autoControl = false;
    void SubscribePositionUpdates()
    {
    	// Once any waypoint exists, the target follows the current index, so a newly saved point
    	// becomes the target only when the index points to it.
    	if ( points.size() > 0 )
    		_targetPoint = points.get(curPointIndex);
    	
    		
    	((TextView)findViewById(R.id.txtTargetLat)).setText( String.valueOf(_targetPoint.getLatitude()));
	    ((TextView)findViewById(R.id.txtTargetLon)).setText(String.valueOf( _targetPoint.getLongitude()));
	    
	    // Prints at most two decimals and drops trailing zeros: 12.5 gives "12.5" and 12.0 gives
	    // "12".
	    DecimalFormat df = new DecimalFormat("##.##");
	    ((TextView)findViewById(R.id.txtSonicSensor)).setText(df.format(BaitBoatComHelper.getUltraSonicValue())+"cm Super Long" );
	    
	    _curPosition = BaitBoatComHelper.getCurrentPosition();
	    
	    // Bearing in degrees and distance in metres from the current position to the target. Both
	    // values are cast to int for MathHelper, so 45.9 becomes 45.
	    float bearing = (float)BaitBoatComHelper.getCurrentPosition().bearingTo( _targetPoint );
	    _distanceToTarget = BaitBoatComHelper.getCurrentPosition().distanceTo( _targetPoint );
	    
        _navigationYaw = MathHelper.GetCompassBearing( (int)bearing, (int)BaitBoatComHelper.getAutocorrectHeading() );
        
	    ((TextView)findViewById(R.id.txtDistanceToTarget)).setText( String.valueOf(_distanceToTarget)+"m" );
	    ((TextView)findViewById(R.id.txtHeading)).setText( String.valueOf(BaitBoatComHelper.getHeadingInDegrees()) + "°("+String.valueOf(BaitBoatComHelper.getAutocorrectHeading())+")" );
	    ((TextView)findViewById(R.id.txtTargetHeading)).setText( String.valueOf(bearing) + "°" );
	    
	    ((TextView)findViewById(R.id.txtGpsHeading)).setText( String.valueOf(BaitBoatComHelper.getGpsHeading()) );
	    
	    ((TextView)findViewById(R.id.txtTargetYaw)).setText( String.valueOf(_navigationYaw) + "°" );
	    

	    ((TextView)findViewById(R.id.txtSpeedOverGround)).setText( String.valueOf(BaitBoatComHelper.getSpeedOverGround()) + " knots");
	    
	    
	    ((TextView)findViewById(R.id.txtLat)).setText( String.valueOf(_curPosition.getLatitude()) );
	    ((TextView)findViewById(R.id.txtLon)).setText( String.valueOf(_curPosition.getLongitude()) );

	    MapHelper.UpdateBoatPosition(_curPosition,this,map);
    }
    
    /**
     * Always shows the PID yaw. With auto control on, reaching the target circle moves to the next
     * waypoint if there is one, restarts the drive from the current position and resets the PIDs.
     * After that driveToTarget is called on every tick, and at the last waypoint the index stays
     * where it is.
     */
    protected void doPid()
    {
    	((TextView)findViewById(R.id.txtPIDComp)).setText( String.valueOf(AutoPilotHelper._pidNavYaw) + "°" );
    	if ( _autoControl )
    	{
    		if ( AutoPilotHelper._curNavState == AutoPilotHelper.NavigationState.STATE_HIT_TARGET_CIRCLE 
    				&& (curPointIndex+1)<points.size())
    		{
    			curPointIndex++;
    			AutoPilotHelper.startDriveToTarget(points.get(curPointIndex),BaitBoatComHelper.getCurrentPosition());
    			PIDHelper.reset_PIDs();
    		}
    		AutoPilotHelper.driveToTarget();
    	}
    }
    
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.activity_sensorsystem);

	    // SetupMap creates the map and the waypoint list, which the first SubscribePositionUpdates
	    // call uses.
	    SetupMap();
	    SubscribePositionUpdates();
	    
    	InitPaintSurface();

	    
		// The first run comes after 20 ms, then one every 200 ms. Both calls touch views, so the
		// task is posted to the UI thread.
		t = new Timer();
		t.schedule(new TimerTask() 
		{
			public void run() 
			{
		    	runOnUiThread(new Runnable()
			    {
			        public void run()
			        {
			        	SubscribePositionUpdates();
			        	doPid();
			        }
			    });
			}
		}, 20, 200);

		
		// Resets the PIDs, centres the map on the boat and removes every overlay. It then draws a
		// red line from the current position to the target and adds a marker at the target.
		Button btnReCenter = (Button)findViewById(R.id.btnResetPid);
		btnReCenter.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				PIDHelper.reset_PIDs();
				map.getController().setCenter(_curPosition);
				map.getOverlays().clear();

				List<Overlay> mapOverlays = map.getOverlays();
				PathOverlay myPathOverlay = new PathOverlay(Color.RED, SensorSystemsActivity.this);
				myPathOverlay.addPoint(_curPosition);
				myPathOverlay.addPoint(_targetPoint);				
				map.getOverlays().add(myPathOverlay);
				

				mapOverlays = map.getOverlays();
				mapOverlays.add( MapHelper.createSpotOverlay(SensorSystemsActivity.this,_targetPoint,false) );
				
			}
		});
		
		
		Button btnSaveTargetPos = (Button)findViewById(R.id.btnSavePos);
		btnSaveTargetPos.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A copy is stored, so the waypoint no longer shares an object with _curPosition.
				_targetPoint = _curPosition.clone();
				points.add(_targetPoint);
				map.getController().setCenter(_curPosition);
			}
		});
		
		Button btnAutoControl = (Button)findViewById(R.id.btnAutoControl);
		btnAutoControl.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Needs at least one saved point, so the press does nothing before the first one.
				if (points.isEmpty())
					return;
				// Turning auto control off also resets the index and starts a drive, but doPid
				// drives only while the flag is on.
				_autoControl = !_autoControl;
				curPointIndex = 0;
				// Each press restarts from the first point.
				AutoPilotHelper.startDriveToTarget( points.get(curPointIndex), BaitBoatComHelper.getCurrentPosition());
			}					
		});
		
    	Button closeSensorSystems = (Button)findViewById(R.id.btnCloseSensor);
    	closeSensorSystems.setOnClickListener( new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
			    setResult( Activity.RESULT_OK);
			    finish();	
			}
    	});
	}
	

	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/** Runs the position and PID updates from onCreate until onDestroy. */
	Timer t;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		t.cancel();
	}

	
}
