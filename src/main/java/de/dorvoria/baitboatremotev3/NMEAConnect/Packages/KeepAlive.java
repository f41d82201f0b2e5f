/*
 * Builds the 37-byte little-endian keep-alive datagram that RaymarineConnect sends after each
 * bottom record. The type only sends, so parsePacket always returns false.
 */
package de.dorvoria.baitboatremotev3.NMEAConnect.Packages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KeepAlive extends RaymarinePacketBase
{
    private static final int IDENTIFIER_NUMBER    = 0x00270100;
    private static final int PACKET_SIZE          = 37;
    private static final int LOCAL_DATA_TYPE_ID   = 0x74;
    private static final int DEFAULT_VALUE_32BITS = 0xFFFFFFFF;
    private static final int INVALID_VALUE_32BITS = 0x80000000;

    byte command = 0;
    public KeepAlive(byte commandSent)
    {
        command = commandSent;
    }

    @Override
    public boolean parsePacket(byte[] packet)
    {
        return false;
    }

    private int      signatureId  = 0xDEADBEEF;
    private long     timeStamp    = -1;
    private long     unknownValue = DEFAULT_VALUE_32BITS;
    private int      unknownValue2 = INVALID_VALUE_32BITS;

    @Override
    public byte[] createPacket()
    {
        ByteBuffer packetBuffer = ByteBuffer.allocate(PACKET_SIZE);
        packetBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // Seconds since the epoch, written as an eight-byte value.
        timeStamp = System.currentTimeMillis() / 1000L;

        // Absolute puts at offsets 0, 4, 8, 12, 16, 17, 25 and 33; the last four-byte field ends
        // at 37, which equals PACKET_SIZE.
        packetBuffer.putInt(0,   IDENTIFIER_NUMBER);
        packetBuffer.putInt(4,   PACKET_SIZE);
        packetBuffer.putInt(8,   LOCAL_DATA_TYPE_ID);

        packetBuffer.putInt(12, signatureId);
        packetBuffer.put(16,    command);
        packetBuffer.putLong(17, timeStamp);
        // The int 0xFFFFFFFF widens to the long -1, so all eight bytes at 25..32 are 0xFF.
        packetBuffer.putLong(25, unknownValue);
        packetBuffer.putInt(33, unknownValue2);


        return packetBuffer.array();
    }

    @Override
    public int getIdentifier(){
        return IDENTIFIER_NUMBER;
    }
}
