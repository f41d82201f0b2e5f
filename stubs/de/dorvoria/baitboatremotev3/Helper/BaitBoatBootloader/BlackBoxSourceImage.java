// Stand-in for the blackbox firmware image, which can't be had here: a small placeholder image of a
// few 64-byte chunks with a version number. The first chunk starts with 0x20, which the sender
// marks with a lone 'O' byte, as real images may.
package de.dorvoria.baitboatremotev3.Helper.BaitBoatBootloader;

import java.util.ArrayList;

public class BlackBoxSourceImage {
    private static final int CHUNKS = 12;
    private static final int CHUNK_SIZE = 64;

    public static ArrayList<byte[]> AssembleSoftware() {
        return placeholder(0x42);
    }

    public static int getVersionIdentifier() {
        return 7;
    }

    /** Chunks of bytes counting up from seed; the first chunk starts with 0x20. */
    static ArrayList<byte[]> placeholder(int seed) {
        ArrayList<byte[]> chunks = new ArrayList<>();
        for (int c = 0; c < CHUNKS; c++) {
            byte[] chunk = new byte[CHUNK_SIZE];
            for (int i = 0; i < CHUNK_SIZE; i++)
                chunk[i] = (byte) (seed + c * CHUNK_SIZE + i);
            chunks.add(chunk);
        }
        chunks.get(0)[0] = 0x20;
        return chunks;
    }
}
