/*
 * A static autopilot that steers the boat from a start point toward _targetPoint; all state is
 * shared by every caller. startDriveToTarget stores the points, resets the PIDs and leaves the
 * state at STATE_DRIVE_PID. driveToTarget is called repeatedly: refreshData recomputes bearing,
 * yaw, distance, speed and the BaitBoat heading vector, then the current state chooses
 * turnToTarget or drive_pid. turnToTarget pivots on one motor until the heading is within the
 * threshold and then switches to STATE_DRIVE_PID. drive_pid steers through the shared ApNewLib
 * instance, slows down near the target or before a pause, and switches to STATE_HIT_TARGET_CIRCLE
 * on arrival. Manual channel mixing, compass calibration and unit conversion sit alongside.
 */
package de.dorvoria.baitboatremotev3.Helper.Navigation;

import android.util.Log;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.joystick.PaintSurface;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class AutoPilotHelper {

    public static float _navigationYaw = 0.0f;
    public static int _lastFixedCourse = 0;
    public static float _speedOverGround = 0.0f;
    public static float _distanceToTarget = 0.0f;
    public static float _pidNavYaw;
    public enum NavigationState {STATE_IDLE, STATE_TURN_TO_TARGET, STATE_DRIVE_PID, STATE_HIT_TARGET_CIRCLE, STATE_STOP}

    /**
     * In any state other than STATE_TURN_TO_TARGET and STATE_DRIVE_PID, driveToTarget only
     * refreshes data and sends no commands.
     */
    public static NavigationState _curNavState = NavigationState.STATE_IDLE;

    /**
     * Both points take the position known when the class is loaded, until startDriveToTarget
     * replaces them.
     */
    public static  GeoPoint _targetPoint = BaitBoatComHelper.getCurrentPosition();
    public static  GeoPoint _startPoint = BaitBoatComHelper.getCurrentPosition();
    public static  BaitBoat baitBoat = new BaitBoat();
    public static boolean isDriveHome = false;
    public static PaintSurface _surface = null; //Context where to show Debug Message on Canvas

    public static GeoPoint _homePosition = null;

    public static void set_homePosition(GeoPoint position) {
        _homePosition = position;
    }
    public static GeoPoint get_homePosition() {
         return _homePosition;
    }


    /**
     * Must run before each state step, because drive_pid uses _distanceToTarget from here. The
     * bearing to the target is cut to whole degrees before _navigationYaw is derived from it.
     */
    public static void refreshData() {

        //Course fixed is used for pid calculation and ignores the current Bearing
        _lastFixedCourse = (int) BaitBoatComHelper.getCurrentPosition().bearingTo(AutoPilotHelper._targetPoint);



        //Azimut with offset in degrees. Result normaly beetween -180 and +180 degrees
        _navigationYaw = MathHelper.GetCompassBearing(_lastFixedCourse, (int) BaitBoatComHelper.getAutocorrectHeading());


        //Distance to target poind
        _distanceToTarget = (float) BaitBoatComHelper.getCurrentPosition().distanceTo(AutoPilotHelper._targetPoint);

        //Speed over ground vom current boat in km/h
        _speedOverGround = (float) BaitBoatComHelper.getSpeedOverGround();


        // Positions are vectors relative to _startPoint, so the boat and the start-to-target line
        // share one origin for CalculateNewHeading.
        AutoPilotHelper.baitBoat.Position = Vector2.DirVectorFromGeopoint(AutoPilotHelper._startPoint, BaitBoatComHelper.getCurrentPosition());
        Vector2 dirToTarget = Vector2.DirVectorFromGeopoint(_startPoint, _targetPoint);

        AutoPilotHelper.baitBoat.HeadingVect = AutoPilotHelper.baitBoat.CalculateNewHeading(dirToTarget);



    }

    public static void startDriveToTarget(GeoPoint target, GeoPoint startingpoint) {
        startDriveToTarget(target, startingpoint, false);
    }


    /**
     * Setting 512 on channels 1 and 3 stops both motors until the first PID step sends new values.
     */
    public static void startDriveToTarget(GeoPoint target, GeoPoint startingpoint, boolean returnToHome) {
        isDriveHome = returnToHome;
        _targetPoint = target;
       _curNavState = NavigationState.STATE_TURN_TO_TARGET;
        _startPoint = startingpoint;

        PIDHelper.reset_PIDs();

        BaitBoatComHelper.ChannelStates[1] = 512; //center steering for turning to target
        BaitBoatComHelper.ChannelStates[3] = 512; //motor off
        // Overwrites the STATE_TURN_TO_TARGET set above, so driving begins in drive_pid.
        _curNavState = NavigationState.STATE_DRIVE_PID; //Drive directly!
        PIDHelper.reset_PIDs();

    }

    /**
     * degrees is the wanted direction and dist a fraction of the 512 radius. Example: degrees 0,
     * dist 1, trim 0 give 270°, so x is 0 and y is -512; newDeg is 0 and dist_Fact is 1. RecalcMix
     * then decides the final pair.
     */
    public static void setChannelsForDegrees(double degrees, double dist) {

        float radius = 512;
        float scaledRadius = (float) dist * radius;
        double correctionDegree = PreferencesHelper.EngineSettings.getHeadingTrim() / 20.0;
        double degreeRAD = (degrees + 270 + correctionDegree) * (Math.PI / 180);
        float gety = (float) Math.sin(degreeRAD) * scaledRadius + 512;
        float getx = (float) Math.cos(degreeRAD) * scaledRadius + 512;


        int x = ((int) getx) - 512;
        int y = ((int) gety) - 512;
        if (x < -512) x = -512;
        else if (x > 512) x = 512;


        // atan2 is converted to degrees and shifted by 90, so 0 again means straight ahead.
        double newDeg = Math.atan2(y, x)  * 57.29577951308232  + 90f;
        float radius_dist_offset = 1f;
        double dist_Fact = Math.sqrt(x * x + y * y) / radius;
        int sendX =  (int)(x * radius_dist_offset) + 512;
        int sendY =  (int)(y * radius_dist_offset) + 512;

        //Calculate Steermix for both Motors
        if (newDeg > -60  && newDeg < 60 ) {

            PaintSurface.RecalcMixResult recalcMixResult = PaintSurface.RecalcMix( newDeg , dist_Fact, 0.5f, false);
            sendX = recalcMixResult.sendX;
            sendY = recalcMixResult.sendY;
            newDeg = recalcMixResult.newDeg;
        }

        // This test sees the newDeg that the first RecalcMix returned, so both mixes can apply.
        // Exactly ±60 or ±90 matches neither range and sends the raw x and y.
        if ((newDeg < -60 && newDeg > -90) || (newDeg > 60 && newDeg < 90)) {

            PaintSurface.RecalcMixResult recalcMixResult = PaintSurface.RecalcMix( newDeg , dist_Fact, 2f, true);
            sendX = recalcMixResult.sendX;
            sendY = recalcMixResult.sendY;
            newDeg = recalcMixResult.newDeg;

        }

        Log.d("Angle", "New Angle is: " + String.valueOf(newDeg) + " | dist:"+String.valueOf(dist_Fact));

        BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive2, sendX);
        BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive1, sendY);
    }
    /**
     * The heading comes from GPS auto-correction or from the compass, as set in preferences. The
     * target bearing comes from the BaitBoat vector heading.
     */
    public static void turnToTarget() {
        float difference = MathHelper.GetCompassBearing((int)baitBoat.HeadingVect.GetBearing(), (int)(PreferencesHelper.EngineSettings.getUseGPSHeading()?BaitBoatComHelper.getAutocorrectHeading():BaitBoatComHelper.getHeadingInDegrees()));
        int maxturnspeed = PreferencesHelper.EngineSettings.getMaxTurnSpeed();
        if (!BaitBoatComHelper.isConnected) {
            // Without a connection the heading is moved a sixth of the error per call, so the loop
            // can be exercised without the boat.
            BaitBoatComHelper.setHeadingInDegrees(BaitBoatComHelper.getAutocorrectHeading() + (difference / 6f));
            BaitBoatComHelper.setGpsHeading(BaitBoatComHelper.getAutocorrectHeading() + (difference / 6f));
        }
        if (!(Math.abs(difference) < PreferencesHelper.EngineSettings.getTurnThreshold())) {
            // _lastDiff is updated only while outside the threshold, so after an aligned period
            // the derivative is taken against an older difference.
            float derivative = (difference - _lastDiff);
            _lastDiff = difference;


            float value = difference + 0.8f * derivative;
            if (derivative < 5 && (Math.abs(value) > 10)) {
                _turnIntegrator += 3;
            } else {
                _turnIntegrator = 0;
            }

            // The speed rises linearly up to |value| 90, plus 3 per call while the error stalls.
            // Example: max 90, value 45, integrator 3 give 48, capped at the max. The minimum turn
            // speed is added after the cap.
            int speed =  (int) ((int)(maxturnspeed / 90f * (Math.abs(value) > 90f?90f:Math.abs(value))) + _turnIntegrator);
            speed = (speed > maxturnspeed?maxturnspeed:speed);

            // A negative value drives only channel 3; any other value drives only channel 1.
            if (value < 0) {
                BaitBoatComHelper.ChannelStates[1] = 512;// Left Engine off
                BaitBoatComHelper.ChannelStates[3] = 512 + speed + PreferencesHelper.EngineSettings.getMinTurnSpeed();// Right Engine on
            } else {
                BaitBoatComHelper.ChannelStates[1] = 512 + speed + PreferencesHelper.EngineSettings.getMinTurnSpeed();// Left Engine on
                BaitBoatComHelper.ChannelStates[3] = 512;// Right Engine off
            }
        } else {
            // Inside the threshold both motors stop and the PIDs restart, so the PID phase does
            // not inherit stale terms.
            BaitBoatComHelper.ChannelStates[1] = 512; //center steering in preparation

            BaitBoatComHelper.ChannelStates[3] = 512; // motor OFF

            _curNavState = NavigationState.STATE_DRIVE_PID; //Drive directly!
            PIDHelper.reset_PIDs();
        }
    }
    static float _lastDiff;
    static float _turnIntegrator;
    /**
     * drive_pid steers through this one instance; reset_pid swaps its controller, so an
     * ApNewLibACPID taken earlier from getAPLib no longer affects steering.
     */
    static ApNewLib t = new ApNewLib();
    public static float debugHeading = 60;

    public static void reset_pid() {
        t.reset_pid();
    }

    public static ApNewLibACPID getAPLib() {
        return t._steer_rate_pid;
    }
    public static ApNewLib getNewLibInstance() {
       return t;
    }

    /**
     * Returns the action of the point after the current one. With 3 points, index 1 gives point
     * 2's action and index 2 gives null, as does a null or empty list.
     */
    public static String apGetNextRouteActionType() {
        ArrayList<SavedRoutesHelper.SavedRoutePointObject> actionsList = NavigationHelper.getRouteActions();



        if (actionsList == null || actionsList.size() == 0) return null;
        int currentIndex = NavigationHelper.getCurrentRouteIndex();

        if (currentIndex >= actionsList.size()-1) return null;

        currentIndex++;
        SavedRoutesHelper.SavedRoutePointObject item = actionsList.get(currentIndex);



        return item.action;

    }

    /**
     * The bearing is recomputed here, but _distanceToTarget comes from the last refreshData, so
     * calling this outside driveToTarget uses a stale distance.
     */
    public static void drive_pid() {
        float course = (float)BaitBoatComHelper.getCurrentPosition().bearingTo(AutoPilotHelper._targetPoint);

        debugHeading = course;
        float corr = AutoPilotHelper.t.calc_steering_to_heading_PID(course, false);
        int maxThrottle = PreferencesHelper.EngineSettings.getEngineMaxThrottle();

        Log.d("APNEWLIB", "Corr. : " + String.valueOf(corr));

        // The target-zone cap replaces the normal maximum when enabled and the boat is inside the
        // zone radius.
        if (PreferencesHelper.isReady() && PreferencesHelper.EngineSettings.getUseTargetZoneSpeed() && _distanceToTarget < PreferencesHelper.EngineSettings.getTargetZoneRadius()) {
            maxThrottle = PreferencesHelper.EngineSettings.getEngineTargetZoneMaxThrottle();
        }

        String nextRouteAction = apGetNextRouteActionType();

        if (PreferencesHelper.isReady() && nextRouteAction != null && nextRouteAction.startsWith(SavedRoutesHelper.Action_ApPause)) {
            float slowDownSpeedDistance = PreferencesHelper.EngineSettings.getPauseRadius();
            if (_distanceToTarget < slowDownSpeedDistance) {
                float maxAutoSpeed = PreferencesHelper.EngineSettings.getEngineMaxThrottle();
                // Interpolates from the engine maximum at the pause radius down to the pause speed
                // at the target. Example: max 80, pause speed 30, radius 10 m, distance 4 m give
                // factor 0.6 and throttle 50. This replaces any target-zone cap.
                float pauseFactor = 1 - (_distanceToTarget / slowDownSpeedDistance);
                maxThrottle = (int) (maxAutoSpeed - ((maxAutoSpeed - (float) PreferencesHelper.EngineSettings.getPauseSpeed()) * pauseFactor));
            }
            Log.d("AP_SPEED", String.valueOf(maxThrottle));
        }


        ApNewLib.output_skid_steering(corr, maxThrottle, 1f);

        //If within Target Circle, start the EndWPAction
        if (_distanceToTarget < PreferencesHelper.EngineSettings.getHitBoxRadius() + 1) {
                // Arrival uses the hit-box radius plus 1 m. On a home run it also stops navigation
                // and clears the flag so the next target is a normal one.
                _curNavState = NavigationState.STATE_HIT_TARGET_CIRCLE;
                if (isDriveHome) {
                    NavigationHelper.stop();
                    isDriveHome = false;
                }
        }
    }

    /**
     * One step per call; the caller sets the rate, and each step re-reads position and heading
     * before acting.
     */
    public static void driveToTarget(){


    //refresh important data for all states
        refreshData();

        switch(_curNavState) {
            //-------------------------------------------------------------------------------------
          case STATE_TURN_TO_TARGET:
                turnToTarget();
              break;
            //-------------------------------------------------------------------------------------
            case STATE_DRIVE_PID:
                drive_pid();
              break;
        }


        }


    //Lenkwinkel von -45 - 45

    public static double TestDrive(double startPoint)
    {

        // Limits the value to a steering angle range of -45..45.
        return MathHelper.ClampFloat((float)startPoint, -45,45);
    }


    /**
     * Maps a raw heading through four calibrated sectors, whose widths come from preferences, each
     * onto one 90° quadrant. Example: widths 80, 100, 90, 90 turn 40 into 45 and 130 into 135.
     */
    public static double GetCorrectedCompassValue(double g){

        // One added 360 covers inputs from -360 up to 0.
        if (g < 0)
        {
                g = 360 + g;
        }
        g = g % 360;

        int[] CalibrationAngles = {PreferencesHelper.EngineSettings.getCompassCalibrationValues(0), PreferencesHelper.EngineSettings.getCompassCalibrationValues(1), PreferencesHelper.EngineSettings.getCompassCalibrationValues(2), PreferencesHelper.EngineSettings.getCompassCalibrationValues(3)};
        double[] CalibrationStarts = new double[4];
        double[] CalibrationEnds = new double[4];


        double kT = 0;

       // Start and end of each sector are running sums of the widths, so sector 1 always starts at
       // 0.
       for (int x = 0; x < CalibrationAngles.length; x++) {
           CalibrationStarts[x] = kT;
            kT = kT + CalibrationAngles[x];
            CalibrationEnds[x] = kT;
        }

       //1
       if ((g >= CalibrationStarts[0]) && (g <= CalibrationEnds[0])) {
           // Sectors are tested in order, so a value on a shared border uses the earlier sector.
           return g * (90.0 / (CalibrationEnds[0] - CalibrationStarts[0]));
       }
       //2.
       if ((g >= CalibrationStarts[1]) && (g <= CalibrationEnds[1])) {
           return 90.0 + (g - CalibrationStarts[1]) * (90.0 / (CalibrationEnds[1] - CalibrationStarts[1]));
       }
       //3.
       if ((g >= CalibrationStarts[2]) && (g <= CalibrationEnds[2])) {
           return 180.0 + (g - CalibrationStarts[2]) * (90.0 / (CalibrationEnds[2] - CalibrationStarts[2]));
       }
       //4.
       if ((g >= CalibrationStarts[3]) && (g <= CalibrationEnds[3])) {
           return 270.0 + (g - CalibrationStarts[3]) * (90.0 / (CalibrationEnds[3] - CalibrationStarts[3]));
       }
       // A heading beyond the sum of the widths is returned unchanged.
       return g;
   }

    /**
     * Divides metres by 0.3048 to get feet, so 10 m becomes about 32.8 ft.
     */
    public static double convertToLocalUnits(double value) {
        //If unit is not metric, convert the meter value to foot
        return PreferencesHelper.EngineSettings.getIsMetricUnits() ? value : value / 0.3048f;
    }





}
