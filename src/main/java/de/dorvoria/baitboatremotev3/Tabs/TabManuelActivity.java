/*
 * Runs the manual-control tab of the bait boat remote: a joystick surface, hopper, release, light
 * and bait-spiral controls, a list of nearby saved points, and water-depth or ultrasonic readouts.
 * onCreate inflates the layout, fills the point list, wires the controls in setupUI, then looks up
 * the map fragment and builds the telemetry listener. onResume registers that listener and
 * refreshes the list and indicators, and onPause unregisters it. Much of the state lives in static
 * fields of other classes (BaitBoatComHelper, ConfigurationConstants, SpinnerRangeFilter), so
 * these controls read and change values that other tabs also see.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.dorvoria.baitboatremotev3.CustomDialogs.ApPointSelectQuickDrive;
import de.dorvoria.baitboatremotev3.CustomDialogs.CamControlDialog;
import de.dorvoria.baitboatremotev3.CustomDialogs.HomeButtonDialog;
import de.dorvoria.baitboatremotev3.CustomDialogs.SavePositionDialog;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper.BaitBoatActionHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComListener;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.IBaitboatComListener;
import de.dorvoria.baitboatremotev3.Helper.Comperator.RunnableWithArg;
import de.dorvoria.baitboatremotev3.Helper.Comperator.SavePointsDateComperator;
import de.dorvoria.baitboatremotev3.Helper.Comperator.SpinnerRangeFilter;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper;
import de.dorvoria.baitboatremotev3.Helper.GoogleMap.GoogleMapAP;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.ConfigurationConstants;
import de.dorvoria.baitboatremotev3.Helper.Navigation.GeoPointWithAction;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.Helper.UIGroupHelper.APPidSettingsUI;
import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.joystick.PaintSurface;
import de.dorvoria.baitboatremotev3.joystick.UltraSonicIndicator;
import de.dorvoria.baitboatremotev3.joystick.WaterDepthIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.util.GeoPoint;

/**
 * Each tab is its own Activity, and this one reaches the autopilot tab through the static
 * BaitBoatTabLayoutActivity._activityAP reference.
 */
public class TabManuelActivity extends Activity{

    /**
     * Joystick drawing surface that acts as its own touch listener; it is bound in setupUI, bound
     * again in onResume and hidden in onPause.
     */
    PaintSurface mPaintSurface = null;

    /**
     * Created once in onCreate, added to BaitBoatComListener in onResume and removed in onPause,
     * so updates arrive only while the tab is in the foreground.
     */
    IBaitboatComListener _comListener;
    /**
     * Assigned in onCreate after setupUI has run, so handlers that use it read it when they fire,
     * and the dialog callbacks check it for null.
     */
    GoogleMapAP map = null;

    /**
     * Opens the save dialog with the point's latitude and longitude as strings; a null color or
     * prefix leaves the dialog's defaults in place. Both callbacks rebuild the point list and
     * redraw the map, so a saved or changed point shows up at once.
     */
    private void initiatePopupWindow(final GeoPoint point, Integer color, String geoPointNamePrefix)
    {
        final SavePositionDialog savePositionDialog = new SavePositionDialog();
        if(color != null)
            savePositionDialog.setBackgroundColor(color);
        if(geoPointNamePrefix != null)
            savePositionDialog.setPrefix(geoPointNamePrefix);


        savePositionDialog.setCallbacks(new Runnable() {
            @Override
            public void run() {
                loadPoints();
                if(map != null)
                    map.refreshMap();
            }
        }, new RunnableWithArg() {
            @Override
            public void run() {
                loadPoints();
                if(map != null)
                    map.refreshMap();
            }
        }).setPosition(String.valueOf(point.getLatitude()),String.valueOf(point.getLongitude()));
        savePositionDialog.show(this.getFragmentManager(),"SavePositionDialog");
    }

    /**
     * Replaced with a new adapter on every loadPoints call and never updated in place.
     */
    SimpleAdapter DisplayedPointsAdapter = null;

