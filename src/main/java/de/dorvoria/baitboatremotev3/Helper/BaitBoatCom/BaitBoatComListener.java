/*
 * Keeps a static list of IBaitboatComListener objects and forwards connection, position and
 * ultrasonic events to each non-null entry in list order.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatCom;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osmdroid.util.GeoPoint;

public class BaitBoatComListener {

    /**
     * A copy-on-write list lets listeners be added or removed while a notify loop iterates over a
     * snapshot.
     */
    public static List<IBaitboatComListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(IBaitboatComListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IBaitboatComListener listener) {
        listeners.remove(listener);
    }

    public static void clearListener() {
        // Replaces the list instead of emptying it, so a notify loop already running finishes over
        // the old listeners.
        listeners = new CopyOnWriteArrayList<>();
    }

    public static void notifyConnectionStateChanged(boolean isConnected)
    {
        for(IBaitboatComListener l : listeners)
            if(l != null)
                l.connectionStateChanged(isConnected);
    }

    public static void notifyPositionChanged(GeoPoint newPosition)
    {
        for(IBaitboatComListener l : listeners)
            if(l != null)
                l.notifyPositionChanged(newPosition);
    }

    public static void notifyUltraSonicRdy(double distance)
    {
        for(IBaitboatComListener l : listeners)
            if(l != null)
                l.notifyUltraSonicRdy(distance);
    }
}
