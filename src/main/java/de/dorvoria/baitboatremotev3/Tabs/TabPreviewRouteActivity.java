/*
 * Shows one saved route on an osmdroid map and as a waypoint list, and lets the user reorder or
 * delete waypoints in a cached working copy of that route. getCurrentTempRoute loads the route
 * named by TabCurRouteHelper._curRouteId into _tempRoute once. onCreate and onResume clear that
 * cache and call loadRouteActions, which rebuilds the list and fields and then calls drawMap.
 * Tapping a row sets the selection and the drawing's start point and redraws. The up, down and
 * delete buttons go through moveItemInList, which changes the cached route's point list and
 * reloads everything.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.Helper.Map.MapHelper;
import de.dorvoria.baitboatremotev3.Helper.Map.RouteHelper;
import de.dorvoria.baitboatremotev3.Helper.Map.SimpleTextOverlay;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

public class TabPreviewRouteActivity extends Activity{

	MapView map;
	/**
	 * Identifier of the waypoint picked in the list, or null when nothing or the header row is
	 * picked.
	 */
	UUID curSelectedActionId;
	/**
	 * Waypoint identifiers in list order, without the header row, so list position p maps to index
	 * p - 1.
	 */
	ArrayList<UUID> DisplayUUIDs;
	/**
	 * Cached route returned by getCurrentTempRoute; null means the next call fetches it again.
	 */
	SavedRoutesHelper.SavedRouteObject _tempRoute = null;
	/**
	 * Geo point of the picked waypoint, used by drawMap as the origin of all lines instead of the
	 * route's first point.
	 */
	GeoPoint _selStartPoint = null;
	
	/**
	 * Builds one list row; the keys train, from and to match the SimpleAdapter column mapping in
	 * loadRouteActions, in that order.
	 */
	void addItemToHashMap(String train, String from, String to, ArrayList<HashMap<String, String>> aList)
	{
	    HashMap<String, String> hm = new HashMap<String, String>();
	    hm.put("train",train);
	    hm.put("from",from);
	    hm.put("to",to);
	    aList.add(hm);
	}
	
	/**
	 * Returns the cached route, or looks it up by the shared current id on first use. If the
	 * lookup yields null, nothing is cached and the next call looks it up again.
	 */
	private SavedRoutesHelper.SavedRouteObject getCurrentTempRoute()
	{		
		if(_tempRoute != null)
		{
			return _tempRoute;
		}
		_tempRoute = SavedRoutesHelper.GetRouteById(TabCurRouteHelper._curRouteId);
		// Clears the helper's route cache right after the lookup, so only _tempRoute keeps the
		// loaded object here.
		SavedRoutesHelper.clearRouteCache();
		return _tempRoute;
	}
	
	private void drawMap()
	{
		// Removes every overlay first, so repeated redraws after a selection change do not stack
		// lines and markers.
		map.getOverlays().clear();
		
		final ArrayList<GeoPoint> pointList = new RouteHelper(getCurrentTempRoute()).GetValidGeoPoints();
			
		if(pointList != null)
		{
				// zoom to the route bounds after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	MapHelper.animateToBoundingBox(TabPreviewRouteActivity.this,map,BoundingBoxE6.fromGeoPoints(pointList));
                    }
                }, 400);
		}
		
		if(pointList != null)
		{
			// Falls back to the first valid point when no waypoint is picked, or when the picked
			// waypoint has no geo point.
			GeoPoint oldPoint = _selStartPoint;
			if(oldPoint == null)oldPoint = pointList.get(0);
			
			if(oldPoint != null)
			{
		        // oldPoint never changes inside the loop, so every line runs from the start point.
		        // For start A and points B and C, the lines are A-B and A-C, each labelled with
		        // its distance from A. Index 0 is skipped because it is the default start.
		        for(int i = 1;i < pointList.size();i++)
		        {
		        	GeoPoint curPoint = pointList.get(i);
		        	
		        	// don't draw when distance = 0
		        	if (!curPoint.equals(oldPoint)) {
		        		PathOverlay newPo = new PathOverlay(Color.RED, this);
	
		        		newPo.addPoint(oldPoint);
		        		newPo.addPoint(curPoint);
		        			        			        		
		        		// distanceTo returns metres, and the result is converted to the user's
		        		// units. The int cast truncates, so 12.9 shows as 12.
		        		int distanceInt = (int) AutoPilotHelper.convertToLocalUnits(curPoint.distanceTo(oldPoint));
		        		String distanceText = String.format("%d%s", distanceInt, PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft");
		        		
	        			// Later overlays draw on top, so each distance label sits above its spot
	        			// marker and line.
	        			map.getOverlays().add(newPo);	        			
		        		map.getOverlays().add(MapHelper.createSpotOverlay(this, curPoint, false));
	        			map.getOverlays().add(new SimpleTextOverlay(this, curPoint, distanceText));
		        	}	        	
		        }        
				
		        //start pos
				Drawable marker = getResources().getDrawable(R.drawable.my_location_64_64);
				/* ItemizedIconOverlay - Handling */
				OverlayItem overlayItem = new OverlayItem(UUID.randomUUID().toString(), "Start", "Route Start", oldPoint);
				overlayItem.setMarker(marker);
				overlayItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
				ArrayList<OverlayItem> overlayArray = new ArrayList<OverlayItem>();
				overlayArray.add(overlayItem);
				ItemizedIconOverlay<OverlayItem> mMyLocationOverlay = new ItemizedIconOverlay<OverlayItem>(this, overlayArray, null); 
				map.getOverlays().add(mMyLocationOverlay);
			}
		}
	}
	
	/**
	 * Does nothing when no route can be loaded, which leaves the list, the fields and the map
	 * untouched.
	 */
	private void loadRouteActions() {
		if(getCurrentTempRoute() != null)
		{
			// The home position only changes the header text. The distances below are always
			// measured from the boat's current position.
			GeoPoint homePos = AutoPilotHelper.get_homePosition();
			DisplayUUIDs = new ArrayList<UUID>();
			ListView pointsLView = (ListView) findViewById(R.id.lstEditRouteRouteActions);
	        
	        ArrayList<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		    // Row 0 is this header, which is why every click handler subtracts 1 from the list
		    // position.
		    addItemToHashMap("Name", "Aktion", (homePos != null) ? "Entfernung(home)" : "Entfernung", aList);
	        
	        for(SavedRoutesHelper.SavedRoutePointObject curWP : getCurrentTempRoute().getRouteGeoPoints())
	        {
	        	String dstText = "-";	        	
	        	// Only points with a geo point and an action that is null or "drive" get a
	        	// distance. Every other row shows "-".
	        	if(curWP.getGeoPoint() != null && (curWP.action == null || curWP.action.equals("drive")))
	        	{
	        		dstText = String.valueOf((int)AutoPilotHelper.convertToLocalUnits(BaitBoatComHelper.getCurrentPosition().distanceTo(curWP.getGeoPoint())));
	        		dstText += PreferencesHelper.EngineSettings.getIsMetricUnits()?"m":"ft";
	        	}
	        	addItemToHashMap((curWP.description != null) ? curWP.description : "N/A", curWP.action, dstText , aList);
	        	
	        	// Added in the same order as the rows, keeping DisplayUUIDs aligned with list
	        	// positions.
	        	DisplayUUIDs.add(curWP._identifier);	
	        }
	        
	        ListAdapter adapter = new SimpleAdapter(this, aList, R.layout.er_points_table_row,new String[] { "train", "from", "to" },new int[] { R.id.TRAIN_CELL, R.id.FROM_CELL, R.id.TO_CELL });
	        pointsLView.setAdapter(adapter);	        
		((EditText)findViewById(R.id.txtEditRouteName)).setText(String.valueOf(getCurrentTempRoute()._routeName));
		((EditText)findViewById(R.id.txtEditRouteDesc)).setText(String.valueOf(getCurrentTempRoute()._routeIdentifier));
		// Redraws the map last, after the list reflects the current point order.
		drawMap();
		}
	}
	
	/**
	 * num 0 swaps the picked waypoint with the next one, 1 swaps it with the previous one, and -1
	 * removes it. For example, a pick at index 2 with num 1 swaps indices 2 and 1. Moves past
	 * either end, and an id no longer in the list, change nothing.
	 */
	void moveItemInList(int num)
	{
		if(curSelectedActionId == null)return;
		
		ArrayList<SavedRoutesHelper.SavedRoutePointObject> items = getCurrentTempRoute().getRouteGeoPoints();
		for(int i = 0;i < items.size();i++)
		{
			if(items.get(i)._identifier.equals(curSelectedActionId))
			{
				// Returns right after the change, because the list was just modified while being
				// scanned by index.
				if(num == 0 && i < items.size() -1)
				{
					Collections.swap(items, i, i + 1);
					loadRouteActions();
					return;
				} else if(num == 1 && i >= 1) {
					Collections.swap(items, i, i -1);
					loadRouteActions();
					return;
				} else if(num == -1) {
					items.remove(i);
					loadRouteActions();
					return;
				}
			}
		}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// reset temp route cache
		_tempRoute = null;
		
		// stop running routes, if running..
		NavigationHelper.stop();
		
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.new_tablayout_previewroute);
	    
		map = (MapView) findViewById(R.id.mapEditRoutes1123);
		map.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);

		GeoPoint currentLocation = BaitBoatComHelper.getCurrentPosition();
		IMapController mapController = map.getController();
		// The map starts centred on the boat's position at zoom 17. drawMap later animates it to
		// the route bounds.
		mapController.setCenter(currentLocation);
		map.setBuiltInZoomControls(true);
		map.setMaxZoomLevel(21); 
    	mapController.setZoom(17);
    	map.setUseDataConnection(true); // allows tiles to be downloaded
    	map.setMultiTouchControls(true);
		
		if(TabCurRouteHelper._curRoute == null)
		{
			// finish() only schedules the close, so the rest of onCreate still runs.
			finish();
		}
		
		loadRouteActions();

		Button abortBtn = (Button) findViewById(R.id.btnEditRouteAbort);
		
		abortBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The abort button reports RESULT_OK and closes without further changes here.
				setResult(RESULT_OK);
				finish();
			}
		});
				
		ListView lView = (ListView) findViewById(R.id.lstEditRouteRouteActions);
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				// getChildCount covers only the visible row views, so every visible row loses its
				// highlight before the new one is set.
				for(int i = 0; i < parent.getChildCount();i++)
    			{
					parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
    			}
				// A tap on the header clears the selection but leaves the map as drawn.
				if(position <= 0)
				{
					curSelectedActionId = null;
				} else {
					curSelectedActionId = DisplayUUIDs.get(position - 1);
					itemView.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light)); 

					// A waypoint without a geo point yields null here, and drawMap then starts
					// from the first valid point again.
					_selStartPoint = getCurrentTempRoute().getRouteGeoPoints().get(position - 1).getGeoPoint();
					drawMap();
				}
			}
		});
		
		ImageButton upBtn = (ImageButton)findViewById(R.id.btnMoveUp);
		upBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Up maps to 1, down to 0 and delete to -1, the codes moveItemInList expects.
				moveItemInList(1);
			}
		});
		
		ImageButton downBtn = (ImageButton)findViewById(R.id.btnMoveDown);
		downBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveItemInList(0);
			}
		});
		
		ImageButton delBtn = (ImageButton)findViewById(R.id.btnDelete);
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveItemInList(-1);
			}
		});		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// reset temp route cache
		_tempRoute = null;
		
		// The cache was cleared above, so the route is fetched again by id before the list and map
		// are rebuilt.
		loadRouteActions();
	}
}
