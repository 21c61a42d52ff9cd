/*
 * Holds groups of events read from a stream and, on spawn, runs one group chosen at random.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SpawnTable {
    
    public Vector[] spawnGroups;
    
    
    public SpawnTable(DataInputStream stream) {
        readGroups(stream);
    }
    
    private void readGroups(DataInputStream stream) {
        try {
            // Layout: a group count byte, then for each group an event count byte and its events,
            // each prefixed by the type byte passed to Trigger.readEvent.
            spawnGroups = new Vector[stream.readByte()];
            for (int i = 0; i < spawnGroups.length; i++) {
                spawnGroups[i] = new Vector();
                byte eventCount = stream.readByte();
                for (int j = 0; j < eventCount; j++)
                    Trigger.readEvent(spawnGroups[i], stream, stream.readByte());
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }
    
    
    
    public final void spawn(ActionGroup actionGroup) {
        int group = GameUtil.randomInt(spawnGroups.length);
        Trigger.runEvents(spawnGroups[group], actionGroup);
    }

}
