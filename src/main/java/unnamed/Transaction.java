/*
 * Reads a transaction record: a flag index, a discarded string, a face name, required items from
 * the equipment table and rewards from the thing table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Transaction {
    
    public short flagIndex = -1;
    
    public String faceName = "";
    
    public Vector requiredItems = new Vector();
    
    public Vector rewardItems = new Vector();

    
    
    public Transaction(DataInputStream stream) {
        readData(stream);
    }
    
    private void readData(DataInputStream stream) {
        try {
            flagIndex = stream.readShort();
            // This string is read only to advance the stream.
            stream.readUTF();
            faceName = stream.readUTF();
            
            byte itemCount = stream.readByte();
            for (int i = 0; i < itemCount; i++)
                requiredItems.addElement(TitleScreen.instance.resources.loadEquipment(stream.readByte()));
            
            itemCount = stream.readByte();
            for (int i = 0; i < itemCount; i++)
                rewardItems.addElement(TitleScreen.instance.resources.loadThing(stream.readByte()));
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }

    
    
    public final boolean isAvailable() {
        // A negative flag index means the transaction is always available; otherwise the flag at
        // that index must equal 1.
        if (flagIndex >= 0) {
            return TitleScreen.instance.flags[flagIndex] == 1;
        } else {
            return true;
        }
    }

}
