/*
 * Reads a short flag index and a boolean. apply stores 1 or 0 at that index in TitleScreen's
 * shared flags array, so later scripts that read the array see the change.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileFlag
 {
    public short flagIndex;
    public boolean enabled;
    
    public TileFlag(final DataInputStream dataInputStream) {
        this.readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream dataInputStream) {
        try {
            this.flagIndex = dataInputStream.readShort();
            this.enabled = dataInputStream.readBoolean();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void apply() {
        if (this.enabled) {
            // flagIndex is a signed short; indexes past the flags array throw.
            TitleScreen.instance.flags[this.flagIndex] = 1;
        }
        else {
            TitleScreen.instance.flags[this.flagIndex] = 0;
        }
    }
}
