/*
 * Lists saved routes whose centre lies within the distance chosen on a spinner filter, newest
 * first by the date comparator in reversed order, and acts on the picked one. A row tap loads the
 * route into the shared TabCurRouteHelper state, fills the name and identifier fields and shows
 * the route on the GoogleMapAP fragment. The other buttons open the editor for a result, start a
 * new route, start navigation, open a preview or delete. Edit, new route and start all read or
 * reset that shared current route. The list is rebuilt in onCreate, in onResume, after the editor
 * returns, after deletion and when the filter changes.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import de.dorvoria.baitboatremotev3.CustomDialogs.BaitSpiralInfoPopup;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.Comperator.SaveRoutesDateComperator;
import de.dorvoria.baitboatremotev3.Helper.Comperator.SpinnerRangeFilter;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.Helper.GoogleMap.GoogleMapAP;
import de.dorvoria.baitboatremotev3.Helper.Map.RouteHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import org.osmdroid.util.GeoPoint;

public class TabRoutesActivity extends Activity {

	/**
	 * Request code for the editor. onActivityResult reacts only to this code.
	 */
	public final static int REQUEST_EDIT_THIS_ROUTE = 1;

	ArrayAdapter<String> DisplayedPointsAdapter;

	GoogleMapAP map;
	ArrayList<UUID> DisplayUUIDs;
	UUID curSelectedRoutesId;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_EDIT_THIS_ROUTE)
		{			
			loadRoutes();
			
			if(TabCurRouteHelper._curRoute != null) {
				((EditText)findViewById(R.id.txtRoutesName)).setText(String.valueOf(TabCurRouteHelper._curRoute._routeName));
				((EditText)findViewById(R.id.txtRoutesDesc)).setText(String.valueOf(TabCurRouteHelper._curRoute._routeIdentifier));
			}
		}
	}


	void addItemToHashMap(String train, String from, String to, ArrayList<HashMap<String, String>> aList)
	{
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("train",train);
		hm.put("from",from);
		hm.put("to",to);
		aList.add(hm);
	}

	private void loadRoutes() {

		// Rebuilt on every load. Index i holds the id of displayed row i + 1, because row 0 is the
		// header.
		DisplayUUIDs = new ArrayList<UUID>();
		ListView pointsLView = (ListView) findViewById(R.id.lstRoutesList);

		ArrayList<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		addItemToHashMap("Nr.", "Name", "Datum", aList);

		// Sorts the list returned by getRoutes in place, in the reverse of the comparator's order.
		ArrayList<SavedRoutesHelper.SavedRouteObject> savedRoutes = SavedRoutesHelper.getCurRoutes().getRoutes();
		
		Collections.sort(savedRoutes, Collections.reverseOrder(new SaveRoutesDateComperator()));

		// Counts only the routes that pass the filter, so row numbers stay consecutive. With 5
		// routes of which 2 are in range, the rows read "1." and "2.".
		int displayRow = 1;
		
		GeoPoint curPosition = BaitBoatComHelper.getCurrentPosition();
		
		for(SavedRoutesHelper.SavedRouteObject curWP : savedRoutes)
		{
			// Compares the route centre's distance from the boat, in metres, with the spinner's
			// current value. Routes farther away get neither a row nor an entry in DisplayUUIDs.
			if(new RouteHelper(curWP).GetRouteCenter().distanceTo(curPosition) <= SpinnerRangeFilter.CurrentValue) {
				SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");  
				// Dates show as day.month.year, and routes without an insert date show "N/A".
				String dateString = (curWP.insertedAt != null) ? format.format(curWP.insertedAt) : "N/A";
				DisplayUUIDs.add(curWP._routeIdentifier);
				addItemToHashMap(String.valueOf(displayRow)  + ".", curWP._routeName, dateString, aList);
				displayRow++;
			}
		}

		ListAdapter adapter = new SimpleAdapter(this, aList, R.layout.points_table_row,new String[] { "train", "from", "to" },new int[] { R.id.TRAIN_CELL, R.id.FROM_CELL, R.id.TO_CELL });
		pointsLView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_tablayout_routes);

		loadRoutes();
		
		map = (GoogleMapAP) getFragmentManager().findFragmentById(R.id.mapViewRoutes);

		ListView rView = (ListView) findViewById(R.id.lstRoutesList);
		rView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				for(int i = 0; i < parent.getChildCount();i++)
				{
					parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
				}
				if(position <= 0)
				{
					curSelectedRoutesId = null;
				} else {
					// Position - 1 skips the header row when indexing DisplayUUIDs.
					SavedRoutesHelper.SavedRouteObject selRoute = SavedRoutesHelper.GetRouteById(DisplayUUIDs.get(position - 1));
					curSelectedRoutesId = selRoute._routeIdentifier;
					// Makes this the shared current route that the edit, preview and start actions
					// work on.
					TabCurRouteHelper.LoadRouteById(curSelectedRoutesId);
					((EditText)findViewById(R.id.txtRoutesName)).setText(String.valueOf(selRoute._routeName));
					((EditText)findViewById(R.id.txtRoutesDesc)).setText(String.valueOf(selRoute._routeIdentifier));

					itemView.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light)); 

					map.setRouteInfo(selRoute.getRouteGeoPoints(), true);
				}
			}
		});

		Button editCurRoutBtn = (Button) findViewById(R.id.btnEditThisRoute);
		editCurRoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent nextScreen = new Intent(TabRoutesActivity.this, TabEditRouteActivity.class);
				startActivityForResult(nextScreen, REQUEST_EDIT_THIS_ROUTE);
			}
		});
		
		Button addNewRoutBtn = (Button) findViewById(R.id.btnRouteAddNew);
		addNewRoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// reset current selected route object
				TabCurRouteHelper._curRoute = null;
				// Clears both the route and its id before opening the editor, so it starts without
				// a loaded route.
				TabCurRouteHelper._curRouteId = null;
				
				Intent nextScreen = new Intent(TabRoutesActivity.this, TabEditRouteActivity.class);
				startActivityForResult(nextScreen, REQUEST_EDIT_THIS_ROUTE);
			}
		});

		Button startCurRoutesBtn = (Button) findViewById(R.id.btnRoutesStartRoute);
		startCurRoutesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The cast assumes this activity is hosted inside a TabActivity; any other parent
				// throws ClassCastException.
				final TabActivity self = (TabActivity) TabRoutesActivity.this.getParent();

				final Runnable action = new Runnable() {
					@Override
					public void run() {
						
						// use a fixed position when no boat is connected
						if(!BaitBoatComHelper.isConnected)BaitBoatComHelper.setCurrentPosition(new GeoPoint(51.305783, 6.572860));
						
						if(TabCurRouteHelper._curRoute != null)
						{
							// Navigation is prepared only when a current route exists, and then
							// the parent switches to tab 0.
							NavigationHelper.prepareRoute(TabCurRouteHelper._curRoute.getRouteGeoPoints());
							self.getTabHost().setCurrentTab(0);
						}
					}
				};
				
				// If the route has bait spiral actions, the run is handed to a popup as its
				// callback, showing the left, the right or both spirals. Without such actions it
				// runs at once.
				SavedRoutesHelper.RouteBaitSpiralInfo spiralInfo = SavedRoutesHelper.CheckBaitSpiralAction(TabCurRouteHelper._curRouteId);
				if(spiralInfo != SavedRoutesHelper.RouteBaitSpiralInfo.NONE)
				{
					int drawableId = R.drawable.rt4oben_beide_gesteckt;
					if(spiralInfo == SavedRoutesHelper.RouteBaitSpiralInfo.LEFT)drawableId = R.drawable.rt4oben_l_gesteckt;
					else if(spiralInfo == SavedRoutesHelper.RouteBaitSpiralInfo.RIGHT)drawableId = R.drawable.rt4oben_r_gesteckt;
				
					BaitSpiralInfoPopup pic = new BaitSpiralInfoPopup().SetPicture(drawableId).SetCallback(action);
					pic.show(getFragmentManager(), "StartRestartRoute");
				} else {
					action.run();
				}
			}
		});
		
		Button previewRoutesBtn = (Button) findViewById(R.id.btnPreviewRoute);
		previewRoutesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabRoutesActivity.this, TabPreviewRouteActivity.class);
				// Passes the selected id as the "routeId" extra; it is null when no route is
				// picked.
				intent.putExtra("routeId", curSelectedRoutesId);
				startActivity(intent);
			}
		});
		
		Button delRoutBtn = (Button) findViewById(R.id.btnDeleteThisRoute);
		delRoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCurRoute();
			}
		});
		
		final Spinner sp = (Spinner)findViewById(R.id.routesDistanceFilter);
		SpinnerRangeFilter.setOnSpinnerChanged(sp, new Runnable(){
			@Override
			public void run() {
				loadRoutes();
			}});
	}
	
	/**
	 * Removes the picked route from the helper's route list, saves and reloads, stopping after the
	 * first match. With no selection this does nothing.
	 */
	void deleteCurRoute()
    {
    	if(curSelectedRoutesId == null)return;
    	
    	ArrayList<SavedRoutesHelper.SavedRouteObject> items = SavedRoutesHelper.getCurRoutes().getRoutes();
    	for(int i = 0;i < items.size();i++)
    	{
    		if(items.get(i)._routeIdentifier.equals(curSelectedRoutesId))
    		{
    			items.remove(i);
    			// Nothing may start, edit or preview the deleted route.
    			curSelectedRoutesId = null;
    			TabCurRouteHelper._curRoute = null;
    			TabCurRouteHelper._curRouteId = null;
    			
    			SavedRoutesHelper.SaveRoutes(null);
    			loadRoutes();
    			break;
    		}
    	}
    }
	
	@Override
	public void onResume()
	{
		super.onResume();

		final Spinner sp = (Spinner)findViewById(R.id.routesDistanceFilter);
		// Updates the spinner before the list is rebuilt against the filter value.
		SpinnerRangeFilter.updateSpinner(sp);
		
		loadRoutes();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
}
