/*
 * Records the boat's track in static, process-wide state, writes it as NMEA RMC/DBT sentence
 * pairs, and reads such logs back into depth points. StartRecordTrack picks a free .log name and
 * clears the point list. While recording, PushGeoPoint appends positions stamped with the current
 * depth and rewrites a .tmp.log backup about once a minute. StopRecordTrack ends recording and
 * deletes that backup. SaveToKml writes the collected points under the chosen name, and
 * loadFromNMEALog pairs each DBT line with the last RMC position, which convertNMEALogToCSV and
 * loadFromCsv move through a CSV file.
 */
package de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.GPSFilter;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.NMEAGenerator.NMEASentence;
import de.dorvoria.baitboatremotev3.R;

import io.github.jdiemke.triangulation.Vector2D;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osmdroid.util.GeoPoint;

public class TrackRecorder {
    /**
     * Wraps a copy of a position with the depth BaitBoatComHelper reports at construction time, so
     * each stored point keeps the depth measured when it was pushed.
     */
    public static class GeoPointWithDepth extends GeoPoint {

        public float _depth = 0.0f;

        public GeoPointWithDepth(GeoPoint geoPoint) {
            super(geoPoint);
            _depth = BaitBoatComHelper.getCurrentDepth();
        }
    }

    public static boolean IsRecording = false;
    public static String _fileName;
    /**
     * CopyOnWriteArrayList lets the save methods iterate while PushGeoPoint keeps appending; each
     * loop sees a snapshot, so a save writes the points present when it started.
     */
    public static List<GeoPointWithDepth> PointList = new CopyOnWriteArrayList<GeoPointWithDepth>();
    /**
     * Time of the last temp-file backup; null when not recording, which also switches off the
     * periodic backup in PushGeoPoint.
     */
    public static Date MappingStartTime = null;
    /**
     * Activity used by the periodic backup to find the storage directory; set by StartRecordTrack
     * and cleared by StopRecordTrack.
     */
    public static Activity CurrentActivity = null;

    /*
    Returns true if trackrecorder is currently recording a track
     */
    public static boolean getIsRecording() {
        return IsRecording;
    }

    private static String GenerateFileName() {
        // Name from the current local time plus .log; used only when StartRecordTrack gets no
        // name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return formatter.format(date) + ".log";
    }


    /**
     * Does nothing unless recording; a point is kept only if it lies more than 1 metre from the
     * last kept point, so a boat holding still does not grow the list.
     */
    public static void PushGeoPoint(GeoPoint geoPoint) {
        if (IsRecording && PointList != null) {
            // The first point is always stored; the distance check below then compares it with
            // itself, gets 0 and does not add it again.
            if (PointList.size() == 0) {
                PointList.add(new GeoPointWithDepth(geoPoint.clone()));
            }

            GeoPoint lastPoint = PointList.get(PointList.size() - 1);

            if (lastPoint.distanceTo(geoPoint) > 1) {
                PointList.add(new GeoPointWithDepth(geoPoint.clone()));
            }

            if (MappingStartTime != null) {
                // Elapsed seconds since the last backup; once above 60 (e.g. 61 s after start) the
                // whole list is rewritten to the temp file and the timer restarts.
                long min = ((new Date().getTime() - MappingStartTime.getTime()) / 1000);
                if (min > 60) {
                    if(CurrentActivity!=null) {
                        SaveTempFile(CurrentActivity);
                    }
                    MappingStartTime = new Date();
                }
            }
        }
    }

    /**
     * Ends recording without writing the points; PointList is left intact, so SaveToKml can still
     * save them afterwards. Always returns null.
     */
    public static String StopRecordTrack(Activity activity, TextView activityPlanningMode_labelHint) {

        if(activity!=null) {
            Toast.makeText(activity, "Stopped recording..", Toast.LENGTH_SHORT).show();
        }
        if(activityPlanningMode_labelHint!=null)
        {
            activityPlanningMode_labelHint.setText(R.string.apm_track_record_hint);
        }
        IsRecording = false;
        MappingStartTime = null;
        CurrentActivity = null;
        // _fileName still holds this recording's name here, so the matching .tmp.log backup is the
        // one removed.
        DeleteTempFile(activity);
        return null;
    }

    /**
     * Inserts an increasing counter before the extension until no such file exists in the KML
     * storage dir, e.g. with track.log present it tries track (1).log, then track (2).log; every
     * try is built from _fileName, not from the previous try.
     */
    public static String getFreeFilename(Activity activity) {
        int x = 1;
        String name = _fileName;
        File newFile = new File(KMLStorage.getKMLStorageDir(activity), name);
        String fileName = "";
        Log.d("KMLSAVE", "Trying initalname: " + name);
        while (newFile.exists()) {
            fileName = _fileName;
            String ext = ".log";
            int exti = _fileName.lastIndexOf('.');
            // exti > 0 excludes names without a dot or starting with one; those keep the whole
            // name and get .log after the counter.
            if (exti > 0) {
                ext = _fileName.substring(exti);
                fileName = _fileName.substring(0, exti);
            }
            name = fileName + " (" + String.valueOf(x) + ")" + ext;
            Log.d("KMLSAVE", "Trying name: " + name);
            newFile = new File(KMLStorage.getKMLStorageDir(activity), name);
            x++;
        }
        return name;
    }

