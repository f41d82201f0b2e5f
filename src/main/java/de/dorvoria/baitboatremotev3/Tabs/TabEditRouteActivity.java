package de.dorvoria.baitboatremotev3.Tabs;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import de.dorvoria.baitboatremotev3.CustomDialogs.ChooseActionDialog;
import de.dorvoria.baitboatremotev3.CustomDialogs.ChoosePointDialog;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.Comperator.RunnableWithArg;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper.SavedPointObject;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper.SavedRouteObject;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper.SavedRoutePointObject;
import de.dorvoria.baitboatremotev3.Helper.GoogleMap.GoogleMapAP;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import org.osmdroid.util.GeoPoint;

/**
 * Edits the route held in TabCurRouteHelper. Row 0 of the list is a header, so row n matches
 * DisplayUUIDs index n-1.
 */
public class TabEditRouteActivity extends Activity {

	ArrayAdapter<String> DisplayedPointsAdapter;
    ArrayList<UUID> DisplayUUIDs;
	UUID curSelectedActionId;
	GoogleMapAP map;
	
	/**
	 * Builds one table row. The keys train, from and to match the three cells bound in
	 * loadRouteActions.
	 */
	void addItemToHashMap(String train, String from, String to, ArrayList<HashMap<String, String>> list)
	{
		HashMap<String, String> temp = new HashMap<String, String>();
		temp.put("train", train);
		temp.put("from", from);
		temp.put("to", to);
		list.add(temp);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        //Goto Manual-Mode
        NavigationHelper.stop();

		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.new_tablayout_editroute);
		
		//Get Map Container
		map = (GoogleMapAP) getFragmentManager().findFragmentById(R.id.mapEditRoutes1123);
		map.getMap();
		
		//If no route was loaded or loading failed
		//Create new route
		if(TabCurRouteHelper._curRoute == null)
		{
			//Create and load new route
			ArrayList<SavedRoutePointObject> objs = new ArrayList<SavedRoutesHelper.SavedRoutePointObject>();
			// Creates an empty route named from whatever the name field holds now, then makes it
			// the current route.
			UUID id = SavedRoutesHelper.AddNewRoute(((EditText)findViewById(R.id.txtEditRouteName)).getText().toString(), objs);
			TabCurRouteHelper.LoadRouteById(id);
		}
		
		//Add Points to the list
		loadRouteActions();

        //region EventHandler
		
