// Stand-in for android-maps-utils (com.google.maps.android.kml.KmlLayer): reads the Placemarks of a
// KML document and adds their Points as markers and their LineStrings as polylines to the map.
package com.google.maps.android.kml;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class KmlLayer {
    private final GoogleMap map;
    private final Document document;

    /**
     * Parses only; context is unused, and styles or linked resources are not loaded as the real
     * layer does.
     */
    public KmlLayer(GoogleMap map, InputStream stream, Context context) throws Exception {
        this.map = map;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        document = factory.newDocumentBuilder().parse(stream);
    }

    /**
     * Only Points and LineStrings become markers and polylines; the real layer also draws Polygons
     * and ground overlays and applies styles.
     */
    public void addLayerToMap() {
        NodeList placemarks = document.getElementsByTagName("Placemark");
        for (int i = 0; i < placemarks.getLength(); i++) {
            Element placemark = (Element) placemarks.item(i);
            NodeList names = placemark.getElementsByTagName("name");
            String name = names.getLength() > 0 ? names.item(0).getTextContent().trim() : null;
            NodeList points = placemark.getElementsByTagName("Point");
            for (int p = 0; p < points.getLength(); p++) {
                for (LatLng at : coordinates((Element) points.item(p)))
                    map.addMarker(new MarkerOptions().position(at).title(name));
            }
            NodeList lines = placemark.getElementsByTagName("LineString");
            for (int l = 0; l < lines.getLength(); l++) {
                PolylineOptions line = new PolylineOptions();
                for (LatLng at : coordinates((Element) lines.item(l)))
                    line.add(at);
                map.addPolyline(line);
            }
        }
    }

    /** "lon,lat[,alt]" tuples separated by white space. */
    private static List<LatLng> coordinates(Element geometry) {
        List<LatLng> result = new ArrayList<>();
        NodeList c = geometry.getElementsByTagName("coordinates");
        if (c.getLength() == 0) return result;
        for (String tuple : c.item(0).getTextContent().trim().split("\\s+")) {
            String[] parts = tuple.split(",");
            if (parts.length >= 2)
                result.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
        }
        return result;
    }
}
