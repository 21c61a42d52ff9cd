/*
 * Holds one stock entry of three bytes, type, index and quantity, read in that order; toString
 * resolves index to a name in the equipment table for type 0 or in the thing table for type 1.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Entry for a piece of equipment or an item; index looks up the name in the matching table.
 */
public final class Goods {
    
    static final byte TYPE_EQUIPMENT = 0x0;
    
    static final byte TYPE_ITEM = 0x1;

    
    
    public byte type;
    
    public byte index;
    
    public byte quantity;


    
    
    public Goods(DataInputStream stream) {
        readData(stream);
    }
    
    private void readData(DataInputStream stream) {
        try {
            type = stream.readByte();
            index = stream.readByte();
            quantity = stream.readByte();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * An unknown type adds no name, leaving only the quantity label and the count.
     */
    public final String toString() {
        StringBuffer strb = new StringBuffer();
        switch (type) {
        case TYPE_EQUIPMENT:
            strb.append(TitleScreen.instance.resources.loadEquipment(index).name);
            break;
        case TYPE_ITEM:
            strb.append(TitleScreen.instance.resources.loadThing(index).name);
            break;
        }
        strb.append("  數量：");
        strb.append(quantity);
        return strb.toString();
    }
    
}
