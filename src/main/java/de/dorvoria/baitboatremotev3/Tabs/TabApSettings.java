/*
 * Runs the autopilot settings tab. Most buttons open a tool screen, one switches the parent tab
 * host, one starts Bluetooth device selection, and a line graph shows a setpoint series. The two
 * series and the x counter are static, so other code can call addData without an instance; it does
 * nothing until createGraph, run from onCreate, has built the series. A device chosen in
 * DeviceListActivity comes back through onActivityResult, which reconnects BaitBoatComHelper to
 * that address.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

import de.dorvoria.baitboatremotev3.BluethoothConnection.DeviceListActivity;
import de.dorvoria.baitboatremotev3.CustomDialogs.BTConnectionWatcher;
import de.dorvoria.baitboatremotev3.CustomDialogs.BTRestartWatcher;
import de.dorvoria.baitboatremotev3.DebugActivity;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.SensorSystemsActivity;
import de.dorvoria.baitboatremotev3.Tabs.Settings.TabApSettingsActivity;

public class TabApSettings extends Activity {


    /**
     * Static so addData can reach them. They are null until createGraph runs and are replaced
     * whenever an instance runs onCreate.
     */
    public static GraphViewSeries seriesCurCurve;
    public static GraphViewSeries seriesSetpoint;

    /**
     * x of the next appended point, shared by both series. It starts at 1 and wraps to 0 after
     * 999.
     */
    public static int curIndex = 1;

    public static double fixSetPoint = 0;

    /**
     * Two seed points at x 0 with y 180 and -180. createGraph passes this same array to both
     * series.
     */
    GraphView.GraphViewData[] data = new GraphView.GraphViewData[2];
    GraphView.GraphViewData[] dataSetPoint = new GraphView.GraphViewData[2];

    /**
     * Appends the given angle to the "Setpoint" series and 0 to "Current Curve" at the same x,
     * scrolling to the newest point. When x reaches 1000, both series are cleared and x restarts
     * at 0.
     */
    public static void addData(double degrees) {
        // Only seriesSetpoint is checked because createGraph assigns both series together.
        if (seriesSetpoint != null) {
            seriesSetpoint.appendData(new GraphView.GraphViewData(curIndex, degrees), true);

            seriesCurCurve.appendData(new GraphView.GraphViewData(curIndex, 0), true);

            curIndex++;

            // The point at x 999 makes curIndex 1000, both series are emptied, and the next call
            // appends at x 0.
            if (curIndex == 1000) {
                seriesSetpoint.resetData(new GraphView.GraphViewData[]{});
                seriesCurCurve.resetData(new GraphView.GraphViewData[]{});
                curIndex = 0;
            }
        }
    }

    int num = 150;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_tablayout_ap_settings);

        Button updatePid = (Button) findViewById(R.id.btnSettingsUpdatePid);
        updatePid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabApSettings.this, TabPidDebugActivity.class);
                startActivity(intent);
            }
        });

        Button connectBtn = (Button) findViewById(R.id.btnConnectBlackbox);
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabApSettings.this, DeviceListActivity.class);
                // The chosen device comes back through onActivityResult under this request code.
                startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
            }
        });

        Button startDebugSpecificActivity = (Button) findViewById(R.id.btnApStartDebugMode);
        startDebugSpecificActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabApSettings.this, DebugActivity.class);
                startActivity(intent);
            }
        });

        Button startManuelMode = (Button) findViewById(R.id.btnStartManuel);
        startManuelMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs this activity to be hosted inside a TabActivity, and tab 5 must
                // exist there.
                final TabHost tabHost = ((TabActivity) TabApSettings.this.getParent()).getTabHost();
                tabHost.setCurrentTab(5);
            }
        });

        Button startSetupCurves = (Button) findViewById(R.id.btnApStartCurvesConfig);
        startSetupCurves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabApSettings.this, TabApSettingsActivity.class);
                startActivity(intent);
            }
        });

        Button softwareUpdate = (Button) findViewById(R.id.btnBaitBoatSoftwareUpdate);
        softwareUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabApSettings.this, TabBootloaderActivity.class);
                startActivity(intent);
            }
        });

        startOnClick(R.id.btnApStartCompass, TabOtaccActivity.class);
        startOnClick(R.id.btnApStartSensors, SensorSystemsActivity.class);
        startOnClick(R.id.btnApStartDebugOutput, TabDebugOutputActivity.class);

        createGraph();
    }

    /**
     * The button starts the screen, as the PID, Debug and Firmware buttons start theirs.
     */
    void startOnClick(int buttonId, final Class<? extends Activity> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabApSettings.this, screen);
                startActivity(intent);
            }
        });
    }

    public static final int REQUEST_CONNECT_DEVICE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_CONNECT_DEVICE) {
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {

                // Uses the AP tab instance stored by TabApActivity.onCreate as the watcher's
                // activity, so that tab must have been created first. The runnable posts back to
                // this activity's UI thread before it reads the address.
                new BTRestartWatcher(BaitBoatTabLayoutActivity._activityAP, new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // data is final so the posted runnable can read the chosen address
                                // extra.
                                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

                                // isConnected is cleared before connect, and BTConnectionWatcher
                                // is then started on the AP tab with no callback.
                                BaitBoatComHelper.isConnected = false;
                                BaitBoatComHelper.connect(address);

                                new BTConnectionWatcher(BaitBoatTabLayoutActivity._activityAP, null);
                            }
                        });
                    }
                });
            }
        }
    }

    public void createGraph() {
        data[0] = new GraphView.GraphViewData(0, 180);
        data[1] = new GraphView.GraphViewData(0, -180);

        GraphViewSeries.GraphViewSeriesStyle style = new GraphViewSeries.GraphViewSeriesStyle();
        style.color = Color.rgb(0, 0, 200);
        // Blue for the setpoint and yellow for the current curve; both series start from the same
        // seed points.
        seriesSetpoint = new GraphViewSeries("Setpoint", style, data);

        GraphViewSeries.GraphViewSeriesStyle curveStyle = new GraphViewSeries.GraphViewSeriesStyle();
        curveStyle.color = Color.rgb(200, 200, 0);
        seriesCurCurve = new GraphViewSeries("Current Curve", curveStyle, data);

        GraphView graphView = new LineGraphView(
                this // context
                , "GraphViewDemo" // heading
        );
        graphView.addSeries(seriesSetpoint); // data

        graphView.addSeries(seriesCurCurve);

        // Shows 40 x units starting at 2, and appendData with true scrolls to the newest point. Y
        // is fixed to -180..180, the same range as the seed points.
        graphView.setViewPort(2, 40);
        graphView.setScalable(true);
        graphView.setShowLegend(true);

        graphView.setManualYAxisBounds(180, -180);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutGraphSettings);
        // The graph is built in code and added to the layout, so each createGraph call adds
        // another graph view.
        layout.addView(graphView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();


    }
}
