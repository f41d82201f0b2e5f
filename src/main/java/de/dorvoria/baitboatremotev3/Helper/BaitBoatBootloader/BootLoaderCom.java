/*
 * Streams a firmware image as byte chunks to the blackbox or the bait boat. A Start*Update method
 * sets the target, builds the chunks and calls StartUpdate, whose timer and each
 * ReceivedChunkConfirmation call ProcessChunks to send the chunk at curChunkIndex. Once the
 * indexes pass the chunk count, ProcessChunks stops the timers, stores the firmware version and
 * runs updateNext or shows the finished popup. All state is static and shared by the timer threads
 * and the caller of ReceivedChunkConfirmation.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatBootloader;

import android.util.Log;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Tabs.TabBootloaderActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BootLoaderCom {

    public static ArrayList<byte[]> _chunks = new ArrayList<>();

    /**
     * Last index reported by the device; a value above the chunk count is the signal to finish.
     */
    private static int requestedChunkIndex = 0;
    /**
     * Index of the chunk that the next ProcessChunks call sends.
     */
    private static int curChunkIndex = 0;
    private static Timer sendChunksTimer = null;
    /**
     * Refreshed only by confirmations within the last ten chunks; it feeds the last-chunk timeout.
     */
    private static Date _lastRequestedChunkIndexTime = new Date();
    /**
     * 0 for blackbox, 1 for bait boat; it chooses the timer period, the confirmation handling and
     * which firmware version gets stored.
     */
    private static int _systemIdentifier = -1;
    private static boolean suppressSend = false;
    /**
     * Time of the last confirmation that triggered a send; the timer skips its own send while this
     * is recent.
     */
    private static Date _lastRequestTimeStamp = new Date();

    /**
     * Returns the requested index rather than curChunkIndex, clamped to the chunk count once the
     * update finishes.
     */
    public static int getCurrentChunkIndex()
    {
        return requestedChunkIndex;
    }

    public static void ProcessChunks(boolean slow)
    {
        if(requestedChunkIndex > _chunks.size()) {

            TabBootloaderActivity.AddLog("Sending Chunks completed. Finished.");

            requestedChunkIndex = _chunks.size();
            TabBootloaderActivity.UpdateUpdateProgress();

            BaitBoatComHelper.BootLoaderActive = false;
            if(sendChunksTimer != null) {
                sendChunksTimer.cancel();
                sendChunksTimer.purge();
                sendChunksTimer = null;
            }

            if (baitBoatUpdateWatchDog != null)
            {
                baitBoatUpdateWatchDog.cancel();
                baitBoatUpdateWatchDog.purge();
                baitBoatUpdateWatchDog = null;
            }


            switch (_systemIdentifier)
            {
                case 0:
                    PreferencesHelper.EngineSettings.setLatestFirmwareVersionBlackBox(BlackBoxSourceImage.getVersionIdentifier());
                    break;
                case 1:
                    PreferencesHelper.EngineSettings.setLatestFirmwareVersionBaitBoat(BaitBoatSourceImage.getVersionIdentifier());
                    break;
            }

            // Only StartUpdateAll sets updateNext, so a single update ends with the popup.
            if (updateNext != null)
                updateNext.run();
            else
                TabBootloaderActivity.ShowUpdateFinishedPopup();

            return;
        }

        if(curChunkIndex >= _chunks.size())
        {
            // With 50 chunks, curChunkIndex 50 sets requestedChunkIndex to 51, and the next call
            // takes the finishing branch above.
            requestedChunkIndex = _chunks.size()+1; //stop at chunk count
            return;
        }

        if(!suppressSend) {
            byte[] c = _chunks.get(curChunkIndex);
            // Chunks starting with 0x20 are preceded by a separate single 0x4f byte.
            if (c[0] == (byte) 0x20)
            {
                BaitBoatComHelper.SendBytes(new byte[]{0x4f});
            }

            BaitBoatComHelper.SendBytes(c);
            Log.d("BootL", "Sending Chunknum: " + String.valueOf(curChunkIndex));
        }
        TabBootloaderActivity.UpdateUpdateProgress();

        // If the device stays on the last chunk with no new confirmation for at least 11 s (whole
        // seconds must exceed 10), both indexes step past the last chunk, so the update completes.
        if (requestedChunkIndex == _chunks.size() - 1)
            if ((new Date().getTime() - _lastRequestedChunkIndexTime.getTime()) / 1000 > 10) {
                TabBootloaderActivity.AddLog("Last Chunk Confirmation Timed out..");

                curChunkIndex = ++requestedChunkIndex;
            }
    }

    /**
     * Blackbox first. The bait boat update is kept in updateNext, which runs once the blackbox
     * image is done and clears the field before starting it.
     */
    public static void StartUpdateAll() {

        StartBlackBoxUpdate();

        updateNext = new Runnable() {
            @Override
            public void run() {
                updateNext = null;
                TabBootloaderActivity.ShowStartBaitBoatDialog();
                StartBaitBoatUpdate();
            }
        };
    }

    /**
     * Queued follow-up update, run by ProcessChunks when a transfer finishes.
     */
    static Runnable updateNext = null;
    static Timer baitBoatUpdateWatchDog = null;
    /**
     * Time of the last confirmation; null until the watchdog's first tick or the first
     * confirmation.
     */
    static Date baitBoatUpdateLastConfirmed = null;

    public static void StartBaitBoatUpdate() {
        TabBootloaderActivity.AddLog("Starting BaitBoat Update..");

        _systemIdentifier = 1;
        _chunks = BaitBoatSourceImage.AssembleSoftware();

        TabBootloaderActivity.AddLog("Getting BaitBoat Info OK!..");

        if(baitBoatUpdateWatchDog != null) {
            baitBoatUpdateWatchDog.cancel();
            baitBoatUpdateWatchDog.purge();
            baitBoatUpdateWatchDog = null;
        }
        baitBoatUpdateWatchDog = new Timer();
        baitBoatUpdateWatchDog.schedule(new TimerTask() {
            @Override
            public void run() {
                if (baitBoatUpdateLastConfirmed == null)
                    baitBoatUpdateLastConfirmed = new Date();

                // Whole seconds above 3 means at least 4 s without a confirmation; the watchdog
                // checks every 2 s, first after 2 s.
                if ((new Date().getTime() - baitBoatUpdateLastConfirmed.getTime()) / 1000 > 3) {
                    TabBootloaderActivity.AddLog("Connection Lag Restarting Transmitter..");

                    //send reset Command to bait boat

                    suppressSend = true;
                    BaitBoatComHelper.SendBytes("#############################################################".getBytes());
                    suppressSend = false;
                }
            }
        }, 2000, 2000);

        StartUpdate();
    }

    public static void StartBlackBoxUpdate()
    {
        TabBootloaderActivity.AddLog("Starting Blackbox Update..");

        _systemIdentifier = 0;
        _chunks = BlackBoxSourceImage.AssembleSoftware();

        TabBootloaderActivity.AddLog("Getting Blackbox Info OK!..");

        //invalidate blackbox software first!
        TabBootloaderActivity.AddLog("Invalidating Blackbox Software!..");
        for(int n = 0; n < 10; n++)
        {
            BaitBoatComHelper.sendBlackBoxBootloaderCommand();
        }

        // Polls every 5 s, first after 5 s, and once connected stops itself and sends 15 more
        // bootloader commands.
        final Timer connectedTimer = new Timer();
        connectedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(BaitBoatComHelper.isConnected)
                {
                    connectedTimer.cancel();
                    connectedTimer.purge();
                    for(int n = 0; n < 15; n++)
                    {
                        BaitBoatComHelper.sendBlackBoxBootloaderCommand();
                    }
                }

            }
        }, 5000, 5000);


        StartUpdate();
    }

    public static void StartUpdate()
    {

        BaitBoatComHelper.BootLoaderActive = true;

        requestedChunkIndex = 0;
        curChunkIndex = 0;
        _lastRequestedChunkIndexTime = new Date();

        TabBootloaderActivity.AddLog(String.format("Sending Chunks - Num Chunks: %d..", _chunks.size()));

        // The period is fixed here from _systemIdentifier, so it must be set before StartUpdate:
        // 100 ms for blackbox, 500 ms for bait boat.
        sendChunksTimer = new Timer();
        sendChunksTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Dividing by 100 and requiring more than 3 means at least 400 ms since the last
                // confirmation-driven send; for example, 399 ms gives 3 and skips.
                if (_lastRequestTimeStamp == null || (new Date().getTime() - _lastRequestTimeStamp.getTime())/100 > 3)
                    ProcessChunks(false);
            }
        }, 100, _systemIdentifier == 0 ? 100 : 500);
    }

    public static int LastRequested = 0;

    public static void ReceivedChunkConfirmation(int index)
    {
        requestedChunkIndex = index;

        Log.d("BootL", "Requested: " + String.valueOf(requestedChunkIndex));

        // With 100 chunks, indexes 90 and above refresh the last-chunk timeout.
        if(requestedChunkIndex >= _chunks.size() - 10)
            _lastRequestedChunkIndexTime = new Date();

        baitBoatUpdateLastConfirmed = new Date();

        // Confirmations before StartUpdate or after the transfer has finished only update the
        // indexes and timestamps.
        if(sendChunksTimer != null) {
            switch (_systemIdentifier)
            {
                case 0: //Blackbox
                    Log.d("BootL", "Next Pack is required");
                    // The blackbox may move the send position backwards, so a requested chunk is
                    // resent.
                    curChunkIndex = requestedChunkIndex;

                    _lastRequestTimeStamp = new Date();
                    ProcessChunks(true);
                    break;
                case 1: //Baitboat
                    // The bait boat only moves forward; an older index is recorded but sends
                    // nothing.
                    if(curChunkIndex <= requestedChunkIndex) {
                        curChunkIndex = requestedChunkIndex;

                        _lastRequestTimeStamp = new Date();
                        ProcessChunks(true);
                    }
                    break;
            }
        }

        LastRequested = requestedChunkIndex;
    }
}
