/*
 * Hosts the app's main screen: a seven-tab TabHost whose tabs each start their own activity, plus
 * a header bar refreshed by a timer. On the first creation in a process it initialises the shared
 * static helpers, seeds a default route and default points when none are stored, and offers to
 * reconnect to the last known Bluetooth boat device. tryAutoConnect and startBtConnect call each
 * other, so a failed connection attempt leads back to the popup with failure text. The timer tick
 * reads and clears per-interval counters in InputFIFO, shows depth, battery, GPS and autopilot
 * data, and raises depth and battery warnings only while isActive, which onResume and onPause
 * toggle.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.TabActivity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

import de.dorvoria.baitboatremotev3.BluethoothConnection.BluetoothService;
import de.dorvoria.baitboatremotev3.CustomDialogs.AutoconnectPopup;
import de.dorvoria.baitboatremotev3.CustomDialogs.BTConnectionWatcher;
import de.dorvoria.baitboatremotev3.CustomDialogs.BTRestartWatcher;
import de.dorvoria.baitboatremotev3.CustomDialogs.WarningDialog;
import de.dorvoria.baitboatremotev3.CustomDialogs.WarterDepthWarningDialog;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper.BaitBoatActionHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BatteryHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.InputFIFO;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationTest;
import de.dorvoria.baitboatremotev3.NMEAConnect.Connection.RaymarineConnect;
import de.dorvoria.baitboatremotev3.R;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.util.GeoPoint;

public class BaitBoatTabLayoutActivity extends TabActivity {

    /**
     * Static, so the helper setup in onCreate runs once per process and is skipped when a later
     * instance of this activity is created.
     */
    public static boolean InitializedHelper = false;

    /**
     * Shared by every instance: onCreate cancels any timer left from an earlier instance before
     * scheduling its own, and onDestroy cancels it and sets it to null.
     */
    private static Timer myTimer = new Timer();
    private ServerSocket serverSocket;
    public static TabApActivity _activityAP;

    /**
     * Last value shown in the header's signal field, rewritten on each timer tick as the received
     * byte count times three.
     */
    public static double signalStrength = 0L;

    /**
     * Set to 1 in multi-window mode and 0 otherwise; this class reads it only in onCreate, so a
     * change takes effect when the activity is next created.
     */
    public static int setPadding = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("CRT", "closing");

        if (myTimer != null) {
            // Cancelling stops further ticks, which would otherwise keep posting view updates to
            // this destroyed activity.
            myTimer.cancel();
            myTimer = null;
        }

        if (serverSocket != null)
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * Returns the device model name
     */
    public static String getModelNumber() {
        return Build.MODEL;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        Log.d("MWTEST", "getModelNumber: " + getModelNumber());

        BaitBoatTabLayoutActivity.setPadding = isInMultiWindowMode ? 1 : 0;
    }

    /**
     * Static, so once the popup has been shown, later automatic attempts with null text are
     * skipped for the rest of the process, while a retry that passes failure text can still show
     * it.
     */
    public static boolean _autoConnectShown = false;

    /**
     * Reconnects in two stages: the callback handed to BTRestartWatcher resets the connection flag
     * and connects on the UI thread. It then attaches a BTConnectionWatcher, whose callback
     * reopens the popup through tryAutoConnect with the failure text, which bypasses the
     * shown-once guard.
     */
    public void startBtConnect(final String address) {
        new BTRestartWatcher(this, new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before connecting, so until the new link sets it again the
                        // header shows the -DEMO suffix and tryAutoConnect treats the boat as
                        // disconnected.
                        BaitBoatComHelper.isConnected = false;
                        BaitBoatComHelper.connect(address);

                        new BTConnectionWatcher(BaitBoatTabLayoutActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                // if this is executed, the first connection try was not successful.
                                // try again but inform the user, that there is something wrong!
                                tryAutoConnect(getString(R.string.rw_bt_connectionfail));
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Shows AutoconnectPopup only when a last known boat device exists and no link is up;
     * confirming the popup passes that device's address to startBtConnect. Null text is the
     * automatic case from onCreate: the first call shows the popup and sets the flag, and a later
     * recreation returns at the guard. Non-null text replaces the popup message and skips the
     * guard.
     */
    public void tryAutoConnect(String alternativeText) {
        if (_autoConnectShown && alternativeText == null)
            return;

        final BluetoothDevice lastKnownDevice = BluetoothService.getLastKnownBaitBoatDevice();

        if (lastKnownDevice != null) {
            if (!BaitBoatComHelper.isConnected) {
                AutoconnectPopup popup = new AutoconnectPopup();

                popup.setDeviceName(lastKnownDevice.getName());

                if (alternativeText != null)
                    popup.setAltText(alternativeText);

                popup.setCallbacks(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startBtConnect(lastKnownDevice.getAddress());
                            }
                        });
                    }
                });
                popup.show(getFragmentManager(), "AutoConnectPopup");
                _autoConnectShown = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen from turning off while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AppUpdater appUpdater = new AppUpdater(this);
        appUpdater.setUpdateFrom(UpdateFrom.GOOGLE_PLAY);
        // Starts a check for a newer release on Google Play through the AppUpdater library.
        appUpdater.start();

        // PreferencesHelper receives its application context inside this block, ahead of the
        // EngineSettings read that decides whether to start RaymarineConnect.
        if(!InitializedHelper) {
            NavigationTest.Test();
            ConfigHelper.initConfigHelper(this);
            BaitBoatComHelper.initComHelper(this);
            SavedRoutesHelper.initRoutesHelper(this);
            SavedPointsHelper.initPointsHelper(this);


            BaitBoatComHelper.SubscribeTabletGPSPosition(this);
            PreferencesHelper.contextOfApplication = getApplicationContext();
            NavigationHelper.init();

            if(PreferencesHelper.EngineSettings.getHasChirp()) {
                // From API 11 on, the task goes to the shared thread pool so it runs in parallel
                // with other AsyncTasks instead of queuing on the default serial executor; older
                // versions use plain execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    (new RaymarineConnect()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    (new RaymarineConnect()).execute(new byte[][] { });
                }
            }
            // When no routes are stored (null or an empty list), one default route, "Ufer Route",
            // is seeded. Its drive points alternate between coordinates, Action_OpenLeft sits at
            // the "Ost Ufer" coordinates and Action_OpenRight at the "Nord Ufer" coordinates, both
            // with a value of 1 instead of 0.
            ArrayList<SavedRoutesHelper.SavedRouteObject> routes = SavedRoutesHelper.getCurRoutes().getRoutes();
            if(routes == null || routes.size() <= 0)
            {

                ArrayList<SavedRoutesHelper.SavedRoutePointObject> ptsRoute = new ArrayList<SavedRoutesHelper.SavedRoutePointObject>();
                ptsRoute.add(SavedRoutesHelper.CreatePointsObject(new GeoPoint(51.306596, 6.572860), "drive", 0, "Mitte"));
                ptsRoute.add(SavedRoutesHelper.CreatePointsObject(new GeoPoint(51.306596, 6.572258), "drive", 0, "Ost Ufer"));
                ptsRoute.add(SavedRoutesHelper.CreatePointsObject(new GeoPoint(51.306596, 6.572860), "drive", 0, "Mitte"));
                ptsRoute.add(SavedRoutesHelper.CreatePointsObject(new GeoPoint(51.306596, 6.572258), SavedRoutesHelper.Action_OpenLeft, 1, "BaitBoatFunction"));
                ptsRoute.add(SavedRoutesHelper.CreatePointsObject(new GeoPoint(51.307584, 6.572118), "drive", 0, "Nord Ufer"));
                ptsRoute.add(SavedRoutesHelper.CreatePointsObject(new GeoPoint(51.307584, 6.572118), SavedRoutesHelper.Action_OpenRight, 1, "BaitBoatFunction"));
                SavedRoutesHelper.AddNewRoute("Ufer Route", ptsRoute);
            }

            ArrayList<SavedPointsHelper.SavedPointObject> pointObjects = SavedPointsHelper.getSavedPoints().getSavedPoints();

            // Likewise, five default points are seeded when none are stored; "Start Punkt" and
            // "Home" share the same coordinates.
            if(pointObjects == null || pointObjects.size() <= 0)
            {
                SavedPointsHelper.AddNewPoint("Start Punkt", new GeoPoint(51.305783, 6.572860));
                SavedPointsHelper.AddNewPoint("Ost Ufer", new GeoPoint(51.306596, 6.572258));
                SavedPointsHelper.AddNewPoint("Nord Ufer", new GeoPoint(51.307584, 6.572118));
                SavedPointsHelper.AddNewPoint("West Ufer", new GeoPoint(51.307013, 6.573409));
                SavedPointsHelper.AddNewPoint("Home", new GeoPoint(51.305783, 6.572860));
            }
            // Set only after the seeding, so an exception above leaves it false and the whole
            // block runs again on the next creation.
            InitializedHelper = true;
        }
        // Null marks the automatic attempt, which respects the shown-once flag.
        tryAutoConnect(null);

        // requestWindowFeature must come before setContentView, or Android throws; the fullscreen
        // flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.new_tablayout1);


        // these tablet models get extra top padding in multi window mode
        if (getModelNumber().equals("SM-T510") || getModelNumber().equals("SM-T515") || getModelNumber().equals("SM-T590") )
            if (BaitBoatTabLayoutActivity.setPadding > 0) {
                // Adds 30 pixels of top padding, only when setPadding was already 1 at the time
                // this activity was created.
                LinearLayout lnrMasterLayout = findViewById(R.id.lnrMasterLayout);
                lnrMasterLayout.setPadding(0, 30, 0, 0);
            }

        TabHost tabHost = getTabHost();
        // Each time the autopilot tab becomes current, its activity's StartAp runs; the other tabs
        // get no hook here.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                //Get Current Activity
                Activity activity = getCurrentActivity();

                if (activity instanceof TabApActivity) {
                    ((TabApActivity) activity).StartAp();
                }
            }
        });

        // Tab for manual control
        TabHost.TabSpec manuelTab = tabHost.newTabSpec("Manuel");
        // setting Title and Icon for the Tab
        manuelTab.setIndicator("Manuel", getResources().getDrawable(R.drawable.icon_manuel_tab));
        Intent manuelIntent = new Intent(this, TabManuelActivity.class);
        manuelTab.setContent(manuelIntent);

        // Tab for points
        TabHost.TabSpec pointsTab = tabHost.newTabSpec("Points");
        pointsTab.setIndicator("Points", getResources().getDrawable(R.drawable.icon_points_tab));
        Intent pointsIntent = new Intent(this, TabPointsActivity.class);
        pointsTab.setContent(pointsIntent);

        // Tab for autopilot
        TabHost.TabSpec apTab = tabHost.newTabSpec("Autopilot");
        apTab.setIndicator("Autopilot", getResources().getDrawable(R.drawable.icon_ap_tab));
        Intent apIntent = new Intent(this, TabApActivity.class);
        apTab.setContent(apIntent);

        // Tab for routes
        TabHost.TabSpec routesTab = tabHost.newTabSpec("Routes");
        routesTab.setIndicator("Routes", getResources().getDrawable(R.drawable.icon_routes_tab));
        Intent routesIntent = new Intent(this, TabRoutesActivity.class);
        routesTab.setContent(routesIntent);

        // Tab for settings
        TabHost.TabSpec settingsTab = tabHost.newTabSpec("Settings");
        settingsTab.setIndicator("Settings", getResources().getDrawable(R.drawable.icon_routes_tab));
        Intent settingsTabIntent = new Intent(this, TabApSettings.class);
        settingsTab.setContent(settingsTabIntent);

