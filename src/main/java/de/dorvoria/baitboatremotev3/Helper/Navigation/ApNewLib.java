/*
 * Turns a desired compass heading into left and right motor commands for a skid-steered boat.
 * calc_steering_to_heading_PID takes the heading error against the interpolated GPS heading and
 * wraps it to radians. get_steering_out_rate uses that error as a desired turn rate, limits how
 * fast it may change, and runs an ApNewLibACPID on the difference to the measured turn rate. The
 * result is scaled to ±4500. output_skid_steering mixes that steering value with throttle into two
 * channel values and sets the static motor_limit flags, which the next rate update reads to decide
 * whether the integrator may grow.
 */
package de.dorvoria.baitboatremotev3.Helper.Navigation;

import android.util.Log;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;

public class ApNewLib {
    /**
     * Gains come from the static initp/initi/initd; the other arguments give an integrator limit
     * of 0.2, a 10 Hz input filter, a starting dt of 0.02 s and a feed-forward gain of 0.2.
     */
    public ApNewLibACPID _steer_rate_pid = new ApNewLibACPID(initp, initi, initd, 0.2f, 10, 0.02f, 0.200f);
    /**
     * Zero means there has been no rate update yet; get_steering_out_rate treats that, or a gap of
     * over one second, as a restart.
     */
    long _steer_turn_last_ms = 0;
    float _desired_turn_rate = 0.0f;
    public static float _PidPDebug = 0;
    public static float _PidIDebug = 0;
    public static float _PidDDebug = 0;
    public static float _correctionDebug = 0;
    public static float _yawErrorDebug = 0;
    public static float initp = 0.200f;
    public static float initi = 0.02f;
    public static float initd = 0.00f;

    static float _steer_accel_max = 360.0f; // deg per second per sec
    static float _steer_rate_max = 360.0f; // deg per second
    /**
     * Both start true, so get_steering_out_rate holds the integrator until the first
     * output_skid_steering call has set them from real steering.
     */
    public static boolean motor_limit_left = true;
    public static boolean motor_limit_right = true;


    /**
     * Steering is expected in ±4500 and throttle in percent; steering/9000 maps ±4500 to ±0.5.
     * Example: steering 4500, throttle 60, no trim and no low-noise offset give 0.5 and 0.6,
     * normalised to 0.4545 and 0.5455. The result is left 1.0 → 1024 and right 0.0909 → 558.
     */
    public static void output_skid_steering(float steering, float throttle, float dt)
    {
        if (PreferencesHelper.isReady()) {
            steering += PreferencesHelper.EngineSettings.getAutoHeadingTrimValue();
        }

        float left, right;
        float steering_scaled = steering / 4500.0f / 2f;
        float throttle_scaled = throttle/100.0f;

        if (PreferencesHelper.isReady() && PreferencesHelper.EngineSettings.getHasLowNoise()) {


            throttle_scaled += 0.35f; //Kompensation Low Noise
        }

        steering_scaled = constrain_float(steering_scaled, -1.0f, 1.0f);
        throttle_scaled = constrain_float(throttle_scaled, -1.0f, 1.0f);


        float total =  Math.abs(steering_scaled) + Math.abs(throttle_scaled);
        // Keeps |steering| + |throttle| at most 1 while keeping their ratio, so neither side of
        // the mix is clipped.
        if (total > 1.0f) {
            steering_scaled = steering_scaled / total;
            throttle_scaled = throttle_scaled / total;
        }
        // With negative throttle the steering sign is flipped, so the same steering value turns
        // the boat the same way in reverse.
        left = throttle_scaled + (is_negative(throttle_scaled)?-1.0f * steering_scaled:steering_scaled);
        right = throttle_scaled - (is_negative(throttle_scaled)?-1.0f * steering_scaled:steering_scaled);



        // Maps -1..1 onto 0..1024 with 512 as stop; the left value goes to Drive2 and the right
        // value to Drive1.
        int left_val = (int) (left * 512) + 512 ;
        int right_val = (int) (right * 512) + 512;

        BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive2, left_val);
        BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive1, right_val);

        Log.d("APNEWLIB", "Left: " + String.valueOf(left_val));
        Log.d("APNEWLIB", "Right: " + String.valueOf(right_val));

        if (left_val > right_val) {
            // The difference is divided as an int before the cast, so a difference of 46 adds 4
            // and any difference below 10 adds nothing.
            BaitBoatComHelper.DEBUGOFFSET += (float)(Math.abs(left_val - right_val) / 10);

        } else {
            BaitBoatComHelper.DEBUGOFFSET -= (float) (Math.abs(left_val - right_val) / 10);
        }

        // Compared with the trimmed steering value, so trim alone can push a side into its limit.
        motor_limit_left = steering >= 4500;
        motor_limit_right = steering <= -4500;

    }

    public static float radians(float deg) {
        return  deg * (ApNewLibACPID.M_PI/180);
    }

    /**
     * Java's % keeps the sign of the dividend, so negative angles need the added 2PI; -1 becomes
     * about 5.28.
     */
    float wrap_2PI(float angle)
    {
        // wrap angle in radians to 0..2PI
        float ret = angle % ApNewLibACPID.M_2PI;
        if (ret < 0 ) {
            ret+= ApNewLibACPID.M_2PI;
        }
        return ret;
    }

