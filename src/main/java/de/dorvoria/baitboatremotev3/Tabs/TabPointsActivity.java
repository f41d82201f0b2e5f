/*
 * Lists saved points newest first, hiding any whose position lies farther than the distance chosen
 * in the range spinner, and lets the user select, edit, delete or add points. loadPoints rebuilds
 * the list from SavedPointsHelper after each change, on resume and on spinner changes, filling
 * DisplayUUIDs in step with the rows. A row click maps back through DisplayUUIDs and stores the
 * point's id in curSelectedPointId, which the save and delete buttons act on. A selected point
 * with a position also pans the map to it. New points come from a dialog prefilled with the boat's
 * position or from AddPointsMapActivity.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import de.dorvoria.baitboatremotev3.CustomDialogs.SavePositionDialog;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.Comperator.RunnableWithArg;
import de.dorvoria.baitboatremotev3.Helper.Comperator.SavePointsDateComperator;
import de.dorvoria.baitboatremotev3.Helper.Comperator.SpinnerRangeFilter;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper.SavePointsContainer;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper.SavedPointObject;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import org.osmdroid.util.GeoPoint;

public class TabPointsActivity extends Activity
{
	GoogleMap map;
	/**
	 * Id of the highlighted point, or null when none or the header is chosen; save and delete do
	 * nothing while it is null.
	 */
	UUID curSelectedPointId;
	/**
	 * Entry i belongs to list row i+1, because row 0 is the header; rebuilt on each loadPoints.
	 */
	ArrayList<UUID> DisplayUUIDs;						// Each displayed point, its UUID
	ArrayAdapter<String> DisplayedPointsAdapter;
		
	private void initiatePopupWindow()
	{		
		// The current position is passed to the dialog as two decimal strings.
		GeoPoint curPosition = BaitBoatComHelper.getCurrentPosition();
		
		SavePositionDialog savePositionDialog = new SavePositionDialog();
		// Both callbacks, on save and on choose, reload the list so the change shows at once.
		savePositionDialog.setCallbacks(new Runnable()
		{
			// OnSave Action
			@Override
			public void run()
			{
				loadPoints();
			}
		}
		, new RunnableWithArg()
		{
			// OnChoose Action
			@Override
			public void run()
			{
				loadPoints();
			}
		}).setPosition(String.valueOf(curPosition.getLatitude()), String.valueOf(curPosition.getLongitude())).show(getFragmentManager(), "SavePositionDialog");
		
	}
	
	/**
	 * The keys must match the from-array given to the SimpleAdapter in loadPoints; they hold name,
	 * date and distance, and the header row uses them too.
	 */
	void addItemToHashMap(String _name, String _date, String _distance, ArrayList<HashMap<String, String>> aList) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("train", _name);
		hm.put("from", _date);
		hm.put("to", _distance);
		aList.add(hm);
	}	

	private void loadPoints()
	{
		SavePointsContainer savedPoints = SavedPointsHelper.getSavedPoints();
		
		if (savedPoints == null)
		{
			// With no saved container, the old list and DisplayUUIDs stay as they were.
			return;
		}
		
		DisplayUUIDs = new ArrayList<UUID>(); 
		
		// Display all points inside a listview
		final ListView pointLsv = (ListView) findViewById(R.id.lstPointsPointslist);		
		ArrayList<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		
		// Header
		addItemToHashMap("Name", "Datum", "Entfernung", aList);
		
		// Sort all points based on their date of save
		ArrayList<SavedPointObject> sortedPoints = savedPoints.getSavedPoints();
		// Reverses the date comparator, so the most recently saved point comes first.
		Collections.sort(sortedPoints, Collections.reverseOrder(new SavePointsDateComperator()));	
		
		GeoPoint curPosition = BaitBoatComHelper.getCurrentPosition();
		
		// Read all entries
		for(SavedPointObject curPoint : sortedPoints)
		{
			
			// If there are geo-coordinates, check whether they are inside the range.
			if (curPoint._geoPoint != null && curPoint._geoPoint.distanceTo(curPosition) > SpinnerRangeFilter.CurrentValue)
			{
				// Point outside the range, go on
				continue;
			}
			
			SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");
			
			// A missing insert date shows "N/A". The distance column converts the distance to the
			// boat with AutoPilotHelper.convertToLocalUnits, truncates it to a whole number and
			// appends m or ft from the metric setting; points without coordinates show "-".
			String curDate = curPoint.dateInsert != null ? sdfDate.format(curPoint.dateInsert) : "N/A";
			
			// Add to hashmap
			addItemToHashMap(curPoint.pointName, curDate, curPoint._geoPoint != null ? String.valueOf((int)AutoPilotHelper.convertToLocalUnits(curPoint._geoPoint.distanceTo(BaitBoatComHelper.getCurrentPosition()))+ (PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft")) : "-", aList);
			// Only rows actually added grow this list, so its indexes stay aligned with the rows
			// below the header.
			DisplayUUIDs.add(curPoint._identifier);
		}
				
		// The two arrays pair up by index: name to the first cell, date to the second, distance to
		// the third.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, aList, R.layout.points_table_row,	new String[] { "train", "from", "to" }, 
																								new int[] {R.id.TRAIN_CELL, R.id.FROM_CELL, R.id.TO_CELL });		
		pointLsv.setAdapter(simpleAdapter);
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_tablayout_points);
               
        loadPoints();
        
        // Save the edited name and position of the selected point
        ((Button)findViewById(R.id.btnPointsSavePoint)).setOnClickListener(new View.OnClickListener()
        {			
			@Override
			public void onClick(View view)
			{
				// Looks the point up again, so nothing happens when nothing is selected or the
				// point no longer exists.
				SavedPointObject curPoint = SavedPointsHelper.GetPointById(curSelectedPointId);
				
				if (curPoint == null)
				{
					return;
				}
				
				String newPointName = ((EditText)findViewById(R.id.pointsPointName)).getText().toString(); 					
				// The text must parse as a Java double with a dot decimal, or nothing is saved.
				double lat, lon;
				// For a point listed without a position these fields are empty, so parsing fails
				// and even a changed name is not saved.
				try {
					lat  = Double.parseDouble(((EditText)findViewById(R.id.txtPointsNewLat)).getText().toString());
					lon  = Double.parseDouble(((EditText)findViewById(R.id.txtPointsNewLon)).getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
								
				SavedPointsHelper.UpdatePointById(curPoint._identifier, newPointName, new GeoPoint(lat, lon));
				
				loadPoints();
			}
		});
		
        // ListView points click
        ListView targetList = (ListView) findViewById(R.id.lstPointsPointslist);
        targetList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{				
				// Reset all old background colors
        		for(int i=0;i < parent.getChildCount();i++)
        		{
        			// Only the currently visible child views are cleared; the tapped one is
        			// highlighted below.
        			View curView=((ViewGroup) parent).getChildAt(i);                
                    curView.setBackgroundColor(Color.TRANSPARENT);
        		}				
				
        		// The first row of the list view is the header
        		int cur = position >= 1 ? position - 1 : position;
        		
				// Position 0 is the header and clears the selection. Any other row reads
				// DisplayUUIDs one lower, so tapping position 2 selects entry 1.
				if (position <= 0)
				{
					curSelectedPointId = null;
				}
				else
				{
					SavedPointObject targetPoint = SavedPointsHelper.GetPointById(DisplayUUIDs.get(cur));
					
					curSelectedPointId = targetPoint._identifier;
        			
					((EditText)findViewById(R.id.pointsPointName)).setText(String.valueOf(targetPoint.pointName));
			        // A point without a position leaves both fields empty.
			        ((EditText)findViewById(R.id.txtPointsNewLat)).setText(targetPoint._geoPoint == null ? "" : String.valueOf(targetPoint._geoPoint.getLatitude()));
			        ((EditText)findViewById(R.id.txtPointsNewLon)).setText(targetPoint._geoPoint == null ? "" : String.valueOf(targetPoint._geoPoint.getLongitude()));
			                   
			        // Set background color to the element we just selected		
	                view.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
					
	                // Move map to the point
	                if (targetPoint._geoPoint != null)
	                map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(targetPoint._geoPoint.getLatitude(), targetPoint._geoPoint.getLongitude())));
	                      
				}
			}
        });
        
        // Fetched after the row listener is set, which uses the map only once a row is tapped.
        map = ((MapFragment)getFragmentManager().findFragmentById(R.id.new_tab_points_map)).getMap();
		
		((Button)findViewById(R.id.btnPointsSaveCurrent)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{				
				initiatePopupWindow();
			}
		});

        ((Button)findViewById(R.id.btnPointsAddManuel)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // onResume reloads the list when this screen returns to the front.
                Intent launchMapView = new Intent(TabPointsActivity.this, AddPointsMapActivity.class);
                startActivity(launchMapView);
            }
        });

		((Button)findViewById(R.id.btnDeleteThisPoint)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
               deleteCurPoint();
            }
        });

        // A change in the range spinner reloads the list with the new filter.
        SpinnerRangeFilter.setOnSpinnerChanged((Spinner)findViewById(R.id.pointsDistanceFilter), new Runnable()
        {
            @Override
            public void run()
            {
                loadPoints();
            }
        });
    }  
    
    /**
     * Searches the list from SavedPointsHelper for the first point whose identifier matches the
     * selection. It removes that entry, calls SavePoints(null) and reloads the list; with no match
     * nothing changes.
     */
    void deleteCurPoint()
    {
        if (curSelectedPointId == null)
        {
            return;
        }

        ArrayList<SavedPointObject> allPoints = SavedPointsHelper.getSavedPoints().getSavedPoints();

        for(int i=0;i < allPoints.size(); i++)
        {
            if (allPoints.get(i)._identifier.equals(curSelectedPointId))
            {
                allPoints.remove(i);

                SavedPointsHelper.SavePoints(null);

                loadPoints();

                return;
            }
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Sets the spinner from SpinnerRangeFilter, then reloads so the list matches the shown
        // range and picks up points saved while another screen was in front.
        SpinnerRangeFilter.updateSpinner((Spinner)findViewById(R.id.pointsDistanceFilter));

        loadPoints(); 
    }
}
