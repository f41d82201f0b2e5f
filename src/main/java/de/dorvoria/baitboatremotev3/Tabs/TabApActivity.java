/*
 * Runs the autopilot tab: a map fragment, a route table, start, home and stop buttons, and an
 * ultrasonic distance overlay. onCreate stores this instance in
 * BaitBoatTabLayoutActivity._activityAP so dialogs and other tabs can reach it, and wires each
 * button to a confirmation dialog that then calls NavigationHelper. StartAp and bindListView
 * redraw the map route and the table from NavigationHelper.getRouteActions(). A com listener is
 * registered between onResume and onPause, and its position and ultrasonic callbacks refresh the
 * table and the overlay on the UI thread.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import de.dorvoria.baitboatremotev3.CustomDialogs.ApDiscardRouteDialog;
import de.dorvoria.baitboatremotev3.CustomDialogs.ApStartHintDialog;
import de.dorvoria.baitboatremotev3.CustomDialogs.ApStartRouteDialog;
import de.dorvoria.baitboatremotev3.CustomDialogs.HomeButtonDialog;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComListener;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.IBaitboatComListener;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.Helper.GoogleMap.GoogleMapAP;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.Helper.UIGroupHelper.APPidSettingsUI;
import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.joystick.UltraSonicIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.osmdroid.util.GeoPoint;

public class TabApActivity extends Activity {

    /**
     * Created once in onCreate and added and removed in onResume and onPause, so the same instance
     * that was registered is the one removed.
     */
    IBaitboatComListener _comListener;
    /**
     * Looked up in onCreate; StartAp and the discard callback push the route into it, so those
     * must not run before onCreate.
     */
    GoogleMapAP map;

    /**
     * Switches the parent tab host to tab 0 before any check, so the user lands on that tab even
     * when no home position is set and the method returns after the toast.
     */
    public void startDriveHome() {
        ((TabActivity) getParent()).getTabHost().setCurrentTab(0);
        if (AutoPilotHelper.get_homePosition() == null) {
            Toast.makeText(this, "Homeposition is not set!", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, "Started drive home!", Toast.LENGTH_SHORT).show();

        // NavigationHelper gets the home point as its target, and StartAp then shows the resulting
        // route in the table and on the map.
        NavigationHelper.startDriveToPoint(AutoPilotHelper.get_homePosition());
        StartAp();
    }

    /**
     * Sets both drive channels to the same throttle at once, then after 4 seconds aims the
     * autopilot at a point ahead of the boat along the autocorrect heading.
     */
    public void startSteering() {
        ((TabActivity) getParent()).getTabHost().setCurrentTab(0);

        // Maps the max throttle percent onto 512 to 1024: 0% gives 512, 50% gives 0.5 * 512 + 512
        // = 768, and 100% gives 1024.
        int throttleValue = (int) ((PreferencesHelper.EngineSettings.getEngineMaxThrottle() / 100f) * 512) + 512;

        BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive1, throttleValue);
        BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive2, throttleValue);

        // A one-shot timer; its task cancels it itself after posting the UI work.
        final Timer t = new Timer();

        t.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // osmdroid's destinationPoint takes meters and a bearing in degrees, so
                        // the target is 400 m from the current position along
                        // getAutocorrectHeading().
                        GeoPoint dest = BaitBoatComHelper.getCurrentPosition().destinationPoint(400, BaitBoatComHelper.getAutocorrectHeading());
                        NavigationHelper.startDriveToPoint(dest);

                        Toast.makeText(TabApActivity.this, "Started drive stearing.", Toast.LENGTH_SHORT).show();
                        StartAp();
                    }
                });
                // The one run is done, so the timer's thread ends.
                t.cancel();
            }
        }, 4000);
    }

    /**
     * The callback goes through the shared _activityAP field rather than this; that field holds
     * the instance stored in onCreate.
     */
    private void initiateHomePopupWindow() {
        HomeButtonDialog hbd = new HomeButtonDialog();
        hbd.setCallback(new Runnable() {
            @Override
            public void run() {
                BaitBoatTabLayoutActivity._activityAP.startDriveHome();
            }
        });
        hbd.show(getFragmentManager(), "HomeButtonDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_tablayout_ap);
        BaitBoatTabLayoutActivity._activityAP = this;

        map = (GoogleMapAP) getFragmentManager().findFragmentById(R.id.mapViewAp);
        ImageButton imgStart = (ImageButton) findViewById(R.id.imgButtonStartDrive);
        imgStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 means the route has not advanced, so only the start hint is shown.
                // Otherwise the user first chooses between the two start modes.
                if (NavigationHelper.getCurrentRouteIndex() == 0) {
                    ApStartHintDialog h = new ApStartHintDialog();
                    h.setCallbacks(new Runnable() {
                        @Override
                        public void run() {
                            // Every start path calls reset_pid before NavigationHelper resumes or
                            // restarts the route.
                            AutoPilotHelper.getNewLibInstance().reset_pid();
                            NavigationHelper.resumeRoute();
                        }
                    });
                    h.show(getFragmentManager(), "APSTARTHINT");
                } else {
                    ApStartRouteDialog d = new ApStartRouteDialog();
                    // The first callback continues with resumeRoute and the second, below, uses
                    // restartRoute; both still go through the start hint dialog.
                    d.setCallbacks(new Runnable() {
                        @Override
                        public void run() {
                            ApStartHintDialog h = new ApStartHintDialog();
                            h.setCallbacks(new Runnable() {
                                @Override
                                public void run() {
                                    AutoPilotHelper.getNewLibInstance().reset_pid();
                                    NavigationHelper.resumeRoute();
                                }
                            });
                            h.show(getFragmentManager(), "APSTARTHINT");
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            ApStartHintDialog h = new ApStartHintDialog();
                            h.setCallbacks(new Runnable() {
                                @Override
                                public void run() {
                                    AutoPilotHelper.getNewLibInstance().reset_pid();
                                    NavigationHelper.restartRoute();
                                }
                            });
                            h.show(getFragmentManager(), "APSTARTHINT");
                        }
                    });
                    d.show(getFragmentManager(), "StartRestartRoute");
                }
            }
        });

        ImageButton imgHome = (ImageButton) findViewById(R.id.btnAPHome);
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateHomePopupWindow();
            }
        });

        ImageButton imgStop = (ImageButton) findViewById(R.id.btnAPStop);
        imgStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While idle this button offers to discard the route; in any other mode it calls
                // NavigationHelper.stop() instead.
                if (NavigationHelper.curApStatus == NavigationHelper.NavigationMode.IDLE) {
                    // IDLE -> Discard Route
                    ApDiscardRouteDialog d = new ApDiscardRouteDialog();
                    d.setCallbacks(new Runnable() {
                        @Override
                        public void run() {
                            NavigationHelper.resetClearRoute();
                            // After the route is cleared, the map and the table are rebuilt from
                            // getRouteActions() so they match the cleared state.
                            map.setRouteInfo(NavigationHelper.getRouteActions(), true);
                            map.refreshMap();
                            bindListView();
                            Toast.makeText(TabApActivity.this, "Route discarded!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    d.show(getFragmentManager(), "AP_DISCARD_ROUTE");
                } else {
                    NavigationHelper.stop();
                    Toast.makeText(TabApActivity.this, "Stopped driving!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The overlay handles its own touches. setZOrderOnTop puts its surface above the window,
        // and the transparent format lets the map show through undrawn areas.
        final UltraSonicIndicator s = (UltraSonicIndicator) findViewById(R.id.surfaceViewUltraSonicIndicator);
        s.setOnTouchListener(s);
        s.setZOrderOnTop(true);
        s.getHolder().setFormat(PixelFormat.TRANSPARENT);

        // Each callback posts its work with runOnUiThread because views may only be touched on the
        // UI thread, while the listener may be called from another thread.
        _comListener = new IBaitboatComListener() {
            @Override
            public void notifyPositionChanged(GeoPoint position) {
                // Update listview
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The table shows distances from the current position, so each position
                        // update rebuilds it.
                        bindListView();
                    }
                });
            }

            @Override
            public void notifyUltraSonicRdy(final double distance) {
                // Update ultrasonic indicator
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UltraSonicIndicator s = (UltraSonicIndicator) findViewById(R.id.surfaceViewUltraSonicIndicator);
                        s.setSonicValue((float) distance);
                    }
                });
            }

            @Override
            public void connectionStateChanged(boolean isConnected) {

            }
        };
    }

    /**
     * Called after NavigationHelper has a new target or route. It must run on the UI thread, as
     * all callers here do, because it replaces the ListView adapter and updates the map.
     */
    public void StartAp() {
        bindListView();

        map.setRouteInfo(NavigationHelper.getRouteActions(), true);
    }

    /**
     * Adds one table row. The adapters in bindListView bind the keys train, from and to to
     * TRAIN_CELL, FROM_CELL and TO_CELL, which are the name, action and distance columns.
     */
    void addItemToHashMap(String trainname, String from, String to, ArrayList<HashMap<String, String>> aList) {
        HashMap<String, String> hm;

        hm = new HashMap<String, String>();
        hm.put("train", trainname);
        hm.put("from", from);
        hm.put("to", to);
        aList.add(hm);
    }

    /**
     * Builds a new adapter on every call. A header row sits at list position 0, followed by one
     * row per route point, so point i is at position i+1. DisplayUUIDs holds only the points, so
     * it is offset by one from the list.
     */
    public void bindListView() {
        ArrayList<SavedRoutesHelper.SavedRoutePointObject> items = NavigationHelper.getRouteActions();

        if (items != null) {

            final List<UUID> DisplayUUIDs = new ArrayList<>();
            ListView list = (ListView) findViewById(R.id.lstApRouteActions);
            ArrayList aList = new ArrayList();

            addItemToHashMap("Name", "Aktion", "Entfernung", aList);

            // A random UUID matches no route point, so with an empty route no row gets the arrow.
            UUID curNode = UUID.randomUUID();
            // getCurrentRouteIndex must be a valid index into items here, or get throws.
            if (items != null && items.size() > 0)
                curNode = items.get(NavigationHelper.getCurrentRouteIndex())._identifier;

            for (SavedRoutesHelper.SavedRoutePointObject p : items) {
                // A distance is shown only for points that have a GeoPoint and whose action is
                // null or drive. It is the distance from the current position, passed through
                // convertToLocalUnits and truncated by the int cast (12.7 becomes 12), with m or
                // ft from the metric setting. Other rows show -.
                addItemToHashMap((p._identifier.equals(curNode) ? " ->" : "") + (p.description != null ? p.description : "N/A"), p.action, (p.getGeoPoint() != null && (p.action == null || p.action.equals("drive")) ? String.valueOf((int) AutoPilotHelper.convertToLocalUnits(BaitBoatComHelper.getCurrentPosition().distanceTo(p.getGeoPoint()))) + (PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft") : "-"), aList);
                DisplayUUIDs.add(p._identifier);
            }

            SimpleAdapter adapter;

            final UUID finalCurNode = curNode;
            adapter = new SimpleAdapter(this, aList, R.layout.points_table_row, new String[]{"train", "from", "to"}, new int[]{R.id.TRAIN_CELL, R.id.FROM_CELL, R.id.TO_CELL}) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    // j ends as the index of the last point whose id equals the current node, or 0
                    // if none matches.
                    int j = 0;
                    for (int i = 0; i < DisplayUUIDs.size(); i++) {
                        if (DisplayUUIDs.get(i).equals(finalCurNode))
                            j = i;
                    }

                    // Because of the header offset, j >= position colours green the header and the
                    // points before the current one. With current index 2, positions 0 to 2
                    // (header, points 0 and 1) are green and the rest grey. If the current point
                    // is the last one and the mode is IDLE, every row is green.
                    if (j >= position)
                        view.setBackgroundColor(Color.rgb(165, 212, 101));
                    else if (j == (DisplayUUIDs.size() - 1) && NavigationHelper.curApStatus == NavigationHelper.NavigationMode.IDLE)
                        view.setBackgroundColor(Color.rgb(165, 212, 101));
                    else
                        view.setBackgroundColor(Color.rgb(94, 94, 94));

                    return view;
                }
            };
            list.setAdapter(adapter);
        } else {
            // With no route actions, an empty adapter replaces any earlier rows.
            ArrayList aList = new ArrayList();
            SimpleAdapter adapter = new SimpleAdapter(this, aList, R.layout.points_table_row, new String[]{"train", "from", "to"}, new int[]{R.id.TRAIN_CELL, R.id.FROM_CELL, R.id.TO_CELL});
            ListView list = (ListView) this.findViewById(R.id.lstApRouteActions);
            list.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Button btnAdd = (Button) findViewById(R.id.btnIncThrAp);
        Button btnSub = (Button) findViewById(R.id.btnDecThrAp);
        TextView txtSpeed = (TextView) findViewById(R.id.txtThrottleAp);
        CheckBox bat = (CheckBox) findViewById(R.id.chkUseBatPidAp);
        CheckBox auto = (CheckBox) findViewById(R.id.chkApAutoPid);

        // The shared PID settings binder gets this tab's throttle buttons, speed text and
        // checkboxes on every resume.
        APPidSettingsUI.BindUI(btnAdd, btnSub, txtSpeed, bat, auto);

        // Paired with removeListener in onPause, so the listener is registered only between
        // onResume and onPause.
        BaitBoatComListener.addListener(_comListener);

        ((UltraSonicIndicator) findViewById(R.id.surfaceViewUltraSonicIndicator)).setVisibility(View.VISIBLE);
        ((UltraSonicIndicator) findViewById(R.id.surfaceViewUltraSonicIndicator)).bringToFront();

        // Draws the indicator once, 200 ms after it is made visible, through a Handler bound to
        // the UI thread's looper.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UltraSonicIndicator s = (UltraSonicIndicator) findViewById(R.id.surfaceViewUltraSonicIndicator);
                s.drawThat();
            }
        }, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The indicator is hidden here and shown again in onResume.
        BaitBoatComListener.removeListener(_comListener);
        ((UltraSonicIndicator) findViewById(R.id.surfaceViewUltraSonicIndicator)).setVisibility(View.GONE);
    }
}
