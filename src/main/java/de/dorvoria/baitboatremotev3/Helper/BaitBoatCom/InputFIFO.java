/*
 * Turns the boat's serial byte stream into telemetry by keeping the newest 200 bytes in a shift
 * buffer and decoding the frames found in it. addByte pushes each received byte in at index 0, so
 * lower indices hold newer bytes: a frame that arrived as '$', its mnemonic and then its payload
 * sits with '$' at the highest index and the payload below it. After each chunk, scanFrames walks
 * the whole buffer from oldest to newest and dispatches on the mnemonic after every '$'. The
 * parsers push decoded values into BaitBoatComHelper and other helpers. Handled frames get one
 * byte overwritten with 'N' so that later scans, which see the same bytes again, skip them.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatCom;

import android.util.Log;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper.ManagedBaitBoatActionHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatBootloader.BootLoaderCom;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.StreamLogger.StreamLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;

/**
 * Every member is static, so one buffer and one set of telemetry values exist per process; addByte
 * is synchronized on the class and runs scanFrames and the parsers it reaches under that lock.
 */
public class InputFIFO {
    static int inputBufSize = 200;
    /**
     * Index 0 is the latest byte and index 199 the oldest, so any byte at a lower index arrived
     * later. A parser guard such as i >= 8 therefore means at least eight bytes have arrived after
     * position i.
     */
    static byte[] myInputBuffer = new byte[inputBufSize];
    /**
     * Updated in place through its E6 setters by getGPS and getGPINF once they publish a position.
     */
    public static GeoPoint curGPS = new GeoPoint(51, 07);
    public static double curDecLong =0;
    public static double curDecLat =0;
    /**
     * These counters are incremented in this class, each capped at Integer.MAX_VALUE so it cannot
     * wrap negative.
     */
    public static int BytesReceivedInLastSec = 0;
    public static int NumM3ReceivedInLastSec = 0;
    public static int NumGpsLocksReceivedInLastSec = 0;
    /**
     * Holds pending ultrasonic distances for averaging in getGPINF; the count resets once it
     * reaches two, so only slots 0 and 1 are ever written.
     */
    public static double[] lastDistances = new double[10];
    public static int lastDistanceCount = 0;

    public static GPSFilter gpsFilter = new GPSFilter();

    /// <summary>
    /// adds a new data byte to the input fifo and checks the buffer for a valid mnemonic
    /// </summary>
    /// <param name="data">all received data</param>
    /// <param name="recv">number of received bytes</param>
    public static synchronized void addByte(byte data[], int recv)
    {
        // A chunk longer than the buffer is dropped whole, before any counter or the watchdog is
        // touched.
        if (recv > inputBufSize)
            return;

        // Incremented once per call, whatever recv is.
        if (BytesReceivedInLastSec < Integer.MAX_VALUE)
            BytesReceivedInLastSec++;

        if (DebugStats.BytesReceived < Integer.MAX_VALUE)
            DebugStats.BytesReceived++;

        // Validate task tmrs
        BaitBoatTMRWatchdog.SanitizeChannelTMR();

        // Each received byte is pushed in at index 0 and everything else moves up one slot,
        // dropping the byte at index 199. For example, after receiving 'A' then 'B', index 0 holds
        // 'B' and index 1 holds 'A'. StreamLogger also gets every byte in arrival order.
        byte[] curBuffer = new byte[inputBufSize];
        for (int i = 0; i < recv; i++)
        {
            curBuffer[0] = data[i];

            StreamLogger.AddLog(curBuffer[0]);

            for (int ii = 1; ii < inputBufSize; ii++)
                curBuffer[ii] = myInputBuffer[ii - 1];

            for (int ii = 0; ii < inputBufSize; ii++)
                myInputBuffer[ii] = curBuffer[ii];
        }

        // The whole buffer is rescanned after every chunk, so frames already seen are met again;
        // parsers mark them with 'N' to avoid acting on them twice.
        String tmpLog = scanFrames();
        // Only a parsed GPRMC frame yields text, so MESSAGE_ADD_TO_LOG is sent only for those.
        if(!tmpLog.isEmpty())
        {
            // Outputs grabed DATA
            BaitBoatComHelper.mHandler.obtainMessage(BaitBoatComHelper.MESSAGE_ADD_TO_LOG, 1, -1, tmpLog).sendToTarget();
        }
    }

    // CRC16 over the given data, seeded with 0xA001
    static int crc16(byte[] data)
    {
        // With empty input the loop does not run and the seed 0xA001 is returned.
        int crc = 0xA001;
        for (int i = 0; i < data.length; i++)
        {
            // Swaps the two bytes of crc and mixes in the data byte masked to 0..255, so a
            // negative byte such as 0x80 enters as 0x80 and not as a sign-extended int. The next
            // three lines fold shifted copies back in, each kept to 16 bits.
            int tmp = (((crc << 8) | (crc >>> 8)) & 0xFFFF) ^ (data[i] & 0xFF);
            tmp = tmp ^ ((tmp & 0xFF) >> 4);
            tmp = tmp ^ ((tmp << 12) & 0xFFFF);
            crc = tmp ^ (((tmp & 0xFF) << 5) & 0xFFFF);
        }
        return crc & 0xFFFF;
    }