    /**
     * Null or empty names become a timestamp name, a missing .log suffix is added, then a
     * collision-free variant is chosen. The point list is replaced, so points of an earlier
     * unsaved recording are dropped. Returns the final name.
     */
    public static String StartRecordTrack(Activity activity, TextView activityPlanningMode_labelHint, String filename) {
        _fileName = filename;

        if(_fileName==null || _fileName.isEmpty())
        {
            _fileName = GenerateFileName();
        }
        if(!_fileName.endsWith(".log")) {_fileName+=".log";}

        _fileName = getFreeFilename(activity);

        PointList = new CopyOnWriteArrayList<>();
        IsRecording = true;
        if(activityPlanningMode_labelHint!=null)
        {
            activityPlanningMode_labelHint.setText(String.format("%s %s", activity.getString(R.string.apm_recording_track), _fileName));
        }
        // Starts the one-minute backup timer checked in PushGeoPoint.
        MappingStartTime = new Date();
        CurrentActivity = activity;
        return _fileName;
    }

    public static void DeleteTempFile(Activity activity)
    {
        // Backup name is the recording name plus .tmp.log, e.g. track.log.tmp.log, the same name
        // SaveTempFile writes.
        File newFile = new File(KMLStorage.getKMLStorageDir(activity), _fileName + ".tmp.log");
        try {
            newFile.delete();
        } catch (Exception ex) {
            Log.d("TMP", "Error del temp file.");
        }
        Log.d("TMP", "Del temp file.");
    }

