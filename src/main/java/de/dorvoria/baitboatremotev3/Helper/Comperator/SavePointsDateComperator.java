/*
 * Orders saved points by dateInsert, earliest first; when either date is null the pair counts as
 * equal, so those entries get no defined place in a sort.
 */
package de.dorvoria.baitboatremotev3.Helper.Comperator;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper;

import java.util.Comparator;

public class SavePointsDateComperator implements Comparator<SavedPointsHelper.SavedPointObject> {
    @Override
    public int compare(SavedPointsHelper.SavedPointObject first, SavedPointsHelper.SavedPointObject second) {
        if( first.dateInsert == null || second.dateInsert == null )
            return 0;
        return first.dateInsert.compareTo(second.dateInsert);
    }
}
