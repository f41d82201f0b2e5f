package de.dorvoria.baitboatremotev3.NMEAConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.dorvoria.baitboatremotev3.BlackBoxPairing;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.MainActivity;
import de.dorvoria.baitboatremotev3.NMEAConnect.Connection.RaymarineConnect;
import de.dorvoria.baitboatremotev3.NMEAConnect.Packages.RaymarinePacketBase;
import de.dorvoria.baitboatremotev3.standin.StandInSonar;

@RunWith(RobolectricTestRunner.class)
public class SonarLinkTest {

    @Test
    public void depthFollowsTheSonarsBottomRecordsAndEachGetsAKeepAlive() throws Exception {
        PreferencesHelper.contextOfApplication = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        PreferencesHelper.EngineSettings.setSonarHost("127.0.0.1");
        final StandInSonar sonar = new StandInSonar(InetAddress.getByName("127.0.0.1"),
                RaymarinePacketBase.PORT_SEND, RaymarinePacketBase.PORT_RECEIVE);
        PreferencesHelper.EngineSettings.setHasChirp(true);
        // The sonar object is bound before chirp is switched on. The test then waits for
        // RaymarineConnect.inst and half a second more before the first record is sent.
        BlackBoxPairing.waitFor(() -> RaymarineConnect.inst != null);
        Thread.sleep(500);

        sonar.sendDepth(4.25f);
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.getCurrentDepth() == 4.25f && sonar.keepAlives == 1);
        assertEquals(4.25f, BaitBoatComHelper.getCurrentDepth(), 1e-6);
        assertEquals(1, sonar.keepAlives);

        // With no depth in the record, the keep-alive count going from 1 to 2 is the only sign the
        // record arrived, and 4.25 must stay.
        sonar.sendDepth(null);
        BlackBoxPairing.waitFor(() -> sonar.keepAlives == 2);
        assertEquals(2, sonar.keepAlives);
        assertEquals(4.25f, BaitBoatComHelper.getCurrentDepth(), 1e-6);

        sonar.sendSystemSettings(true);
        BlackBoxPairing.waitFor(BaitBoatComHelper::getIsSimulation);
        assertTrue(BaitBoatComHelper.getIsSimulation());

        // Chirp is switched off again and the sonar object closed, so the link does not outlast
        // the test.
        PreferencesHelper.EngineSettings.setHasChirp(false);
        sonar.close();
    }
}
