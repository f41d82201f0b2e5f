/*
 * Builds NMEA 0183 sentences from positions and depths. getGPDBT and getGPRMC format each sentence
 * up to '*' and append getChecksum's result, which also supplies the trailing CRLF.
 * ConvertTrackfileToNMEA reads TrackRecorder's test depth file and writes RMC/DBT pairs to
 * testdata.nmea.
 */
package de.dorvoria.baitboatremotev3.Helper.FileHelper.NMEAGenerator;

import android.app.Activity;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.KMLStorage;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.TrackRecorder;

import io.github.jdiemke.triangulation.Vector2D;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.osmdroid.util.GeoPoint;


public class NMEASentence {

    /**
     * XORs every byte strictly between '$' and '*' and returns two uppercase hex digits plus CRLF;
     * for "$AB*", 0x41^0x42 = 0x03 gives "03\r\n". Returns null without a '*'.
     */
    public static String getChecksum(String nmeaString) {

        byte[] bytes = nmeaString.getBytes();
        int dataStart = nmeaString.indexOf('$');
        int dataEnd = nmeaString.indexOf('*');
        int checksum = bytes[dataStart + 1] & 0xFF;
        if (dataEnd < 0) {
            return null;
        }

        for (int i = dataStart + 2; i < dataEnd; i++) {
            checksum = checksum ^ (bytes[i] & 0xFF);
        }

        return String.format("%02x\r\n", checksum & 0xFF).toUpperCase();
    }

    public static String getGPDBT(float depth) {

        // Takes depth in metres and writes it as feet (÷0.3048), metres and fathoms (÷1.8288); 3 m
        // gives 9.84,f,3.00,M,1.64,F.
        String result = String.format(Locale.US, "$GPDBT,%.2f,f,%.2f,M,%.2f,F*", depth / 0.3048f, depth, depth / 1.8288f);
        result += getChecksum(result);

        return result;
    }

    /**
     * Time and date fields come from the current UTC clock when the line is written, not from when
     * the point was recorded.
     */
    public static String getGPRMC(GeoPoint point) {

        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmmss");
        simpleDateFormat.setTimeZone(timeZone);
        Date currentTime = new Date(System.currentTimeMillis());

        String utcTime = simpleDateFormat.format(currentTime);
        double lat = Math.abs(point.getLatitude());
        String latHem = point.getLatitude() < 0 ? "S" : "N";
        int latDegrees = (int) lat;
        // Splits the absolute value into whole degrees and decimal minutes; 48.1173 gives 48 and
        // 7.038, printed as 4807.03800, and the sign becomes the N/S or E/W field.
        double latMinutes = (lat - latDegrees) * 60;

        double lon = Math.abs(point.getLongitude());
        String lonHem = point.getLongitude() < 0 ? "W" : "E";
        int lonDegrees = (int) lon;
        double lonMinutes = (lon - lonDegrees) * 60;

        SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("ddMMyy");
        simpleDateFormatDate.setTimeZone(timeZone);
        String utcDate = simpleDateFormatDate.format(currentTime);

        // Speed 000.0, course 360.0 and variation 011.3 E are the same fixed values in every
        // sentence.
        String arg = "$GPRMC,%s,A,%02d%08.5f,%s,%03d%08.5f,%s,000.0,360.0,%s,011.3,E*";
        String result = String.format(Locale.US, arg, utcTime, latDegrees, latMinutes, latHem, lonDegrees, lonMinutes, lonHem, utcDate);

        result += getChecksum(result);

        return result;
    }


    public static void ConvertTrackfileToNMEA(Activity activity) {

        Vector<Vector2D> l = TrackRecorder.loadFromFile(activity);
        File newFile = new File(KMLStorage.getKMLStorageDir(activity), "testdata.nmea");

        try {

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(newFile));
            BufferedWriter bw = new BufferedWriter(outputStreamWriter);

            // Entry x and y are latitude and longitude; each point becomes an RMC line followed by
            // a DBT line, the pairing loadFromNMEALog expects.
            for (Vector2D entry : l) {
                String gpdbt = NMEASentence.getGPDBT((float) entry.depth);
                bw.write(NMEASentence.getGPRMC(new GeoPoint(entry.x, entry.y)));
                bw.write(gpdbt);
            }

            bw.flush();
            bw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