// wrap an angle in radians to -PI..PI
    float wrap_PI(float angle)
    {
        // The result lies in (-PI, PI]; exactly PI stays PI.
        float ret = wrap_2PI(angle);
        if (ret > ApNewLibACPID.M_PI) {
            ret = ret - ApNewLibACPID.M_2PI;
        }
        return ret;
    }

    public static float constrain_float(float amt, float low, float high)
    {
        if (amt < low)
            return low;
        else if (amt > high)
            return high;
        else
            return amt;
    }

    public static int constrain_int(int amt, int low, int high)
    {
        if (amt < low)
            return low;
        else if (amt > high)
            return high;
        else
            return amt;
    }



    public static boolean is_negative(float val)
    {
        return (val < 0);
    }


    /**
     * The flag is passed on as the reverse-driving flag, which inverts the measured turn rate; the
     * result is in ±4500 because the rate output is clamped to ±1.
     */
    public float calc_steering_to_heading_PID(float desired_heading, boolean rate_cd_enabled) {

        return get_steering_out_heading(desired_heading, rate_cd_enabled)*4500.0f;

    }



    float get_steering_out_heading(float desired_heading, boolean driving_backward)
    {
        // AngleDifference returns degrees in [-180, 180); desired 10 and heading 350 give 20, so
        // the boat turns the short way.
        float yaw_error = (float)AngleDifference(desired_heading, (BaitBoatComHelper.getInterpolatedGPSHeading())); // angleDifference Clip in variable Full Degrees


        float yaw_error_rad = wrap_PI(radians(yaw_error));


        Log.d("APNEWLIB", "Yaw Error: " + yaw_error);
        _yawErrorDebug = yaw_error;
        float steering_out = get_steering_out_rate(getSteeringP(yaw_error_rad), driving_backward);
        _correctionDebug = 45.0f * steering_out;
        return steering_out;
    }

    /**
     * Unity gain: a heading error in radians becomes the desired turn rate in rad/s.
     */
    float getSteeringP(float yaw_error) {
        return yaw_error * 1.0f;
    }


    /**
     * Changed static gains take effect only here, because the controller copies them when it is
     * built.
     */
    public void reset_pid() {

        _steer_rate_pid = new ApNewLibACPID(initp, initi, initd, 0.2f, 10, 0.02f, 0.200f);
    }

    float get_steering_out_rate(float desired_rate, boolean motor_reverse)
    {
        float  dt = 0;
        long tnow = System.currentTimeMillis();

        // On restart dt is 0 and set_dt is not called, so the controller keeps its previous dt.
        // The desired rate is seeded from the measured rate, so the acceleration limit starts from
        // what the boat is actually doing.
        if (_steer_turn_last_ms == 0 || (tnow - _steer_turn_last_ms) > 1000) {
            dt = 0.0f;

            _steer_rate_pid.reset_filter();
            _desired_turn_rate = (float)BaitBoatComHelper.getTurnRateRadSec();
        } else {
            dt = (tnow - _steer_turn_last_ms)/1000f;
            _steer_rate_pid.set_dt(dt);
        }
        _steer_turn_last_ms = tnow;

        // limit the change of the desired turn rate by the maximum steering acceleration

        float desired_accel = radians(_steer_accel_max) * dt;
        // Limits the change per call to 2π·dt rad/s; at dt 0.2 s the desired rate may move by at
        // most about 1.26 rad/s from the last one.
        if (dt > 0 && desired_accel > 0) {
            desired_rate = constrain_float(desired_rate, _desired_turn_rate - desired_accel, _desired_turn_rate + desired_accel);
        }
        _desired_turn_rate = desired_rate;
        if (_steer_rate_max > 0) {
            _desired_turn_rate = constrain_float(_desired_turn_rate, -_steer_rate_max, _steer_rate_max);
        }

        // get current turn rate in rad/sec
        float current_rate = (float)BaitBoatComHelper.getTurnRateRadSec();


        // For reverse drive the measured turn rate is inverted.
        if (motor_reverse) {
            current_rate *= -1;
        }

        // calculate rate error
        float rate_error = desired_rate - current_rate;

        float speed_scaler = 1.0f;

        rate_error *= speed_scaler;

        // call pid controller
        _steer_rate_pid.set_desired_rate(desired_rate);
        // Must run before get_p and get_d, which read the filtered input and derivative it stores;
        // after a filter reset it takes the raw error and zeroes the derivative.
        _steer_rate_pid.set_input_filter_all(rate_error);

        float ff_out, p_out, i_out, d_out;

        ff_out = _steer_rate_pid.get_ff(1.0f* desired_rate);
        p_out = _steer_rate_pid.get_p();


        // Do not update i while the control is limited by the motor.
        if ((is_negative(rate_error) && !motor_limit_left) ||
                (rate_error > 0 && !motor_limit_right)) {
            // A negative error integrates only while motor_limit_left is false, and a positive one
            // only while motor_limit_right is false; zero error never integrates and returns the
            // stored integrator.
            i_out = _steer_rate_pid.get_i();
        } else {
            i_out = _steer_rate_pid.get_integrator();
        }



        d_out = _steer_rate_pid.get_d();
        _PidPDebug = p_out;
        _PidIDebug = i_out;
        _PidDDebug = d_out;

        return constrain_float(ff_out + p_out + i_out + d_out, -1.0f, 1.0f);
    }

    /**
     * Two runs of 40 steps each, 200 ms apart, steer toward 60° and then 359° at throttle 60. Each
     * run uses a fresh instance and DEBUGOFFSET is zeroed between runs; an interrupt sets the flag
     * again and the loop continues.
     */
    public static void test() {
        System.out.println("Hello World!");
        ApNewLib t = new ApNewLib();

        for (int i = 0; i < 40; i++) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException iex) {
                Thread.currentThread().interrupt();
            }
            float correction = t.calc_steering_to_heading_PID(60, false);
            Log.d("APNEWLIB", "Corr. : " + String.valueOf(correction));
           ApNewLib.output_skid_steering(correction ,60, 3);
        }

        Log.d("APNEWLIB", "Done. : ");
        BaitBoatComHelper.DEBUGOFFSET = 0;
        ApNewLib t2 = new ApNewLib();

        for(int i=0;i<40;i++) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException iex) {
                Thread.currentThread().interrupt();
            }
            float correction = t2.calc_steering_to_heading_PID(359, false);
            Log.d("APNEWLIB", "Corr. : " + String.valueOf(correction));
            ApNewLib.output_skid_steering(correction, 60, 3);
        }




    }
    public static double AngleDifference(double angle1, double angle2)
    {
        // The result is in [-180, 180): 180 and 0 give -180, and -340 before the final check
        // becomes 20.
        double difference = (angle1 - angle2 + 180) % 360 - 180;
        return difference < -180 ? difference + 360 : difference;
    }


}
