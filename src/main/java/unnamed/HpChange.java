/*
 * Reads a single signed byte and applies it to a unit through adjustHp, so one record can either
 * raise or lower hp, within the byte range of -128 to 127.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class HpChange
 {
    public byte value;
    
    public HpChange(final DataInputStream dataInputStream) {
        this.readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream dataInputStream) {
        try {
            this.value = dataInputStream.readByte();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void applyTo(final BattleUnit unit) {
        unit.adjustHp(this.value);
    }
}
