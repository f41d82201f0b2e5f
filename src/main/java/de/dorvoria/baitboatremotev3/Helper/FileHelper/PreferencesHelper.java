/*
 * Stores the app's engine, navigation, mapping, sonar and hardware settings in one private
 * SharedPreferences file and exposes each setting as a static get/set pair. The EngineSettings
 * accessors reach that file through getSharedEnginePrefs, which needs the static
 * contextOfApplication, so that field must be assigned before any accessor runs; isReady reports
 * whether it has been. Each setter writes one key and commits it with apply, and the getters pass
 * a hard-coded default for keys that were never saved. A few setters do more than store: some
 * clamp their value, setHasChirp starts or stops the Raymarine connection, and
 * setAutoHeadingTrimValue timestamps the change in ChannelHelper. Tests reads the stored compass
 * calibration values back and checks their range.
 */
package de.dorvoria.baitboatremotev3.Helper.FileHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;
import de.dorvoria.baitboatremotev3.NMEAConnect.Connection.RaymarineConnect;
import de.dorvoria.baitboatremotev3.NMEAConnect.Packages.RaymarinePacketBase;

import java.util.Date;

public class PreferencesHelper {

    /**
     * Held in memory only and never written to the preferences file, so it is false again after
     * every process start unless code sets it.
     */
    public static boolean IsDevelopVersion = false;
    /**
     * Name of the preferences file behind every EngineSettings key; passing the same name to
     * GetSettingSection opens the same file, because Android keys SharedPreferences files by name
     * within one app.
     */
    public final static String EngineSettingsSection = "BB_ENGINE_PREFS";

    /**
     * Must be assigned before any EngineSettings getter or setter runs, because
     * getSharedEnginePrefs calls a method on it and would throw NullPointerException while it is
     * still null.
     */
    public static android.content.Context contextOfApplication;

    /**
     * Lets callers find out whether the EngineSettings accessors can be used yet, that is, whether
     * contextOfApplication has been set.
     */
    public static boolean isReady() {
        return contextOfApplication != null;
    }

    /**
     * Opens a named private preferences file through the given Activity rather than through
     * contextOfApplication, so it works even before isReady returns true.
     */
    public static android.content.SharedPreferences GetSettingSection(android.app.Activity activity, String sectionName) {
        return activity.getSharedPreferences(sectionName, Context.MODE_PRIVATE);
    }


    /**
     * Each setting follows the same pattern: a key string, a setter that saves under that string
     * and a getter with its default. The string's value, not the field name, is what lands in the
     * file. The key fields are public static and not final, so any change to one, at compile time
     * or at run time, points reads at a different entry, and values saved under the old string
     * read back as the default.
     */
    public static class EngineSettings {

        /**
         * In-memory value only; no accessor in this class reads or writes it through the
         * preferences file.
         */
        public static int CMPS11Version = 1;

        /**
         * Looks the file up again on every call; Android caches SharedPreferences objects per file
         * name inside a process, so repeated calls share the same in-memory data.
         */
        public static android.content.SharedPreferences getSharedEnginePrefs() {
            return contextOfApplication.getSharedPreferences(PreferencesHelper.EngineSettingsSection, Context.MODE_PRIVATE);
        }

        public static String LastConnectedAddress = "LastConnectedAddress";

        public static void setLastConnectedAddress(String value) {
            // apply updates the in-memory map at once, so a getter called right afterwards already
            // sees the new value, while the disk write happens in the background and reports no
            // error to the caller.
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putString(LastConnectedAddress, value);
            editor.apply();
        }

        public static String getLastConnectedAddress() {
            // Returns null when no address has been saved yet, so callers must handle that case.
            return getSharedEnginePrefs().getString(LastConnectedAddress, null);
        }


        public static String TrimMaxError = "TrimMaxError";

        /**
         * Stores any int as given; unlike the throttle and target-zone setters further down, no
         * range is enforced here.
         */
        public static void setTrimMaxError(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(TrimMaxError, value);
            editor.apply();
        }

        public static int getTrimMaxError() {
            // Falls back to 3 until a value has been saved.
            return getSharedEnginePrefs().getInt(TrimMaxError, 3);
        }

        public static String TrimCycles = "TrimCycles";

        public static void setTrimCycles(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(TrimCycles, value);
            editor.apply();
        }

        public static int getTrimCycles() {
            // Falls back to 25 until a value has been saved.
            return getSharedEnginePrefs().getInt(TrimCycles, 25);
        }


        public static String MappingRasterSize = "MappingRasterSize";

