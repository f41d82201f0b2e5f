/*
 * Tile source that builds every tile URL from one fixed address pattern filled with the tile's x,
 * y and zoom level, so the base URLs given to the constructor are not used for requests.
 */
package de.dorvoria.baitboatremotev3.Helper.Map;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

public class MyXYTileSource extends XYTileSource {

    public MyXYTileSource(String aName, ResourceProxy.string aResourceId, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels, String aImageFilenameEnding, String[] aBaseUrl) {
        super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);

    }

    @Override
    public String getTileURLString(final MapTile aTile) {
        return String.format("http://mt1.google.com/vt/lyrs=m&x=%d&y=%d&z=%d",aTile.getX(), aTile.getY(),aTile.getZoomLevel());
    }
}
