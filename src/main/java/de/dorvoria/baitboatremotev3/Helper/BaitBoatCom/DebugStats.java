/*
 * Holds public static counters (M3Count, GPSCount, bytes written and bytes received) plus a tick
 * time and a reset count. Each get...Delta method returns the increase since its own previous call
 * and stores the current count as the new baseline, so every call uses up the delta. For example,
 * M3Count of 150 over a baseline of 100 returns 50, and a repeat call with no change returns 0.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatCom;

import java.util.Date;

public class DebugStats {
    static public int M3Count = 0;
    static public int GPSCount = 0;
    static public int BytesWritten = 0;
    static public int BytesReceived = 0;
    static public Date LastTMRTick;
    static public int TMRResets = 0;

    static public int _M3Count = 0;
    static public int _GPSCount = 0;
    static public int _BytesWritten = 0;
    static public int _BytesReceived = 0;

    static public int getM3Delta() {
        int ret = M3Count - _M3Count;
        _M3Count = M3Count;
        return ret;
    }

    static public int getGPSDelta() {
        int ret = GPSCount - _GPSCount;
        _GPSCount = GPSCount;
        return ret;
    }

    static public int getBWDelta() {
        int ret = BytesWritten - _BytesWritten;
        _BytesWritten = BytesWritten;
        return ret;
    }

    static public int getBRDelta() {
        int ret = BytesReceived - _BytesReceived;
        _BytesReceived = BytesReceived;
        return ret;
    }
}