        public static void setMappingRasterSize(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(MappingRasterSize, value);
            editor.apply();
        }

        public static int getMappingRasterSize() {
            // Raster size and maximum depth both default to 5 but are separate keys.
            return getSharedEnginePrefs().getInt(MappingRasterSize, 5);
        }


        public static String MappingMaxDepth = "MappingMaxDepth";

        public static void setMappingMaxDepth(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(MappingMaxDepth, value);
            editor.apply();
        }

        public static int getMappingMaxDepth() {
            return getSharedEnginePrefs().getInt(MappingMaxDepth, 5);
        }


        public static String PauseTime = "PauseTime";

        public static void setPauseTime(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(PauseTime, value);
            editor.apply();
        }

        public static int getPauseTime() {
            return getSharedEnginePrefs().getInt(PauseTime, 4);
        }

        public static String PauseRadius = "PauseRadius";

        public static void setPauseRadius(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(PauseRadius, value);
            editor.apply();
        }

        public static int getPauseRadius() {
            return getSharedEnginePrefs().getInt(PauseRadius, 25);
        }

        public static String PauseSpeed = "PauseSpeed";

        public static void setPauseSpeed(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(PauseSpeed, value);
            editor.apply();
        }

        public static int getPauseSpeed() {
            return getSharedEnginePrefs().getInt(PauseSpeed, 15);
        }


        public static String MappingMinColor = "MappingMinColor";

        public static void setMappingMinColor(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(MappingMinColor, value);
            editor.apply();
        }

        public static int getMappingMinColor() {
            // Color.argb packs alpha, red, green and blue into one int, so the default is
            // 0xFF00FAFF, fully opaque.
            return getSharedEnginePrefs().getInt(MappingMinColor, Color.argb(255, 0, 250, 255));
        }


        public static String MappingMaxColor = "MappingMaxColor";

        public static void setMappingMaxColor(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(MappingMaxColor, value);
            editor.apply();
        }

        public static int getMappingMaxColor() {
            // Default packs to 0xFF0000FF, opaque blue.
            return getSharedEnginePrefs().getInt(MappingMaxColor, Color.argb(255, 0, 0, 255));
        }

        public static String MappingAutoDepth = "MappingAutoDepth";

        /**
         * The method spells Autodepth in lower case, but the entry in the file uses the key string
         * MappingAutoDepth.
         */
        public static void setMappingAutodepth(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(MappingAutoDepth, value);
            editor.apply();
        }

        public static boolean getMappingAutodepth() {
            // Reads true until the user has saved a choice.
            return getSharedEnginePrefs().getBoolean(MappingAutoDepth, true);
        }


        public static String BaitSpiralTrim = "BaitSpiralTrim";

        public static void setBaitSpiralTrim(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(BaitSpiralTrim, value);
            editor.apply();
        }

        public static int getBaitSpiralTrim() {
            return getSharedEnginePrefs().getInt(BaitSpiralTrim, 0);
        }

        public static String BatteryBasedPid = "BatteryBasedPid";

        public static void setBatteryBasedPid(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(BatteryBasedPid, value);
            editor.apply();
        }

        public static boolean getBatteryBasedPid() {
            return false;
        }


        public static String UseGpsHeading = "UseGpsHeading";

        public static void setUseGPSHeading(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(UseGpsHeading, value);
            editor.apply();
        }

        public static boolean getUseGPSHeading() {
            return getSharedEnginePrefs().getBoolean(UseGpsHeading, true);
        }


        public static String HasChirp = "HasChirp";

        public static void setHasChirp(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(HasChirp, value);
            editor.apply();
            // The connection is started only when chirp is switched on and RaymarineConnect.inst
            // is null, and stopped only when it is switched off and an instance exists; in the
            // other two cases only the stored flag changes.
            if (value && RaymarineConnect.inst == null) {
                // Since Honeycomb a plain execute runs AsyncTasks one at a time on a shared serial
                // executor, so the thread pool executor is chosen to keep the long-running
                // connection task from blocking other tasks.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    (new RaymarineConnect()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    (new RaymarineConnect()).execute();
                }
            } else if (!value && RaymarineConnect.inst != null) {
                // Stops the running connection through the static instance once the feature is
                // switched off.
                RaymarineConnect.inst.stop();
            }
        }

        public static boolean getHasChirp() {
            // Defaults to false, so the connection is not part of the starting state until
            // setHasChirp(true) is called.
            return getSharedEnginePrefs().getBoolean(HasChirp, false);
        }


        public static String SonarHost = "SonarHost";