    /**
     * Overwrites the backup with all points so far, one RMC line then one DBT line per point;
     * failures are only logged, so recording carries on.
     */
    public static void SaveTempFile(Activity activity) {

        File newFile = new File(KMLStorage.getKMLStorageDir(activity), _fileName + ".tmp.log");
        try {

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(newFile));
            BufferedWriter bw = new BufferedWriter(outputStreamWriter);

            for (GeoPointWithDepth point : PointList) {
                String gpdbt = NMEASentence.getGPDBT(point._depth);
                bw.write(NMEASentence.getGPRMC(point));
                bw.write(gpdbt);
            }

            bw.flush();
            bw.close();

        } catch (Exception ex) {
            Log.d("TMP", "Error." + ex.toString());
        }
        Log.d("TMP", "Saved temp file.");
    }

    /**
     * Writes the same RMC/DBT pairs as SaveTempFile to the recording's own file, overwriting it.
     * Returns false with a toast when the list is empty or writing fails.
     */
    public static boolean SaveToKml(Activity activity) {
        if (PointList != null && PointList.size() != 0) {

            File newFile = new File(KMLStorage.getKMLStorageDir(activity), _fileName );
            try {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(newFile));
                BufferedWriter bw = new BufferedWriter(outputStreamWriter);

                for (GeoPointWithDepth point : PointList) {
                    String gpdbt = NMEASentence.getGPDBT(point._depth);
                    bw.write(NMEASentence.getGPRMC(point));
                    bw.write(gpdbt);
                }

                bw.flush();
                bw.close();

            } catch (Exception ex) {
                Toast.makeText(activity, "Error saving file..", Toast.LENGTH_SHORT).show();
                return false;
            }

            Toast.makeText(activity, "Saved as Overlay..", Toast.LENGTH_SHORT).show();
            return true;
        }
        if(activity!=null) {
            Toast.makeText(activity, "Nothing to save..", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Turns an NMEA ddmm.mmmm value into decimal degrees: the last two digits before the dot are
     * whole minutes, the digits before them are degrees, and the fraction is added to the minutes.
     * Example: 4807.038 gives 48 + (7 + 0.038)/60 = 48.1173. Returns null when no degree digits
     * remain, e.g. 07.5. The result is always unsigned.
     */
    public static Double ConvertNMEALatLon(String pos) {

        String data1 = pos.split("\\.")[0];

        String dataMinute = data1.substring(data1.length() -2);
        String dataDegree = data1.substring(0,data1.length() -2);

        String dataRest = "0."+pos.split("\\.")[1];
        if(!dataDegree.isEmpty() && !dataMinute.isEmpty() && !dataRest.isEmpty())
        {
            return Double.parseDouble(dataDegree) + (Double.parseDouble(dataMinute) + Double.parseDouble(dataRest)) / 60;
        }
        else
        {
            return null;
        }

    }

    /**
     * Reads lat,lon,depth lines, skipping blank ones and keeping only points GPSFilter accepts.
     * The filter is new per call, so its state covers one file. Any parse or I/O error ends
     * reading and returns null, not a partial list.
     */
    public static Vector<Vector2D> loadFromCsv(Activity activity, String filepath) {

        File file = new File(filepath);
        GPSFilter gpsFilter = new GPSFilter();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = br.readLine();

            Vector<Vector2D> siteSetLayer = new Vector<>();
            while (line != null) {

                if (line.isEmpty()) {
                    line = br.readLine();
                    continue;
                }
                String[] nmeaLine = line.split(",");

                Double lat = Double.parseDouble(nmeaLine[0]);
                Double lon = Double.parseDouble(nmeaLine[1]);
                if (lat == null || lon == null) {
                    line = br.readLine();
                    continue;
                }

                float depth = Float.parseFloat(nmeaLine[2]);

                if(gpsFilter.filterGPSLatLng(new GeoPoint(lat, lon))) {
                    siteSetLayer.add(new Vector2D(lat, lon, depth));
                }
                line = br.readLine();
            }

            return siteSetLayer;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Only .log paths are accepted. The CSV goes to the CSV storage dir, with every ".log" in the
     * name replaced, e.g. a.log.tmp.log becomes a.csv.tmp.csv. Returns the CSV path or null.
     */
    public static String convertNMEALogToCSV(Activity activity, String filepath) {

        if(!filepath.endsWith(".log")){
            return null;
        }

        Vector<Vector2D> siteSetLayer = loadFromNMEALog(activity, filepath);
        if(siteSetLayer!=null) {

            File logFile = new File(filepath);
            File file = new File(KMLStorage.getCSVStorageDir(activity), logFile.getName().replace(".log", ".csv"));

            try {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
                BufferedWriter bw = new BufferedWriter(outputStreamWriter);

                for (Vector2D point : siteSetLayer) {
                    // x and y hold latitude and longitude, in the order loadFromCsv reads them
                    // back; Locale.US keeps dots as decimal separators so the comma split still
                    // works.
                    bw.write( String.format(Locale.US, "%f,%f,%f\n", point.x, point.y, point.depth ));
                }

                bw.flush();
                bw.close();
                return file.getAbsolutePath();

            } catch (Exception ex) {
                Toast.makeText(activity, "Error saving file..", Toast.LENGTH_SHORT).show();
            }
        }
        return null;
    }

    /**
     * RMC lines only update the current position, and each DBT line emits one point with that
     * position and its metre depth from field 3. A DBT line before any RMC uses 0,0 unless
     * GPSFilter rejects it.
     */
    public static Vector<Vector2D> loadFromNMEALog(Activity activity, String filepath) {

        File file = new File(filepath);
        GPSFilter gpsFilter = new GPSFilter();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = br.readLine();

            Vector<Vector2D> siteSetLayer = new Vector<>();
            double latitude = 0.0;
            double longitude = 0.0;
            while (line != null) {

                if (line.isEmpty()) {
                    line = br.readLine();
                    continue;
                }
                String[] nmeaLine = line.split(",");

                if (nmeaLine[0].equals("$GPRMC")) {

                    Double lat2 = ConvertNMEALatLon(nmeaLine[3]);
                    Double lon2 = ConvertNMEALatLon(nmeaLine[5]);
                    if (lat2 == null || lon2 == null) {
                        line = br.readLine();
                        continue;
                    }
                    latitude = lat2;
                    longitude = lon2;

                    // ConvertNMEALatLon gives unsigned degrees; the hemisphere fields 4 and 6
                    // supply the sign.
                    if (nmeaLine[4].equals("S")) {
                        latitude = latitude * -1;
                    }
                    if (nmeaLine[6].equals("W")) {
                        longitude = longitude * -1;
                    }

                } else if (nmeaLine[0].equals("$GPDBT")) {
                    float depth = Float.parseFloat(nmeaLine[3]);

                    if(gpsFilter.filterGPSLatLng(new GeoPoint(latitude, longitude))) {
                        siteSetLayer.add(new Vector2D(latitude, longitude, depth));
                    }
                    else
                    {
                        Log.d("GPSF", String.format("Filtering coordinates: %f, %f", latitude, longitude));
                    }

                }
                line = br.readLine();
            }

            return siteSetLayer;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads testdata.depth as repeating three-line groups: integer latitude, integer longitude,
     * depth. After each third line the group is kept only if both coordinates are positive;
     * returns null on any error.
     */
    public static Vector<Vector2D> loadFromFile(Activity activity) {
        File file = new File(KMLStorage.getKMLStorageDir(activity), "testdata.depth");

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String text = br.readLine();

            Vector<Vector2D> l = new Vector<>();
            int line = 0;
            int lat = 0;
            int lon = 0;
            float depth = 0;
            while (text != null) {
                if (line == 0) {
                    lat = Integer.parseInt(text);
                } else if (line == 1) {
                    lon = Integer.parseInt(text);
                } else if (line == 2) {
                    depth = Float.parseFloat(text);
                }
                line++;
                if (line > 2) {
                    line = 0;

                    if (lat > 0 && lon > 0) {
                        GeoPoint p = new GeoPoint(lat, lon);
                        l.add(new Vector2D(p.getLatitude(), p.getLongitude(), depth));
                    }
                }
                text = br.readLine();
            }
            return l;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
