/*
 * Takes a track from an NMEA log through to a stored depth map. It writes a 5x5 grid of position
 * and depth sentences, loads them as 25 soundings and triangulates them. It then renders the map
 * with two colour interpolators and zips the image with its meta info. Finally it reads the zip
 * back and checks the depth, the bounds and the picture size.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.BarycentricMapMetaInfo;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.MapGenerationFilterList;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.MapGenerationOptions;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.GeneratedDepthMapStorage;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.KMLStorage;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.TrackRecorder;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.NMEAGenerator.NMEASentence;
import de.dorvoria.baitboatremotev3.MainActivity;
import io.github.jdiemke.triangulation.DelaunayTriangulator;
import io.github.jdiemke.triangulation.Vector2D;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DepthMapChainTest {

    @Test
    public void soundingsOfATrackBecomeAZippedDepthMapWithItsMetaInfo() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File log = new File(KMLStorage.getKMLStorageDir(activity), "track.log");
        try (FileWriter w = new FileWriter(log)) {
            for (int row = 0; row < 5; row++)
                for (int col = 0; col < 5; col++) {
                    // Points are 0.00005 degrees apart, and each GPRMC is followed by a GPDBT
                    // depth of 1 + row + col, so depths run from 1 to 9.
                    w.write(NMEASentence.getGPRMC(new GeoPoint(51.3060 + row * 0.00005, 6.5730 + col * 0.00005)));
                    w.write(NMEASentence.getGPDBT(1f + row + col));
                }
        }

        Vector<Vector2D> soundings = TrackRecorder.loadFromNMEALog(activity, log.getPath());
        // There is one sounding per position and depth pair, giving 5 x 5 = 25.
        assertEquals(25, soundings.size());
        DelaunayTriangulator triangulator = new DelaunayTriangulator(soundings);
        int[] colors = {Color.RED, Color.YELLOW, Color.CYAN, Color.BLUE, Color.BLUE, Color.MAGENTA};
        MapGenerationOptions map = MapGenerationFilterList.ProcessMap(triangulator, new ProgressDialog(activity), activity,
                ColorInterpolator.buildFromColorList(colors, 6), ColorInterpolator.buildFromColorList(colors, 36), false);
        String zip = GeneratedDepthMapStorage.StoreBitmapAsZip(activity, map._mapImage, "lake", map._metaInfo.getByteStream());

        BarycentricMapMetaInfo stored = GeneratedDepthMapStorage.ExtractZippedBitmap(zip);
        assertNotNull(stored);
        // The deepest sounding is at row 4, col 4: 1 + 4 + 4 = 9.
        assertEquals(9.0, stored.maxDepth, 1e-6);
        // The bounds span the grid: the southwest latitude is row 0 at 51.3060, and the northeast
        // longitude is col 4 at 6.5730 + 4 x 0.00005 = 6.5732.
        assertEquals(51.3060, stored.latLngBounds.southwest.latitude, 1e-5);
        assertEquals(6.5732, stored.latLngBounds.northeast.longitude, 1e-5);
        Bitmap picture = stored.loadedBitmap;
        // The reloaded size may differ by one pixel from the size recorded when the map was
        // rendered.
        assertEquals(map.imageWidth, picture.getWidth(), 1);
        assertEquals(map.imageHeight, picture.getHeight(), 1);
        // A centre pixel that is not fully transparent shows the triangulated area was painted
        // rather than left empty.
        assertTrue(Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)) > 0);
    }
}
