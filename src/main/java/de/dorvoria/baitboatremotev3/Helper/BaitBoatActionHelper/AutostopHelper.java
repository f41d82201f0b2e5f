/*
 * Turns close ultrasonic readings into a timed stop. When ULTRASONIC_AUTOSTOP is above 0,
 * TriggerRangeWarning takes distances. The first reading at or below ULTRASONIC_DISTANCE stamps a
 * start time, and a farther reading clears it. A close reading more than detectionThreshold
 * seconds after the start sets the lock time. ShouldStop then reports a stop for cooldownSeconds
 * after the latest lock, and once that has passed it resets the PIDs and clears all state. Both
 * methods write warningText, which getWarning returns.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.ConfigurationConstants;
import de.dorvoria.baitboatremotev3.Helper.Navigation.PIDHelper;

import java.util.Date;

public class AutostopHelper {

    static boolean autoStopActive = false;
    static Date _lastLockTimestamp;
    static Date _lastRangeWarningTimestamp;
    static Date _shouldStopTimeStamp;
    static int detectionThreshold=0;
    static int cooldownSeconds=5;
    static String warningText = "";
    public static String getWarning(){
        return warningText;
    }

    public static boolean ShouldStop(){
        if(_lastLockTimestamp==null)
            return false;
        long seconds = (new Date().getTime() - _lastLockTimestamp.getTime()) / 1000;
        if(seconds<cooldownSeconds){
            if(_shouldStopTimeStamp ==null)
                _shouldStopTimeStamp = new Date();
            // Divided by 100, so this counts tenths of a second since ShouldStop first saw the
            // lock. With the touch pad active the stop holds only while this is 30 or less, about
            // the first 3 seconds; otherwise it holds for the whole cooldown.
            long addMillis = (new Date().getTime() - _shouldStopTimeStamp.getTime()) / 100;
            autoStopActive = true;
            // For example, a lock 2 s ago with a cooldown of 5 shows "Autostop active: 3sec".
            warningText = "Autostop active: " + String.valueOf(cooldownSeconds - seconds) + "sec";
            return !BaitBoatComHelper.TouchPadActive || addMillis<=30;
        }else{
            PIDHelper.reset_PIDs();
            autoStopActive = false;
            warningText = "";
            _shouldStopTimeStamp = null;
            _lastLockTimestamp = null;
        }

        return false;
    }
    public static boolean TriggerRangeWarning(double distance){
        if(!autoStopActive)
            warningText = "";
        if(ConfigurationConstants.ULTRASONIC_AUTOSTOP<=0)
            return false;
        if(distance>ConfigurationConstants.ULTRASONIC_DISTANCE){
            _lastRangeWarningTimestamp = null;
            return false;
        }
        if(_lastRangeWarningTimestamp!=null){
            long seconds = (new Date().getTime() - _lastRangeWarningTimestamp.getTime()) / 1000;
            if(seconds <=detectionThreshold ){
                if(!autoStopActive) {
                    warningText = "Warning - Autostop: " + String.valueOf(detectionThreshold - seconds) + "sec";
                }
            }
            // Each close reading past the threshold moves the lock time forward, so the cooldown
            // restarts for as long as the obstacle stays in range.
            if(seconds>detectionThreshold)
                _lastLockTimestamp = new Date();
        }else{
            _lastRangeWarningTimestamp = new Date();
            return false;
        }
        return true;
    }
}