        public static void setSonarHost(String value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putString(SonarHost, value);
            editor.apply();
        }

        /**
         * Falls back to RaymarinePacketBase.HOST until a host string has been saved with
         * setSonarHost.
         */
        public static String getSonarHost() {
            // The sonar's address; RaymarineConnect reads it when it sets up its sockets.
            return getSharedEnginePrefs().getString(SonarHost, RaymarinePacketBase.HOST);
        }


        public static String ShowPointNamesOnMap = "ShowPointNamesOnMap";

        public static void setShowPointNamesOnMap(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(ShowPointNamesOnMap, value);
            editor.apply();
        }

        public static boolean getShowPointNamesOnMap() {
            return getSharedEnginePrefs().getBoolean(ShowPointNamesOnMap, false);
        }


        /**
         * The key string is SetModeV2, not the field name, so stored values are found under that
         * string.
         */
        public static String UseModeV2 = "SetModeV2";

        public static void setUseModeV2(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(UseModeV2, value);
            editor.apply();
        }

        public static boolean getUseModeV2() {
            // Defaults to false when nothing has been saved.
            return getSharedEnginePrefs().getBoolean(UseModeV2, false);
        }


        public static String BlackBoxExtAccuMode = "BlackBoxExtAccuMode";

        public static void setBlackBoxExtAccuMode(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(BlackBoxExtAccuMode, value);
            editor.apply();
        }

        public static boolean getBlackBoxExtAccuMode() {
            return getSharedEnginePrefs().getBoolean(BlackBoxExtAccuMode, false);
        }


        public static String CompassCalibrationValues = "CompassCalibrationValues";

