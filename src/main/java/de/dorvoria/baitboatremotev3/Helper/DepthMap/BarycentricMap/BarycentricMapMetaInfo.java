/*
 * Holds the corner coordinates, bounds, maximum depth and palette needed to place a generated
 * depth bitmap on a map, and turns them into bytes and back. Map coordinates live in transient
 * LatLng fields. getByteStream copies them into GeoPoint fields before Java serialization, and
 * createFromFile rebuilds the LatLng fields and bounds from those copies. The bitmap itself is
 * never serialized and must be passed in again on load.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.osmdroid.util.GeoPoint;

/**
 * All the necessary information to get a correct Map Display
 */
public class BarycentricMapMetaInfo implements Serializable {
    /**
     * Fixed so that byte arrays written earlier still deserialize after compatible field changes.
     */
    private static final long serialVersionUID = 1630317687288155225L;

    /**
     * Transient, so these fields are skipped by writeObject. Only the GeoPoint copies below carry
     * the corners through serialization.
     */
    public transient LatLng southEast;
    public transient LatLng southWest;
    public transient LatLng northEast;
    public transient LatLng northWest;
    public transient LatLngBounds latLngBounds = null;
    public transient Bitmap loadedBitmap;

    //////////////////Serialized Equivalent/////////////////
    public GeoPoint _serialized_southEast;
    public GeoPoint _serialized_southWest;
    public GeoPoint _serialized_northEast;
    public GeoPoint _serialized_northWest;

    /**
     * Only the two bound corners are stored; LatLngBounds is rebuilt from them on load.
     */
    public GeoPoint _southWestBoundSerialized;
    public GeoPoint _northEastBoundSerialized;
    /////////////////////////////////////////////

    public Double maxDepth;

    /**
     * Boxed types, so null is allowed and serialized as is.
     */
    public Integer[] colorArray;

    private static GeoPoint geoPointFromLatLng( LatLng latLng ){
        return new GeoPoint( latLng.latitude, latLng.longitude );
    }

    private static LatLng latLngFromGeoPoint( GeoPoint geoPoint ){
        return new LatLng( geoPoint.getLatitude(), geoPoint.getLongitude() );
    }

    /**
     * latLngBounds and all four corners must be set before calling. These copies run outside the
     * try, so a null there throws instead of returning null.
     */
    public byte[] getByteStream(){

        _northEastBoundSerialized = geoPointFromLatLng( latLngBounds.northeast );
        _southWestBoundSerialized = geoPointFromLatLng( latLngBounds.southwest );

        _serialized_southEast = geoPointFromLatLng( southEast );
        _serialized_southWest = geoPointFromLatLng( southWest );
        _serialized_northEast = geoPointFromLatLng( northEast );
        _serialized_northWest = geoPointFromLatLng( northWest );

        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);

            // Writes this object, including the GeoPoint copies made just above. Any I/O failure
            // is printed and results in null.
            out.writeObject(this);
            byte[] result = bos.toByteArray();
            bos.close();
            out.close();

            return result;
        }
        catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null if the bytes do not deserialize or if a stored GeoPoint is missing. The
     * conversion happens inside the try, so the null pointer error is caught.
     */
    public static BarycentricMapMetaInfo createFromFile(byte[] metaInfo, android.graphics.Bitmap loadedBitmap){
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(metaInfo);
            ObjectInputStream in = new ObjectInputStream(bis);
            BarycentricMapMetaInfo info = (BarycentricMapMetaInfo) in.readObject();
            in.close();

            info.southEast = latLngFromGeoPoint( info._serialized_southEast );
            info.southWest = latLngFromGeoPoint( info._serialized_southWest );
            info.northEast = latLngFromGeoPoint( info._serialized_northEast );
            info.northWest = latLngFromGeoPoint( info._serialized_northWest );

            LatLng northEastBound = latLngFromGeoPoint( info._northEastBoundSerialized );
            LatLng southWestBound = latLngFromGeoPoint( info._southWestBoundSerialized );

            // The LatLngBounds constructor takes the south-west corner first, then the north-east
            // corner.
            info.latLngBounds = new LatLngBounds( southWestBound, northEastBound );

            // The bitmap is attached by reference and does not come from the byte array.
            info.loadedBitmap = loadedBitmap;

            return info;
        }
        catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }
}
