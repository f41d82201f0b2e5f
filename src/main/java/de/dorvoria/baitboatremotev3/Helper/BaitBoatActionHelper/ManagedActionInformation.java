/*
 * One queued channel command, holding its encoded value, reset bytes, ticks, random id, insertion
 * time and done flag.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper;

import java.util.Date;

public class ManagedActionInformation {
    public boolean done;
    public byte[] taskId;
    public byte channel;
    public byte ticks;
    public byte[] value;
    public byte[] reset_value;
    public Date timeInserted;
}
