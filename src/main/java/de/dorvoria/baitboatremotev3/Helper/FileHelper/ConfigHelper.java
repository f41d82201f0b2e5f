/*
 * Stores two settings objects as Java-serialized files in the app's private storage: per-channel
 * trim values and an eight-point throttle curve. A static field caches the last copy of each that
 * was loaded or saved. initConfigHelper must receive a Context before any read or save, because
 * every file access goes through it. The getters read the file only on first use and fall back to
 * a default object if the read fails. The save methods write the file, replace the cached object
 * and then call BaitBoatComHelper.UpdateChannels.
 */
package de.dorvoria.baitboatremotev3.Helper.FileHelper;

import android.content.Context;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Date;

public class ConfigHelper {

    /**
     * Stays null until initConfigHelper runs, and file calls made before that throw
     * NullPointerException, which no catch block here handles.
     */
    private static Context _ctx;

    private static String TrimConfig = "SavedTrimConfig2.bin";

    private static TrimConfigObject _curTrimConfig;

    public static TrimConfigObject getCurTrimConfig () {

        // The cache is filled once, even with the default object after a failed read, so the file
        // is not read again unless a save replaces the cache.
        if (null == _curTrimConfig) {

            _curTrimConfig = ReadTrimConfig();
        }

        return _curTrimConfig;
    }

    private static String ThrottleConfig = "SavedThrottleCurveConfig.bin";

    private static ThrottleCurveConfigObject _curThrottleCurveConfig;

    public static ThrottleCurveConfigObject getCurThrottleCurveConfig () {

        if (null == _curThrottleCurveConfig) {

            _curThrottleCurveConfig = ReadThrottleCurveConfig();
        }

        return _curThrottleCurveConfig;
    }

    public static void initConfigHelper (Context ctx) {

        _ctx = ctx;
    }

    public static void SaveTrimConfig (TrimConfigObject trim) {

        FileOutputStream fos;
        ObjectOutputStream os;
        try {
            // MODE_PRIVATE overwrites any earlier contents of this file.
            fos = _ctx.openFileOutput (TrimConfig, Context.MODE_PRIVATE);
            os = new ObjectOutputStream (fos);
            os.writeObject (trim);
            os.close ();
            // The cache changes only after the write and close succeed, so on an IOException the
            // old settings stay in effect.
            _curTrimConfig = trim;
            BaitBoatComHelper.UpdateChannels ();
            // Only trim saves set this timestamp, and throttle curve saves leave it alone.
            ChannelHelper._lastTrimSettingsChanged = new Date ();
        } catch (FileNotFoundException e) {
            e.printStackTrace ();
        } catch (IOException e) {
            e.printStackTrace ();
        }
    }

    private static TrimConfigObject ReadTrimConfig () {

        FileInputStream fis;
        ObjectInputStream is;
        // This all-zero default is returned when the file is missing or unreadable or the stored
        // class cannot be found.
        TrimConfigObject trim = new TrimConfigObject ();

        try {
            fis = _ctx.openFileInput (TrimConfig);
            is = new ObjectInputStream (fis);
            trim = (TrimConfigObject)is.readObject ();
            is.close ();
        } catch (FileNotFoundException e) {
            e.printStackTrace ();
        } catch (StreamCorruptedException e) {
            e.printStackTrace ();
        } catch (IOException e) {
            e.printStackTrace ();
        } catch (ClassNotFoundException e) {
            e.printStackTrace ();
        }

        return trim;
    }

    public static void SaveThrottleCurveConfig (ThrottleCurveConfigObject curve) {

        FileOutputStream fos;
        ObjectOutputStream os;
        try {
            fos = _ctx.openFileOutput (ThrottleConfig, Context.MODE_PRIVATE);
            os = new ObjectOutputStream (fos);
            os.writeObject (curve);
            os.close ();
            _curThrottleCurveConfig = curve;
            BaitBoatComHelper.UpdateChannels ();
        } catch (FileNotFoundException e) {
            e.printStackTrace ();
        } catch (IOException e) {
            e.printStackTrace ();
        }
    }

    private static ThrottleCurveConfigObject ReadThrottleCurveConfig () {

        FileInputStream fis;
        ObjectInputStream is;
        ThrottleCurveConfigObject cur_conf = new ThrottleCurveConfigObject ();

        try {
            fis = _ctx.openFileInput (ThrottleConfig);
            is = new ObjectInputStream (fis);
            cur_conf = (ThrottleCurveConfigObject)is.readObject ();
            is.close ();
        } catch (FileNotFoundException e) {
            e.printStackTrace ();
        } catch (StreamCorruptedException e) {
            e.printStackTrace ();
        } catch (IOException e) {
            e.printStackTrace ();
        } catch (ClassNotFoundException e) {
            e.printStackTrace ();
        }

        return cur_conf;
    }

    // Its just a class to hold the Data for Serialisation
    public static class TrimConfigObject implements Serializable {
        /**
         * Files written with another value fail with InvalidClassException, an IOException, and
         * the reader then returns defaults.
         */
        private static final long serialVersionUID = 123465789L;

        private int[] channel_trims = {0, 0, 0, 0, 0, 0};

        /**
         * Returns the live array, so a caller's edits change the cached config without saving it.
         */
        public int[] getChannelTrims () {

            return channel_trims;
        }

        public void setChannelTrims (int[] trims) {

            // Shorter arrays are ignored entirely, and in longer ones only indices 0 to 5 are
            // copied, so a length-8 array loses its last two values.
            if (trims.length < 6)
                return;

            for (int i = 0; i < 6; i++)
                channel_trims[i] = trims[i];
        }
    }

    public static class ThrottleCurveConfigObject implements Serializable {

        /**
         * Like the trim class, this must stay fixed for existing saved curves to load.
         */
        private static final long serialVersionUID = 987654321L;

        private int[] throttle_curve;

        public ThrottleCurveConfigObject () {
            // Eight points, all zero, are the default used when no curve file can be read.
            throttle_curve = new int[8];
        }

        public int[] getThrottleCurve () {

            return throttle_curve;
        }

        public void setThrottleCurve (int[] curve) {

            // Same rule as the trims with eight entries: arrays under eight are ignored and extras
            // are dropped.
            if (curve.length < 8)
                return;

            for (int i = 0; i < 8; i++)
                throttle_curve[i] = curve[i];
        }
    }
}
