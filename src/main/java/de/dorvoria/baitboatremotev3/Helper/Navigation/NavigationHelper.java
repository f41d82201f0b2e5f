package de.dorvoria.baitboatremotev3.Helper.Navigation;

import android.util.Log;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper.BaitBoatActionHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.util.GeoPoint;

/**
 * All state is static and shared with the Timer thread started by init().
 */
public class NavigationHelper {
    public enum NavigationMode{
        IDLE,
        DRIVE_STEERING,
        AUTODRIVE,
        DRIVE_HOME}

    public static NavigationMode curApStatus = NavigationMode.IDLE;

    /**
     * Route in order: entries with isAction <= 0 are drive points, and entries with isAction > 0
     * are actions run once the drive point before them is reached. This is null until a route is
     * prepared.
     */
    private static ArrayList<SavedRoutesHelper.SavedRoutePointObject> routeActions;

    // the current index of the drive to point list we are driving to
    private static int curRouteActionIndex = 0;

    /**
     * Set to the boat position on every load, including restartRoute.
     */
    private static GeoPoint _routePointsStartPoint = null;

    // reset and clear the route
    public static void resetClearRoute(){
        NavigationHelper.curApStatus = NavigationMode.IDLE;
        routeActions = null;
        curRouteActionIndex= 0;
        _routePointsStartPoint = null;
    }

    // get the start gpspoint from which the autopilot route started
    public static GeoPoint getRouteStartPoint() {
        return _routePointsStartPoint;
    }

    public static void setRouteStartPoint(GeoPoint p){
        _routePointsStartPoint = p;
    }

