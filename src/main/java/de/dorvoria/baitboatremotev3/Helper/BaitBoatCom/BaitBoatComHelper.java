/*
 * Hub of static state and commands between the app and the boat over Bluetooth. `connect` starts a
 * `BluetoothConnect` that reports back through `mHandler`. Message 4 installs the live writer, 0
 * logs incoming bytes, and 2 reconnects to the last address. UI and navigation code write nine
 * channel values into `ChannelStates`; a 30 ms timer packs and sends them every sixth tick. Other
 * commands are short byte frames closed by a two-byte running checksum, and version and ultrasonic
 * requests are resent by timers until reply flags or values appear. `comListener` must be assigned
 * before `initComHelper`, which must run before any message arrives.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatCom;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;

import de.dorvoria.baitboatremotev3.BluethoothConnection.BluetoothConnect;
import de.dorvoria.baitboatremotev3.BluethoothConnection.BluetoothService;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper.AutostopHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper.BaitBoatActionHelper;
import de.dorvoria.baitboatremotev3.Helper.Comperator.RunnableWithArg;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.TrackRecorder;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.ApNewLib;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.TabletGPS;
import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.Tabs.BaitBoatTabLayoutActivity;
import de.dorvoria.baitboatremotev3.Tabs.TabBootloaderActivity;

import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.util.GeoPoint;

public class BaitBoatComHelper {
    public static final String DEVICE_NAME = "device_name";
    // Message types handled by mHandler
    public static final int MESSAGE_SEEKBAR_CHANGED = 80;
    public static final int MESSAGE_ADD_TO_LOG = 81;
    /**
     * Dereferenced without a null check in the connect branch of mHandler, in setUltraSonicValue
     * and in setCurrentPosition, so it must be set before any of those run.
     */
    public static BaitBoatComListener comListener;
    public static boolean isConnected = false;
    /**
     * Created in initComHelper; mHandler appends to it for connect, seekbar and log messages.
     */
    public static ArrayAdapter<String> mConversationArrayAdapter;
    /**
     * Nine channel values; index is hardware channel id minus one. 512 is the value written by
     * ResetChannels and forced on channels 2 and 4 when signal is weak.
     */
    public static int[] ChannelStates = new int[] {512,512,512,512,512,512,512,512,512,};
    // Member object for the chat services 
    private static BluetoothService.IBluetoothMessageWriter mChatService = null;
    // Name and address of the connected device
    private static String mConnectedDeviceName = null;
    private static String mConnectedDeviceAddress = null;
    private static GeoPoint   _curPosition = new GeoPoint(51.305783,6.57286);
    private static float headingInDegrees = 0.0f;
    /**
     * Tick counter cycling 0..5; UpdateChannels sends a frame only on the tick where it equals 5.
     */
    private static int curChannelToUpdate = 0;
    public static boolean StopDriving = false;
    public static  boolean BootLoaderActive = false;
    public static boolean TouchPadActive = false;
    public static Date LastBoostTime = new Date();
    public static boolean hasSpiralL = false;
    public static boolean hasSpiralR = false;
    /**
     * Channel ids packed into each frame, in this order, together with ChannelStates.
     */
    static int[] updateChannelList = new int[]{ChannelHelper.ChannelConfig.Drive1, ChannelHelper.ChannelConfig.Drive2, ChannelHelper.ChannelConfig.Backup,ChannelHelper.ChannelConfig.Light, ChannelHelper.ChannelConfig.CamSelect};
    static int channelVal5 = 0;
    /**
     * UpdateChannels flips the sign of this step once channelVal5 passes above 910 or falls to 100
     * or below.
     */
    static  int deltaChannel5 = 50;
    /**
     * Makes OnBaitBoatStartup run its body only once until something sets this back to false.
     */
    public static boolean IsBaitBoatInitialized = false;
    public static boolean IsBooting = false;
    // The BaitBoatComHelper Handler
    public static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 4:
                    // Connection established
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    mConversationArrayAdapter.add("Connected to: " + mConnectedDeviceName);
                    // msg.obj carries the writer of the open connection; every later write goes
                    // through it instead of the no-op placeholder.
                    mChatService = (BluetoothService.IBluetoothMessageWriter)msg.obj;
                    // Channels go back to 512 before listeners hear of the connection. Backup and
                    // Light are then set to 50 and 800, and the next frame sends those values.
                    ResetChannels();
                    //Trigger ConnectionListeners
                    isConnected = true;
                    comListener.notifyConnectionStateChanged(isConnected);
                    SetChannel(ChannelHelper.ChannelConfig.Backup,50);
                    SetChannel(ChannelHelper.ChannelConfig.Light,800);
                    break;
                case 0:
                    // Incoming data from the boat
                    byte[] readBuf = (byte[]) msg.obj;
                    // Only the first arg1 bytes of the buffer are valid. They are decoded with the
                    // platform default charset.
                    String strIncom = new String(readBuf, 0, msg.arg1);
                    TabBootloaderActivity.AddLog(mConnectedDeviceName + ":  " + strIncom);
                    break;
                case MESSAGE_SEEKBAR_CHANGED:
                    SeekBar seekbar = (SeekBar)msg.obj;
                    mConversationArrayAdapter.add(seekbar.getId() +  ":  " + "New Value - " + seekbar.getProgress());
                    // Seekbar ids map to indexes 0..8, that is channels 1..9. An unknown id is
                    // only logged.
                    switch (seekbar.getId()){
                        case R.id.seekBar:
                            ChannelStates[0] = seekbar.getProgress();
                            break;
                        case R.id.seekBar2:
                            ChannelStates[1] = seekbar.getProgress();
                            break;
                        case R.id.seekBar3:
                            ChannelStates[2] = seekbar.getProgress();
                            break;
                        case R.id.seekBar4:
                            ChannelStates[3] = seekbar.getProgress();
                            break;
                        case R.id.seekBar5:
                            ChannelStates[4] = seekbar.getProgress();
                            break;
                        case R.id.seekBar6:
                            ChannelStates[5] = seekbar.getProgress();
                            break;
                        case R.id.seekBar7:
                            ChannelStates[6] = seekbar.getProgress();
                            break;
                        case R.id.seekBar8:
                            ChannelStates[7] = seekbar.getProgress();
                            break;
                        case R.id.seekBar9:
                            ChannelStates[8] = seekbar.getProgress();
                            break;
                    }

                    break;
                case MESSAGE_ADD_TO_LOG:
                    String logVal = (String) msg.obj;
                    mConversationArrayAdapter.add("Log:  " + logVal);
                    break;
                case 2:
                    // Connection reset: log the reason and reconnect
                    String reason = msg.getData().getString("Message");
                    Log.d("BT", reason);
                    BaitBoatComHelper.connect(lastRemoteAddr);
                    break;
            }
        }
    };
    //Timer for UpdateChannelsThread
    static Timer updateChannelsTmr = null;
    static double _ultraSonicValue = 0.0;
    static double _curDeclinationAngle = 0.0;
    public static float DEBUGOFFSET = 0.0f;
    static double _gpsHeading = 0.0;
    /**
     * Time of the last heading change. It starts at 0, so the first computed turn rate divides by
     * seconds since the epoch and comes out near zero.
     */
    static long lastGpsHeadingMillis = 0;
    static double turnRateDegSec = 0;
    static double _speedOverGround = 0;
    /**
     * Three voltage slots that hold -2.0 until setVoltageInfo stores readings.
     */
    static double[] _voltage = new double[]{-2.0,-2.0,-2.0};
    static Timer tmrGetVersionAsync = null;
    static Timer tmrGetSensorHWVersion = null;

    /**
     * The single pending connection attempt; connect cancels it before starting another.
     */
    private static BluetoothConnect bluetoothConnectInst = null;
    public static String lastRemoteAddr = null;
    public static String getConnectedDeviceName()
    {
        return mConnectedDeviceName;
    }
    public static String getConnectedDeviceAddress(){ return mConnectedDeviceAddress; }
    public static void setConnectedDeviceAddress(String address){ mConnectedDeviceAddress = address; }
    /**
     * Each byte becomes two lowercase hex digits, with negative bytes shown unsigned. For example
     * {0x0A, (byte)0xFF} gives "0aff", and an empty array gives "".
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for(byte b: a)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
    /**
     * Runs on every 30 ms timer tick. While the touchpad is active or the autopilot is not IDLE,
     * LastBoostTime is set to now.
     */
    public static void UpdateChannels(){
        //GET THE TIME SINCE LAST BOOST
        boolean isTouch = TouchPadActive;
        boolean isAutoPilot = NavigationHelper.curApStatus != NavigationHelper.NavigationMode.IDLE;
        boolean isBoostingNOW = isTouch || isAutoPilot;
        if (isBoostingNOW) {
            LastBoostTime = new Date();
        } else {
            //GET TIME SINCE LAST BOOST
            long elapsedTime = ((new Date()).getTime() - LastBoostTime.getTime()) / 1000;
            if (elapsedTime<5) {
                isBoostingNOW = true;
            }
        }
        if (!BootLoaderActive){
            //SEND ALL CHANELS AT ONCE
            if (curChannelToUpdate == 5){
                if (deltaChannel5 > 0){
                    if (channelVal5 > 910){
                        deltaChannel5 = -Math.abs(deltaChannel5);
                    }
                }
                else{
                    //MinusDelta
                    if (channelVal5 <=100){
                        deltaChannel5 = Math.abs(deltaChannel5);
                    }
                }
                // On weak signal, indexes 3 and 1 (channels 4 and 2) are reset to 512 in
                // ChannelStates itself. The reset therefore persists after the signal recovers,
                // until another write.
                if (BaitBoatTabLayoutActivity.signalStrength < 5){
                    ChannelStates[3] = 512;
                    ChannelStates[1] = 512;
                }
                byte[] returnDat = ChannelHelper.GetUpdateChannel24567Bytes(updateChannelList, ChannelStates);
                mChatService.write(returnDat);
            }
        }
        // Advance to the next channel slot
        curChannelToUpdate++;
        if (curChannelToUpdate > 5){
            curChannelToUpdate = 0;
        }
    }
    /**
     * Runs its body once per initialization flag. If the ultrasonic option is enabled, it sends
     * the enable command, then resends it every 100 ms, starting after 100 ms. Resending stops
     * when a confirmation arrives, the option is turned off, or 100 retries pass (about 10 s).
     */
    public static void OnBaitBoatStartup(){
        if (IsBaitBoatInitialized){
            return;
        }
        IsBaitBoatInitialized = true;
        BatteryHelper.ResetShowedWarning();
        BaitBoatActionHelper.BaitSpiral.SetSpiral(50);
        //Activate Ultra Sonic SEND
        if (PreferencesHelper.EngineSettings.getHasUltraSonic()) {
            SendEnableUltraSonic((byte)51);// 51 == '3'
            final Timer enableUltraSonicTimer = new Timer();
            enableUltraSonicTimer.schedule(new TimerTask() {
                int retries = 0;
                @Override
                public void run() {
                    // SendEnableUltraSonic clears the confirmation flag after each write. A
                    // confirmation counts only if it lands between one resend and the next tick.
                    if (retries < 100 && PreferencesHelper.EngineSettings.getHasUltraSonic() && !ReceivedEnableUltraSonic()) {
                        SendEnableUltraSonic((byte)51);// 51 == '3'
                        retries++;
                    }
                    else{
                        //TIMER IS NOT NEEDED ANYMORE
                        enableUltraSonicTimer.cancel();
                        enableUltraSonicTimer.purge();
                    }
                }
            }, 100, 100);
        }
    }
    public static void ResetChannels(){
        // i runs 1..9, so all nine ChannelStates entries are reset.
        for(int i=1;i<10;i++)
        {
            BaitBoatComHelper.SetChannel(i,512);
        }
    }
    /**
     * Sends six frames for channels 1..6 at value 512. Each is built by
     * ChannelHelper.GetBytesToSend, with its first byte replaced by 'a'..'f' in order.
     */
    public static void SaveTrimsToBlackbox(){
        byte startCharTrims[] = new byte[]{'a','b','c','d','e','f'};
        for (int i=0;i<startCharTrims.length; i++){
            byte[] trimData = ChannelHelper.GetBytesToSend(i+1,512);
            trimData[0] = startCharTrims[i];
            mChatService.write(trimData);
        }
    }
    /**
     * channelId must be 1..9; 0 or 10 throws ArrayIndexOutOfBoundsException.
     */
    public static void SetChannel(int channelId, int state){
        //channels are 1 based in hardware
        ChannelStates[channelId-1] = state;
    }
    static  public void SendCommand(String str){
        // Encoded with the platform default charset.
        byte[] send = str.getBytes();
        mChatService.write(send);
    }
    static  public void SendBytes(byte[] bytesToSend){
        mChatService.write(bytesToSend);
    }
    // Task that periodically sends the channel states to the boat
    public static TimerTask CreateChannelTMRTask(){
        return new TimerTask() {
            @Override
            public void run() {
                UpdateChannels();
                // Records when the timer last fired.
                DebugStats.LastTMRTick = new Date();
            }
        };
    }
    public static void startChannelTMR(){
        //RESET TIMER IF EXISTING
        if (updateChannelsTmr != null){
            updateChannelsTmr.cancel();
            updateChannelsTmr.purge();
            updateChannelsTmr = null;
        }
        updateChannelsTmr = new Timer();
        // Starts after 10 ms and repeats with a 30 ms fixed delay.
        updateChannelsTmr.schedule(CreateChannelTMRTask(),10,30);
    }
    /**
     * Order matters: the adapter must exist before handler messages arrive. The no-op writer drops
     * writes until a connection hands over the real one. setCurrentPosition needs comListener, and
     * the timer starts last.
     */
    public static void initComHelper(Activity mTab){
        // Initialize the array adapter for the conversation thread
        mConversationArrayAdapter = new ArrayAdapter<String>(mTab,R.layout.message);
        mChatService = new BluetoothService.IBluetoothMessageWriter() {
            @Override
            public void write(byte[] buffer) {

            }
        };
        //setting custom currentPosition
        setCurrentPosition(new GeoPoint(51.305783,6.57286));
        startChannelTMR();
    }
    public static void setUltraSonicValue(double value){
        _ultraSonicValue = value;
        //Trigger Echo Sounder when bigger than limit
        AutostopHelper.TriggerRangeWarning(value);
        //Trigger Listeners
        comListener.notifyUltraSonicRdy(value);
    }
    public static double getUltraSonicValue(){
        return _ultraSonicValue;
    }
    /**
     * Returns the last raw GPS heading, not the interpolated one.
     */
    public static float getAutocorrectHeading(){
        return (float)getGpsHeading();
    }
    private static float _curDepth = 0.0f;
    public static void setCurrentDepth(float depth){
        _curDepth = depth;
    }
    public static float getCurrentDepth(){
        return _curDepth;
    }
    public static float getHeadingInDegrees(){
        return headingInDegrees;
    }
    public static void setHeadingInDegrees(float head){
        headingInDegrees = head;
    }
    public static GeoPoint getCurrentPosition(){
        return _curPosition;
    }
    public static void setCurrentPosition(GeoPoint point){
        // point.clone() is stored, while the track recorder and listeners receive point itself.
        _curPosition = point.clone();
        TrackRecorder.PushGeoPoint(point);
        //Trigger the PositionChangedEvent for every Subscriber
        comListener.notifyPositionChanged(point);

    }
    /**
     * Extrapolates from the last heading change using the turn rate, plus 0.5 s of latency.
     * Example: heading 350, rate 10°/s, 1.0 s elapsed gives 1.5 s and a delta of 15, so (350 + 15
     * + 360) % 360 = 5. With rate -10 the delta is -15, giving (350 + 345) % 360 = 335.
     */
    public static double getInterpolatedGPSHeading() {
        long millis = System.currentTimeMillis();
        float timeDeltaInSecs = ((float)(millis - lastGpsHeadingMillis)) / 1000;
        timeDeltaInSecs += 0.5f; //add latency correction
        double deltaheading = turnRateDegSec * timeDeltaInSecs;
        return (_gpsHeading + (deltaheading % 360 + 360)) % 360;
    }
    public static double getTurnRateDegSec(){
        return turnRateDegSec;
    }
    public static double getTurnRateRadSec(){
        return ApNewLib.radians((float)turnRateDegSec);
    }
    public static void setGpsHeading(double heading){
        // A heading of exactly 0 is discarded, so the heading, turn rate and timestamp keep their
        // previous values.
        if(heading == 0)
            return;
        //here we check the declination
        if (getSpeedOverGround()>1){
            _curDeclinationAngle = heading - getHeadingInDegrees();
        }
        // An unchanged heading leaves the timestamp alone, so the next change is divided by the
        // whole time since the last change. Example: if AngleDifference reports 10° after 0.5 s,
        // the rate is 20°/s.
        if (heading != _gpsHeading) {
            long currentMillis = System.currentTimeMillis();
            float timeInSec = ((float)(currentMillis - lastGpsHeadingMillis)) / 1000;
            double turnDegree = ApNewLib.AngleDifference(heading, _gpsHeading);
            turnRateDegSec = turnDegree / timeInSec;
            Log.d("TRATE", String.valueOf(turnRateDegSec));
            lastGpsHeadingMillis = currentMillis;
        }
        _gpsHeading = heading;
    }
    public static double getGpsHeading(){
        return _gpsHeading;
    }
    public static void setSpeedOverGround(double speedInKmH){
        _speedOverGround = speedInKmH;
    }
    public static double getSpeedOverGround(){
        return _speedOverGround;
    }
    /**
     * index must be 0..2. On the first call, the backup battery is selected by comparing the
     * stored slots 0 and 1 before the new value is written. On a fresh start both hold -2.0, so
     * -2.0 >= -2.0 selects it.
     */
    public static void setVoltageInfo(int index, double value){
        //HERE WE SHOULD SET THE BACKUP channel
        if (!_allowSetBackupChannel){
            boolean isBack = getVoltageInfo(0) >= getVoltageInfo(1);
            BaitBoatActionHelper.Various.BackupBattery.SetSelected(isBack);
            _allowSetBackupChannel = true;
        }
        _voltage[index] = value;
    }
    public static double getVoltageInfo(int index){
        return _voltage[index];
    }

    /**
     * Computes two running sums modulo 256 over message[start..end], inclusive. Example: bytes
     * 118, 83 give sum0 = 118 then 201, and sum1 = 118 then (118 + 201) % 256 = 63, so the result
     * is {201, 63}. If start > end, the result is {0, 0}.
     */
    public static int[] createChecksum(byte[] message, int start, int end) {
        final byte[] sums = new byte[2]; // needs to be a byte array to register two's complement bytes with MSB = 1 - overflows must no be detected
        for (int i = start; i <= end; i++) {
            sums[0] += message[i];
            sums[1] += sums[0];
        }
        return new int[] { sums[0] & 0xFF, sums[1] & 0xFF };    // byte[0-1] ==> int[0-255] again
    }

    /**
     * value, resetValue and taskId each need at least two bytes. The checksum covers bytes 0..8,
     * including the 't'.
     */
    public static void sendToggleCommand(byte channelChar, byte[] value, byte[] resetValue, byte ticks, byte[] taskId){
        // 1-2: task id, 3: channel, 4-5: value, 6-7: reset value, 8: ticks, 9-10 Checksum
        final byte[] message = new byte[11];
        message[0] = 't';
        message[1] = taskId[0];
        message[2] = taskId[1];
        message[3] = channelChar;
        message[4] = value[0];
        message[5] = value[1];
        message[6] = resetValue[0];
        message[7] = resetValue[1];
        message[8] = ticks;

        int[] checksum = createChecksum(message, 0, 8);
        message[9] = (byte)checksum[0];
        message[10] = (byte)checksum[1];

        mChatService.write(message);
    }

    /**
     * If a poll is already running, this returns without scheduling, and this call's callbacks
     * never run. Each 100 ms tick re-requests whichever version is still null. Stored versions are
     * not cleared here, so earlier replies satisfy the first tick. Callbacks run on the Timer
     * thread.
     */
    static public  void startGetVersionsAsync(final RunnableWithArg success, final Runnable fail){
        if (tmrGetVersionAsync != null){
            return;
        }
        tmrGetVersionAsync = new Timer();
        tmrGetVersionAsync.schedule(new TimerTask() {
            int retries = 0;
            @Override
            public void run() {
                byte[] sensorVersion = GetSensorSystemsVersion();
                byte[] blackBoxVersion = GetBlackBoxVersion();
                if (sensorVersion == null){
                    sendGetVersionCommand(true);
                }
                if (blackBoxVersion == null){
                    sendGetVersionCommand(false);
                }
                // Each missing version is re-requested every 100 ms. Failure is reported once
                // retries exceeds 50, roughly 5 s.
                if (blackBoxVersion != null && sensorVersion != null){
                    tmrGetVersionAsync.cancel();
                    tmrGetVersionAsync.purge();tmrGetVersionAsync = null;
                    if (success != null){
                        success.setArgs(sensorVersion,blackBoxVersion);
                        success.run();
                    }
                }
                else if(retries > 50){
                    //STOP ANYWAY
                    tmrGetVersionAsync.cancel();
                    tmrGetVersionAsync.purge();tmrGetVersionAsync = null;
                    if (fail!=null){
                        fail.run();
                    }
                }
                retries++;
            }
        },100,100);
    }
    /**
     * Same polling pattern as startGetVersionsAsync. A hardware version of 0 is treated as not yet
     * received.
     */
    static  public void startGetSensorHWVersionAsync(final RunnableWithArg success, final Runnable fail){
        if (tmrGetSensorHWVersion != null){
            return;
        }
        tmrGetSensorHWVersion = new Timer();
        tmrGetSensorHWVersion.schedule(new TimerTask() {
            int retries = 0;
            @Override
            public void run() {
                int hwVersion = GetSensorSystemsHWVersion();
                if (hwVersion == 0){
                    sendGetSensorsystemHWVersion();
                }
                if (hwVersion != 0){
                    //STOP
                    tmrGetSensorHWVersion.cancel();
                    tmrGetSensorHWVersion.purge();tmrGetSensorHWVersion = null;
                    if (success != null){
                        success.setArgs(new int[]{hwVersion});
                        success.run();
                    }
                }
                else if(retries > 50){
                    //STOP
                    tmrGetSensorHWVersion.cancel();
                    tmrGetSensorHWVersion.purge();tmrGetSensorHWVersion = null;
                    if (fail!=null){
                        fail.run();
                    }
                }
                retries++;
            }
        },100,100);
    }
    /**
     * Frame of 'h', 'S' and two random bytes (0..254), with the checksum over bytes 0..3.
     */
    static public void sendGetSensorsystemHWVersion(){
        // Command: hS + randomBytes(2) + checksum
        byte[] buf = new byte[6];
        Random random = new Random();

        buf[0] = (byte)'h';
        buf[1] = (byte)'S';

        buf[2] = (byte)random.nextInt(255);
        buf[3] = (byte)random.nextInt(255);

        //Checksum
        int[] checksum = BaitBoatComHelper.createChecksum(buf, 0, 3);

        buf[4] = (byte)checksum[0];
        buf[5] = (byte)checksum[1];
        mChatService.write(buf);
    }
    /**
     * Same six-byte layout as the hardware-version request; only the two command letters differ.
     */
    static public void sendGetVersionCommand(boolean sensorSystems){
        // Command: vS (sensor systems) or VB (blackbox) + randomBytes(2) + checksum
        byte[] buf = new byte[6];
        Random random = new Random();

        buf[0] = sensorSystems ? (byte)'v' : (byte)'V';
        buf[1] = sensorSystems ? (byte)'S' : (byte)'B';

        buf[2] = (byte)random.nextInt(255);
        buf[3] = (byte)random.nextInt(255);

        //Checksum
        int[] checksum = BaitBoatComHelper.createChecksum(buf, 0, 3);

        buf[4] = (byte)checksum[0];
        buf[5] = (byte)checksum[1];
        mChatService.write(buf);
    }
    /**
     * Stores the first byte as an unsigned value 0..255. A reply of 0 cannot be told apart from no
     * reply. Empty data is ignored.
     */
    public static void setSensorSystemsHWVersion(byte[] data) {
        if (data.length >= 1) {
            _sensorSystemsHWVersion = data[0] & 0xFF;
        }
    }

    /**
     * Keeps only the first two bytes; shorter data leaves the stored value unchanged.
     */
    public static void setSensorSystemsVersion(byte[] data) {
        if (data.length >= 2) {
            _sensorSystemsVersion = new byte[] { data[0], data[1] };
        }
    }

    public static void setBlackBoxVersion(byte[] data) {
        if (data.length >= 2) {
            _blackBoxVersion = new byte[] { data[0], data[1] };
        }
    }
    /**
     * Unlike the other commands, the checksum here covers bytes 1..5 and leaves out the leading
     * 'L'.
     */
    static public void sendBlackBoxBootloaderCommand(){
        // Command: L1 + randomBytes(4) + checksum over bytes 1-5
        byte[] buf = new byte[8];
        Random random = new Random();

        buf[0] = (byte)'L';
        buf[1] = (byte)'1';

        buf[2] = (byte)random.nextInt(255);
        buf[3] = (byte)random.nextInt(255);
        buf[4] = (byte)random.nextInt(255);
        buf[5] = (byte)random.nextInt(255);

        //Checksum
        int[] checksum = BaitBoatComHelper.createChecksum(buf, 1, 5);

        buf[6] = (byte)checksum[0];
        buf[7] = (byte)checksum[1];
        mChatService.write(buf);
    }
    /**
     * Reply flags that the send methods clear after each write. Other code sets them when a
     * confirmation arrives.
     */
    public static boolean _otacConfirmReceived = false;
    public static boolean _sendEnableUltraSonicReceived = false;
    public static boolean _allowSetBackupChannel = false;
    /**
     * Stay null, or 0 for the hardware version, until replies are stored through the setters.
     */
    public static byte[] _sensorSystemsVersion = null;
    public static int _sensorSystemsHWVersion = 0;
    public static byte[] _blackBoxVersion = null;
    //Satellite info
    private static int _satellitesUsed = 0;
    private static float _satHdop = 0.0f;

    /**
     * Eight-byte frame: 'U', the function byte, four random bytes, and a checksum over bytes 0..5.
     */
    static public void  SendEnableUltraSonic(byte function){
        byte[] buf = new byte[8];
        Random random = new Random();

        buf[0] = (byte)'U';
        buf[1] = (byte)function;

        buf[2] = (byte)random.nextInt(255);
        buf[3] = (byte)random.nextInt(255);
        buf[4] = (byte)random.nextInt(255);
        buf[5] = (byte)random.nextInt(255);

        //Checksum
        int[] checksum = BaitBoatComHelper.createChecksum(buf, 0, 5);

        buf[6] = (byte)checksum[0];
        buf[7] = (byte)checksum[1];
        mChatService.write(buf);
        // Cleared after the write, so only a confirmation arriving after this point sets it again.
        _sendEnableUltraSonicReceived = false;
    }
    /**
     * Same layout as SendEnableUltraSonic with 'C', and it clears _otacConfirmReceived instead.
     */
    static public void SendOtacc(byte function){
        byte[] buf = new byte[8];
        Random random = new Random();

        buf[0] = (byte)'C';
        buf[1] = (byte)function;

        buf[2] = (byte)random.nextInt(255);
        buf[3] = (byte)random.nextInt(255);
        buf[4] = (byte)random.nextInt(255);
        buf[5] = (byte)random.nextInt(255);

        //Checksum
        int[] checksum = BaitBoatComHelper.createChecksum(buf, 0, 5);

        buf[6] = (byte)checksum[0];
        buf[7] = (byte)checksum[1];
        mChatService.write(buf);
        _otacConfirmReceived = false;
    }

    /**
     * A null address is ignored. The address is kept for the reconnect in mHandler message 2.
     * getRemoteDevice throws IllegalArgumentException for a malformed address.
     */
    public static void connect(String deviceConnectTo){
        if (deviceConnectTo == null){
            return;
        }
        lastRemoteAddr = deviceConnectTo;
        isConnected = false;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = btAdapter.getRemoteDevice(deviceConnectTo);
        // Placeholder writer until the connection is established
        mChatService = new BluetoothService.IBluetoothMessageWriter() {
            @Override
            public void write(byte[] buffer) {

            }
        };
        // Attempt to connect to the device
        if (bluetoothConnectInst !=null){
            bluetoothConnectInst.cancel();
        }
        bluetoothConnectInst = new BluetoothConnect(device, mHandler);
        bluetoothConnectInst.start();
    }

    static TabletGPS _gpsSubscriber = null;
    /**
     * Acts as a one-shot fix: after the first tablet position is applied, location updates for the
     * subscriber are removed.
     */
    public static void TabletGPSPositionUpdate(GeoPoint geoPoint){
        Log.d("Latitude", "Tablet GPS");
        setCurrentPosition(geoPoint);
        if (_gpsSubscriber != null){
            _gpsSubscriber.getLocationManager().removeUpdates(_gpsSubscriber);
        }

    }
    /**
     * Without fine-location permission, it requests it with code 1337 and returns false, so the
     * caller must call again after the grant. It returns true only when a "gps" provider exists
     * and updates were requested with no time or distance threshold.
     */
    public static boolean SubscribeTabletGPSPosition(Activity act){
        int permissionCheck = ContextCompat.checkSelfPermission(act,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1337);
        }
        else {
            // We have permission to access Fine Location
            LocationManager mLocationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = mLocationManager.getAllProviders();
            if (providers.contains("gps")) {
                _gpsSubscriber = new TabletGPS(mLocationManager);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, _gpsSubscriber);
                return true;
            }
        }
        return false;
    }

    public static boolean ReceivedOtaccConfirm(){
        return _otacConfirmReceived;
    }
    public static boolean ReceivedEnableUltraSonic(){
        return _sendEnableUltraSonicReceived;
    }
    public static boolean AllowSetBackupChannel(){
        return _allowSetBackupChannel;
    }
    public static byte[] GetSensorSystemsVersion(){
        return _sensorSystemsVersion;
    }
    public static int GetSensorSystemsHWVersion(){
        return _sensorSystemsHWVersion;
    }
    public static byte[] GetBlackBoxVersion(){
        return _blackBoxVersion;
    }
    public static int GetSatellitesUsed(){
        return _satellitesUsed;
    }
    /**
     * Plain storage with no range checks.
     */
    public static void SetSatellitesUsed(int sats){
        _satellitesUsed = sats;
    }
    public static float GetSatHdop(){
        return _satHdop;
    }
    public static void SetSatHdop(float hdop){
        _satHdop = hdop;
    }

    /**
     * Simulation flag with plain get and set access.
     */
    public static boolean isSim = false;
    public static boolean getIsSimulation() {
        return isSim;
    }
    public static void setIsSimulation(boolean sim) {
        isSim =sim;
    }
}
