/*
 * Chooses timing and inversion constants for either the first or the V2 controller. It re-reads
 * PreferencesHelper.EngineSettings.getUseModeV2() on every call, so a changed setting affects the
 * next command that BaitBoatActionHelper builds. The two constant tables are private, and callers
 * reach them only through the Timings and InvertInfo getters.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;

public class ControllerV2Support {
    public static class Constants{
        public static class Timings{
            public static byte getTimingPowerLED(){
                return PreferencesHelper.EngineSettings.getUseModeV2() ? ControllerV2Constants.Timings.TimingPowerLED : ControllerConstants.Timings.TimingPowerLED;
            }
            public static byte getTimingHopper(){
                return PreferencesHelper.EngineSettings.getUseModeV2() ? ControllerV2Constants.Timings.TimingHopper : ControllerConstants.Timings.TimingHopper;
            }
        }
        public static class InvertInfo{
            public static boolean getInvertRelease(){
                return PreferencesHelper.EngineSettings.getUseModeV2() ? ControllerV2Constants.InvertInfo.InvertRelease : ControllerConstants.InvertInfo.InvertRelease;
            }
            public static boolean getInvertHopper(){
                return PreferencesHelper.EngineSettings.getUseModeV2() ? ControllerV2Constants.InvertInfo.InvertHopper : ControllerConstants.InvertInfo.InvertHopper;
            }
        }
    }
    /**
     * First-controller values: 10 ticks for the power LED, 100 for the hopper, and no inversion.
     */
    private static class ControllerConstants{
        private static class Timings{
            public static byte TimingPowerLED               = 10;
            public static byte TimingHopper                 = 100;
        }
        private static class InvertInfo{
            public static boolean InvertRelease             = false;
            public static boolean InvertHopper              = false;
        }
    }
    /**
     * V2 uses shorter tick counts (5 and 70) and inverts only release. InvertHopper is false in
     * both tables, so getInvertHopper returns false in either mode.
     */
    private static class ControllerV2Constants{
        private static class Timings{
            public static byte TimingPowerLED               = 5;
            public static byte TimingHopper                 = 70;
        }
        private static class InvertInfo{
            public static boolean InvertRelease             = true;
            public static boolean InvertHopper              = false;
        }
    }
}
