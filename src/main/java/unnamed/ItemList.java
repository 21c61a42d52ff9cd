/*
 * Reads an int id followed by a one-byte count of EventGroup records. Each record is constructed
 * from the same stream in turn, so they must be laid out back to back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemList
{
    public int id;
    public EventGroup[] items;
    
    public ItemList(final DataInputStream dataInputStream) {
        this.readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream dataInputStream) {
        try {
            this.id = dataInputStream.readInt();
            this.items = new EventGroup[dataInputStream.readByte()];
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i] = new EventGroup(dataInputStream);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
