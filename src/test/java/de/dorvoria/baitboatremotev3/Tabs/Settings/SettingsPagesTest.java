/*
 * Exercises the four pages of TabApSettingsActivity through their views and checks the effects in
 * PreferencesHelper, ConfigHelper and storage. Covered are an engine switch, a channel trim step,
 * the config code as shown and as entered, point export and import, log-to-CSV export through the
 * chooser activity, and the cooldown of the S2 button. page selects an action-bar tab and returns
 * that page's view, and tap wraps a click in the pressed state.
 */
package de.dorvoria.baitboatremotev3.Tabs.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigCode.ConfigKeyAnalyzer;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.KMLStorage;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.NMEAGenerator.NMEASentence;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper;
import de.dorvoria.baitboatremotev3.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /**
     * Selecting the navigation item and then idling the main looper lets the pager create the
     * page; the method returns the first matching fragment's view, or null.
     */
    private static View page(TabApSettingsActivity settings, int index, Class<? extends Fragment> type) {
        settings.getActionBar().setSelectedNavigationItem(index);
        ShadowLooper.idleMainLooper();
        for (Fragment f : settings.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        return null;
    }

    /**
     * The view is pressed while the click runs and released afterwards, so code that reads
     * isPressed during the click sees a touch.
     */
    private static void tap(View v) {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
    }

    @Test
    public void switchesAndTrimsAreStoredAndTheConfigCodeIsShownAndApplied() throws Exception {
        AppHost.launch();
        TabApSettingsActivity settings = Robolectric.buildActivity(TabApSettingsActivity.class).setup().get();

        // The stored value is read before the toggle, so the check holds whatever the stored
        // default is.
        boolean lowNoise = PreferencesHelper.EngineSettings.getHasLowNoise();
        tap(page(settings, 0, TabApSettingsEngineSettings.class).findViewById(R.id.swApSettingsHasLownois));
        assertEquals(!lowNoise, PreferencesHelper.EngineSettings.getHasLowNoise());

        View trims = page(settings, 1, TabApSettingsTrimSettings.class).findViewById(R.id.apSettingsTrimChannel2);
        // Index 1 of the channel trims corresponds to apSettingsTrimChannel2, and one increment
        // must add 25.
        int trim = ConfigHelper.getCurTrimConfig().getChannelTrims()[1];
        trims.findViewById(R.id.btnNumberSelectionInc).performClick();
        assertEquals(trim + 25, ConfigHelper.getCurTrimConfig().getChannelTrims()[1]);

        View code = page(settings, 2, TabApSettingsConfigCode.class);
        String shown = ((TextView) code.findViewById(R.id.txtApSettingsConfigCode)).getText().toString();
        // Parsing the shown code back must give an empty ParserErrorMsg and a left engine trim
        // within 10 of the stored trim.
        ConfigKeyAnalyzer parsed = new ConfigKeyAnalyzer(shown);
        assertEquals("", parsed.ParserErrorMsg);
        assertEquals(trim + 25, parsed.getLeftEngineTrimValue(), 10);

        code.findViewById(R.id.apSettingsEnterConfigCode).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The later checks expect the applied key to set max throttle 70, alternative light mode,
        // trim 40 on channel 2, and hit-box radius 3.
        String entered = ConfigKeyAnalyzer.CreateConfigKey(70, 0, ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_ALT_LIGHT_MODE, 40, -20, 3);
        // The fourth character is flipped: '0' becomes '1' and anything else becomes '0'. The key
        // therefore differs in exactly one character, which must fail the checksum.
        String mistyped = entered.substring(0, 3) + (entered.charAt(3) == '0' ? '1' : '0') + entered.substring(4);
        ((EditText) dialog.findViewById(R.id.txtEnterConfigCode)).setText(mistyped);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A rejected code shows its error in the dialog and leaves the throttle unapplied.
        assertEquals("Checksum incorrect.", ((TextView) dialog.findViewById(R.id.txtParserErrorMsg)).getText().toString());
        assertFalse(PreferencesHelper.EngineSettings.getEngineMaxThrottle() == 70);

        ((EditText) dialog.findViewById(R.id.txtEnterConfigCode)).setText(entered);
        // The correct key applies every field and sets RESULT_OK on the settings activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(70, PreferencesHelper.EngineSettings.getEngineMaxThrottle());
        assertTrue(PreferencesHelper.EngineSettings.getAlternativeLightMode());
        assertEquals(40, ConfigHelper.getCurTrimConfig().getChannelTrims()[1]);
        assertEquals(3, PreferencesHelper.EngineSettings.getHitBoxRadius());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void pointsAreExportedAndImportedAndLogsBecomeCsv() throws Exception {
        AppHost.launch();
        TabApSettingsActivity settings = Robolectric.buildActivity(TabApSettingsActivity.class).setup().get();
        View misc = page(settings, 3, TabApSettingsMisc.class);
        // A point is added directly, exported, deleted and then imported; confirming the import
        // must bring it back under the same UUID.
        UUID kept = SavedPointsHelper.AddNewPoint("Kept", new GeoPoint(51.3, 6.5));

        misc.findViewById(R.id.btnExportPoints).performClick();
        SavedPointsHelper.DeletePointByIdentifier(kept);
        misc.findViewById(R.id.btnImportPoints).performClick();
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(SavedPointsHelper.GetPointById(kept));

        // A one-fix log at depth 3.5 is the source for the CSV export.
        File log = new File(KMLStorage.getKMLStorageDir(settings), "lake.log");
        try (FileWriter w = new FileWriter(log)) {
            w.write(NMEASentence.getGPRMC(new GeoPoint(51.3060, 6.5730)));
            w.write(NMEASentence.getGPDBT(3.5f));
        }
        misc.findViewById(R.id.btnExportLogsAsCsv).performClick();
        // Robolectric does not start the chooser itself, so the test builds it from the recorded
        // intent, picks the first log, confirms, and hands the chooser's result back to the
        // settings activity.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        TabApSettingsMiscChooseLog chooser = Robolectric.buildActivity(TabApSettingsMiscChooseLog.class, pick).setup().get();
        ListView logs = (ListView) chooser.findViewById(R.id.kml_list);
        ShadowLooper.idleMainLooper();
        shadowOf(logs).performItemClick(0);
        chooser.findViewById(R.id.button3).performClick();
        shadowOf(settings).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        File csv = null;
        // The last file whose name starts with "lake" is taken, and its text must contain the
        // depth 3.5.
        for (File f : KMLStorage.getCSVStorageDir(settings).listFiles())
            if (f.getName().startsWith("lake")) csv = f;
        assertNotNull(csv);
        assertTrue(new String(java.nio.file.Files.readAllBytes(csv.toPath())).contains("3.5"));

        // The S2 pulse is queued and its button rests for a second.
        View s2 = misc.findViewById(R.id.btnToggleS2);
        s2.performClick();
        assertFalse(s2.isEnabled());
        // Advancing the main looper by one second must re-enable the S2 button.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(s2.isEnabled());
    }
}