    // stop the autopilot and set the steering and drive channels to neutral
    public static void stop(){
        curApStatus = NavigationMode.IDLE;
        BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive1, 0x200);
        BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive2, 0x200);
    }
    // the loop that is executed every loop cycle and calls the different ap functions
    public static void apMainLoop() {
        // Only AUTODRIVE does anything. In every other mode a tick leaves the channels untouched.
        switch (NavigationHelper.curApStatus) {
            case AUTODRIVE:
                // check if we are within bait radius
                if (AutoPilotHelper._curNavState == AutoPilotHelper.NavigationState.STATE_HIT_TARGET_CIRCLE) {

                    // ---------------------------------- hit target Logic ------------------------
                    if (curRouteActionIndex + 1 < routeActions.size()) {

                        // call the bow, heave, hopper command where we already hit arrival distance
                        curRouteActionIndex++;
                        // The index moves past the reached point first, so the actions after that
                        // point run now. Afterwards the index is on the next drive point, or on
                        // the last entry if the list ends with actions.
                        HandleBaitBoatFunctions();

                        // if there is another bow, heave, hopper command execute it a;d drive to the point after
                        // save the last point
                        GeoPoint lastPoint = getLatestRouteNavPoint();
                        // drive to new point
                        if (routeActions.get(curRouteActionIndex).isAction <= 0) {
                            // The new leg starts from the previous drive point, not from the
                            // boat's position. If the index ends on an action, no new target
                            // starts here.
                            AutoPilotHelper.startDriveToTarget(routeActions.get(curRouteActionIndex).getGeoPoint(), lastPoint);
                        }

                        // Clears the integral and the last error so the new leg does not inherit
                        // them.
                        PIDHelper.reset_PIDs();
                    }
                    // +-- stop the engine etc
                    else {
                        stop();
                    }
                }
                //continuously refresh the drive to point call
                AutoPilotHelper.driveToTarget();
                // Still called in the tick where stop() ran, because the switch breaks only after
                // this. From the next tick IDLE skips it.
                break;
        }
    }

    //get the gps point from where we are currently driving to the next route point, for resume etc need this
    static GeoPoint getLatestRouteNavPoint() {
        // Falls back to the boat position when no earlier drive point exists, e.g. at index 0 or
        // with only actions before it.
        GeoPoint curPoint = BaitBoatComHelper.getCurrentPosition();
        if (curRouteActionIndex - 1 >= 0) {
            for (int i = curRouteActionIndex - 1; i >= 0; i--) {
                SavedRoutesHelper.SavedRoutePointObject curPointOb = routeActions.get(i);
                if (curPointOb.isAction <= 0) {
                    curPoint = curPointOb.getGeoPoint();
                    break;
                }
            }
        }
        return curPoint;
    }

    // fire spiral/heave commands etc
    protected static void HandleBaitBoatAction(String command) {
        // No branch returns early, so every check is made. Spiral commands carry a number after
        // their prefix.
        if (command.equals(SavedRoutesHelper.Action_OpenRight)) {
            BaitBoatActionHelper.Release.Right.QueueOpenCommand(null);
        }
        if (command.equals(SavedRoutesHelper.Action_OpenLeft)) {
            BaitBoatActionHelper.Release.Left.QueueOpenCommand(null);
        }
        if (command.equals(SavedRoutesHelper.Action_HopperLeft)) {
            BaitBoatActionHelper.Hopper.Left.QueueOpenCommand(null);
        }
        if (command.equals(SavedRoutesHelper.Action_HopperRight)) {
            BaitBoatActionHelper.Hopper.Right.QueueOpenCommand(null);
        }
        if (command.equals(SavedRoutesHelper.Action_LightSwitchOff)) {
            BaitBoatActionHelper.Light.SwitchOff.QueueOpenCommand(null);
        }
        if (command.equals(SavedRoutesHelper.Action_PowerLedOn)) {
            BaitBoatActionHelper.Various.PowerLed.QueueOnOffCommand(null);
        }
        if (command.startsWith(SavedRoutesHelper.Action_SpiralLeft)) {
            // The suffix is halved with integer division before it is taken from 50 (the right
            // spiral adds it). Suffix 40 gives 30 left or 70 right; 41 gives the same. A
            // non-numeric suffix throws NumberFormatException.
            BaitBoatActionHelper.BaitSpiral.SetSpiral(50 - Integer.parseInt(command.substring(SavedRoutesHelper.Action_SpiralLeft.length())) / 2);
         }
        if (command.startsWith(SavedRoutesHelper.Action_SpiralRight)) {
            BaitBoatActionHelper.BaitSpiral.SetSpiral(50 + Integer.parseInt(command.substring(SavedRoutesHelper.Action_SpiralRight.length())) / 2);
        }
        if (command.startsWith(SavedRoutesHelper.Action_SpiralStop)) {
            BaitBoatActionHelper.BaitSpiral.SetSpiral(50);
        }
        if (command.startsWith(SavedRoutesHelper.Action_ApPause)) {
            int pauseTime = PreferencesHelper.EngineSettings.getPauseTime();
            // stop the boat first
            BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive1, 0x200);
            BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive2, 0x200);
            // pause for X seconds
            try {
                int ms = pauseTime * 1000;
                Log.d("AP_SPEED","Sleeping for ms: "+ String.valueOf(ms));
                // Blocks the calling thread. From apMainLoop that is the Timer thread, so no
                // navigation tick runs during the pause. The pause time is in seconds, and an
                // interrupt is only logged.
                Thread.sleep(ms);
            } catch (Exception e) {
                Log.d("AP_SPEED","Sleep exception");

            }
        }
    }

    // calls handle action as long as the current index is a action that is valid (isAction > 0)
    // in the list. use this to call the spiral etc one after another
    protected static void HandleBaitBoatFunctions() {
        // Needs a non-null routeActions and an index in range. The loop stops on the first drive
        // point, or after running the last entry; in that case the index stays on that action.
        while (routeActions.get(curRouteActionIndex).isAction > 0) {
            HandleBaitBoatAction(routeActions.get(curRouteActionIndex).action);

            if (curRouteActionIndex + 1 == routeActions.size()) break;
            curRouteActionIndex++;
        }
    }

    // start the current route again from its beginning
    public static void restartRoute() {
        // Reuses the current list. With routeActions null, prepareRoute's clone() throws
        // NullPointerException.
        loadAndStartRoute(routeActions);
    }

    // resumes the route on the current index from the current position
    public static void resumeRoute() {
        if (routeActions != null) {
            // Actions at the index run before driving, so a route that begins with actions fires
            // them first.
            HandleBaitBoatFunctions();
            GeoPoint currentPosition = BaitBoatComHelper.getCurrentPosition();
            // If only actions remain, no leg starts and the status stays as it was, IDLE after
            // prepareRoute. An empty list throws IndexOutOfBoundsException at this get.
            if (routeActions.get(curRouteActionIndex).isAction <= 0) {
                AutoPilotHelper.startDriveToTarget(routeActions.get(curRouteActionIndex).getGeoPoint(), currentPosition);
                curApStatus = NavigationMode.AUTODRIVE;
            }
        }
    }

    // just pass through the list, reset current index, set status to idle and assign
    // the route action to the local var
    public static void prepareRoute(ArrayList<SavedRoutesHelper.SavedRoutePointObject> routeactions) {
        NavigationHelper.curApStatus = NavigationMode.IDLE;
        NavigationHelper.curRouteActionIndex = 0;
        // ArrayList.clone is shallow: later edits to the caller's list don't reach the route, but
        // the point objects are shared.
        NavigationHelper.routeActions = (ArrayList<SavedRoutesHelper.SavedRoutePointObject>) routeactions.clone();
    }

    // the global load and start route method
    public static void loadAndStartRoute(ArrayList<SavedRoutesHelper.SavedRoutePointObject> routeactions) {
        // The start point is taken before preparing, from the boat's current position.
        setRouteStartPoint(BaitBoatComHelper.getCurrentPosition());
        prepareRoute(routeactions);
        resumeRoute();
    }

    // massage the passed GeoPoints with its actions for BB commands into one route point action list
    public static void startDriveFromPointActionList(ArrayList<GeoPointWithAction> routepoints) {
        // Null or empty input does nothing, and the current route and status stay as they are.
        if(routepoints != null && routepoints.size() != 0) {
            ArrayList<SavedRoutesHelper.SavedRoutePointObject> tmproutePointObjectList = new ArrayList<>();

            // build a pointobject for every point
            for (GeoPointWithAction p : routepoints) {
                tmproutePointObjectList.add(SavedRoutesHelper.CreatePointsObject(p.p, "drive", 0, "Drive Point"));

                // if there are any actions, add them to the pointobject list
                if(p.actions != null && !p.actions.isEmpty()){
                    for (String action : p.actions) {
                        // Action entries get isAction 1 and point 0,0. Drive starts and
                        // getLatestRouteNavPoint skip isAction > 0, so that point is never a
                        // target.
                        SavedRoutesHelper.SavedRoutePointObject newAction = SavedRoutesHelper.CreatePointsObject(new GeoPoint(0.0d, 0.0d), action, 1, "BaitBoatFunction");
                        tmproutePointObjectList.add(newAction);
                    }
                }
            }

            // start the route
            loadAndStartRoute(tmproutePointObjectList);
        }
    }

    public static void startDriveFromPointList(ArrayList<GeoPoint> routepoints) {
        if(routepoints != null && routepoints.size() != 0) {
            ArrayList<SavedRoutesHelper.SavedRoutePointObject> tmproutePointObjectList = new ArrayList<>();

            // build a pointobject for every point
            for (GeoPoint p : routepoints) {
                tmproutePointObjectList.add(SavedRoutesHelper.CreatePointsObject(p, "drive", 0, "Drive Point"));
            }

            // start the route
            loadAndStartRoute(tmproutePointObjectList);
        }
    }

    public static void startDriveToPoint(GeoPoint routepoint){
        ArrayList<SavedRoutesHelper.SavedRoutePointObject> tmproutePointObjectList = new ArrayList<>();

        // build a pointobject
        SavedRoutesHelper.SavedRoutePointObject p = SavedRoutesHelper.CreatePointsObject(routepoint, "drive", 0, "Drive Point");
        tmproutePointObjectList.add(p);

        // start the route
        loadAndStartRoute(tmproutePointObjectList);
    }

    // return the currently driving route actions
    public static ArrayList<SavedRoutesHelper.SavedRoutePointObject> getRouteActions() {
        return routeActions;
    }

    // return the current index of the current route
    public static int getCurrentRouteIndex() {
        return curRouteActionIndex;
    }

    /**
     * Each call starts another Timer thread, so calling init twice runs apMainLoop twice per 100
     * ms.
     */
    public static void init() {
        // every 100ms call the navigation loop
        Timer mainLoopTimer = new Timer();
        mainLoopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // An exception thrown here ends the Timer's thread and with it all later ticks.
                apMainLoop();
            }
        }, 100, 100);
    }
}
