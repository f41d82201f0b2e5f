/*
 * Drives the debug and service screens: the debug sliders and version line, compass calibration
 * over four headings, and PID gain input with the debug output list. It also covers the sensor
 * screen's position and auto control, and the curves menus. connect() pairs, attaches and connects
 * before it returns. openFromSettings() clicks a button on the Settings tab and builds the
 * activity that the click starts. Tests that need the box call connect() first.
 */
package de.dorvoria.baitboatremotev3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper.BaitBoatActionHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.ApNewLib;
import de.dorvoria.baitboatremotev3.Tabs.BaitBoatTabLayoutActivity;
import de.dorvoria.baitboatremotev3.Tabs.TabApSettings;
import de.dorvoria.baitboatremotev3.Tabs.TabDebugOutputActivity;
import de.dorvoria.baitboatremotev3.Tabs.TabOtaccActivity;
import de.dorvoria.baitboatremotev3.Tabs.TabPidDebugActivity;
import de.dorvoria.baitboatremotev3.standin.StandInBlackBox;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugScreensTest {

    /**
     * Set by connect() or directly by a test; openFromSettings() reads it, so it must be set
     * before that call.
     */
    private BaitBoatTabLayoutActivity host;

    private StandInBlackBox connect() throws Exception {
        StandInBlackBox box = BlackBoxPairing.attach(BlackBoxPairing.pair(), 51.3060, 6.5730);
        host = AppHost.launch();
        BaitBoatComHelper.connect(BlackBoxPairing.ADDRESS);
        // Waits until the link is up and the reported latitude is below 51.30601, just above the
        // box's 51.3060.
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.isConnected && BaitBoatComHelper.getCurrentPosition().getLatitude() < 51.30601);
        return box;
    }

    /** The screen that a button of the Settings tab opens. */
    private <T extends Activity> T openFromSettings(int button) throws Exception {
        TabApSettings settings = AppHost.tab(host, "Settings");
        settings.findViewById(button).performClick();
        // The click only starts an Intent; started() builds and sets up the activity from it.
        return AppHost.started(settings);
    }

    @Test
    public void debugScreenSetsChannelsFromItsSlidersAndShowsTheVersions() throws Exception {
        connect();
        final DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();

        ((SeekBar) debug.findViewById(R.id.seekBar3)).setProgress(700);
        ShadowLooper.idleMainLooper();
        // Progress 700 on seekBar3 lands in ChannelStates[2] and is shown as 700 out of 1024.
        assertEquals(700, BaitBoatComHelper.ChannelStates[2]);
        assertEquals("700/1024", ((TextView) debug.findViewById(R.id.textView10)).getText().toString());

        // The version text comes from the box over the link, so the test waits for it before
        // asserting.
        BlackBoxPairing.waitFor(() -> ((TextView) debug.findViewById(R.id.txtVersionsInfo)).getText().toString().endsWith("SV: 2.7, TV: 2.7"));
        assertTrue(((TextView) debug.findViewById(R.id.txtVersionsInfo)).getText().toString().endsWith("SV: 2.7, TV: 2.7"));
    }

    @Test
    public void compassCalibrationStoresTheAnglesBetweenTheFourHeadings() throws Exception {
        StandInBlackBox box = connect();
        TabOtaccActivity otacc = openFromSettings(R.id.btnApStartCompass);

        // Headings 0, 90, 180 and 270 are set one at a time. Each click comes only after the app
        // reads that heading within 0.5 degrees, and four stored angles of 90 are expected.
        for (int step = 0; step < 4; step++) {
            final float heading = step * 90;
            box.heading = heading;
            BlackBoxPairing.waitFor(() -> Math.abs(BaitBoatComHelper.getHeadingInDegrees() - heading) < 0.5);
            otacc.findViewById(R.id.btnStartOtacc).performClick();
        }
        for (int i = 0; i < 4; i++)
            assertEquals(90, PreferencesHelper.EngineSettings.getCompassCalibrationValues(i));
        assertEquals("Info: 90,90,90,90", ((TextView) otacc.findViewById(R.id.txtCalibrationInfo)).getText().toString());
        // A fifth click, after all four headings, finishes the screen.
        otacc.findViewById(R.id.btnStartOtacc).performClick();
        assertTrue(otacc.isFinishing());

        // Closing the screen takes channel 2 out of the calibration mode.
        Robolectric.buildActivity(TabOtaccActivity.class).setup().destroy();
        // ChannelStates is zero-based, so index 1 is channel 2.
        assertEquals(512, BaitBoatComHelper.ChannelStates[1]);
    }

    @Test
    public void pidDebugTakesNewGainsAndDebugOutputListsTheQueue() throws Exception {
        host = AppHost.launch();
        TabPidDebugActivity pid = Robolectric.buildActivity(TabPidDebugActivity.class).setup().get();
        ((EditText) pid.findViewById(R.id.settingsPIDp)).setText("0,35");
        ((EditText) pid.findViewById(R.id.settingsPIDi)).setText("0.05");
        ((EditText) pid.findViewById(R.id.settingsPIDd)).setText("0.01");
        // The p field holds 0,35 with a comma, which is expected to be read as 0.35, like the i
        // and d values written with a dot.
        pid.findViewById(R.id.btnSaveNewPid).performClick();
        assertEquals(0.35f, ApNewLib.initp, 1e-6);
        assertEquals(0.05f, ApNewLib.initi, 1e-6);
        assertEquals(0.01f, ApNewLib.initd, 1e-6);
        ((EditText) pid.findViewById(R.id.settingsPIDp)).setText("");
        // An empty p must leave the earlier gain in place rather than clear it.
        pid.findViewById(R.id.btnSaveNewPid).performClick();
        assertEquals(0.35f, ApNewLib.initp, 1e-6);

        TabDebugOutputActivity output = openFromSettings(R.id.btnApStartDebugOutput);
        // Queueing with a null activity still reaches the debug output, which lists the entry once
        // the looper has run.
        BaitBoatActionHelper.Hopper.Left.QueueOpenCommand(null);
        ShadowLooper.idleMainLooper();
        assertTrue(AppHost.debugOutputHas(output, "Adding Task To Queue"));
    }

    @Test
    public void sensorScreenShowsTheBoatsPositionAndItsAutoControlDrives() throws Exception {
        final StandInBlackBox box = connect();
        final SensorSystemsActivity sensors = openFromSettings(R.id.btnApStartSensors);
        // The latitude text stays empty until a position arrives.
        BlackBoxPairing.waitFor(() -> ((TextView) sensors.findViewById(R.id.txtLat)).getText().length() > 0);
        assertEquals(51.3060, Double.parseDouble(((TextView) sensors.findViewById(R.id.txtLat)).getText().toString()), 1e-5);
        assertEquals(6.5730, Double.parseDouble(((TextView) sensors.findViewById(R.id.txtLon)).getText().toString()), 1e-5);

        // Auto control before any saved point does nothing.
        sensors.findViewById(R.id.btnAutoControl).performClick();
        // The first saved position is the box's start point. Moving the box to 51.3065 and waiting
        // until the latitude text sorts above 51.3064 as a string gives a second, different point.
        sensors.findViewById(R.id.btnSavePos).performClick();
        box.latitude = 51.3065;
        BlackBoxPairing.waitFor(() -> ((TextView) sensors.findViewById(R.id.txtLat)).getText().toString().compareTo("51.3064") > 0);
        sensors.findViewById(R.id.btnSavePos).performClick();
        // Records drive1 before auto control is turned on, so a change in both drives shows that
        // auto control is acting.
        final int rest = box.drive1;
        sensors.findViewById(R.id.btnAutoControl).performClick();
        BlackBoxPairing.waitFor(() -> box.drive1 != rest && box.drive2 != rest);
        assertTrue(box.drive1 != rest && box.drive2 != rest);
        sensors.findViewById(R.id.btnAutoControl).performClick();
    }

    @Test
    public void curvesConfigOpensFromTheMenusAndSavesItsTrims() throws Exception {
        AppHost.launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu starts CurvesConfig for a result, and its Intent is reused to build that
        // screen.
        shadowOf(main).clickMenuItem(R.id.action_curves);
        android.content.Intent curvesIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CurvesConfig.class.getName(), curvesIntent.getComponent().getClassName());
        CurvesConfig curves = Robolectric.buildActivity(CurvesConfig.class, curvesIntent).setup().get();
        int trim = Integer.parseInt(((EditText) curves.findViewById(R.id.editText2)).getText().toString());
        // btnAddChannel2 raises trim index 1 by one over the value that editText2 showed.
        curves.findViewById(R.id.btnAddChannel2).performClick();
        assertEquals(trim + 1, de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigHelper.getCurTrimConfig().getChannelTrims()[1]);
        curves.findViewById(R.id.button_save_curves).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(curves).getResultCode());

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        shadowOf(debug).clickMenuItem(R.id.action_curves);
        assertEquals(CurvesConfig.class.getName(), shadowOf(debug).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The main menu entry finishes DebugActivity instead of starting another screen.
        shadowOf(debug).clickMenuItem(R.id.action_main_menu);
        assertTrue(debug.isFinishing());

        CurvesConfigHeadingTrim trim2 = Robolectric.buildActivity(CurvesConfigHeadingTrim.class).setup().get();
        int heading = PreferencesHelper.EngineSettings.getAutoHeadingTrimValue();
        // Two increments and one decrement are expected to raise the stored trim by 25 in total,
        // with the text field showing the same value.
        trim2.findViewById(R.id.btnIncAutoHeading).performClick();
        trim2.findViewById(R.id.btnIncAutoHeading).performClick();
        trim2.findViewById(R.id.btnDecAutoHeading).performClick();
        assertEquals(heading + 25, PreferencesHelper.EngineSettings.getAutoHeadingTrimValue());
        assertEquals(String.valueOf(heading + 25), ((EditText) trim2.findViewById(R.id.heading_trim_cur_Value)).getText().toString());
    }
}
