/*
 * Parent type for the sonar packets, with static helpers that read little-endian fields from a
 * shared header. The header holds the length at offset 4, the data type at 8 and a further int at
 * 12. Each reader returns 0 for a null array and does no bounds check, so an array that is too
 * short throws ArrayIndexOutOfBoundsException.
 */
package de.dorvoria.baitboatremotev3.NMEAConnect.Packages;

import android.util.Log;

public abstract class RaymarinePacketBase {

    public static final String HOST = "192.168.0.1";

    public static final int PORT_SEND    = 3200;
    public static final int PORT_RECEIVE = 3201;

    public abstract boolean parsePacket(byte[] bb);

    public abstract byte[] createPacket();

    public abstract int getIdentifier();

    public static int getPacketLength(byte[] packet) {
        int length = 0;
        if (null != packet) {
            // Bytes 4..7 = 25 00 00 00 give 0x25, which is 37.
            length = convertByteToInt(packet[7]) << 8 | convertByteToInt(packet[6]);
            length = length << 8 | convertByteToInt(packet[5]);
            length = length << 8 | convertByteToInt(packet[4]);
        }

        return length;
    }

    public static int getPacketVersionC(byte[] packet) {
        int localDataType = 0;
        if (null != packet) {
            localDataType = convertByteToInt(packet[11]) << 8 | convertByteToInt(packet[10]);
            localDataType = localDataType << 8 | convertByteToInt(packet[9]);
            localDataType = localDataType << 8 | convertByteToInt(packet[8]);
        }

        return localDataType;
    }


    public static int getPacketD(byte[] packet) {
        int localDataType = 0;
        if (null != packet) {
            localDataType = convertByteToInt(packet[15]) << 8 | convertByteToInt(packet[14]);
            localDataType = localDataType << 8 | convertByteToInt(packet[13]);
            localDataType = localDataType << 8 | convertByteToInt(packet[12]);
        }

        return localDataType;
    }

    /**
     * The byte is widened to 0..255 and cast back, so the result equals the original signed byte.
     */
    public static byte getIntByIndex1Byte(byte[] packet, int startIndex) {
        int uint32 = 0;
        if (null != packet) {
            uint32 = convertByteToInt(packet[startIndex]);
        }

        return (byte) uint32;
    }

    /**
     * Bytes 08 01 27 00 at offset 0 give 0x00270108, which is MasterBottomRecord.REPEAT_ID.
     */
    public static int getIntByIndex4Byte(byte[] packet, int startIndex) {
        int uint32 = 0;
        if (null != packet) {
            uint32 = convertByteToInt(packet[startIndex + 3]) << 8 | convertByteToInt(packet[startIndex + 2]);
            uint32 = uint32 << 8 | convertByteToInt(packet[startIndex + 1]);
            uint32 = uint32 << 8 | convertByteToInt(packet[startIndex]);
        }

        return uint32;
    }

    /**
     * Accepts only data type 0x74, the same value KeepAlive writes at offset 8.
     */
    public static boolean checkVersion(String msgName, int version) {
        if (version != 0x74) {
            Log.e("NMEAINFO", msgName + " sonar4 version " + version + " not supported (built for " + 0x74 + ")");
            return false;
        }
        return true;
    }

    /**
     * Maps (byte)0xFF, which is -1, to 255, so OR-ing shifted bytes doesn't spread sign bits into
     * the higher bytes.
     */
    public static int convertByteToInt(byte value) {
        int intValue = value;

        if (intValue < 0) {
            intValue += 256;
        }

        return intValue;
    }
}
