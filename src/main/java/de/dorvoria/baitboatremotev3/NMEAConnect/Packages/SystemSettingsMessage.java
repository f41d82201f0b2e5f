/*
 * Keeps one copy, shared by the whole process, of the last accepted 562-byte settings packet in
 * static fields. parsePacket stores a packet only when its length is at least 562, its data type
 * passes the check and the sequence number at 16 exceeds the stored one. getIsSimulation reads
 * byte 80 of the stored copy. createPacket returns that copy with the next sequence number and
 * byte 80 set from the constructor flag.
 */
package de.dorvoria.baitboatremotev3.NMEAConnect.Packages;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SystemSettingsMessage extends RaymarinePacketBase {

    public static final int IDENTIFIER          = 0x270106;
    public static final int REPEAT_ID           = 0x270106;

    private boolean _setSimulation = false;
    public SystemSettingsMessage(boolean setSimulation) {
        _setSimulation = setSimulation;
    }


    private static boolean valid             = false;
    private static int     _messageSequenceNumber = 0;
    private static byte[]  _settingsPacket = new byte[562];


    public boolean getIsSimulation() {
        // Until a packet is stored the array is all zeros, so this returns false.
        return _settingsPacket[80] == 2;
    }


    @Override
    public boolean parsePacket(byte[] packet) {
        synchronized (this) {
            int length = getPacketLength(packet);
            int localDataType = getPacketVersionC(packet);
            if (length < 562) {
                Log.e("NMEAINFO", "System settings Message invalid");
            } else if (checkVersion("System settings", localDataType)) {

                int messageSequenceNumber = getIntByIndex4Byte(packet, 16);

                Log.w("NMEAINFO", "Received System Settings");
                // Only accept settings newer than the stored ones.
                if (messageSequenceNumber > _messageSequenceNumber) {
                    Log.w("NMEAINFO", "Decoded msg seq = " + messageSequenceNumber + "  old = " + _messageSequenceNumber);

                    _messageSequenceNumber = messageSequenceNumber;

                    //Save full data from recieved packet
                    System.arraycopy(packet, 0, _settingsPacket, 0, 562);

                    //Mark the stored settings as valid.
                    valid = true;
                }
            }
            // Once any packet has been stored this stays true, even for a packet rejected as too
            // short or not newer.
            return valid;
        }
    }

    @Override
    public byte[] createPacket() {

        // Before any accepted packet there is nothing to copy, so callers get null.
        if (!valid) {
            return null;
        }

        ByteBuffer packetBuffer = ByteBuffer.allocate(562);
        packetBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // The relative put fills all 562 bytes; the absolute puts after it don't depend on the
        // position.
        packetBuffer.put(_settingsPacket);

        synchronized (this) {
            // Use the next message sequence number.
            packetBuffer.putInt(16, _messageSequenceNumber + 1);


            if (_setSimulation) {
                packetBuffer.put(80, (byte) 2);
            } else {
                packetBuffer.put(80, (byte) 0);
            }
        }

        return packetBuffer.array();
    }

    @Override
    public int getIdentifier() {
        return IDENTIFIER;
    }
}
