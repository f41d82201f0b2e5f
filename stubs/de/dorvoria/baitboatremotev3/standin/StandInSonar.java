// Stand-in for the sonar (a device, which can't be had here): a UDP peer that sends Master Bottom
// Records and System Settings messages (little-endian, header id@0, length@4, type 0x74@8) to the
// app's receive port, and counts the KeepAlive packets (id 0x270100) the app sends to its port.
package de.dorvoria.baitboatremotev3.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StandInSonar {
    static final int MASTER_BOTTOM_RECORD = 0x270108, SYSTEM_SETTINGS = 0x270106, KEEP_ALIVE = 0x270100;

    private final DatagramSocket socket;
    private final InetAddress address;
    private final int appPort;
    private int sequence = 0;
    public volatile int keepAlives = 0;

    /** Listens on address:sonarPort and sends to address:appPort. */
    public StandInSonar(InetAddress address, int sonarPort, int appPort) throws IOException {
        this.address = address;
        this.appPort = appPort;
        socket = new DatagramSocket(new InetSocketAddress(address, sonarPort));
        Thread listener = new Thread("sonar-listener") {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        if (header(buffer).getInt(0) == KEEP_ALIVE)
                            keepAlives++;
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        };
        listener.setDaemon(true);
        listener.start();
    }

    private static ByteBuffer header(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer packet(int id, int length) {
        ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, id).putInt(4, length).putInt(8, 0x74);
        return b;
    }

    /** A bottom record for the depth in metres; null sends the invalid marker. */
    public void sendDepth(Float metres) throws IOException {
        ByteBuffer b = packet(MASTER_BOTTOM_RECORD, 22);
        b.put(16, (byte) 1);
        b.putInt(17, metres == null ? 0x80000000 : Math.round(metres * 100));
        send(b.array());
    }

    public void sendSystemSettings(boolean simulation) throws IOException {
        ByteBuffer b = packet(SYSTEM_SETTINGS, 562);
        b.putInt(16, ++sequence);
        b.put(80, (byte) (simulation ? 2 : 0));
        send(b.array());
    }

    private void send(byte[] data) throws IOException {
        socket.send(new DatagramPacket(data, data.length, address, appPort));
    }

    public void close() {
        socket.close();
    }
}