// Tab for howto
        TabHost.TabSpec aboutTab = tabHost.newTabSpec("Howto");
        // Empty label, so this tab shows only the logo icon.
        aboutTab.setIndicator("", getResources().getDrawable(R.drawable.icon_routes_logo));
        Intent aboutTabIntent = new Intent(this, TabAboutActivity.class);
        aboutTab.setContent(aboutTabIntent);

        // Tab for map
        TabHost.TabSpec mapTab = tabHost.newTabSpec("Mapping");
        mapTab.setIndicator("Mapping", getResources().getDrawable(R.drawable.icon_points_tab));
        Intent mapTabIntent = new Intent(this, AddPointsMapActivity.class);
        mapTab.setContent(mapTabIntent);

        // Adding all TabSpec to TabHost
        tabHost.addTab(apTab);
        tabHost.addTab(manuelTab);
        tabHost.addTab(mapTab);
        tabHost.addTab(pointsTab);
        tabHost.addTab(routesTab);
        tabHost.addTab(settingsTab);
        tabHost.addTab(aboutTab);

        // Set Default
        tabHost.setCurrentTab(1);

        // A timer still running from an earlier instance is cancelled here, so its ticks do not
        // keep updating a dead activity.
        if (myTimer != null) {
            myTimer.cancel();
            myTimer.purge();

            myTimer = null;
        }
        myTimer = new Timer();

        // First tick after 1000 ms, then every 3000 ms. Each tick posts its work to the UI thread,
        // because a TimerTask runs on the timer's background thread and views may only be touched
        // on the UI thread.
        myTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Looked up by tag, so a depth dialog already on screen is not stacked a
                        // second time on a later tick.
                        DialogFragment waterDepth = (DialogFragment) getFragmentManager().findFragmentByTag("water_depth_warning");

                        // Warns in shallow water, 0 < depth < 1.0, while the autopilot is not
                        // IDLE. It is suppressed while the dialog is open, after a dismissal or
                        // while the app is in the background.
                        if(waterDepth == null && WarterDepthWarningDialog.lastDismissed == null &&
                                BaitBoatComHelper.getCurrentDepth() > 0 &&
                                BaitBoatComHelper.getCurrentDepth() < 1.0f && NavigationHelper.curApStatus != NavigationHelper.NavigationMode.IDLE && isActive) {
                            new WarterDepthWarningDialog().show(getFragmentManager(), "water_depth_warning");
                        }

                        // Re-arms the warning once depth exceeds 1.0. Example: after lastDismissed
                        // is set at 0.6, readings of 0.9 and 1.0 stay quiet, 1.2 clears it, and a
                        // later 0.8 warns again.
                        if(WarterDepthWarningDialog.lastDismissed != null &&
                                BaitBoatComHelper.getCurrentDepth() > 1.0f) {
                            WarterDepthWarningDialog.lastDismissed = null;
                        }

                        // Header Signalstrenght
                        TextView txtHeaderSignalStrength = findViewById(R.id.txtHeaderSignalStrength);
                        // Bytes counted since the previous tick, times three: 25 bytes gives 75.0,
                        // shown as "75.0%".
                        double tmpSignalStrength = InputFIFO.BytesReceivedInLastSec * 3;

                        txtHeaderSignalStrength.setText(!BaitBoatComHelper.isConnected || !BaitBoatComHelper.IsBooting ?
                                String.valueOf(tmpSignalStrength) + "%": "BOOTING");
                        signalStrength = tmpSignalStrength;
                        // poll and clear on every tick
                        InputFIFO.BytesReceivedInLastSec = 0;

                        // Header DistanceAP
                        TextView txtDistToHome = findViewById(R.id.txtDistanceToHome);
                        // Unit suffix picked from the metric setting; the numbers it labels come
                        // from convertToLocalUnits.
                        String localUnit = PreferencesHelper.EngineSettings.getIsMetricUnits() ?  "m" : "ft";

                        GeoPoint homePosition = AutoPilotHelper.get_homePosition();
                        String txt = "N/A";

                        // Stays N/A until a home position exists. Otherwise the distance from home
                        // to the current position is converted and truncated by the int cast, so
                        // 12.8 shows as 12.
                        if(homePosition != null)
                            txt = ((int) AutoPilotHelper.convertToLocalUnits(AutoPilotHelper.get_homePosition().distanceTo(BaitBoatComHelper.getCurrentPosition()))) + localUnit;

                        txtDistToHome.setText(txt);

                        // Header AP Status
                        TextView txtAPState = findViewById(R.id.txtAPState);
                        // Without a live link the state gets a -DEMO suffix, for example "AP:
                        // IDLE-DEMO".
                        String additionalText = BaitBoatComHelper.isConnected ? "" : "-DEMO";

                        txtAPState.setText("AP: " + NavigationHelper.curApStatus.name() + additionalText);

                        TextView txtDistToPoint = findViewById(R.id.txtDistanceToPoint);
                        txtDistToPoint.setText(((int)AutoPilotHelper.convertToLocalUnits(AutoPilotHelper._distanceToTarget))  + localUnit);

                        TextView txtSatToView = findViewById(R.id.txtSatsInView);

                        // Develop builds also show the GPS-lock and M3 counts and GetSatHdop times
                        // 30, truncated to an int.
                        if (PreferencesHelper.IsDevelopVersion) {
                            txtSatToView.setText(String.format("In View: %d (%d, %dcm, %d)",
                                    BaitBoatComHelper.GetSatellitesUsed(), 
                                    InputFIFO.NumGpsLocksReceivedInLastSec,
                                    (int) (BaitBoatComHelper.GetSatHdop() *30),
                                    InputFIFO.NumM3ReceivedInLastSec));
                        } else {
                            txtSatToView.setText(String.format("In View: %d", BaitBoatComHelper.GetSatellitesUsed()));
                        }
                        // Cleared on every tick, whichever branch ran, so each count covers only
                        // the interval since the previous tick.
                        InputFIFO.NumGpsLocksReceivedInLastSec = 0;
                        InputFIFO.NumM3ReceivedInLastSec = 0;

                        TextView txtMainBatInfo = findViewById(R.id.txtBatteryInformationMain);
                        TextView txtBackupBatInfo = findViewById(R.id.txtBatteryInformationBackup);
                        TextView txtReceiverBatInfo = findViewById(R.id.txtBatteryInformationReceiver);

                        // Indices 0, 1 and 2 feed the M, B and R rows; the same indices pick the
                        // colours and warnings below. These strings use the device's default
                        // locale, so the decimal separator can differ from the depth text.
                        txtMainBatInfo.setText(String.format("M: %.2f V -", BaitBoatComHelper.getVoltageInfo(0)));
                        txtBackupBatInfo.setText(String.format("B: %.2f V -", BaitBoatComHelper.getVoltageInfo(1)));
                        txtReceiverBatInfo.setText(String.format("R: %.2f V", BaitBoatComHelper.getVoltageInfo(2)));

                        // Depths at or below 0.1 show a placeholder; with metric units a reading
                        // of 0.05 shows as "-.-- m".
                        if(BaitBoatComHelper.getCurrentDepth() <= 0.1f) {
                            TextView txtDepth = findViewById(R.id.txtDepth);
                            txtDepth.setText("-.-- " + (!PreferencesHelper.EngineSettings.getIsMetricUnits() ? "ft" : "m"));
                        } else {
                            String append = "";

                            if(BaitBoatComHelper.getIsSimulation())
                                append = "(SIMULATOR)";

                            TextView txtDepth = findViewById(R.id.txtDepth);
                            // Locale.US keeps a dot as the decimal separator, whatever the device
                            // language.
                            txtDepth.setText(String.format(Locale.US,
                                    "Depth: %.2f %s %s",
                                    AutoPilotHelper.convertToLocalUnits(BaitBoatComHelper.getCurrentDepth()),
                                    (!PreferencesHelper.EngineSettings.getIsMetricUnits() ? "ft" : "m"), append));
                        }

                        // Battery warnings wait until the boat reports it is initialised. After a
                        // dialog for index i, SetShowedWarning(i) is called, and indices with
                        // GetShowedWarning true are skipped. The message numbers batteries from 1,
                        // so index 2 appears as 3. While paused, nothing is marked, so the warning
                        // appears on a tick after resume.
                        if(BaitBoatComHelper.IsBaitBoatInitialized) {
                            for (int i = 0; i < 3; i++) {
                                if (BatteryHelper.GetBatteryState(i) == BatteryHelper.BatteryState.STATE_WARNING && !BatteryHelper.GetShowedWarning(i) && isActive) {
                                    String format = String.format(getString(R.string.modal_battery_low_text), i + 1);
                                    (new WarningDialog()).setText(
                                            format,
                                            getString(R.string.modal_battery_low_title)).show(getFragmentManager(), "BatteryState");
                                    BatteryHelper.SetShowedWarning(i);
                                }
                            }
                        }

                        // Colours are refreshed on every tick, regardless of the initialisation
                        // check above.
                        txtMainBatInfo.setTextColor(BatteryHelper.GetColorIndicator(0));
                        txtBackupBatInfo.setTextColor(BatteryHelper.GetColorIndicator(1));
                        txtReceiverBatInfo.setTextColor(BatteryHelper.GetColorIndicator(2));

                        // Bold italic marks whichever of the main or backup battery is currently
                        // selected; the receiver row keeps its style.
                        if(BaitBoatActionHelper.Various.BackupBattery.isMainSelected()){
                            txtMainBatInfo.setTypeface(null, Typeface.BOLD_ITALIC);
                            txtBackupBatInfo.setTypeface(null, Typeface.NORMAL);
                        } else {
                            txtMainBatInfo.setTypeface(null, Typeface.NORMAL);
                            txtBackupBatInfo.setTypeface(null, Typeface.BOLD_ITALIC);
                        }
                    }
                });
            }
        }, 1000, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isActive gates both warning dialogs, so none open while the activity is paused.
        isActive = true;

        TabHost host = getTabHost();
        // Every tab title is set to opaque white each time the activity resumes.
        for(int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) host.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#FFFFFFFF"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    /**
     * Written by onResume and onPause and read by the timer tick on the UI thread.
     */
    private boolean isActive = true;
}
