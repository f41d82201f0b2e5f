package de.dorvoria.baitboatremotev3.Helper.Navigation;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Tabs.TabPidDebugActivity;

/**
 * One shared heading PID with static state. The output is capped to MIN..MAX.
 */
public class PIDHelper {
    public static double Kp = 0.6;
    public static double Ki = 0.012;
    public static double Kd = 0.01;

    public static int previousHeading = 0;

    public static double previousError = 0;
    public static double integral = 0;
    public static double derivative;
    public static double dt = 0.5;

    //max pid output
    public static double MAX = 60.0;

    //min pid output
    public static double MIN = -60.0;

    public static int dbgPIDOutputValue;
    public static String dbgPidMessage;
    public static int epsilon = 2;

    public static int PID_heading(int error) {

        dbgPidMessage = "";

        // Reset integral part when the fixed course changes
        if (previousHeading != AutoPilotHelper._lastFixedCourse)
        {
            // The integral restarts when AutoPilotHelper's fixed course changes. previousError is
            // kept, so the next derivative still uses the old error.
            integral = 0;
            previousHeading = AutoPilotHelper._lastFixedCourse;
            dbgPidMessage += "Resettet Integral Part";
        }

        // Reset integral part Fix Error
        if (Math.abs(integral) > 5000)
        {
            // Checked before this tick's error is added.
            integral = 0;
        }

        //check if error is within epsilon
        if (Math.abs(error) > epsilon) {
            // Errors within ±epsilon are not integrated. Otherwise an error of 10 adds 5 with dt
            // 0.5.
            integral = integral + error * dt;
        } else {
            dbgPidMessage += "Error too small, no integral";
        }

        //calculate dervivative
        derivative = (error - previousError) / dt;

        //pid output
        double output = (Kp * error) + (Ki * integral) + (Kd * derivative);

        //cap output
        if (output > MAX) {
            // Example: error 100 from rest gives 60 + 0.6 + 2 = 62.6, which is capped to 60.
            output = MAX;
            dbgPidMessage += "Output in Saturation";
        } else if (output < MIN) {
            output = MIN;
            dbgPidMessage += "Output in Saturation";
        }

        //save last error to calculate derivative
        previousError = error;

        //return output
        dbgPIDOutputValue = (int)Math.round(output);
        // Every call forwards the rounded output and the message to TabPidDebugActivity.
        TabPidDebugActivity.AddDebugData(dbgPIDOutputValue,dbgPidMessage);
        return dbgPIDOutputValue;

    }

    /**
     * Leaves previousHeading as is, so a course change still clears the integral on its own.
     */
    public static void reset_PIDs()
    {
        previousError = 0;
        integral = 0;
    }


    /* -------------------------------------------------
     * Function: computeSteeringDebug
     * -------------------------------------------------
     */
    public static int computeSteeringDebug(int heading_to_wp) {

        // Get Heading from the boat
        int heading_of_boat = (int)BaitBoatComHelper.getAutocorrectHeading();

        // Calculate the error between waypoint and current heading of the boat
        int heading_error = (int) MathHelper.GetCompassBearing(heading_to_wp, heading_of_boat);

        // Calculate error in PID controller
        int heading_response = PID_heading(heading_error);

        // Steering
        int steering = 0;

        // Add heading response to steering command
        steering += heading_response;

        // The error is waypoint heading minus boat heading folded to ±180. A waypoint clockwise of
        // the boat gives a positive value, within -60..60.
        return (steering);
    }




    public static void computeYaw() {


    }


}
