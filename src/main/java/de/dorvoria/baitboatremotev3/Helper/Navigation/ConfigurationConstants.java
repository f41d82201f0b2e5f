package de.dorvoria.baitboatremotev3.Helper.Navigation;

public class ConfigurationConstants {

    public static final int REVERSE_YAW = 0; // if you yaw in the wrong direction reverse this switch

    // AutoPilot Heading Class Constants
    public static final int HEADING_MIN  = -70;
    public static final int HEADING_MAX  =  70;

    // Integrator anti windup
    public static final float INTEGRATOR_MIN = -800;
    public static final float INTEGRATOR_MAX =  800;

    // PID settings
    public static float KP_HEADING = 0.6f;  // Proportional constant
    public static float KI_HEADING = 0.002f;  // Integrator constant
    public static float KD_HEADING = 0.0f;  // Differential constant

    // Ultrasonic Class Constants
    public static float ULTRASONIC_DISTANCE; // safety distance when autostop is activ
    /**
     * ULTRASONIC_DISTANCE has no initializer, so it reads 0.0f until assigned.
     */
    public static int ULTRASONIC_AUTOSTOP = 0; // 0 = autostop OFF 1 = autostop on
}
