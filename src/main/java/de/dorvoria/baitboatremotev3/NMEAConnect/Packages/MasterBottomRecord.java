/*
 * Decodes a bottom-record packet into a state, a depth and a mode. parsePacket checks the header
 * length and data type, then reads the state byte at 16, a four-byte depth in hundredths of a
 * metre at 17 and the mode byte at 21.
 */
package de.dorvoria.baitboatremotev3.NMEAConnect.Packages;

import android.util.Log;

public class MasterBottomRecord extends RaymarinePacketBase {

    public static final int IDENTIFIER          = 0x270108;
    public static final int REPEAT_ID           = 0x270108;
    private static final int INVALID_VALUE_32BITS = 0x80000000;

    private int packetD  = 0;
    private int state    = 0;
    private int depthRaw = 0;
    private int mode     = 0;

    public MasterBottomRecord() {
    }

    @Override
    public boolean parsePacket(byte[] packet) {
        int length       = getPacketLength(packet);
        int localDataType = getPacketVersionC(packet);
        packetD = getPacketD(packet);
        // The last field read is the byte at 21, so the packet needs at least 22 bytes.
        if (length < 22) {
            Log.e("NMEAINFO", "Master bottom record message size too small (" + length + ")");
            return false;
        }

        if (!checkVersion("MBR", localDataType)) {
            return false;
        }

        // getIntByIndex1Byte yields a signed byte, so a raw value above 127 arrives negative and
        // clamps to 0.
        state    = getIntByIndex1Byte(packet, 16);
        depthRaw = getIntByIndex4Byte(packet, 17);
        mode     = getIntByIndex1Byte(packet, 21);

        // Valid values are 0, 1, 2, or 3.
        state = Math.max(state, 0);
        state = Math.min(state, 3);

        // Valid values are 0, 1, or 2.
        mode = Math.max(mode, 0);
        mode = Math.min(mode, 2);

        return true;
    }

    @Override
    public byte[] createPacket() {
        return new byte[0];
    }

    public float getDepth() {
        if (depthRaw != INVALID_VALUE_32BITS) {
            // A raw value of 1234 gives 12.34 m.
            return depthRaw / 100.0f; //In meters.
        }

        // The sentinel reports 0 m; callers tell it apart from a real depth with isValid.
        return 0;
    }

    public boolean isValid() {
        return (depthRaw != INVALID_VALUE_32BITS);
    }

    @Override
    public int getIdentifier() {
        return IDENTIFIER;
    }
}
