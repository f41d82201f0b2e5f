/*
 * Declares an empty public class that holds no fields or methods.
 */
package de.dorvoria.baitboatremotev3.Helper.GoogleMap;

public class GoogleMapHelper{
}
