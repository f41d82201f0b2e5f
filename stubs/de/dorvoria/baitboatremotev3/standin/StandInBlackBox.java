// Stand-in for the boat's blackbox (a device, which can't be had here). It sits on the other end
// of the Bluetooth link: it reads the frames the app writes and answers them as the blackbox
// does ($t, $U, $C, $VS, $VB, $HS, $O0<n>$), and every 200 ms sends telemetry ($GPINF position
// and speed, $M3 heading, $A1..$A3 voltages) from a boat that moves by the drive channels it was
// sent.
package de.dorvoria.baitboatremotev3.standin;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatBootloader.BaitBoatSourceImage;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatBootloader.BlackBoxSourceImage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInBlackBox {
    /** The app's timing byte for a drive channel at rest (512): the boat stands still. */
    static final int NEUTRAL = 62, CHUNK_SIZE = 64;
    /** The images its bootloader takes: its own, and the bait boat's, which it passes on. */
    private static final List<List<byte[]>> IMAGES = Arrays.asList(
            BlackBoxSourceImage.AssembleSoftware(), BaitBoatSourceImage.AssembleSoftware());

    private final DataInputStream fromApp;
    private final OutputStream toApp;
    private volatile boolean running = true;
    private boolean bootloader;
    private int chunkBytes, wanted;
    private final byte[] chunk = new byte[CHUNK_SIZE];
    private List<byte[]> image;

    /** The boat's state, in degrees, metres per second and volts. */
    public volatile double latitude, longitude, heading, speed, mainVolts = 14.8, backupVolts = 14.6, receiverVolts = 10.6;
    public volatile int drive1 = NEUTRAL, drive2 = NEUTRAL, satellites = 9;
    /** Degrees per second the boat turns by itself while it moves (engines that pull unevenly). */
    public volatile double pull = 0;
    /** Every frame the app sent, first byte first. */
    public final List<byte[]> received = new ArrayList<>();

    public StandInBlackBox(InputStream fromApp, OutputStream toApp, double latitude, double longitude) {
        this.fromApp = new DataInputStream(new FilterInputStream(fromApp) {
            /**
             * The link's pipe throws while the app thread that wrote last has ended (a timer's,
             * say); the app writes again from another thread, so only the end of the stream or
             * stop() ends the reader.
             */
            @Override
            public int read() throws IOException {
                while (true) {
                    try {
                        return super.read();
                    } catch (IOException e) {
                        if (!running) throw e;
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException stopped) {
                            throw e;
                        }
                    }
                }
            }

            @Override
            public int read(byte[] into, int offset, int length) throws IOException {
                int b = read();
                if (b < 0) return -1;
                into[offset] = (byte) b;
                return 1;
            }
        });
        this.toApp = toApp;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void start() {
        Thread reader = new Thread("blackbox-reader") {
            @Override
            public void run() {
                try {
                    while (running) readFrame();
                } catch (IOException e) {
                    running = false;
                }
            }
        };
        Thread telemetry = new Thread("blackbox-telemetry") {
            @Override
            public void run() {
                try {
                    while (running) {
                        move(0.2);
                        send(telemetry());
                        Thread.sleep(200);
                    }
                } catch (IOException | InterruptedException e) {
                    running = false;
                }
            }
        };
        reader.setDaemon(true);
        telemetry.setDaemon(true);
        reader.start();
        telemetry.start();
    }

    /** Switches the blackbox off: the link ends. */
    public void stop() throws IOException {
        running = false;
        toApp.close();
    }

    private void readFrame() throws IOException {
        int first = fromApp.readUnsignedByte();
        // Between chunks the app's other frames may still come; a chunk never starts with their
        // first bytes (a chunk starting with 0x20 is marked by a lone 'O').
        if (bootloader && !(chunkBytes == 0 && "XtvVhUCL#".indexOf(first) >= 0)) {
            if (chunkBytes == 0 && first == 'O')
                return;
            chunk[chunkBytes++] = (byte) first;
            if (chunkBytes == CHUNK_SIZE) {
                chunkBytes = 0;
                askForNextChunk();
            }
            return;
        }
        byte[] frame;
        switch (first) {
            case 'X': frame = rest(first, 13); drive1 = frame[1] & 0xFF; drive2 = frame[2] & 0xFF; break;
            case 't': frame = rest(first, 11);
                send(new byte[]{'$', 't', frame[1], frame[2], frame[3], frame[4], frame[5]}); break;
            case 'v': case 'V': case 'h': frame = rest(first, 6); answerVersion(frame); break;
            case 'U': case 'C': frame = rest(first, 8); answerConfirm(frame); break;
            case 'L': frame = rest(first, 8); bootloader |= frame[1] == '1'; break;
            case '#': frame = rest(first, 61); bootloader = true; break;
            default: frame = new byte[]{(byte) first};
        }
        synchronized (received) {
            received.add(frame);
        }
    }

    /**
     * Takes the chunk it asked for and asks for the next one of the image being sent now. A chunk
     * of another image, or an image's first chunk, starts counting anew; a chunk sent again is
     * neither counted nor answered again.
     */
    private void askForNextChunk() throws IOException {
        for (List<byte[]> each : IMAGES)
            for (int i = 0; i < each.size(); i++)
                if (Arrays.equals(each.get(i), chunk)) {
                    if (each != image || i == 0) {
                        image = each;
                        wanted = 0;
                    }
                    if (i == wanted)
                        send(("$O0" + ++wanted + "$").getBytes());
                }
    }

    private byte[] rest(int first, int size) throws IOException {
        byte[] frame = new byte[size];
        frame[0] = (byte) first;
        fromApp.readFully(frame, 1, size - 1);
        return frame;
    }

    private void answerVersion(byte[] request) throws IOException {
        byte[] body = request[0] == 'h' ? new byte[]{'H', 'S', 3} : new byte[]{'V', request[1] == 'S' ? (byte) 'S' : (byte) 'B', 2, 7};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('$');
        out.write(body);
        out.write(checksum(body, 0, body.length - 1));
        send(out.toByteArray());
    }

    private void answerConfirm(byte[] request) throws IOException {
        byte[] body = {request[0], request[1], request[2], request[3], request[4], request[5]};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('$');
        out.write(body);
        out.write(checksum(body, 0, 5));
        send(out.toByteArray());
    }

    /** Forward speed and turn rate follow how far the drive channels are off neutral. */
    private void move(double seconds) {
        int d1 = drive1 - NEUTRAL, d2 = drive2 - NEUTRAL;
        speed = (d1 + d2) / 2.0 * 0.05;
        heading = ((heading + ((d1 - d2) * 2.0 + (speed != 0 ? pull : 0)) * seconds) % 360 + 360) % 360;
        double metres = speed * seconds;
        latitude += metres * Math.cos(Math.toRadians(heading)) / 111320.0;
        longitude += metres * Math.sin(Math.toRadians(heading)) / (111320.0 * Math.cos(Math.toRadians(latitude)));
    }

    byte[] telemetry() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] gps = new byte[18];
        gps[0] = (byte) ((latitude < 0 ? 0x01 : 0) | (longitude < 0 ? 0x02 : 0) | 0x08 | 0x10 | 0x20);
        degrees(Math.abs(latitude), gps, 1);
        degrees(Math.abs(longitude), gps, 6);
        gps[11] = (byte) satellites;
        int sum = 0;
        for (int i = 1; i <= 10; i++) sum += gps[i];
        gps[12] = (byte) sum;
        gps[13] = (byte) Math.min(255, Math.round(Math.abs(speed) * 10));
        int h = (int) Math.round(heading);
        gps[14] = (byte) h;
        gps[15] = (byte) (h >> 8);
        out.write("$GPINF".getBytes());
        out.write(',');
        out.write(gps);
        int m3 = (int) Math.round(((heading - 180 + 360) % 360) * 10);
        out.write(new byte[]{'$', 'M', '3', (byte) m3, (byte) (m3 >> 8), 0, 0, 0, 0, 0, 0});
        double[] volts = {mainVolts, backupVolts, receiverVolts};
        for (int i = 0; i < 3; i++) {
            int adc = (int) Math.round(volts[i] / (5.0 / 1024 * 4.1914897));
            out.write(new byte[]{'$', 'A', (byte) ('1' + i), (byte) (adc >> 8), (byte) adc});
        }
        out.write(new byte[]{'\r', '\n'});
        return out.toByteArray();
    }

    /** Degrees, whole minutes, then the minutes' fraction as 2, 2 and 1 decimal digits. */
    private static void degrees(double value, byte[] into, int at) {
        int deg = (int) value;
        double minutes = (value - deg) * 60;
        int min = (int) minutes;
        int fraction = (int) Math.round((minutes - min) * 100000);
        if (fraction > 99999) fraction = 99999;
        into[at] = (byte) deg;
        into[at + 1] = (byte) min;
        into[at + 2] = (byte) (fraction / 1000);
        into[at + 3] = (byte) (fraction / 10 % 100);
        into[at + 4] = (byte) (fraction % 10);
    }

    static byte[] checksum(byte[] data, int from, int to) {
        int s0 = 0, s1 = 0;
        for (int i = from; i <= to; i++) {
            s0 = (s0 + data[i]) & 0xFF;
            s1 = (s1 + s0) & 0xFF;
        }
        return new byte[]{(byte) s0, (byte) s1};
    }

    private synchronized void send(byte[] data) throws IOException {
        toApp.write(data);
        toApp.flush();
    }
}