        /**
         * The group number is appended to the base key, so group 2 is saved under
         * "CompassCalibrationValues2"; every group is an independent entry.
         */
        public static void setCompassCalibrationValues(int value, int group) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(CompassCalibrationValues + String.valueOf(group), value);
            editor.apply();
        }

        public static int getCompassCalibrationValues(int group) {
            // Unsaved groups read as 90, which Tests treats as the centre of the allowed range, so
            // a fresh install passes the range check.
            return getSharedEnginePrefs().getInt(CompassCalibrationValues + String.valueOf(group), 90);
        }


        public static String HardwareVersionSensorsystem = "HardwareVersionSensorsystem";

        public static void setHardwareVersionSensorsystem(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(HardwareVersionSensorsystem, value);
            editor.apply();
        }

        public static int getHardwareVersionSensorsystem() {
            // Reads 0 until a hardware version has been saved.
            return getSharedEnginePrefs().getInt(HardwareVersionSensorsystem, 0);
        }


        public static String FirmwareVersionBlackBox = "FirmwareVersionBlackBox";

        public static void setLatestFirmwareVersionBlackBox(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(FirmwareVersionBlackBox, value);
            editor.apply();
        }

        public static int getLatestFirmwareVersionBlackBox() {
            // Both firmware numbers read as 0 until saved; the key strings leave out the word
            // Latest that appears in the method names.
            return getSharedEnginePrefs().getInt(FirmwareVersionBlackBox, 0);
        }


        public static String FirmwareVersionBaitBoat = "FirmwareVersionBaitBoat";

        public static void setLatestFirmwareVersionBaitBoat(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(FirmwareVersionBaitBoat, value);
            editor.apply();
        }

        public static int getLatestFirmwareVersionBaitBoat() {
            return getSharedEnginePrefs().getInt(FirmwareVersionBaitBoat, 0);
        }


        public static String EngineTurnSpeedMaxRange = "EngineTurnSpeedMaxRange";

        /**
         * Stored under EngineTurnSpeedMaxRange and kept apart from the minimum; defaults are 120
         * for the maximum and 10 for the minimum.
         */
        public static void setMaxTurnSpeed(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(EngineTurnSpeedMaxRange, value);
            editor.apply();
        }

        public static int getMaxTurnSpeed() {
            return getSharedEnginePrefs().getInt(EngineTurnSpeedMaxRange, 120);
        }


        public static String EngineTurnSpeedMin = "EngineTurnSpeedMin";

        public static void setMinTurnSpeed(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(EngineTurnSpeedMin, value);
            editor.apply();
        }

        public static int getMinTurnSpeed() {
            return getSharedEnginePrefs().getInt(EngineTurnSpeedMin, 10);
        }


        public static String EngineTurnThreshold = "EngineTurnThreshold";

        public static void setTurnThreshold(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(EngineTurnThreshold, value);
            editor.apply();
        }

        public static int getTurnThreshold() {
            // Defaults to 50 until saved.
            return getSharedEnginePrefs().getInt(EngineTurnThreshold, 50);
        }


        /**
         * The key string ends in 2, so entries saved under a plain "EngineMaxThrottle" key are not
         * read here.
         */
        public static String EngineMaxThrottle = "EngineMaxThrottle2";

        public static void setEngineMaxThrottle(int value) {
            // Caps the value at 80 before saving, so 95 is stored as 80; values of 80 or less,
            // negative ones included, are stored unchanged.
            if (value > 80)
                value = 80;
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(EngineMaxThrottle, value);
            editor.apply();
        }

        public static int getEngineMaxThrottle() {
            // Defaults to 60, inside the cap that the setter enforces.
            return getSharedEnginePrefs().getInt(EngineMaxThrottle, 60);
        }


        public static String EngineTargetZoneMaxThrottle = "EngineTargetZoneMaxThrottle";

        public static void setEngineTargetZoneMaxThrottle(int value) {
            // Same cap of 80 as the main throttle: 100 becomes 80, 70 stays 70.
            if (value > 80)
                value = 80;
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(EngineTargetZoneMaxThrottle, value);
            editor.apply();
        }

        public static int getEngineTargetZoneMaxThrottle() {
            // Defaults to 60 until saved.
            return getSharedEnginePrefs().getInt(EngineTargetZoneMaxThrottle, 60);
        }


        public static String TargetZoneRadius = "TargetZoneRadius";

        public static void setTargetZoneRadius(int value) {
            // Caps the radius at 50 before saving, so 70 is stored as 50; there is no lower bound.
            if (value > 50)
                value = 50;
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(TargetZoneRadius, value);
            editor.apply();
        }

        public static int getTargetZoneRadius() {
            // Defaults to 10, within the 50 cap that the setter enforces.
            return getSharedEnginePrefs().getInt(TargetZoneRadius, 10);
        }

        public static String UseTargetZoneSpeed = "UseTargetZoneSpeed";

        public static void setUseTargetZoneSpeed(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(UseTargetZoneSpeed, value);
            editor.apply();
        }

        public static boolean getUseTargetZoneSpeed() {
            // Defaults to false until saved.
            return getSharedEnginePrefs().getBoolean(UseTargetZoneSpeed, false);
        }


        public static String VtailCH2Mix = "VtailCH2Mix";

        /**
         * The CH2 and CH4 mix values are saved independently; their defaults are 60 and 40.
         */
        public static void setVtailCH2Mix(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(VtailCH2Mix, value);
            editor.apply();
        }

        public static int getVtailCH2Mix() {
            return getSharedEnginePrefs().getInt(VtailCH2Mix, 60);
        }


        public static String VtailCH4Mix = "VtailCH4Mix";

        public static void setVtailCH4Mix(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(VtailCH4Mix, value);
            editor.apply();
        }

        public static int getVtailCH4Mix() {
            return getSharedEnginePrefs().getInt(VtailCH4Mix, 40);
        }


        public static String HeadingTrim = "HeadingTrim";

        public static void setHeadingTrim(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(HeadingTrim, value);
            editor.apply();
        }

        public static int getHeadingTrim() {
            // Starts from the saved trim, which is 0 when nothing has been saved.
            int lHeadingTrim = getSharedEnginePrefs().getInt(HeadingTrim, 0);
            // The spiral offsets are added only when getBatteryBasedPid returns true. Example:
            // with a saved trim of 5, hasSpiralL true and hasSpiralR false gives 105; hasSpiralR
            // alone gives -95; both flags together cancel out and give 5.
            if (EngineSettings.getBatteryBasedPid()) {
                if (BaitBoatComHelper.hasSpiralL)
                    lHeadingTrim += 100;
                if (BaitBoatComHelper.hasSpiralR)
                    lHeadingTrim -= 100;
            }
            // The offset is computed on every call and is never written back, so the stored value
            // stays the plain trim.
            return lHeadingTrim;
        }

        public static String AutoHeadingTrim2 = "AutoHeadingTrim2";

        public static void setAutoHeadingTrimValue(int value) {
            // Records the time of the change in ChannelHelper._lastTrimSettingsChanged before the
            // value is written, so the timestamp is set even if the value equals the one already
            // stored.
            ChannelHelper._lastTrimSettingsChanged = new Date();
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(AutoHeadingTrim2, value);
            editor.apply();
        }

        public static int getAutoHeadingTrimValue() {
            // Stored under the key AutoHeadingTrim2 and defaults to 0.
            return getSharedEnginePrefs().getInt(AutoHeadingTrim2, 0);
        }


        public static String HitBoxRadius = "HitBoxRadius";

        public static void setHitBoxRadius(int value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putInt(HitBoxRadius, value);
            editor.apply();
        }

        public static int getHitBoxRadius() {
            // Defaults to 1 until saved.
            return getSharedEnginePrefs().getInt(HitBoxRadius, 1);
        }


        public static String UseAutoPid = "UseAutoPid";

        public static void setUseAutoPid(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(UseAutoPid, value);
            editor.apply();
        }

        public static boolean getUseAutoPid() {
            // Defaults to true, so a fresh install starts with this option switched on.
            return getSharedEnginePrefs().getBoolean(UseAutoPid, true);
        }

        public static String SwapMainBackup = "SwapMainBackup";

        public static void setSwapMainBackup(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(SwapMainBackup, value);
            editor.apply();
        }

        public static boolean getSwapMainBackup() {
            // Also defaults to true when no value is stored.
            return getSharedEnginePrefs().getBoolean(SwapMainBackup, true);
        }


        public static String HasLowNoise = "HasLowNoise";

        public static void setHasLowNoise(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(HasLowNoise, value);
            editor.apply();
        }

        public static boolean getHasLowNoise() {
            // Defaults to false until saved.
            return getSharedEnginePrefs().getBoolean(HasLowNoise, false);
        }


        public static String AlternativeLightMode = "AlternativeLightMode";

        public static void setAlternativeLightMode(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(AlternativeLightMode, value);
            editor.apply();
        }

        public static boolean getAlternativeLightMode() {
            // Defaults to false until saved.
            return getSharedEnginePrefs().getBoolean(AlternativeLightMode, false);
        }


        public static String InvertLeftPwm = "InvertLeftPwm";

        public static void setInvertLeftPwm(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(InvertLeftPwm, value);
            editor.apply();
        }

        public static boolean getInvertLeftPwm() {
            // The left and right inversion flags are separate keys, and each defaults to false.
            return getSharedEnginePrefs().getBoolean(InvertLeftPwm, false);
        }


        public static String InvertRightPwm = "InvertRightPwm";

        public static void setInvertRightPwm(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(InvertRightPwm, value);
            editor.apply();
        }

        public static boolean getInvertRightPwm() {
            return getSharedEnginePrefs().getBoolean(InvertRightPwm, false);
        }


        public static String SwapEngineLeftRight = "SwapEngineLeftRight";

        public static void setSwapEngineLeftRight(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(SwapEngineLeftRight, value);
            editor.apply();
        }

        public static boolean getSwapEngineLeftRight() {
            // Defaults to false until saved.
            return getSharedEnginePrefs().getBoolean(SwapEngineLeftRight, false);
        }


        public static String HasUltraSonic = "HasUltraSonic";

        public static void setHasUltraSonic(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(HasUltraSonic, value);
            editor.apply();
        }

        public static boolean getHasUltraSonic() {
            // Defaults to false until saved.
            return getSharedEnginePrefs().getBoolean(HasUltraSonic, false);
        }


        public static String IsMetricUnits = "IsMetricUnits";

        public static void setIsMetricUnits(boolean value) {
            SharedPreferences.Editor editor = getSharedEnginePrefs().edit();
            editor.putBoolean(IsMetricUnits, value);
            editor.apply();
        }

        public static boolean getIsMetricUnits() {
            // Defaults to true until the user has chosen a unit system.
            return getSharedEnginePrefs().getBoolean(IsMetricUnits, true);
        }
    }

    /**
     * Checks that read stored settings back without changing them.
     */
    public static class Tests {

        // Returns true if any of the four calibration values deviates from 90 by more than 25
        public static boolean isCompassCalibrationOutOfRange() {

            // The loop does not stop at the first group out of range; all four groups are read,
            // and any one of them can set the flag.
            boolean inError = false;
            // Groups 0 to 3 are read from the keys "CompassCalibrationValues0" to
            // "CompassCalibrationValues3", and unsaved groups count as 90.
            for (int i = 0; i < 4; i++) {
                // Example: a value of 60 gives |90 - 60| = 30, which is more than 25 and sets the
                // flag; a value of 115 gives exactly 25, which passes, because the test is
                // strictly greater than.
                if (Math.abs(90 - EngineSettings.getCompassCalibrationValues(i)) > 25)
                    inError = true;
            }
            // Returns false when all four values are between 65 and 115 inclusive.
            return inError;
        }
    }
}
