// Stand-in for the bait boat firmware image, which can't be had here: a small placeholder image
// made like the blackbox's, with its own bytes and version number.
package de.dorvoria.baitboatremotev3.Helper.BaitBoatBootloader;

import java.util.ArrayList;

public class BaitBoatSourceImage {

    public static ArrayList<byte[]> AssembleSoftware() {
        return BlackBoxSourceImage.placeholder(0x53);
    }

    public static int getVersionIdentifier() {
        return 5;
    }
}
