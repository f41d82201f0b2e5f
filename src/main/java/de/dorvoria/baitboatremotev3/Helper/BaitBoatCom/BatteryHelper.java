/*
 * Maps the voltages of three battery slots, read from BaitBoatComHelper, to a warning state and an
 * indicator color, and remembers per slot whether a warning was shown. Slot 2 is the blackbox,
 * whose thresholds depend on the external accu setting. Indexes above 2 get the NA state and a
 * zero-factor color, and they count as already warned.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatCom;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.MathHelper;
import de.dorvoria.baitboatremotev3.joystick.UltraSonicIndicator;

public class BatteryHelper {

    public enum BatteryState {
        STATE_OK,
        STATE_WARNING,
        STATE_NA,
    }

    private static boolean[] showedWarning = new boolean[3];
    private static BatteryState[] batteryState = new BatteryState[3];

    /**
     * Upper is the voltage for a full color and lower is the warning limit; indexes other than 0
     * to 2 use the 16/13 V pair.
     */
    private static double GetBatThreshold(int index, boolean upper)
    {
        switch(index)
        {
            case 0:
                return upper ? 16 : 13;
            case 1:
                return upper ? 16 : 13;
            case 2: //Blackbox
                if(PreferencesHelper.EngineSettings.getBlackBoxExtAccuMode())
                    return upper ? 14 : 12.8f;
                else
                    return upper ? 11 : 10;
        }

        return upper ? 16 : 13;
    }

    public static int GetColorIndicator(int index)
    {
        if(index > batteryState.length - 1)
            return UltraSonicIndicator.getColorForSonic(0);

        double upperThreshold = GetBatThreshold(index,true);
        double lowerThreshold = GetBatThreshold(index,false);

        // For slot 0 at 14.5 V: (14.5 - 13) / (16 - 13) = 0.5, then clamped to 0..1.
        double factor = (BaitBoatComHelper.getVoltageInfo(index) - lowerThreshold) / (upperThreshold - lowerThreshold);
        factor = MathHelper.ClampFloat((float)factor, 0f, 1f);

        return UltraSonicIndicator.getColorForSonic(factor);
    }

    public static void UpdateBatteryState(int index, double voltage) {
        if(index > batteryState.length - 1)
            return;

        // A voltage exactly at the lower threshold counts as a warning.
        if(voltage > GetBatThreshold(index, false))
        {
            batteryState[index] = BatteryState.STATE_OK;
        } else {
            batteryState[index] = BatteryState.STATE_WARNING;
        }
    }

    public static BatteryState GetBatteryState(int index)
    {
        if(index > batteryState.length - 1)
            return BatteryState.STATE_NA;

        double voltage = BaitBoatComHelper.getVoltageInfo(index);
        // Readings under 4 V are treated as no value, which leaves the stored state unchanged.
        if(voltage < 4)
            return BatteryState.STATE_NA;

        UpdateBatteryState(index, voltage);

        return batteryState[index];
    }

    public static void  SetShowedWarning(int index)
    {
        if(index > showedWarning.length - 1)
            return;

        showedWarning[index] = true;
    }

    public static boolean GetShowedWarning(int index)
    {
        // Out-of-range indexes report true, so callers treat them as already warned.
        if(index > showedWarning.length - 1)
            return true;

        return showedWarning[index];
    }

    public static void ResetShowedWarning()
    {
        if(showedWarning != null)
            showedWarning = new boolean[showedWarning.length];
    }
}