    /**
     * The keys train, from and to match the from-array of the SimpleAdapter below, which puts them
     * into TRAIN_CELL, FROM_CELL and TO_CELL. The same helper builds both the header row and the
     * data rows.
     */
    void addItemToHashMap(String train, String from, String to, ArrayList<HashMap<String, String>> list) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("train", train);
        item.put("from", from);
        item.put("to", to);
        list.add(item);
    }

    /**
     * Rebuilds the point list: newest first, only points with a position that are closer to the
     * boat than SpinnerRangeFilter.CurrentValue, and numbered from 1. If the helper returns no
     * container, the list on screen is left as it was.
     */
    private void loadPoints() {
        SavedPointsHelper.SavePointsContainer container = SavedPointsHelper.getSavedPoints();
        if(container == null)
            return;

        ListView lstView = (ListView) findViewById(R.id.lstManuelPoints);
        ArrayList<HashMap<String, String>> pointList = new ArrayList();

        // The header is element 0 of the adapter data, so every clicked row index is one higher
        // than its index in sortedList.
        addItemToHashMap("Nr.", "Name", "Datum", pointList);

        ArrayList<SavedPointsHelper.SavedPointObject> points = container.getSavedPoints();

        // Sorts the list returned by getSavedPoints in place, reversing the date comparator so the
        // newest insert date comes first.
        Collections.sort(points, Collections.reverseOrder(new SavePointsDateComperator()));
        // Holds the shown points in the same order as the rows, so row k (k >= 1) maps to
        // sortedList.get(k - 1).
        final ArrayList<SavedPointsHelper.SavedPointObject> sortedList = new ArrayList<SavedPointsHelper.SavedPointObject>();

        int i = 1;
        for (final SavedPointsHelper.SavedPointObject point : points) {
            if (point._geoPoint != null) {
                // The boat position is read again for each point, so each distance uses the latest
                // known position.
                GeoPoint curPos = BaitBoatComHelper.getCurrentPosition();
                // Only points strictly inside the range are shown. Numbering counts shown points
                // only: if the second of three points is out of range, the third is labelled "2.".
                if (point._geoPoint.distanceTo(curPos) < SpinnerRangeFilter.CurrentValue) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                    // Points without an insert date show N/A in place of a date in dd.MM.yyyy
                    // form.
                    String convertedDateText = "N/A";
                    if (point.dateInsert != null) {
                        convertedDateText = sdf.format(point.dateInsert);
                    }
                    addItemToHashMap(String.valueOf(i) + ".", point.pointName, convertedDateText, pointList);
                    i++;
                    sortedList.add(point);
                }
            }
        }
        DisplayedPointsAdapter = new SimpleAdapter(this, pointList, R.layout.points_table_row_blue, new String[]{"train", "from", "to"}, new int[]{R.id.TRAIN_CELL, R.id.FROM_CELL, R.id.TO_CELL});
        lstView.setAdapter(DisplayedPointsAdapter);
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // first row is the header
                position--;
                // A click on the header row gives -1 here and is ignored.
                if (position < 0)
                    return;

                final SavedPointsHelper.SavedPointObject selPoint = sortedList.get(position);

                ApPointSelectQuickDrive dialog = new ApPointSelectQuickDrive();

                // The dialog shows the distance from the boat's current position to the chosen
                // point.
                dialog.setPointNameAndDistance(TabManuelActivity.this, selPoint.pointName,
                        new GeoPoint(BaitBoatComHelper.getCurrentPosition()).distanceTo(selPoint._geoPoint));

                // The first callback sends the boat to this one point as a single-entry action
                // list; the second deletes the point by its identifier and rebuilds the list.
                dialog.setCallbacks(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<GeoPointWithAction> points = new ArrayList<GeoPointWithAction>();
                        points.add(new GeoPointWithAction(selPoint._geoPoint));
                        NavigationHelper.startDriveFromPointActionList(points);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        SavedPointsHelper.DeletePointByIdentifier(selPoint._identifier);
                        loadPoints();
                    }
                });
                dialog.show(TabManuelActivity.this.getFragmentManager(), "QUICKACTION");
            }
        });
    }

    /**
     * Driving home is handed to the autopilot activity; if that tab has never been opened the
     * reference is null and only a toast appears.
     */
    private void initiateHomePopupWindow() {
        new HomeButtonDialog()
                .setCallback(new Runnable() {
            @Override
            public void run() {
                // Like the start button, this needs the autopilot tab to have been opened.
                if (BaitBoatTabLayoutActivity._activityAP != null)
                    BaitBoatTabLayoutActivity._activityAP.startDriveHome();
                else
                    Toast.makeText(TabManuelActivity.this, "Bitte AP Reiter öffnen.", Toast.LENGTH_SHORT).show();
            }
        })
                .show(this.getFragmentManager(), "HomeButtonDialog");
    }

    /**
     * Opens the camera control dialog with no callbacks.
     */
    private void initiateCamPopupWindow() {
        new CamControlDialog()
                .show(this.getFragmentManager(), "CamControlDialog");
    }

    /**
     * This view and showDepthInfo are mutually exclusive, and the depth view is shown by default
     * from setupUI.
     */
    void showUSInfo() {
        findViewById(R.id.ultraSonicContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.surfaceViewManuelUltraSonicIndicator).setVisibility(View.VISIBLE);
        findViewById(R.id.waterDepthContainer).setVisibility(View.GONE);
        findViewById(R.id.waterDepthIndicator).setVisibility(View.GONE);
    }

    /**
     * Called from setupUI and from the radio group whenever any button other than radio1 is
     * chosen.
     */
    void showDepthInfo() {
        findViewById(R.id.ultraSonicContainer).setVisibility(View.GONE);
        findViewById(R.id.surfaceViewManuelUltraSonicIndicator).setVisibility(View.GONE);
        findViewById(R.id.waterDepthContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.waterDepthIndicator).setVisibility(View.VISIBLE);
    }

    /**
     * Commands are sent only when the finger leaves the bar in onStopTrackingTouch, so dragging
     * alone sends nothing.
     */
    private SeekBar.OnSeekBarChangeListener sbSpiralChangedHandler = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            CheckBox spiralL = (CheckBox) findViewById(R.id.chkSpiralL);
            CheckBox spiralR = (CheckBox) findViewById(R.id.chkSpiralR);

            // With both spirals checked the bar runs 0..100 (set by the checkbox handler); with
            // one spiral it runs 0..50.
            boolean multipleHopper = (spiralL.isChecked() && spiralR.isChecked());

            int position = seekBar.getProgress();

            if(multipleHopper) {
                // snap to the middle position
                if (position > 40 && position < 60)
                    position = 50;
                // Values 41 to 59 snap to 50, while 40 and 60 are sent as they are.
                BaitBoatActionHelper.BaitSpiral.SetSpiral(position);
            } else {
                if (spiralL.isChecked()) {
                    // Left only: progress below 10 counts as 0, then it is mirrored below 50, so 0
                    // or 5 sends 50, 30 sends 20 and 50 sends 0.
                    position = position < 10 ? 0 : position;
                    position = 50 - position;
                    BaitBoatActionHelper.BaitSpiral.SetSpiral(position);
                } else if (spiralR.isChecked()) {
                    // Right only: the same dead zone, then shifted above 50, so 0 sends 50, 30
                    // sends 80 and 50 sends 100. With neither box checked nothing is sent.
                    position = position < 10 ? 0 : position;
                    position += 50;
                    BaitBoatActionHelper.BaitSpiral.SetSpiral(position);
                }
            }
        }
    };

    /**
     * Shared by both spiral checkboxes. It sets the seek bar's range and start value, enables the
     * bar when either spiral is checked, and disables the hopper button on each checked side. It
     * also swaps the boat picture, stores the choice in static flags and sends 50.
     */
    private CheckBox.OnCheckedChangeListener baitSpiralCheckedChangeHandler = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Button spiralLButton = (Button) findViewById(R.id.manuelHopperLeft);
            Button spiralRButton = (Button) findViewById(R.id.manuelHopperRight);
            CheckBox spiralL = (CheckBox) findViewById(R.id.chkSpiralL);
            CheckBox spiralR = (CheckBox) findViewById(R.id.chkSpiralR);
            SeekBar spiralSb = (SeekBar) findViewById(R.id.sbBaitSpiral);

            ImageView tabImage = (ImageView) findViewById(R.id.imageViewManuel);

            boolean multipleHopper = spiralL.isChecked() && spiralR.isChecked();


            // The start values match the value sent below: with both spirals, progress 50 means
            // 50; with one spiral, progress 0 is also sent as 50 by the seek bar handler.
            spiralSb.setMax(multipleHopper ? 100 : 50);
            spiralSb.setProgress(multipleHopper ? 50 : 0);
            spiralSb.setEnabled(spiralL.isChecked() || spiralR.isChecked());
            spiralLButton.setEnabled(!spiralL.isChecked());
            spiralRButton.setEnabled(!spiralR.isChecked());

            if (multipleHopper) {
                tabImage.setBackground(getResources().getDrawable(R.drawable.rt4oben_beide_gesteckt));
            } else if (spiralL.isChecked()) {
                tabImage.setBackground(getResources().getDrawable(R.drawable.rt4oben_l_gesteckt));
            } else if (spiralR.isChecked()) {
                tabImage.setBackground(getResources().getDrawable(R.drawable.rt4oben_r_gesteckt));
            } else {
                tabImage.setBackground(getResources().getDrawable(R.drawable.rt4oben));
            }
            // Stored statically so setupUI can restore the checkboxes when the activity is created
            // again.
            BaitBoatComHelper.hasSpiralL = spiralL.isChecked();
            BaitBoatComHelper.hasSpiralR = spiralR.isChecked();
            BaitBoatActionHelper.BaitSpiral.SetSpiral(50);
        }
    };

    /**
     * Wires every control once per activity creation; onCreate calls it after the first loadPoints
     * and before the map fragment is looked up.
     */
    protected void setupUI() {
        mPaintSurface = (PaintSurface)this.findViewById(R.id.manuelSurfaceView);
        mPaintSurface.setOnTouchListener(mPaintSurface);

        BaitBoatActionHelper.Hopper.Left.BindUIButton(this, R.id.manuelHopperLeft);
        BaitBoatActionHelper.Hopper.Right.BindUIButton(this, R.id.manuelHopperRight);
        BaitBoatActionHelper.Release.Left.BindUIButton(this, R.id.ManuelReleaseLeft);
        BaitBoatActionHelper.Release.Right.BindUIButton(this, R.id.manuelReleaseRight);
        BaitBoatActionHelper.Various.BackupBattery.BindUIButton(this, R.id.manuelBackup);
        BaitBoatActionHelper.Various.PowerLed.BindUIButton(this, R.id.manuelPowerLed);
        BaitBoatActionHelper.Light.SwitchOff.BindUIButton(this, R.id.manuelLightOff);


        SeekBar sbBaitSpiral = ((SeekBar) findViewById(R.id.sbBaitSpiral));
        // The bar stays disabled until a spiral is checked. The listeners are attached before the
        // boxes are restored from the static flags, so a restored true state runs the handler. A
        // box that is already false fires no change.
        sbBaitSpiral.setEnabled(false);
        sbBaitSpiral.setOnSeekBarChangeListener(sbSpiralChangedHandler);

        ((CheckBox) findViewById(R.id.chkSpiralL)).setOnCheckedChangeListener(baitSpiralCheckedChangeHandler);
        ((CheckBox) findViewById(R.id.chkSpiralR)).setOnCheckedChangeListener(baitSpiralCheckedChangeHandler);

        ((CheckBox) findViewById(R.id.chkSpiralL)).setChecked(BaitBoatComHelper.hasSpiralL);
        ((CheckBox) findViewById(R.id.chkSpiralR)).setChecked(BaitBoatComHelper.hasSpiralR);

        ((Button) findViewById(R.id.manuelIncreasLight)).setFocusable(true);
        ((Button) findViewById(R.id.manuelIncreasLight)).setFocusableInTouchMode(true);
        ((Button) findViewById(R.id.manuelIncreasLight)).setOnTouchListener(new View.OnTouchListener() {
            // One Timer per button listener. Each press replaces it, because a java.util.Timer
            // cannot schedule again once it has been cancelled.
            Timer timer = new Timer();

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // In normal mode, pressing sets the light channel to 1024 and releasing sets it to
                // 10. In alternative mode a timer raises the channel while the button is held.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!PreferencesHelper.EngineSettings.getAlternativeLightMode()) {
                            BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Light, 1024);
                        } else {
                            // increase the light step by step while the button is held
                            timer.cancel();
                            timer = new Timer();

                            TimerTask t2 = new TimerTask() {

                                @Override
                                public void run() {
                                    // ChannelStates is 0-based while the channel constant is
                                    // 1-based, hence the -1. The task runs on the Timer's thread,
                                    // not the UI thread.
                                    int curVal = BaitBoatComHelper.ChannelStates[ChannelHelper.ChannelConfig.Light - 1];
                                    curVal += 10;
                                    // Each tick adds 10 up to 820, so starting from 10 the full
                                    // value is reached after 81 ticks, about 4 seconds at one tick
                                    // every 50 ms.
                                    if (curVal > 820)
                                        curVal = 820;
                                    BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Light, curVal);
                                    Log.d("LIGHT", "Current Value: " + String.valueOf(curVal));

                                }
                            };
                            timer.schedule(t2, 50, 50);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!PreferencesHelper.EngineSettings.getAlternativeLightMode()) {
                            BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Light, 10);
                        } else {
                            // Releasing stops the ramp and leaves the light at the level it has
                            // reached.
                            timer.cancel();
                        }
                        break;
                }
                // Returning true consumes every touch event, so the button runs no click handling
                // of its own.
                return true;
            }
        });

        ((ImageButton) findViewById(R.id.btnManuelStop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops driving through NavigationHelper and confirms with a toast.
                NavigationHelper.stop();
                Toast.makeText(TabManuelActivity.this, "Stopped driving!", Toast.LENGTH_SHORT).show();
            }
        });
        ((ImageButton) findViewById(R.id.btnManuelStart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the debug offset and the PID controller state before steering starts, so
                // each start begins from zero. The steering itself runs in the autopilot activity,
                // as with the home button.
                BaitBoatComHelper.DEBUGOFFSET = 0;
                AutoPilotHelper.reset_pid();
                if (BaitBoatTabLayoutActivity._activityAP != null)
                    BaitBoatTabLayoutActivity._activityAP.startSteering();
                else
                    Toast.makeText(TabManuelActivity.this, "Bitte AP Reiter öffnen.", Toast.LENGTH_SHORT).show();
            }
        });
        ((ImageButton) findViewById(R.id.btnManuelHomePopup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateHomePopupWindow();
            }
        });
        ((Button) findViewById(R.id.btnManuelCamPopup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateCamPopupWindow();
            }
        });

        showDepthInfo();

        ((RadioGroup) findViewById(R.id.radio_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                if (checkedId == R.id.radio1) {
                    // radio1 shows the ultrasonic view and any other choice shows the depth view;
                    // both cases then schedule a delayed redraw of the indicators.
                    showUSInfo();
                } else {
                    showDepthInfo();
                }
                handleUltraSonicVisibility();
            }
        });

        // The permission is checked only here, during setup. Without fine location the
        // tablet-position button is disabled for the life of this activity.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            ((Button) findViewById(R.id.btnManuelSaveTabletPos)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // map is read when the button is clicked, because it is assigned only after
                    // setupUI returns.
                    Location currentLocation = map.getMapLocation();
                    if (currentLocation == null) {
                        Toast.makeText(TabManuelActivity.this, getText(R.string.tab_gps_not_available), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Fixes with an accuracy radius above 15 metres are rejected with a toast.
                    if (currentLocation.getAccuracy() > 15) {
                        Toast.makeText(TabManuelActivity.this, getText(R.string.tab_gps_inaccurate), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    GeoPoint gp = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
                    // Tablet positions open the save dialog with a blue background and the "Tablet
                    // - " name prefix.
                    initiatePopupWindow(gp, Color.rgb(4, 174, 218), "Tablet - ");
                }
            });
        } else {
            ((Button) findViewById(R.id.btnManuelSaveTabletPos)).setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_tablayout_manuel2);

        // The list is filled before setupUI and filled again in every onResume.
        loadPoints();

        setupUI();

        map = (GoogleMapAP)getFragmentManager().findFragmentById(R.id.mapManuel2);


        ((Button) findViewById(R.id.btnManuelSaveCurPos)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boat position is saved with the dialog's default color and the "Boat - "
                // prefix.
                GeoPoint currentPosition = BaitBoatComHelper.getCurrentPosition();
                initiatePopupWindow(currentPosition, null, "Boat - ");
            }
        });


        ((Switch) findViewById(R.id.autoStopManuel)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on or off stores the autostop flag as 1 or 0 and reloads the
                // threshold from the text view. These handlers all use Float.parseFloat, so the
                // text must hold a number.
                ConfigurationConstants.ULTRASONIC_AUTOSTOP = isChecked ? 1 : 0;
                TextView distanceText = (TextView) findViewById(R.id.txtSonicThresoldManuel);
                ConfigurationConstants.ULTRASONIC_DISTANCE = Float.parseFloat(distanceText.getText().toString());
            }
        });
        ((Button) findViewById(R.id.btnDecreaseDisance)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView distanceText = (TextView) findViewById(R.id.txtSonicThresoldManuel);
                float sliderValue = Float.parseFloat(distanceText.getText().toString());
                // Each press moves the threshold by 10 and writes it back to the text, so 30.0
                // becomes 20.0 and shows as "20.0".
                sliderValue -= 10;
                distanceText.setText(String.valueOf(sliderValue));
                ConfigurationConstants.ULTRASONIC_DISTANCE = sliderValue;
            }
        });
        ((Button) findViewById(R.id.btnIncreaseDisance)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView distanceText = (TextView) findViewById(R.id.txtSonicThresoldManuel);
                float sliderValue = Float.parseFloat(distanceText.getText().toString());
                sliderValue += 10;
                distanceText.setText(String.valueOf(sliderValue));
                ConfigurationConstants.ULTRASONIC_DISTANCE = sliderValue;
            }
        });

        // maxDepth lives as long as this listener, so the depth scale only grows during the
        // activity's life. Updates post their UI work through runOnUiThread.
        _comListener = new IBaitboatComListener() {
            float maxDepth = 0;
            @Override
            public void notifyPositionChanged(GeoPoint point) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Readings of 0.5 or less are ignored. A reading of 3.7 makes maxDepth 3.7
                        // and sets the indicator maximum to (int) 3.7 + 5 = 8.
                        if (BaitBoatComHelper.getCurrentDepth() > 0.5f) {
                            if (BaitBoatComHelper.getCurrentDepth() > maxDepth) {
                                maxDepth = BaitBoatComHelper.getCurrentDepth();
                            }
                            ((WaterDepthIndicator) findViewById(R.id.waterDepthIndicator)).setMaxValue((int) maxDepth + 5);
                            ((WaterDepthIndicator) findViewById(R.id.waterDepthIndicator)).setSonicValue(BaitBoatComHelper.getCurrentDepth());
                            ((TextView) findViewById(R.id.waterDepth)).setText(String.format(Locale.US, "Depth: %.2f%s", AutoPilotHelper.convertToLocalUnits(BaitBoatComHelper.getCurrentDepth()), PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft"));
                        }
                    }
                });
            }

            @Override
            public void notifyUltraSonicRdy(final double value) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((UltraSonicIndicator) findViewById(R.id.surfaceViewManuelUltraSonicIndicator)).setSonicValue((float) value);
                    }
                });
            }

            // Connection changes are not used by this tab.
            @Override
            public void connectionStateChanged(boolean isAlive) {

            }
        };

    }

    /**
     * Binds the shared max-throttle and auto-PID controls, registers the telemetry listener, and
     * refreshes the point list, since the range filter or boat position may have changed. It also
     * shows the joystick again after onPause hid it.
     */
    @Override
    public void onResume() {
        super.onResume();
        APPidSettingsUI.BindUI((Button) findViewById(R.id.btnMaxThrInc), (Button) findViewById(R.id.btnMaxThrDec), (TextView) findViewById(R.id.txtViewMaxThr), null, (CheckBox) findViewById(R.id.chkAutoPid));

        BaitBoatComListener.addListener(_comListener);

        loadPoints();
        handleUltraSonicVisibility();
        mPaintSurface.setVisibility(View.VISIBLE);
        mPaintSurface.bringToFront();
                // The surface is looked up and bound to its own touch listener again, then given
                // the joystick background.
                mPaintSurface = (PaintSurface) this.findViewById(R.id.manuelSurfaceView);
        mPaintSurface.setOnTouchListener(mPaintSurface);
        Drawable draw = getResources().getDrawable(R.drawable.bb_joystick);
        mPaintSurface.setBackground(draw);

    }
    /**
     * Posts a redraw of both indicators and the depth text 200 ms later on the calling thread's
     * looper. Locale.US fixes the decimal point, and the unit follows the metric preference.
     */
    public void handleUltraSonicVisibility(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                ((UltraSonicIndicator) findViewById(R.id.surfaceViewManuelUltraSonicIndicator)).drawThat();
                ((WaterDepthIndicator) findViewById(R.id.waterDepthIndicator)).drawThat();
                ((TextView) findViewById(R.id.waterDepth)).setText(String.format(Locale.US, "Depth: %.2f%s", AutoPilotHelper.convertToLocalUnits(BaitBoatComHelper.getCurrentDepth()), PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft"));

            }
        }, 200);
    }

    /**
     * Removing the listener stops telemetry updates while paused; the joystick surface is hidden
     * until onResume shows it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        BaitBoatComListener.removeListener(_comListener);
        mPaintSurface.setVisibility(View.GONE);
    }


}
