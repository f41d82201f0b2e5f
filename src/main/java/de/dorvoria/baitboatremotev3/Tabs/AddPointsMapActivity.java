/*
 * Activity for a bait-boat map screen: planning and starting routes, stopping them, recording
 * tracks, looking up places and showing live route status. onCreate builds a full-screen layout,
 * wraps the map fragment in a Tab2MapHelper and wires every button to that helper, to the static
 * NavigationHelper and TrackRecorder, or to other activities and dialogs. The status panel is
 * rebuilt from two sources: the helper's route-preview callback and position updates from a com
 * listener. That listener is registered in onResume and removed in onPause. Route progress, speed,
 * depth and recording state are all read from static helper state rather than kept in this class.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.dorvoria.baitboatremotev3.CustomDialogs.EnterMappingCodeDialog;
import de.dorvoria.baitboatremotev3.CustomDialogs.Tab2MapInfoDialog;
import de.dorvoria.baitboatremotev3.CustomDialogs.Tab2MapStartCheck;
import de.dorvoria.baitboatremotev3.CustomDialogs.WarningDialog;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComListener;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.IBaitboatComListener;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.TrackRecorder;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.Helper.GoogleMap.GoogleMapAP;
import de.dorvoria.baitboatremotev3.Helper.GoogleMap.MarkerHelper;
import de.dorvoria.baitboatremotev3.Helper.GoogleMap.Tab2MapHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.GeoPointWithAction;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.Tabs.MappingController.Fragments.MGFragmentContainer;
import de.dorvoria.baitboatremotev3.Tabs.MappingController.MappingOverlayGeneration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

public class AddPointsMapActivity extends Activity {

    private boolean _popupIsOpen = false;
    /**
     * Map fragment looked up in onCreate; dialogs, buttons and onResume all dereference it, so
     * they rely on onCreate having run first.
     */
    private GoogleMapAP map;
    /**
     * Created at the end of onCreate, added to BaitBoatComListener in onResume and removed in
     * onPause, so position updates reach this screen only while it is in the foreground.
     */
    IBaitboatComListener _comListener = null;

    /**
     * Sets the search field's layout width in pixels: the full decor-view width when expanding, a
     * fixed 400 when collapsing after a lookup.
     */
    private void HandleLookupLocationSearchBox( boolean expand )
    {
        EditText    txtLookupLocation = this.findViewById(R.id.txtLookupLocation );
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)txtLookupLocation.getLayoutParams();
        params.width = expand ? this.getWindow().getDecorView().getWidth() : 400;
        txtLookupLocation.setLayoutParams( params );
    }

    /**
     * Mirrors the static TrackRecorder state. While recording it shows the recording label with
     * the file name and a stop icon; otherwise it shows an empty label and the record icon. It is
     * called after start/stop and on resume to resync.
     */
    private void refreshRecordSection() {
        TextView txtRecordFileName = this.findViewById( R.id.txtRecordText );
        ImageButton btn = this.findViewById( R.id.btnStartRecord );
        if( TrackRecorder.getIsRecording() )
        {
            txtRecordFileName.setText( String.format( "%s %s", this.getString(R.string.apm_recording_track), TrackRecorder._fileName  ) );
            btn.setImageResource( R.drawable.media_playback_stop );
        }
        else
        {
            txtRecordFileName.setText( "" );
            btn.setImageResource( R.drawable.button_record );
        }
    }

    /**
     * Offers three outcomes. Positive stops driving but keeps the route. Neutral stops, clears the
     * route and redraws the map with the now-empty route actions. Negative just closes the dialog.
     */
    private void showStopRouteDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder( this ).create();
        dialog.setMessage( this.getText( R.string.route_hint_discard_title ) );
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getText(R.string.cc_stop_driving), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                NavigationHelper.stop();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getText(R.string.global_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, this.getText(R.string.map_route_stop_discard), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                NavigationHelper.stop();
                NavigationHelper.resetClearRoute();
                // Redraw must follow resetClearRoute so the map stops showing the discarded
                // waypoints.
                map.setRouteInfo(NavigationHelper.getRouteActions(), true);
                map.refreshMap();
            }
        });

        dialog.show();
    }

    /**
     * Wraps at one day before splitting. For example, 3725 gives h=1, m=2, s=5, so "01 h 02 m 05
     * s". 90000 becomes 3600 after the modulo, so it prints "01 h 00 m 00 s" and whole days are
     * dropped. Negative input keeps its sign through %, giving negative fields.
     */
    public static String convertSecondsToHMmSs(long seconds) {
        seconds = seconds % 86400;
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;

        return String.format("%02d h %02d m %02d s", h,m,s);
    }

    /**
     * Shows the planned track length from Tab2MapHelper in local units, with the m/ft suffix
     * chosen by the metric setting. The time field is first set to "n.A." and overwritten only
     * when a time can be computed.
     */
    void updateTab2MapInfo(Tab2MapHelper tab2Map) {
        double dist = tab2Map.getEstimatedTrackLength();
        ((TextView) this.findViewById(R.id.txtTab2MapEstRouteTime)).setText(
                String.format("%s: %s", this.getText(R.string.zz_overlay_esttime), "n.A."));
        ((TextView) this.findViewById(R.id.txtTab2MapRouteLength)).setText(
                String.format("%s: %s", this.getText(R.string.zz_overlay_estlength), dist > 0 ? String.format("%.2f %s",
                        AutoPilotHelper.convertToLocalUnits(dist),
                        PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft") : "n.A."));

        // small offset keeps the division away from zero speed
        double  speed = BaitBoatComHelper.getSpeedOverGround() + 0.01f;
        // no route running: estimate with a default speed
        if( NavigationHelper.curApStatus == NavigationHelper.NavigationMode.IDLE )
            speed = 1.5;

        // Worked case: a 300 m plan while idle uses 1.5, giving 200 s, which shows as "00 h 03 m
        // 20 s". While driving with zero ground speed the divisor is about 0.01, so the same plan
        // shows 30000 s, "08 h 20 m 00 s".
        if( dist > 0 && speed > 0 )
        {
            // The cast truncates fractional seconds.
            long time = (long)( dist / speed );
            ((TextView) this.findViewById(R.id.txtTab2MapEstRouteTime)).setText(
                    String.format("%s: %s", this.getText(R.string.zz_overlay_esttime), convertSecondsToHMmSs(time )));
        }



        // When a route is active, this call recomputes length and time from the remaining
        // waypoints and overwrites the planned values just written.
        updateTab2MapShortInfo();
    }


    /**
     * Returns "n.A." without touching the views when idle. Otherwise it sums straight-line legs
     * from the boat's live position through each remaining route point, writes length and time to
     * the panel, and returns the time text.
     */
    String updateEstimatedTrackTime()
    {
        if( NavigationHelper.curApStatus == NavigationHelper.NavigationMode.IDLE )
            return "n.A.";

        ArrayList<SavedRoutesHelper.SavedRoutePointObject> list = NavigationHelper.getRouteActions();
        int index = NavigationHelper.getCurrentRouteIndex();
        GeoPoint curPos = BaitBoatComHelper.getCurrentPosition();

        // remaining distance along the waypoints still ahead
        double  dist = 0;
        // Starting at the current index includes the leg to the waypoint being approached,
        // measured from the boat rather than from the previous waypoint.
        for( int id=index; id<list.size(); id++ )
        {
            SavedRoutesHelper.SavedRoutePointObject tmp = list.get( id );
            // Action entries and point-less entries are skipped without breaking the chain. With
            // [P0, action, P2] and index 0, the sum is boat→P0 plus P0→P2.
            if( tmp.isAction > 0 || tmp.getGeoPoint() == null )
                continue;

            dist += curPos.distanceTo( tmp.getGeoPoint() );
            // Each next leg is measured from the last real waypoint.
            curPos = tmp.getGeoPoint();
        }



        ((TextView) this.findViewById(R.id.txtTab2MapRouteLength)).setText(
                String.format("%s: %s", this.getText(R.string.zz_overlay_estlength), dist > 0 ? String.format("%.2f %s",
                        AutoPilotHelper.convertToLocalUnits(dist),
                        PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft") : "n.A."));

        // No idle fallback is needed here because idle already returned. A stopped boat therefore
        // gets a very long estimate instead of a division by zero.
        double  speed = BaitBoatComHelper.getSpeedOverGround() + 0.01f;
        String  text = "n.A.";
        if( dist > 0 && speed > 0 )
        {
            text = convertSecondsToHMmSs( (long)( dist / speed ) );
        }
        ((TextView) this.findViewById(R.id.txtTab2MapEstRouteTime)).setText(
                String.format("%s: %s", this.getText(R.string.zz_overlay_esttime), text ));

        return text;
    }

    /**
     * With a route active it shows the status with a 1-based waypoint number, live ground speed
     * and distance to target in local units, then refreshes remaining length and time. When idle
     * it shows the mode name and "-.--" placeholders.
     */
    void updateTab2MapShortInfo() {


        if( NavigationHelper.curApStatus != NavigationHelper.NavigationMode.IDLE )
        {
            ((TextView) this.findViewById(R.id.txtCurrentTab2MapTodo3)).setText(String.format("%s: %s %d", this.getText( R.string.zz_overlay_status ), this.getText( R.string.zz_overlay_status_drive_to_waypoint ), NavigationHelper.getCurrentRouteIndex()+1));

            ((TextView) this.findViewById(R.id.txtCurrentTab2MapTodo2Speed2)).setText(String.format("%s: %.2f %s/s", this.getText( R.string.zz_overlay_speed ), AutoPilotHelper.convertToLocalUnits( BaitBoatComHelper.getSpeedOverGround()), PreferencesHelper.EngineSettings.getIsMetricUnits()? "m" : "ft"));
            ((TextView) this.findViewById(R.id.txtCurrentTab2MapTodo2Distance)).setText(String.format("%s: %.2f %s", this.getText( R.string.zz_overlay_distance ), AutoPilotHelper.convertToLocalUnits( AutoPilotHelper._distanceToTarget), PreferencesHelper.EngineSettings.getIsMetricUnits()? "m" : "ft"));

            updateEstimatedTrackTime();
        }
        else
        {
            ((TextView) this.findViewById(R.id.txtCurrentTab2MapTodo3)).setText(String.format("%s: %s", this.getText( R.string.zz_overlay_status ), NavigationHelper.curApStatus.name() ));

            ((TextView) this.findViewById(R.id.txtCurrentTab2MapTodo2Speed2)).setText(String.format("%s: %s", this.getText( R.string.zz_overlay_speed ), "-.-- "+ (PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft") + "/s" ));
            ((TextView) this.findViewById(R.id.txtCurrentTab2MapTodo2Distance)).setText(String.format("%s: %s", this.getText( R.string.zz_overlay_distance ), "-.-- " + (PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft") ));
        }
    }

    /**
     * requestWindowFeature has to come before setContentView, or Android throws. The map fragment
     * exists only after the layout is inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        requestWindowFeature( Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView( R.layout.add_points_map );

        // The cast requires the layout's fragment to be a GoogleMapAP. The helper is bound and the
        // info panel filled once before any callback fires.
        map = (GoogleMapAP)getFragmentManager().findFragmentById(R.id.mapViewAddPoints);
        Tab2MapHelper tab2Map = new Tab2MapHelper( this, map.getMap(), map.getView(), getFragmentManager() );
        tab2Map.bind();
        updateTab2MapInfo( tab2Map );

        // The callback updates views, so it is posted with runOnUiThread, which runs at once when
        // already on the UI thread.
        tab2Map.setOnRoutePreviewChangedCallback(new Runnable() {
            @Override
            public void run() {
                AddPointsMapActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTab2MapInfo( tab2Map );
                    }
                });
            }
        });

        // After every map refresh the helper is restarted with start(false).
        map.setAfterRefreshCallback(new Runnable() {
            @Override
            public void run() {
                AddPointsMapActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tab2Map.start(false);
                    }

                });
            }
        });


        // Starts the helper via the two-argument start, reveals the preview container and draws
        // nearby track polylines. The hint dialog appears only on the first click, because
        // warningShown lives in this listener instance and starts false again when the activity is
        // recreated.
        Button btnHelp = this.findViewById( R.id.btnTap2Spiral );
        btnHelp.setOnClickListener( new View.OnClickListener() {
            boolean warningShown = false;
            public void onClick(View v) {
                tab2Map.start(false, true);
                RelativeLayout  rel = AddPointsMapActivity.this.findViewById(R.id.relTab2MapPreviewContainer);
                rel.setVisibility( View.VISIBLE );

                if( !warningShown )
                {
                    new WarningDialog().setText( AddPointsMapActivity.this.getString( R.string.tab2map_hint ), "" ).show( getFragmentManager(), "TAB2MAPHINT2" );
                    warningShown = true;
                }

                if( map != null )
                    map.addNearestTracksPolylines( map.getMap() );
            }
        });

        Button btnHelpClose = this.findViewById( R.id.btnCloseHelp );
        btnHelpClose.setOnClickListener( new View.OnClickListener() {
            // A separate flag from the other button, so each of the two buttons can show the hint
            // once.
            boolean warningShown = false;
            public void onClick(View v) {
                tab2Map.start(false);
                RelativeLayout  rel = AddPointsMapActivity.this.findViewById(R.id.relTab2MapPreviewContainer);
                rel.setVisibility( View.VISIBLE );

                if( !warningShown )
                {
                    new WarningDialog().setText( AddPointsMapActivity.this.getString( R.string.tab2map_hint ), "" ).show( getFragmentManager(), "TAB2MAPHINT2" );
                    warningShown = true;
                }

                if( map != null )
                    map.addNearestTracksPolylines( map.getMap() );
            }
        });
        
        // Enters planning with start(true) and reveals the preview container.
        Button btnStartRoute = this.findViewById(R.id.btnStartRoutePlanning );
        btnStartRoute.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                tab2Map.start(true);
                RelativeLayout  rel = AddPointsMapActivity.this.findViewById(R.id.relTab2MapPreviewContainer);
                rel.setVisibility( View.VISIBLE );
            }
        });
        
        Button btnStartRoute3 = this.findViewById(R.id.btnStartTab2MapRoute3 );
        btnStartRoute3.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
            	new Tab2MapInfoDialog().show( getFragmentManager(), "Tab2MapInfo");
            }
        });


        Button btnStopRoute = this.findViewById(R.id.btnStopRoute );
        btnStopRoute.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                showStopRouteDialog();
             }
        });
        
        // Stops the helper, then turns each route marker's position into an osmdroid GeoPoint
        // together with its "ACTION" metadata, in marker order. An empty list only shows a toast.
        // Either way the helper is restarted afterwards.
        Button btnStartNavi = this.findViewById(R.id.btnStartTab2MapRoute );
        btnStartNavi.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {

                tab2Map.stop();
                ArrayList<GeoPointWithAction>   list = new ArrayList<>();

                for( Marker marker : tab2Map.getRouteMarker() )
                {
                    LatLng  pt = marker.getPosition();
                    GeoPoint    point = new GeoPoint(pt.latitude, pt.longitude );
                    list.add( new GeoPointWithAction( point, MarkerHelper.getMarkerMetaList( marker, "ACTION") ));
                }

                if( list.isEmpty() )
                    Toast.makeText( AddPointsMapActivity.this, "No Waypoints!", Toast.LENGTH_SHORT ).show();
                else
                {
                    // Hands the list to NavigationHelper, then redraws the map from the route
                    // actions NavigationHelper now holds, not from the local list.
                    NavigationHelper.startDriveFromPointActionList( list );
                    map.setRouteInfo( NavigationHelper.getRouteActions(), false );
                }
                tab2Map.start( false);
            }
        });
        
        Button btnShow = this.findViewById(R.id.btnOverlays );
        btnShow.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v)
            {
                // The mapping controller opens only when the code dialog reports a valid code.
                new EnterMappingCodeDialog().setOnCodeValid( new Runnable() {
                    @Override
                    public void run() {
                        Intent  intent = new Intent( AddPointsMapActivity.this, MGFragmentContainer.class );
                        startActivity( intent );
                    }
                }).show( getFragmentManager(), "EnterMappingCodeDialog" );
            }
        });

        // Opens overlay generation directly, with no code check.
        Button btnShow2 = this.findViewById(R.id.btnOverlays2 );
        btnShow2.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v)
            {
                Intent  intent = new Intent( AddPointsMapActivity.this, MappingOverlayGeneration.class );
                startActivity( intent );
            }
        });

        // Tapping the field widens it; running a lookup narrows it again.
        final EditText  lookupLocation = this.findViewById( R.id.txtLookupLocation );
        lookupLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                HandleLookupLocationSearchBox( true );
            }

        });


        // Called directly with run(), so the geocoder lookup runs on the calling UI thread. It
        // takes the first match and animates the camera to it. No match or any exception shows the
        // same error toast.
        final Runnable  lookupLocationRunnable = new Runnable() {
            @Override
            public void run() {
                HandleLookupLocationSearchBox( false );
                Geocoder    geocoder = new Geocoder( AddPointsMapActivity.this );
                try
                {
                    // Asks for at most one result.
                    List<Address> addresses = geocoder.getFromLocationName( lookupLocation.getText().toString(), 1 );
                    if( !addresses.isEmpty() )
                    {
                        final Address address = addresses.get( 0 );

                        AddPointsMapActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                map.getMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(address.getLatitude(), address.getLongitude())));
                            }
                        });
                    }
                    else
                    {
                        Toast.makeText( AddPointsMapActivity.this, R.string.apm_lookup_Error, Toast.LENGTH_LONG ).show();
                    }
                }
                catch (Exception ex )
                {
                    Toast.makeText( AddPointsMapActivity.this, R.string.apm_lookup_Error, Toast.LENGTH_LONG ).show();
                }
            }
        };

        lookupLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    lookupLocationRunnable.run();
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        ImageButton imageButton = ( ImageButton ) this.findViewById(R.id.btnLookupLocation );
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookupLocationRunnable.run();
            }
        } );

        // If recording, this stops it and saves the track as KML. Otherwise it sets the chirp
        // setting and opens a start-check dialog. Recording begins only in that dialog's callback,
        // named by the dialog's routeName. The refreshRecordSection at the end of the click
        // therefore still shows the stopped state until the callback refreshes it again.
        final TextView  txtRecordFileName = this.findViewById( R.id.txtRecordText );
        ImageButton btn = this.findViewById( R.id.btnStartRecord);
        btn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v)
            {

                if( TrackRecorder.getIsRecording() )
                {
                    TrackRecorder.StopRecordTrack( AddPointsMapActivity.this, txtRecordFileName );
                    TrackRecorder.SaveToKml(AddPointsMapActivity.this);
                }
                else
                {
                    // Set on every start attempt, before the dialog, even if the dialog is
                    // dismissed.
                    PreferencesHelper.EngineSettings.setHasChirp( true );
                    final Tab2MapStartCheck startCheck = new Tab2MapStartCheck();
                    startCheck.setCallback(new Runnable() {
                        @Override
                        public void run() {
                            AddPointsMapActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    TrackRecorder.StartRecordTrack( AddPointsMapActivity.this, txtRecordFileName, startCheck.routeName );
                                    refreshRecordSection();

                                }
                            });
                        }
                    });
                    startCheck.show( getFragmentManager(), "TAB2MAPSTART" );

                }


                if( map != null )
                    map.addNearestTracksPolylines( map.getMap() );

                refreshRecordSection();
            }
        } );

        // Only position changes are handled: each one updates the depth line and the short status
        // on the UI thread. The connection and ultrasonic callbacks do nothing.
        _comListener = new IBaitboatComListener() {
            @Override
            public void notifyPositionChanged(GeoPoint currentLocation) {
                AddPointsMapActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        TextView txtDepth = AddPointsMapActivity.this.findViewById(R.id.txtNumOfAddedPoints);
                        // Locale.US forces a dot decimal separator regardless of the device
                        // locale.
                        txtDepth.setText(String.format(Locale.US, "Depth: %.2f%s", AutoPilotHelper.convertToLocalUnits( BaitBoatComHelper.getCurrentDepth() ), (PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft")));

                        updateTab2MapShortInfo();
                    }
                });
            }

            @Override
            public void connectionStateChanged(boolean isConnected) {

            }

            @Override
            public void notifyUltraSonicRdy(double depth) {

            }
        };
    }

    /**
     * Redraws the route held by NavigationHelper. The preview container is revealed only when a
     * route exists and navigation is not idle, and this method never hides it.
     */
    private void updateRoutePreview()
    {
        map.setRouteInfo( NavigationHelper.getRouteActions(), false );
        if( NavigationHelper.getRouteActions() != null && NavigationHelper.curApStatus != NavigationHelper.NavigationMode.IDLE )
        {
            RelativeLayout  rel = AddPointsMapActivity.this.findViewById(R.id.relTab2MapPreviewContainer);
            rel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers for position updates and resyncs the record controls and route preview with the
     * static state.
     */
    @Override
    public void onResume() {
        super.onResume();
        BaitBoatComListener.addListener( _comListener );
        refreshRecordSection();
        updateRoutePreview();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume so no updates reach a paused screen.
        BaitBoatComListener.removeListener( _comListener );
    }




}
