package de.dorvoria.baitboatremotev3.Tabs;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.LineGraphView;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.ApNewLib;
import de.dorvoria.baitboatremotev3.Helper.Navigation.ApNewLibACPID;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.PIDHelper;
import de.dorvoria.baitboatremotev3.R;

import java.util.Timer;
import java.util.TimerTask;

public class TabPidDebugActivity extends Activity
{
	public static GraphViewSeries setPoint;
	public static GraphViewSeries processValue;
	public static GraphViewSeries output;
	/**
	 * X position of the next sample; the reset in onCreate sets it to 0 before the first tick.
	 */
	public static int curIndex = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate( savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.new_tablayout_piddebug);
		initGraph();
		// AddDebugData finds every label through this reference, so it is set before the timer
		// starts.
		act = this;
		
		resetGraphData();
		
		findViewById(R.id.btnSaveNewPid).setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View view)
			{
				// A comma is turned into a dot so decimal-comma text parses, e.g. "0,25" becomes
				// 0.25. Empty or non-numeric text leaves the gains unchanged.
				float pidP, pidI, pidD;
				// All three fields are parsed before any gain is written, so one bad field leaves
				// all three gains unchanged.
				try {
					pidP = Float.parseFloat(((TextView)findViewById(R.id.settingsPIDp)).getText().toString().replace(",", "."));
					pidI = Float.parseFloat(((TextView)findViewById(R.id.settingsPIDi)).getText().toString().replace(",", "."));
					pidD = Float.parseFloat(((TextView)findViewById(R.id.settingsPIDd)).getText().toString().replace(",", "."));
				} catch (NumberFormatException e) {
					return;
				}
				
				ApNewLib.initp = pidP;
				ApNewLib.initi = pidI;
				ApNewLib.initd = pidD;
				
				AutoPilotHelper.reset_pid();
			}
		});

        ((Button)findViewById(R.id.btnResetGraph)).setText("Switch / Start");

        ((Button)findViewById(R.id.btnResetGraph)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the test heading: any value above 152 becomes 150 and any other value
                // becomes 330, so repeated presses alternate between 150 and 330.
                if (AutoPilotHelper.debugHeading > 152)
                    AutoPilotHelper.debugHeading = 150;
                else
                    AutoPilotHelper.debugHeading = 330;

                BaitBoatComHelper.DEBUGOFFSET = 0;
                AutoPilotHelper.reset_pid();

                // The target lies 400.0 metres from the current position on a bearing of 60
                // degrees, using osmdroid's distance-then-bearing order.
                NavigationHelper.startDriveToPoint(BaitBoatComHelper.getCurrentPosition().destinationPoint(400.0d, 60));
            }
        });
		
		dataTimer = new Timer();
		// Fires every 100 ms after a 100 ms delay. Drawing is posted to the UI thread because
		// views may only change there, and onDestroy cancels the timer.
		dataTimer.schedule(new TimerTask()
		{			
			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
                        AddDebugData(PIDHelper.dbgPIDOutputValue, PIDHelper.dbgPidMessage);
					}
				});					
			}
		}, 100, 100);	
	}
	
	private static Activity act;
	private Timer dataTimer;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dataTimer.cancel();
	}
	
	public void initGraph() {
		// Initial points spanning the y range
        GraphViewData[] points = new GraphViewData[2];
        // Both seed points sit at x 0 with y values -180 and 180, and all three series share this
        // array.
        points[0] = new GraphViewData(0, -180);
        points[1] = new GraphViewData(0, 180);

        // Rudder series
        GraphViewSeriesStyle style = new GraphViewSeriesStyle();
        style.color = Color.rgb( 0, 0, 200);
        setPoint = new GraphViewSeries("Rudder", style, points);

        // Yaw error series
        style = new GraphViewSeriesStyle();
        style.color = Color.rgb( 200, 200, 0);
        processValue = new GraphViewSeries("Yaw Error", style, points);

        // Output series
        style = new GraphViewSeriesStyle();
        style.color = Color.rgb( 200, 0, 200);
        output = new GraphViewSeries("Output", style, points);

        GraphView graphView = new LineGraphView(this, "PID Debug");
        graphView.addSeries(setPoint);
        graphView.addSeries(processValue);
        graphView.addSeries(output);
        // Shows 200 x units starting at 2, and fixes the y axis at -180 to 180 so it does not
        // rescale with each sample.
        graphView.setViewPort(2, 200);
        graphView.setScalable(true);
        graphView.setShowLegend(true);
        graphView.setManualYAxisBounds(180, -180);

        LinearLayout layoutDebug = (LinearLayout)findViewById(R.id.layoutDebugPid2);
        layoutDebug.addView(graphView);

        
		
	}
	
	public static void AddDebugData(int PidOutputValue, String curDebugMessage)
	{
		// Returns without drawing until initGraph has created the series.
		if (setPoint == null || processValue == null || output == null) {
			return;
		}
		 
		setPoint.appendData(new GraphViewData(curIndex, ApNewLib._correctionDebug), true);
        processValue.appendData(new GraphViewData(curIndex, ApNewLib._yawErrorDebug), true);

        // The output series is always fed 0.
        output.appendData(new GraphViewData(curIndex, 0), true);
   
        // Start over after 1000 samples
        curIndex++;
        // The graph holds at most 1000 samples: after the sample at x 999 the counter reaches
        // 1000, all series are cleared, and the next sample goes to x 0.
        if (curIndex == 1000)
        {
        	resetGraphData();
            curIndex = 0;
        }
        
        // Read on every tick, so the gain label follows each reset_pid.
        ApNewLibACPID myACPID = AutoPilotHelper.getAPLib();
        
        ((TextView)act.findViewById(R.id.txtDbgIntegral)).setText(String.format("Integral: %f", ApNewLib._PidIDebug));
        ((TextView)act.findViewById(R.id.txtDbgDerivate)).setText(String.format("Derivate: %f", ApNewLib._PidDDebug));
        ((TextView)act.findViewById(R.id.txtDbgError)).setText(String.format("P: %f", ApNewLib._PidPDebug));       
        
        ((TextView)act.findViewById(R.id.txtDbgAddInfo)).setText(String.format("Info: %s", curDebugMessage));
        ((TextView)act.findViewById(R.id.txtFixCourse)).setText(String.format("Ground Speed: %.2f", BaitBoatComHelper.getSpeedOverGround()));       
        ((TextView)act.findViewById(R.id.txtDbgCurrentCourse)).setText(String.format("Current Course: %d", 0));    
        ((TextView)act.findViewById(R.id.txtPidOutputCourse)).setText(String.format("PID Output Course: %d", PidOutputValue));   
        ((TextView)act.findViewById(R.id.txtDebugPidValues)).setText(String.format("PID Values: %f, %f ,%f", myACPID._kp, myACPID._ki, myACPID._kd)); 
	}

	/**
	 * Dereferences the series without a null check, so initGraph must already have run.
	 */
	private static void resetGraphData()
	{
		// Remove old values
		setPoint.resetData(new GraphViewData[0]);
		processValue.resetData(new GraphViewData[0]);
		output.resetData(new GraphViewData[0]);
		
		// Reset
		curIndex = 0;
	}
	
	@Override
	public void onResume()
    {
        super.onResume();
 
        ApNewLibACPID myACPID = AutoPilotHelper.getAPLib();
        
        ((TextView)findViewById(R.id.settingsPIDp)).setText(String.format("%.4f", myACPID._kp));
 	    ((TextView)findViewById(R.id.settingsPIDi)).setText(String.format("%.4f", myACPID._ki));
 	    ((TextView)findViewById(R.id.settingsPIDd)).setText(String.format("%.4f", myACPID._kd));
    }

}
