/*
 * Listens for multicast sonar packets and answers the sonar host by unicast, running as a
 * background task. doInBackground loops until stop sets shouldClose. While either socket is null
 * it calls setUp; otherwise it blocks on receive for up to 3 seconds, reads the four-byte
 * identifier at offset 0 and dispatches the packet to MasterBottomRecord or SystemSettingsMessage.
 * Each bottom record passes its depth, when valid, to BaitBoatComHelper and is answered with a
 * keep-alive. Any IOException, a receive timeout included, closes both sockets, so the next pass
 * rebuilds them through setUp.
 */
package de.dorvoria.baitboatremotev3.NMEAConnect.Connection;

import android.os.AsyncTask;
import android.util.Log;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.NMEAConnect.Packages.KeepAlive;
import de.dorvoria.baitboatremotev3.NMEAConnect.Packages.MasterBottomRecord;
import de.dorvoria.baitboatremotev3.NMEAConnect.Packages.RaymarinePacketBase;
import de.dorvoria.baitboatremotev3.NMEAConnect.Packages.SystemSettingsMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

public class RaymarineConnect extends AsyncTask<byte[], Integer, String> {

    /**
     * Both sockets null means "not set up"; the loop calls setUp when either one is null.
     */
    MulticastSocket receiveSocket = null;
    DatagramSocket sendSocket     = null;

    /**
     * Sonar address resolved by setUp; getKeepAlivePacket uses it as the destination, so it must
     * run after a setUp that got this far.
     */
    InetAddress host = null;

    //So I can close the Loop if "stop" is called.
    volatile boolean shouldClose = false;

    /**
     * Set to the running task when doInBackground starts and cleared by stop.
     */
    public static RaymarineConnect inst = null;

    /**
     * Wraps a KeepAlive with command byte 1, addressed to host on PORT_SEND.
     */
    public DatagramPacket getKeepAlivePacket() {
        KeepAlive ka = new KeepAlive((byte) 1);

        byte[] pktData = ka.createPacket();

        DatagramPacket packet = new DatagramPacket(pktData, pktData.length, host, RaymarinePacketBase.PORT_SEND);

        return packet;
    }

    // Returns the first local address whose first octet equals the given prefix, or null.
    private InetAddress getInetAddress(byte networkprefix) {
        try {
            // A SocketException from enumerating interfaces falls into the empty catch, so the
            // method returns null.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    byte firstOctet = addr.getAddress()[0];

                    if (firstOctet == networkprefix) {
                        return addr;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Returns false when no local address shares the first octet of the sonar's address (the
     * SonarHost setting). The sockets then stay null, and doInBackground calls this again on its
     * next pass.
     */
    public boolean setUp() {
        try { // create Multicast Socket on port 3201 (receive)
            Log.e("NMEAINFO", "Creating receive Multicast Socket");
            // An unresolvable SonarHost throws UnknownHostException, which is caught below and
            // leaves both sockets null.
            host = InetAddress.getByName(PreferencesHelper.EngineSettings.getSonarHost());
            InetAddress localAddress = getInetAddress(host.getAddress()[0]);
            if (localAddress == null) {
                return false;
            }

            Log.e("NMEAINFO", localAddress.toString());

            receiveSocket = new MulticastSocket(RaymarinePacketBase.PORT_RECEIVE);

            //Timeout at 3 seconds
            receiveSocket.setSoTimeout(3000);
            // Multicast is received on the interface found above, not on the default one.
            receiveSocket.setInterface(localAddress);


            receiveSocket.joinGroup(InetAddress.getByName("224.0.0.1"));


            Log.e("NMEAINFO", "Creating send Unicast Socket");
            // Unbound send socket; the system picks a local port, and the destination is set per
            // packet.
            sendSocket = new DatagramSocket();
            return true;
        } catch (SocketException e) {
            e.printStackTrace();
            // Every failure path nulls both fields so that the loop's null check retries setUp.
            if (receiveSocket != null) receiveSocket.close();
            receiveSocket = null;
            sendSocket        = null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            if (receiveSocket != null) receiveSocket.close();
            receiveSocket = null;
            sendSocket        = null;
        } catch (IOException e) {
            e.printStackTrace();
            if (receiveSocket != null) receiveSocket.close();
            receiveSocket = null;
            sendSocket        = null;
        }
        return false;
    }

    /**
     * Only raises the flag; a blocked receive notices it after its 3-second timeout, and the
     * sockets are closed after the loop exits.
     */
    public void stop() {
        inst        = null;
        shouldClose = true;

    }

    @Override
    protected String doInBackground(byte[]... params) {
        inst = this;

        // Reused for every receive; getData returns this whole 2048-byte array, so the parsers
        // rely on the length field in the header rather than the datagram length.
        byte[] message = new byte[2048];

        while (!shouldClose) {
            //Make sure objects are initialised.
            if (sendSocket == null || receiveSocket == null) {
                // The result is ignored; on failure the next pass simply calls setUp again.
                setUp();
            } else {
                try {
                    DatagramPacket packet = new DatagramPacket(message, message.length);
                    receiveSocket.receive(packet);

                    byte[] msg = packet.getData();

                    //Get Identifier of recieved packet.
                    int idout = RaymarinePacketBase.getIntByIndex4Byte(msg, 0);
                    // Identifiers other than the two handled cases are dropped without a reply.
                    switch (idout) {

                        //master bottom record
                        case MasterBottomRecord.REPEAT_ID: {


                            //Parse Msg
                            MasterBottomRecord bottomRecord = new MasterBottomRecord();

                            if (bottomRecord.parsePacket(msg) && bottomRecord.isValid()) {

                                Log.d("NMEAINFO", "RECEIVED - Tiefe:" + bottomRecord.getDepth());

                                BaitBoatComHelper.setCurrentDepth(bottomRecord.getDepth());

                            } else {
                                Log.d("NMEAINFO", "Master Bottom Record invalid");
                            }

                            // The keep-alive goes out after every bottom record, whether or not
                            // its depth was valid.
                            sendSocket.send(getKeepAlivePacket());

                            break;
                        }

                        //System Settings.
                        case SystemSettingsMessage.REPEAT_ID: {
                            Log.d("NMEAINFO2", "Received System Settings.");

                            // The false flag only affects createPacket; parsing writes into state
                            // that all SystemSettingsMessage instances share.
                            SystemSettingsMessage setMsg = new SystemSettingsMessage(false);
                            //Parsing to get Full packet.
                            if (setMsg.parsePacket(msg)) {
                                // Reads the stored settings, which may come from an earlier packet
                                // if this one was not newer.
                                BaitBoatComHelper.setIsSimulation(setMsg.getIsSimulation());
                            }
                            break;
                        }


                    }

                } catch (IOException ex) {
                    // SocketTimeoutException is an IOException, so 3 seconds without a packet also
                    // tears down both sockets.
                    if (receiveSocket != null) {
                        receiveSocket.close();
                        receiveSocket        = null;
                    }
                    if (sendSocket != null) {
                        sendSocket.close();
                        sendSocket        = null;
                    }

                }
            }
        }

        // Final cleanup once stop has ended the loop.
        if (receiveSocket != null) {
            receiveSocket.close();
            receiveSocket = null;
        }

        if (sendSocket != null) {
            sendSocket.close();
            sendSocket = null;
        }

        return "";
    }
}
