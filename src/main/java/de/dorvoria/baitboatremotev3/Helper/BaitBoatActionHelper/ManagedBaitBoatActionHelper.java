/*
 * Keeps a queue of timed channel commands and resends the oldest one every 100 ms until
 * markTaskAsDone flags it or it grows too old. queueTimedTask encodes the value and reset value
 * through ChannelHelper.GetBytesToSend, adds a random two-byte id and starts the Timer if none is
 * running. Each tick, HandleQueuedActions looks only at the head entry: it sends it, or removes it
 * once it is done or expired, and it stops the Timer when the list is empty. The list is read and
 * changed only inside synchronized methods, directly or through their helpers.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper;

import android.util.Log;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;
import de.dorvoria.baitboatremotev3.Tabs.TabDebugOutputActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ManagedBaitBoatActionHelper {
    static ArrayList<ManagedActionInformation> managedActionList = new ArrayList<>();
    static Timer ActionTimer = null;

    private static synchronized void HandleQueuedActions(){
        if(!managedActionList.isEmpty()) {
            ManagedActionInformation mai = managedActionList.get(0);
            if(!mai.done) {
                if (CheckTTL(mai)) {
                    // Only the head is sent, once per 100 ms tick, so later tasks wait until it is
                    // removed. Adding '0' turns the channel number into its ASCII digit; for
                    // example, 3 becomes '3' (51).
                    BaitBoatComHelper.sendToggleCommand((byte)(mai.channel + '0'), mai.value, mai.reset_value, mai.ticks, mai.taskId);
                }else{
                    TabDebugOutputActivity.AddLog("Task done. Remove from list.");
                    managedActionList.remove(0);
                }
            }else {
                TabDebugOutputActivity.AddLog("Task done. Remove from list.");
                managedActionList.remove(0);
            }
        }
        if(managedActionList.isEmpty())
        {
            TabDebugOutputActivity.AddLog("List is empty, purging timer..");
            StopTimer();
        }
    }

    private static boolean CheckTTL(ManagedActionInformation mai) {

        // Age counts from insertion, not from the first send, so time spent waiting behind the
        // head uses up the 20 seconds. Because seconds are whole numbers, a task expires once 21
        // full seconds have passed.
        long seconds = (new Date().getTime() - mai.timeInserted.getTime()) / 1000;
        if(seconds<=20) {
            return true;
        }else{
            String msg = String.format("Task timed out C:%d # Value:(%d-%d)", mai.channel, mai.value[0], mai.value[1]);
            TabDebugOutputActivity.AddLog(msg);
        }
        return false;
    }

    private static void StopTimer() {
        if(ActionTimer!=null) {
            // A cancelled Timer cannot be scheduled again, so the field is set to null and the
            // next queueTimedTask creates a new one.
            ActionTimer.cancel();
            ActionTimer.purge();
            ActionTimer=null;
        }
    }

    public static synchronized void markTaskAsDone(byte channel, byte[] value, byte[] taskId){
        String msg = String.format("Marking task as done C:%d # Value:(%d-%d)", channel, value[0], value[1]);
        TabDebugOutputActivity.AddLog(msg);
        if(!managedActionList.isEmpty()) {
            msg = String.format("Searching Task in QueList(NumEntries: %d", managedActionList.size());
            TabDebugOutputActivity.AddLog(msg);
            // Every entry whose channel, both value bytes and both id bytes match is flagged; each
            // is removed later, when it reaches the head.
            for(ManagedActionInformation mai : managedActionList){
                if(mai.channel==channel) {

                    if(mai.value[0]==value[0] && mai.value[1]==value[1]
                            && mai.taskId[0]==taskId[0] && mai.taskId[1] == taskId[1]
                            ) {
                        TabDebugOutputActivity.AddLog("Task found. marking as done..");
                        mai.done = true;
                    }
                }
            }
        }
    }

    private static boolean checkIfTaskForChannelIsQueued(byte channel, int value){
        if(!managedActionList.isEmpty()) {
            // Matching uses only the channel and the encoded value bytes, so an entry with a
            // different reset value, or a done entry not yet removed, still blocks a new task.
            byte[] sendBytes = ChannelHelper.GetBytesToSend(channel, value);
            for(ManagedActionInformation mai : managedActionList){
                if(mai.channel==channel) {
                    if(mai.value[0]==sendBytes[1] && mai.value[1]==sendBytes[2]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void queueTimedTask(byte channel, int value, byte ticks){
        // The default reset value is 512 (0x200), halfway between 0 and 0x400.
        queueTimedTask(channel,value,512,ticks);
    }
    public static synchronized void queueTimedTask(final byte channel, int value, int reset_value, byte ticks){
        if(checkIfTaskForChannelIsQueued(channel, value)) {
            TabDebugOutputActivity.AddLog("Action with Channel and Value is already queued.");
            return;
        }
        String msg = String.format("Adding Task To Queue: C:%d # Value: %d # Ticks: %d",channel,value, ticks);
        TabDebugOutputActivity.AddLog(msg);
        final ManagedActionInformation mai = new ManagedActionInformation();
        byte[] bytes = ChannelHelper.GetBytesToSend(channel, value);
        byte[] reset_bytes = ChannelHelper.GetBytesToSend(channel, reset_value);
        mai.channel = channel;
        mai.value = new byte[2];
        mai.value[0] = bytes[1];
        mai.value[1] = bytes[2];
        mai.reset_value = new byte[2];
        mai.reset_value[0] = reset_bytes[1];
        mai.reset_value[1] = reset_bytes[2];
        mai.timeInserted = new Date();
        mai.ticks = ticks;
        Random rnd = new Random();
        // nextInt(255) gives 0 to 254; the cast maps 128 and above to negative bytes, so 200
        // becomes -56.
        mai.taskId = new byte[]{(byte) rnd.nextInt(255), (byte) rnd.nextInt(255)};
        Log.d("QueuedTask",String.format("Task id: %d %d",mai.taskId[0], mai.taskId[1]));
        msg = String.format("Channel Value Info: Value:(%d#%d)", mai.value[0], mai.value[1]);
        TabDebugOutputActivity.AddLog(msg);
        managedActionList.add(mai);
        // The Timer thread calls HandleQueuedActions at once and then every 100 ms. Because both
        // methods are synchronized, a tick waits while a task is being added.
        if(ActionTimer==null){
            TabDebugOutputActivity.AddLog("Starting Timer(timer==null)...");
            ActionTimer = new Timer();
            ActionTimer.schedule(new TimerTask() {
                                         @Override
                                         public void run() {
                                             HandleQueuedActions();
                                         }
                                     },
                    0, 100);
        }
    }
}