    /**
     * bitPos is a bit mask, not a bit index: CheckBitSet(0x24, 0x20) is true and CheckBitSet(0x24,
     * 0x01) is false. A mask with several bits answers true when any of them is set.
     */
    public static boolean CheckBitSet(byte b, int bitPos)
    {
        boolean bitIsSet = false;

        // Convert an unsigned byte to an int, that byte must the lowest position.
        int bitSpot = b & 0xFF;

        // Use the bitwise AND operator to set up a condition
        if ( (bitSpot & bitPos) > 0 )
            bitIsSet = true;

        return bitIsSet;
    }

    /**
     * Reports a boot when the byte at k and the 24 newer bytes below it, k down to k - 24, are all
     * '.'. For example, k = 40 checks indices 40 to 16. Below k = 30 it always answers false.
     */
    public static boolean getIsBooting(int k)
    {
        if (k >= 30)
        {
            for (int o = 0; o < 25; o++)
            {
                // Check if 25 dots where grabed
                if (myInputBuffer[k - o] != 46) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static String scanFrames()
    {
        // Walks from the oldest byte to the newest so earlier frames are handled first, and
        // concatenates the text each parser returns.
        int i = inputBufSize - 1;
        String tmpLogOut = "";
        while (i >= 0)
        {
            if (myInputBuffer[i] == 46)
            {
                if (getIsBooting(i))
                {
                    // Mark it as not initialized so how it will be initialized again
                    BaitBoatComHelper.IsBaitBoatInitialized = false;
                    BaitBoatComHelper.IsBooting = true;

                    // Overwriting the dot that starts the run stops this run from matching again
                    // at this position. The early return leaves any newer frames for the next
                    // call.
                    myInputBuffer[i] = '#';
                    return tmpLogOut;
                }
            }

            // For a '$' at i, the mnemonic follows at i - 1 and below. Two-letter commands put
            // their payload at i - 3 and the five-letter GPS ones at i - 6. Near the newest end
            // getMnemonic and getGpsMnemonic return null, so a header that is not yet complete is
            // skipped until more bytes arrive.
            if (myInputBuffer[i] == 36)
            {
                String cmd = getMnemonic(i);

                // Navigation
                String gpscmd = getGpsMnemonic(i);

                // A GPS mnemonic takes precedence; the two-letter command is examined only when
                // the five bytes match none of the three names.
                if (gpscmd != null && gpscmd.equals("GPRMC")) {
                    tmpLogOut = tmpLogOut + getGPS(i - 6);
                } else if (gpscmd != null && gpscmd.equals("GPGGA")) {
                    tmpLogOut = tmpLogOut + getGPGGA(i - 6);
                } else if (gpscmd != null && gpscmd.equals("GPINF")) {
                    tmpLogOut = tmpLogOut + getGPINF(i - 6);
                } else {
                    if (cmd != null) {
                        if (cmd.equals("D1"))
                            tmpLogOut = tmpLogOut + getD1(i - 3);
                        if (cmd.equals("M3"))
                            tmpLogOut = tmpLogOut + getMotion3(i - 3);
                        if (cmd.equals("M4"))
                            tmpLogOut = tmpLogOut + getMotion4(i - 3);

                        // These byte tests cover families: 'C' or 'U' with a digit '0'..'5', 'A'
                        // with '1'..'3' passing the digit on as the channel, and 't' with any
                        // second byte, which is part of the task id. Each of these parsers is
                        // given the offset of its own first field.
                        byte[] bArrayCmd = cmd.getBytes();
                        if (bArrayCmd[0] == 0x43 && bArrayCmd[1] >= 0x30 && bArrayCmd[1] <= 0x35)
                            tmpLogOut = tmpLogOut + getOtaccConfirm(i - 2);

                        if (bArrayCmd[0] == 0x55 && bArrayCmd[1] >= 0x30 && bArrayCmd[1] <= 0x35)
                            tmpLogOut = tmpLogOut + getUltraSonicConfirm(i - 2);


                        if (bArrayCmd[0] == 0x41 && bArrayCmd[1] >= 0x31 && bArrayCmd[1] <= 0x33)
                            tmpLogOut = tmpLogOut + getVoltage(i - 2, bArrayCmd[1]);

                        if (bArrayCmd[0] == 0x74)
                            tmpLogOut = tmpLogOut + getTaskConfirmation(i - 1);

                        if (cmd.equals("O0"))
                            tmpLogOut = tmpLogOut + getBootLoaderChunkConfirmation(i - 1);

                        if (cmd.equals("VS"))
                            tmpLogOut = tmpLogOut + getSensorSystemVersion(i - 3);

                        if (cmd.equals("VB"))
                            tmpLogOut = tmpLogOut + getBlackBoxVersion(i - 3);

                        if (cmd.equals("HS"))
                            tmpLogOut = tmpLogOut + getSensorSystemHWVersion(i - 3);
                    }
                }
            }
            i--;
        }

        return tmpLogOut;
    }

    /**
     * The frame is '$', 'V', 'B', then two version bytes at i and i - 1 and two checksum bytes at
     * i - 2 and i - 3. The rebuilt frame's checksum over its first four bytes is compared with the
     * received pair.
     */
    private static String getBlackBoxVersion(int i) {
        if(i >= 8)
        {
            byte[] tmpCmd = new byte[6];
            // VB
            tmpCmd[0] = (byte)0x56;
            tmpCmd[1] = (byte)0x42;

            tmpCmd[2] = myInputBuffer[i];
            tmpCmd[3] = myInputBuffer[i - 1];

            // Checksum
            tmpCmd[4] = myInputBuffer[i - 2];
            tmpCmd[5] = myInputBuffer[i - 3];

            int[] chksum = BaitBoatComHelper.createChecksum(tmpCmd,0,3);
            // Only a frame with a matching checksum has its 'V' at i + 2 overwritten; a failing
            // one is met again on every later scan until it leaves the buffer.
            if ((tmpCmd[4] & 0xFF) == chksum[0] && (tmpCmd[5] & 0xFF) == chksum[1]) {
                byte[] tmpBbVersion = new byte[2];
                tmpBbVersion[0] = tmpCmd[2];
                tmpBbVersion[1] = tmpCmd[3];
                BaitBoatComHelper.setBlackBoxVersion(tmpBbVersion);

                // Clean buffer
                myInputBuffer[i + 2] = 'N';
            }
        }
        return "";
    }

    /**
     * Same scheme as getBlackBoxVersion with a single version byte: the value is at i, the
     * checksum at i - 1 and i - 2, and 'H' at i + 2 is overwritten on a match.
     */
    private static String getSensorSystemHWVersion(int i) {
        if(i >= 6)
        {
            byte[] tmpCmd = new byte[5];
            // HS
            tmpCmd[0] = (byte)0x48;
            tmpCmd[1] = (byte)0x53;

            tmpCmd[2] = myInputBuffer[i];

            // Checksum
            tmpCmd[3] = myInputBuffer[i - 1];
            tmpCmd[4] = myInputBuffer[i - 2];

            int[] chksum = BaitBoatComHelper.createChecksum(tmpCmd,0,2);
            if ((tmpCmd[3] & 0xFF) == chksum[0] && (tmpCmd[4] & 0xFF) == chksum[1]) {
                byte[] tmpBbVersion = new byte[1];
                tmpBbVersion[0] = tmpCmd[2];
                BaitBoatComHelper.setSensorSystemsHWVersion(tmpBbVersion);

                // Clean buffer
                myInputBuffer[i + 2] = 'N';
            }
        }
        return "";
    }

    /**
     * Same layout and checksum handling as getBlackBoxVersion; only the 'S' mnemonic byte and the
     * setter that receives the two bytes differ.
     */
    private static String getSensorSystemVersion(int i) {
        if(i >= 8)
        {
            byte[] tmpCmd = new byte[6];
            // VS
            tmpCmd[0] = (byte)0x56;
            tmpCmd[1] = (byte)0x53;

            tmpCmd[2] = myInputBuffer[i];
            tmpCmd[3] = myInputBuffer[i - 1];

            // Checksum
            tmpCmd[4] = myInputBuffer[i - 2];
            tmpCmd[5] = myInputBuffer[i - 3];

            int[] chksum = BaitBoatComHelper.createChecksum(tmpCmd,0,3);
            if ((tmpCmd[4] & 0xFF) == chksum[0] && (tmpCmd[5] & 0xFF) == chksum[1]) {
                byte[] tmpBbVersion = new byte[2];
                tmpBbVersion[0] = tmpCmd[2];
                tmpBbVersion[1] = tmpCmd[3];
                BaitBoatComHelper.setSensorSystemsVersion(tmpBbVersion);

                // Clean buffer
                myInputBuffer[i + 2] = 'N';
            }
        }
        return "";
    }

    /**
     * i is the 'O'. The method copies up to ten bytes from i toward newer ones behind a leading
     * '$', stopping after the next '$' and never reading index 0. The regex must match the whole
     * text as '$O0', digits and a closing '$', so nothing is confirmed until the following frame's
     * '$' has arrived. For example, received $O012$ gives chunk 12. Within ten bytes, at most
     * seven digits fit.
     */
    private static String getBootLoaderChunkConfirmation(int i) {
        if (i >= 4) {
            String checkCmd = "$";
            for(int c = 0; c < 10; c++)
            {
                if(i - c <= 0)
                    break;

                checkCmd += (char)myInputBuffer[i - c];
                if(myInputBuffer[i - c] == 36)
                {
                    break;
                }
            }

            Pattern r = Pattern.compile("\\$O0([0-9]+)\\$");
            Matcher m = r.matcher(checkCmd);
            if (m.matches()) {
                BootLoaderCom.ReceivedChunkConfirmation(Integer.parseInt(m.group(1)));
                // Overwriting the 'O' turns the mnemonic into 'N0', which scanFrames ignores.
                myInputBuffer[i] = 'N';
            }
        }
        return "";
    }

    /**
     * i is the 't'. After it come two task id bytes, one ASCII channel digit ('3' becomes 3), then
     * two value bytes. The '$' at i + 1 is overwritten, which keeps the frame from matching again.
     */
    private static String getTaskConfirmation(int i) {
        if(i >= 11)
        {
            byte[] taskId = {myInputBuffer[i - 1], myInputBuffer[i - 2]};
            byte[] value = {myInputBuffer[i - 4], myInputBuffer[i - 5]};

            ManagedBaitBoatActionHelper.markTaskAsDone((byte)(myInputBuffer[i - 3] - '0'), value, taskId);
            myInputBuffer[i + 1] = 'N';
        }
        return "";
    }

    /**
     * i is the channel digit, and the ADC value is big-endian in the two bytes after it. For
     * example, 0x01, 0x00 gives 256; times 0.0048828125 that is 1.25, and times 4.1914897 about
     * 5.24. The 'A' at i + 1 is overwritten without any checksum test.
     */
    private static String getVoltage(int i, byte channel) {
        if(i >= 2)
        {
            byte[] vVolt = new byte[2];
            for (int iii = 0; iii < 2; iii++)
            {
                vVolt[iii] = myInputBuffer[i - iii - 1];
            }

            int adcval = 256 * (vVolt[0] & 0xFF) + (vVolt[1] & 0xFF);
            float voltVal = ((float)adcval *0.0048828125f) * 4.1914897f;

            int chnum = -1;

            // From scanFrames, channel is always '1'..'3', so chnum ends up 0 to 2.
            switch (channel)
            {
                case 0x31: chnum = 0; break;
                case 0x32: chnum = 1; break;
                case 0x33: chnum = 2; break;
            }

            if(chnum >= 0)
                BaitBoatComHelper.setVoltageInfo(chnum, voltVal);

            myInputBuffer[i + 1] = 'N';
        }
        return "";
    }

    /**
     * i is the digit after 'C'. The frame is taken only when the byte seven places newer is the
     * next '$', that is, six payload bytes followed by a new frame. The loop copies the digit and
     * those six bytes into tmpCmd[1..7], replacing the 0x33 stored first, so the log shows the
     * received digit. The checksum of the leading bytes is compared with tmpCmd[6] and tmpCmd[7],
     * and the flag is raised only on a match.
     */
    private static String getOtaccConfirm(int i) {
        if(i >= 7)
        {
            if (myInputBuffer[i - 7] == 36) {
                byte[] tmpCmd = new byte[8];
                // C3
                tmpCmd[0] = (byte)0x43;
                tmpCmd[1] = (byte)0x33;

                for (int ia = 0; ia < 7; ia++) {
                    tmpCmd[ia + 1] = myInputBuffer[i - ia];
                }


                Log.d("Otacc", "Received Confirm: " + tmpCmd[1]);
                int[] chksum = BaitBoatComHelper.createChecksum(tmpCmd,0,5);

                if ((tmpCmd[6] & 0xFF) == chksum[0] && (tmpCmd[7] & 0xFF) == chksum[1]) {
                    BaitBoatComHelper._otacConfirmReceived = true;
                }
                // The 'C' is overwritten whether or not the checksum matched.
                myInputBuffer[i + 1] = 'N';
            }
        }
        return "";
    }

    /**
     * Same layout as getOtaccConfirm but without requiring a following '$'. A checksum match
     * raises the ultrasonic acknowledgment flag, and the 'U' at i + 1 is overwritten in either
     * case.
     */
    private static String getUltraSonicConfirm(int i) {
        if (i >= 7) {
            byte[] tmpCmd = new byte[8];
            // U3
            tmpCmd[0] = (byte) 0x55;
            tmpCmd[1] = (byte) 0x33;

            for (int ia = 0; ia < 7; ia++)
                tmpCmd[ia + 1] = myInputBuffer[i - ia];

            Log.d("UltraSonic", "Received Confirm: " + tmpCmd[1]);
            int[] chksum = BaitBoatComHelper.createChecksum(tmpCmd, 0, 5);

            if ((tmpCmd[6] & 0xFF) == chksum[0] && (tmpCmd[7] & 0xFF) == chksum[1]) {
                BaitBoatComHelper._sendEnableUltraSonicReceived = true;
            }
            myInputBuffer[i + 1] = 'N';
        }
        return "";
    }

    /**
     * Returns the two bytes that arrived right after the '$' at i, in arrival order, or null when
     * i <= 2.
     */
    public static String getMnemonic(int i) {
        if (i > 2) {
            byte[] tmpMnem = new byte[2];
            tmpMnem[0] = myInputBuffer[i - 1];
            tmpMnem[1] = myInputBuffer[i - 2];

            return new String(tmpMnem, 0, 2);
        }
        return null;
    }

    /**
     * Returns the five bytes after the '$' at i in arrival order, or null when i <= 5.
     */
    public static String getGpsMnemonic(int i) {
        if (i > 5) {
            byte[] tmpMnem = new byte[5];
            tmpMnem[0] = myInputBuffer[i - 1];
            tmpMnem[1] = myInputBuffer[i - 2];
            tmpMnem[2] = myInputBuffer[i - 3];
            tmpMnem[3] = myInputBuffer[i - 4];
            tmpMnem[4] = myInputBuffer[i - 5];

            return new String(tmpMnem, 0, 5);
        }
        return null;
    }

    /**
     * Reads the first four bytes as a big-endian int, so {0, 0, 1, 2} gives 258. Fewer than four
     * bytes make getInt throw BufferUnderflowException.
     */
    public static int getIntFromBytes(byte[] arr) {
        ByteBuffer bb = ByteBuffer.wrap(arr);

        bb.order(ByteOrder.BIG_ENDIAN);

        return bb.getInt();
    }

    /**
     * tmpInd is the first payload byte. The heading is a signed little-endian 16-bit value in
     * tenths of a degree, shifted by 180. For example, bytes 0x84, 0x03 give 900, so 90 + 180 =
     * 270 degrees, while -900 gives 90.
     */
    public static String getMotion3(int tmpInd) {
        ByteBuffer buf;
        short rawHeading;
        int iDa;
        if (tmpInd >= 8)
        {
            byte[] tmpLongBuff = new byte[8];


            for (iDa = 0; iDa < 8; iDa++)
            {
                tmpLongBuff[iDa] = myInputBuffer[tmpInd - iDa];
            }

            byte[] headingBytes = new byte[2];
            headingBytes[0] = tmpLongBuff[0];
            headingBytes[1] = tmpLongBuff[1];

            buf = ByteBuffer.wrap(headingBytes);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            rawHeading = buf.getShort();

            double headingDegrees = rawHeading;
            headingDegrees = (headingDegrees / 10.0d) + 180.0d;
            // Java's % keeps the dividend's sign, so raw values below -1800 give a negative
            // result. Larger ones wrap: 2700 gives 450 % 360 = 90.
            headingDegrees = headingDegrees % 360;

            if (NumM3ReceivedInLastSec < Integer.MAX_VALUE)
                NumM3ReceivedInLastSec++;

            if (DebugStats.M3Count < Integer.MAX_VALUE)
                DebugStats.M3Count++;

            // Any M3 or M4 frame counts as proof the boat is running. It triggers startup while
            // the boat is not marked initialized and clears the booting flag set by scanFrames.
            if (!BaitBoatComHelper.IsBaitBoatInitialized) {
                BaitBoatComHelper.OnBaitBoatStartup();
            }

            BaitBoatComHelper.IsBooting = false;
            BaitBoatComHelper.setHeadingInDegrees((float) headingDegrees);
            // Overwrites the 'M' so the frame reads as 'N3' on later scans.
            myInputBuffer[tmpInd + 2] = 'N';

        }
        return "";
    }

    // Parses an M4 heading frame; tmpInd is the data start position
    public static String getMotion4(int tmpInd) {
        ByteBuffer buf;
        short rawHeading;
        int iDa;
        // The same signed little-endian value is read here, but in sixteenths of a degree with no
        // offset or wrap: 0xA0, 0x05 gives 1440 / 16 = 90.0. M4 frames share the M3 counters.
        if (tmpInd >= 8)
        {
            byte[] tmpLongBuff = new byte[8];


            for (iDa = 0; iDa < 8; iDa++)
            {
                tmpLongBuff[iDa] = myInputBuffer[tmpInd - iDa];
            }

            byte[] headingBytes = new byte[2];
            headingBytes[0] = tmpLongBuff[0];
            headingBytes[1] = tmpLongBuff[1];

            buf = ByteBuffer.wrap(headingBytes);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            rawHeading = buf.getShort();

            if (NumM3ReceivedInLastSec < Integer.MAX_VALUE)
                NumM3ReceivedInLastSec++;

            if (DebugStats.M3Count < Integer.MAX_VALUE)
                DebugStats.M3Count++;

            if (!BaitBoatComHelper.IsBaitBoatInitialized) {
                BaitBoatComHelper.OnBaitBoatStartup();
            }

            BaitBoatComHelper.IsBooting = false;
            BaitBoatComHelper.setHeadingInDegrees((float)rawHeading / 16.0f);
            myInputBuffer[tmpInd + 2] = 'N';

        }
        return "";
    }

    /**
     * Formats each byte as two lowercase hex digits; Formatter treats a negative Byte as unsigned,
     * so -1 becomes "ff".
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for(byte b: a)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Degrees and whole minutes come from the first two values, and the last three are joined as
     * decimal digits into a fraction of a minute. For example, {45, 38, 90, 25, 0} gives "90250",
     * 0.9025 * 60 = 54.15 seconds, and 45 + 38/60 + 54.15/3600 = 45.648375.
     */
    public static double ParseLatLong(int[] bytes)
    {
        double degrees = bytes[0];
        double minutes = bytes[1];

        double seconds;
        try {
            // AAABB
            // 0.AABB == 100MINUTENBRUCHTEIL
            String minuteFraction = String.format("%02d%02d%d", bytes[2], bytes[3], bytes[4]);
            seconds = Double.parseDouble("0." + minuteFraction);
            seconds = seconds * 60;
        }
        catch (Exception e) {
            seconds = 0.0f;
            Log.d("GPINF", "Error converting seconds.");
            Log.d("GPINF", String.valueOf(seconds));
        }


        return degrees + (minutes / 60) + (seconds / 3600.0);
    }

    /**
     * Sums signed bytes from startIndex to stopIndex inclusive and keeps the low 8 bits, which
     * equals the unsigned sum's low byte: 0x80 plus 0x90 gives -240 & 0xFF = 0x10.
     */
    public static int createGPSChecksum(byte[] PamGpsData, int startIndex, int stopIndex)
    {
        int tmpSum1 = 0;
        int curIndex = startIndex;

        // Sum
        while (curIndex <= stopIndex)
        {
            tmpSum1 += PamGpsData[curIndex];
            curIndex++;
        }

        return (tmpSum1 & 0xFF);
    }

    //$GPINF,AABCDEFF,GGHKIIJ,LLLM,NNNO,PPQQQRSSC,TTUUUVWWXX,CC,Y,Z,ZZZ,ff,gg,hhiixxxxxxxxxxxxxxxxxxxxxxx*<KK>
    //sample$GPINF,CB000000,04707003802,00A0,000B,C10000B23,0000000002,0B,1,5,067,43,00,000C8538EE3BBE6309B7E7269C983131*F2
    public static String getGPINF(int tmpInd) {
        // tmpInd is the byte right after 'GPINF'; it is skipped and the 18 bytes after it are
        // copied, and the guard ensures all of them have arrived. Layout: 0 flags, 1-5 latitude,
        // 6-10 longitude, 11 satellites, 12 checksum, 13 speed in tenths, 14-15 heading low byte
        // first, 16-17 ultrasonic reading high byte first.
        if (tmpInd >= 19)
        {
            // Cuts out gps message
            int len = 18;
            byte [] tmpGpsPart = new byte[len];

            for (int i = 1; i < 19; i++)
            {
                tmpGpsPart[i - 1] = myInputBuffer[tmpInd - i];

            }



            double latN = 1.0;
            double longE = 1.0;
            double position_ALTITUDE = 1.0;


            // Check if ultrasonic is in use
            // if yes parse data.
            if(PreferencesHelper.EngineSettings.getHasUltraSonic()) {
                // The ultrasonic reading is processed before the checksum test. For example, raw
                // 500 gives 500 * 4.8876 - 1091 ≈ 1352.8 and 1420000 / 1352.8 ≈ 1049.7, which
                // falls inside the accepted band. Exactly zero after the subtraction gives
                // infinity and so the no-distance value 500; below zero the distance is negative
                // and ignored.
                double sensorMillivolts = (tmpGpsPart[16] & 0xFF) * 256 + (tmpGpsPart[17] & 0xFF);
                sensorMillivolts = sensorMillivolts * 4.887585639953613;
                sensorMillivolts = sensorMillivolts - 1091.0;
                double distance = 1420.0 * 1000.0 / (sensorMillivolts);
                if (distance > 10000.0) {
                    // keine entfernung
                    BaitBoatComHelper.setUltraSonicValue(500.0d);
                } else {
                    if (distance <= 700.0 || distance >= 6000.0) {
                        // Ergebniss ungültig
                    } else {
                        // Readings between 700 and 6000 are stored two at a time. The third valid
                        // one publishes the mean of the two stored readings divided by 10 and
                        // resets the count, and is itself discarded: with 1000 and 1200 stored,
                        // the next one gives 110.0.
                        if (lastDistanceCount >= 2) {
                            double averageDistance = 0.0;
                            for (int n = 0; n < lastDistanceCount; n++) {
                                averageDistance += lastDistances[n];
                            }
                            averageDistance = averageDistance / lastDistanceCount;
                            BaitBoatComHelper.setUltraSonicValue(averageDistance / 10.0d);

                            lastDistanceCount = 0;
                        } else {
                            lastDistances[lastDistanceCount] = distance;
                            lastDistanceCount++;
                        }
                    }
                }
            }

            Log.d("GPINF", byteArrayToHex(tmpGpsPart));

            int gpsChecksum = createGPSChecksum(tmpGpsPart,1, 5);
            int gpsChecksum2 = createGPSChecksum(tmpGpsPart,6, 10);
            // + binds tighter than &, so this is the low byte of both partial sums over bytes
            // 1-10, compared with byte 12. On a mismatch, and on the rejection further down, the
            // 'G' is overwritten so the frame is not examined again.
            if ((gpsChecksum + gpsChecksum2 & 0xFF) != (tmpGpsPart[12] & 0xFF))
            {
                Log.d("GPINF", "GPS Checksum inv.");
                // Clean buffer
                myInputBuffer[tmpInd + 5] = 'N';
                return "";
            }

            // --------------------------------------------------------
            // FLAGS
            // --------------------------------------------------------
            if (CheckBitSet(tmpGpsPart[0], 0x01))
            {
                // Flag bits 0x01 and 0x02 in byte 0 make latitude and longitude negative; 0x08,
                // 0x10 and 0x20 gate the satellite count, speed and heading updates.
                latN = -1.0;
            }

            if (CheckBitSet(tmpGpsPart[0], 0x02))
            {
                longE = -1.0;
            }

            if (CheckBitSet(tmpGpsPart[0], 0x04))
            {
                position_ALTITUDE = -1.0;
            }

            if (CheckBitSet(tmpGpsPart[0], 0x08))
            {
                // Set satellints used
                BaitBoatComHelper.SetSatellitesUsed(tmpGpsPart[11]);
                Log.d("GPINF", "NUMSV Set");
            }

            // Speed over ground
            if (CheckBitSet(tmpGpsPart[0], 0x10))
                BaitBoatComHelper.setSpeedOverGround(((tmpGpsPart[13] & 0xFF) / 10.0f));

            // Heading OVER GROUND
            if (CheckBitSet(tmpGpsPart[0], 0x20))
                BaitBoatComHelper.setGpsHeading((tmpGpsPart[14] & 0xFF) + (tmpGpsPart[15] & 0xFF) * 256);



            int[] latDegreeLatMinA1 = {(tmpGpsPart[1] & 0xFF), (tmpGpsPart[2] & 0xFF), (tmpGpsPart[3] & 0xFF), (tmpGpsPart[4] & 0xFF), (tmpGpsPart[5] & 0xFF)};
            double latitude = ParseLatLong(latDegreeLatMinA1);

            // Do Negation
            latitude = latitude * latN;
            Log.d("GPINF", "LAT:" + String.valueOf(latitude));

            int[] lonDegreeLonMinA1 = {(tmpGpsPart[6] & 0xFF), (tmpGpsPart[7] & 0xFF), (tmpGpsPart[8] & 0xFF), (tmpGpsPart[9] & 0xFF), (tmpGpsPart[10] & 0xFF)};
            double longitude = ParseLatLong(lonDegreeLonMinA1);

            // Do Negation
            longitude = longitude * longE;
            Log.d("GPINF", "LON:" + String.valueOf(longitude));

            // The GPS counters grow here, before the position check, so a fix that is rejected
            // below still counts.
            if (NumGpsLocksReceivedInLastSec < Integer.MAX_VALUE)
                NumGpsLocksReceivedInLastSec++;

            if (DebugStats.GPSCount < Integer.MAX_VALUE)
                DebugStats.GPSCount++;

            GeoPoint lP = new GeoPoint(latitude, longitude);
            // A fix is rejected when either coordinate is exactly zero or gpsFilter refuses it;
            // otherwise it is published and copied into curGPS.
            if (lP.getLatitude() == 0 || lP.getLongitude() == 0 || !gpsFilter.filterGPSLatLng(lP)) {
                Log.d("GPINF", "INV GPS");
                // Clean buffer
                myInputBuffer[tmpInd + 5] = 'N';
                return "";
            }

            BaitBoatComHelper.setCurrentPosition(lP);

            curGPS.setLatitudeE6(lP.getLatitudeE6());
            curGPS.setLongitudeE6(lP.getLongitudeE6());

            // Clean buffer
            myInputBuffer[tmpInd + 5] = 'N';

            return "";
        }
        return "";
    }

    public static String getGPGGA(int tmpInd) {
        // tmpInd is the byte right after 'GPGGA'. Bytes are gathered toward newer ones up to, but
        // not including, a carriage return. With no carriage return within 85 bytes, or one at
        // tmpInd itself, the length is zero and nothing is parsed or marked.
        if (tmpInd >= 85)
        {
            byte[] tmpLongBuff = new byte[85];
            int sentenceLength = 0;

            while (sentenceLength < 85)
            {
                tmpLongBuff[sentenceLength] = myInputBuffer[tmpInd - sentenceLength];
                if (tmpLongBuff[sentenceLength] == 0x0D)
                {
                    break;
                }

                sentenceLength++;
            }

            if (sentenceLength >= 85)
                sentenceLength = 0;

            if (sentenceLength != 0)
            {
                String sentence = new String(tmpLongBuff, 0, sentenceLength);

                // zB: ,185746.00,,,,,1,12,1.75,21.3,M,47.0,M,,
                Pattern r = Pattern.compile("^,[\\d\\.]*,([\\d\\.]+),([NS]),([\\d\\.]+),([EW]),([M0-9\\.]*,)+[0-9]*\\*[A-F0-9]{2}$");
                Matcher m = r.matcher(sentence);

                if (m.matches()) {
                    // GPS Data

                    String[] tokens = sentence.split(",");

                    // The sentence starts with a comma, so tokens[0] is empty and tokens[7] and
                    // tokens[8] are the satellite count and HDOP. A complete GGA sentence splits
                    // into 15 tokens. split drops trailing empty strings, but the regex makes the
                    // last field end in '*' and two hex digits, so it is never empty.
                    String satUsed = tokens[7];
                    String hdop = tokens[8];

                    if (tokens.length == 15 && !hdop.isEmpty() && !satUsed.isEmpty())
                    {
                        BaitBoatComHelper.SetSatellitesUsed(Integer.parseInt(satUsed));
                        BaitBoatComHelper.SetSatHdop(Float.parseFloat(hdop));
                    }
                }

                // The 'G' is overwritten once a sentence ending in a carriage return is found,
                // whether or not the regex matched.
                myInputBuffer[tmpInd + 5] = 'N';
            }
            return "";

        }
        return "";
    }

    public static String getGPS(int tmpInd) {
        // excpected GPS String =
        //,185746.00,A,4538.90250,N,01241.20620,E,0.012,,271014,,,A*6A
        if (tmpInd >= 85)
        {
            // The sentence is collected the same way as in getGPGGA. Only sentences with status
            // 'A' and a final mode of A, D or E match. A collected sentence that does not match is
            // left unmarked and is parsed again on later scans.
            byte[] tmpLongBuff = new byte [85];
            int sentenceLength = 0;

            while (sentenceLength < 85)
            {
                tmpLongBuff[sentenceLength] = myInputBuffer[tmpInd - sentenceLength];
                if (tmpLongBuff[sentenceLength] == 0x0D)
                {
                    break;
                }

                sentenceLength++;
            }

            if (sentenceLength >= 85)
                sentenceLength = 0;

            if (sentenceLength != 0)
            {
                String sentence = new String(tmpLongBuff, 0, sentenceLength);

                // zB: ,185746.00,A,4538.90250,N,01241.20620,E,0.012,,271014,,,A*6A
                Pattern r = Pattern.compile(",(\\d+)\\.(\\d+),A,(\\d+)\\.(\\d+),([NS]),(\\d+)\\.(\\d+),([EW]),(.+)[ADE]\\*..");
                Matcher m = r.matcher(sentence);
                if (m.matches()) {
                    // GPS Data

                    if (NumGpsLocksReceivedInLastSec < Integer.MAX_VALUE)
                        NumGpsLocksReceivedInLastSec++;

                    if (DebugStats.GPSCount < Integer.MAX_VALUE)
                        DebugStats.GPSCount++;

                    // Latitude is ddmm.mmmm: 4538.90250 gives 45 + (38 + 0.9025) / 60 = 45.648375.
                    // Fewer than four integer digits leave it 0, and any hemisphere other than N
                    // makes it negative.
                    String latdeg = m.group(3);
                    String latmin = m.group(4);
                    String latNS = m.group(5);
                    double lat = 0;
                    if (latdeg.length() >= 4) {
                        int deg = Integer.parseInt(latdeg.substring(0, 2));
                        int min = Integer.parseInt(latdeg.substring(2, 4));
                        double minutes = Double.parseDouble("0." + latmin);
                        double coordinate = ((double) min + minutes) / 60;
                        lat = (double) deg + coordinate;

                        if (!latNS.equalsIgnoreCase("N")) {
                            lat = -lat;
                        }

                    }

                    // Longitude is dddmm.mmmm: 01241.20620 gives 12 + 41.2062 / 60 ≈ 12.68677,
                    // negated for any side other than E.
                    String lngdeg = m.group(6);
                    String lngmin = m.group(7);
                    String lngEW = m.group(8);
                    double lng = 0;
                    if (lngdeg.length() >= 5) {
                        int deg = Integer.parseInt(lngdeg.substring(0, 3));
                        int min = Integer.parseInt(lngdeg.substring(3, 5));
                        double minutes = Double.parseDouble("0." + lngmin);
                        double coordinate = ((double) min + minutes) / 60;
                        lng = (double) deg + coordinate;

                        if (!lngEW.equalsIgnoreCase("E")) {
                            lng = -lng;
                        }

                    }

                    // get speed and course
                    r = Pattern.compile(",(\\d+)\\.(\\d+),A,(\\d+)\\.(\\d+),.,(\\d+)\\.(\\d+),.,(\\d+\\.\\d+),(\\d+\\.\\d+),(.+)A\\*..");
                    // Speed and course are set only when both are decimal numbers and the mode is
                    // 'A'. In the sample above, the empty course field fails this match and the
                    // previous values stay.
                    m = r.matcher(sentence);
                    if (m.matches()) {
                        String speed = m.group(7);
                        String heading = m.group(8);

                        BaitBoatComHelper.setSpeedOverGround(Double.parseDouble(speed));
                        BaitBoatComHelper.setGpsHeading(Double.parseDouble(heading));
                    }


                    // This position is published without the zero and gpsFilter checks that
                    // getGPINF applies.
                    GeoPoint lP = new GeoPoint(lat, lng);
                    BaitBoatComHelper.setCurrentPosition(lP);

                    curGPS.setLatitudeE6(lP.getLatitudeE6());
                    curGPS.setLongitudeE6(lP.getLongitudeE6());

                    myInputBuffer[tmpInd + 5] = 'N';

                    curDecLat = lat;
                    curDecLong = lng;

                    // Yields text such as "45.648375 # 12.68677", which scanFrames appends to its
                    // result.
                    return String.valueOf(lat)+" # "+ String.valueOf(lng);
                }
                return "";

            }
            return "";
        }
        return "";
    }

    /**
     * tmpInd is the first payload byte, and the next frame's '$' must come exactly six bytes
     * later. The checksum of '$D1' plus the first three payload bytes is compared with payload
     * bytes four and five.
     */
    public static String getD1(int tmpInd) {
        if (tmpInd >= 6)
        {
            if (myInputBuffer[tmpInd - 6] == 36) {
                byte[] tmpLongBuff = new byte[6];


                for (int i = 0; i < 6; i++)
                {
                    tmpLongBuff[i] = myInputBuffer[tmpInd - i];
                }

                byte[] dStr = new byte[6];

                dStr[0] = 0x24;
                dStr[1] = 0x44;
                dStr[2] = 0x31;

                dStr[3] = tmpLongBuff[0];
                dStr[4] = tmpLongBuff[1];
                dStr[5] = tmpLongBuff[2];


                int[] cs = BaitBoatComHelper.createChecksum(dStr,0,5);
                if (cs[0] == (tmpLongBuff[3] & 0xFF) && cs[1] == (tmpLongBuff[4] & 0xFF))
                {
                    // The three payload bytes form a big-endian 24-bit count divided by 920: 0x00,
                    // 0x23, 0xF0 gives 9200 / 920 = 10.0.
                    double dataFromD1 = (tmpLongBuff[0] & 0xFF) * 256 * 256 + (tmpLongBuff[1] & 0xFF) * 256 + (tmpLongBuff[2] & 0xFF);

                    double distance = dataFromD1 / 920.0;

                    BaitBoatComHelper.setUltraSonicValue(distance);
                }

                // The 'D' is overwritten once the '$' test passes, even when the checksum fails.
                myInputBuffer[tmpInd + 2] = 'N';

            }
        }
        return "";
    }
}
