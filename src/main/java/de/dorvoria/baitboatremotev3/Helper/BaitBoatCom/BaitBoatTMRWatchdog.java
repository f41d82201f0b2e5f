/*
 * Restarts the channel TMR and counts a reset when its last tick is more than one whole second
 * old, that is, at least 2 s.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatCom;

import android.app.Application;

import java.util.Date;

public class BaitBoatTMRWatchdog extends Application {

    public static void SanitizeChannelTMR() {
        if ((new Date().getTime() - DebugStats.LastTMRTick.getTime()) / 1000 > 1) {
            //Restart TMR
            DebugStats.TMRResets++;
            BaitBoatComHelper.startChannelTMR();
        }
    }
}
