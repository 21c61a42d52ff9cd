package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileFlag
 {
    public short tileIndex;
    public boolean blocked;
    
    public TileFlag(final DataInputStream dataInputStream) {
        this.readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream dataInputStream) {
        try {
            this.tileIndex = dataInputStream.readShort();
            this.blocked = dataInputStream.readBoolean();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void apply() {
        if (this.blocked) {
            // tileIndex is a signed short; indexes past the flags array throw.
            TitleScreen.instance.flags[this.tileIndex] = 1;
        }
        else {
            TitleScreen.instance.flags[this.tileIndex] = 0;
        }
    }
}
