/*
 * Orders saved routes by insertedAt, earliest first; when either date is null the pair counts as
 * equal, so those entries get no defined place in a sort.
 */
package de.dorvoria.baitboatremotev3.Helper.Comperator;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;

import java.util.Comparator;

public class SaveRoutesDateComperator implements Comparator<SavedRoutesHelper.SavedRouteObject> {
    @Override
    public int compare(SavedRoutesHelper.SavedRouteObject first, SavedRoutesHelper.SavedRouteObject second) {
        if( first.insertedAt == null || second.insertedAt == null )
            return 0;
        return first.insertedAt.compareTo(second.insertedAt);
    }
}