		//Add Point to current route
		((Button)findViewById(R.id.btnEditRouteAddPoint)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                //Save Description (if something was changed)
                saveRouteDescription();

				//Show List-Dialog for points
				initiatePopupWindow();
				
			}
		});

        //Add Action
        ((Button)findViewById(R.id.btnEditRouteAddAction)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //Show List-Dialog for actions
                saveRouteDescription();
                initiateAddActionPopup();

            }
        });

		//Edit Route (Accept Changes and quit)
		((Button)findViewById(R.id.btnEditRouteEditRoute)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                saveRouteDescription();

                //Set the parents result to success and end this activity now!
                setResult(RESULT_OK);
				// -1 is RESULT_OK. Points are saved on every change, so only the name and
				// description depend on this button.
				finish();
				
			}
		});
		
		//Quit without saving the route name
		((Button)findViewById(R.id.btnEditRouteAbort)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                //Set the parents result to success
                setResult(RESULT_OK);
                finish();
			}
		});
		
		((ListView)findViewById(R.id.lstEditRouteRouteActions)).setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				//Reset all entries
				for(int i = 0; i < parent.getChildCount(); i++)
				{
					// Clears the highlight of the visible row views only.
					parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
				}
				
				//Cannot select first item (header)
				if(position <= 0)
				{
					curSelectedActionId = null;
				}
				else
				{
					// Subtracts one to skip the header, e.g. row 3 selects DisplayUUIDs index 2.
					// Here position is always at least 1.
					curSelectedActionId = DisplayUUIDs.get(position - 1);
					view.setBackgroundColor(getResources().getColor( android.R.color.holo_blue_light));
				}
			}
		});
		
		//Move the point up in list
		((ImageButton)findViewById(R.id.btnMoveUp)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Direction codes for moveItemInList: 1 up, 0 down, -1 delete.
				moveItemInList(1);
			}
		});
		//Move the point down in list
		((ImageButton)findViewById(R.id.btnMoveDown)).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				moveItemInList(0);
			}
		});
		//Delete point from the list
		((ImageButton)findViewById(R.id.btnDelete)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moveItemInList(-1);
			}
		});
        //endregion
	}
	
	/**
	 * Changes the stored point list in place, then saves and redraws. Needs a selection. Moving
	 * the first entry up or the last entry down does nothing.
	 */
	void moveItemInList(int direction)
	{
		if(curSelectedActionId == null)
		{
			return;
		}
		
		//Get List, iterate it and find the id
		ArrayList<SavedRoutePointObject> pointList = SavedRoutesHelper.GetRouteById(TabCurRouteHelper._curRouteId).getRouteGeoPoints();
		
		//iterate to find the correct element
		for(int i = 0; i < pointList.size(); i ++)
		{
			// Matched by _identifier, so the selection follows the entry after it moves.
			SavedRoutePointObject obj = pointList.get(i);
			if(obj._identifier.equals(curSelectedActionId))
			{
				//down version
				if(direction == 0)
				{
					//Not last element
					if(i < pointList.size() - 1)
					{
						//Swap elements and activate changes
						Collections.swap(pointList, i, i + 1);
						
						//Save changes and re-render route
						SavedRoutesHelper.SaveRoutes(null);
						// curSelectedActionId survives the reload, so repeated presses keep moving
						// the same entry even though the highlight is gone.
						loadRouteActions();					
					}
					//else skip and do nothing
				}
				//up version
				else if(direction == 1)
				{
					//Not first element
					if(i >= 1)
					{
						//Swap elements and activate changes
						Collections.swap(pointList, i, i - 1);
						
						//Save changes and re-render route
						SavedRoutesHelper.SaveRoutes(null);
						loadRouteActions();				
					}
					//else skip and do nothing
				}
				//delete
				else if(direction == -1)
				{
					// The selection still holds the deleted id afterwards, so further presses find
					// nothing and do nothing.
					pointList.remove(i);
					
					//Save changes and re-render route
					SavedRoutesHelper.SaveRoutes(null);
					loadRouteActions();
				}
				
				//Stop after the matching element
				break;
			}
		}		
	}

	private void addActionToRoute(String actionName) {

        // A null action name from the dialog adds nothing.
        if(actionName == null)
            return;

        TabCurRouteHelper.AddActionToRoute(actionName, "BaitBoat Function");

	}

    private void initiateAddActionPopup() {

        //Build the dialog
        ChooseActionDialog dialog = (ChooseActionDialog) new ChooseActionDialog().setCallback(new RunnableWithArg(){
            @Override
            public void run() {
                // The dialog passes its result as the first argument.
                ChooseActionDialog.ChooseActionDialogResult res = (ChooseActionDialog.ChooseActionDialogResult) getArgs()[0];
                addActionToRoute(res.actionName);
                loadRouteActions();
            }
        });

        dialog.show(getFragmentManager(), "ChooseActionDialog");

    }

	private void initiatePopupWindow() {

        ChoosePointDialog dialog = (ChoosePointDialog) new ChoosePointDialog().setCallback(new RunnableWithArg() {

            @Override
            public void run() {

                ChoosePointDialog.ChoosePointDialogResult res = (ChoosePointDialog.ChoosePointDialogResult)getArgs()[0];

                // A null id means no point was chosen. The list is reloaded either way.
                if(res.selectedPointId != null) {
                    //Retrieve Point associated to the id
                    SavedPointObject point = SavedPointsHelper.GetPointById(res.selectedPointId);
                    if(point != null)
                    {
                        TabCurRouteHelper.AddPositionToRoute(point.getGeoPoint(), point.pointName);
                    }
                }

                loadRouteActions();

            }

        });

        dialog.show(getFragmentManager(), "ChoosePointDialog");
			
	}
	
	//Loads the route -> Name of route, actions and so on
	private void loadRouteActions()
	{
		//Load Route
		SavedRouteObject route = SavedRoutesHelper.GetRouteById(TabCurRouteHelper._curRouteId);
		// If the route is not found, the table keeps its old contents, but the name fields below
		// still read _curRoute.
		if(route != null)
		{
			//Get home position
			GeoPoint homePosition = AutoPilotHelper.get_homePosition();
			
			//No matter where we begin, clear up the display array
			DisplayUUIDs = new ArrayList<UUID>();
			
			ListView ra = (ListView) findViewById(R.id.lstEditRouteRouteActions);
	 
	        // Array list of points
	        ArrayList<HashMap<String, String>> points = new ArrayList<HashMap<String, String>>();
	         
	        //Add header
	        this.addItemToHashMap("Name", "Aktion",
	        		(homePosition != null ? "Entfernung(home)" : "Entfernung"), points);
	        
	        //Get all RouteGeoPoints
	        //Transform them to the display Model
	        for (SavedRoutePointObject obj : route.getRouteGeoPoints())
	        {
	        	//Make sure there is always a string in the name cell
	        	String name = (obj.description != null) ? obj.description : "N/A";
	        	String action = obj.action;
	        	String distance = "-";
	        	
	        	//Distances are only shown for drive points, actions get "-"
	        	if(obj.getGeoPoint() != null && (obj.action == null || obj.action.equals("drive")))
	        	{
		        	//calc distance to current position
		        	distance = String.valueOf((int)AutoPilotHelper.convertToLocalUnits(BaitBoatComHelper.getCurrentPosition().distanceTo(obj.getGeoPoint())))
		        			+ (PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft");
		        	
		        	//Check if Home is set	        	
		        	if(homePosition != null)
		        	{
		        		 distance += "("
		        				+ String.valueOf((int)AutoPilotHelper.convertToLocalUnits(homePosition.distanceTo(obj.getGeoPoint())))
		        				+ ((PreferencesHelper.EngineSettings.getIsMetricUnits()) ? "m" : "ft")
		        				+ ")";
		        	}
	        	}
	        	
	        	//Create Object
	        	this.addItemToHashMap(name, action, distance, points);
	        	
	        	//Add UUID
	        	DisplayUUIDs.add(obj._identifier);
	        }
	       
	        // Keys used in Hashmap
	        String[] fromWhere = { "train", "from", "to" };
	 
	        // Ids of the cells in the row layout
	        int[] toWhere = {  R.id.TRAIN_CELL,
	                			R.id.FROM_CELL,
	                			R.id.TO_CELL
	                        };
	        
	        SimpleAdapter adapter = new SimpleAdapter(this, points, R.layout.er_points_table_row, fromWhere, toWhere);
	        ra.setAdapter(adapter); 
		}
		
		//load name and identifier/description
		EditText name = (EditText) findViewById(R.id.txtEditRouteName);
		// String.valueOf shows "null" if the name is unset.
		name.setText(String.valueOf(TabCurRouteHelper._curRoute._routeName));
		
		EditText desc = (EditText) findViewById(R.id.txtEditRouteDesc);
		desc.setText(String.valueOf(TabCurRouteHelper._curRoute._routeIdentifier));
		
		//Render points (after 400 ms)
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					map.setRouteInfo(TabCurRouteHelper._curRoute.getRouteGeoPoints(), true);
				} catch(Exception ex)
				{}
			}
		}, 400);
		
	}

    void saveRouteDescription() {

        //Save the route name, generating one if it is empty

        EditText name = (EditText) findViewById(R.id.txtEditRouteName);
        String title = name.getText().toString();

        if(title.isEmpty())
        {
            title = "Autogenerated Routename #" + String.valueOf(new Random().nextInt(100));
        }

        // Saves all routes, even when the name is unchanged.
        TabCurRouteHelper.ChangeRouteName(title);

    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
