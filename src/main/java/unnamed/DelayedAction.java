/*
 * Reads a wait instruction made of a kind byte and an int duration. execute blocks through
 * MenuPainter for duration / 30 frames. Kind 0 waits the full count, kind 1 may end early on a
 * key, and other kinds do nothing.
 */
package unnamed;

import java.io.DataInputStream;

public final class DelayedAction
 {
    public byte kind;
    public int duration;
    
    public DelayedAction(final DataInputStream dataInputStream) {
        this.readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream dataInputStream) {
        try {
            this.kind = dataInputStream.readByte();
            this.duration = dataInputStream.readInt();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void execute() {
        switch (this.kind) {
            case 0: {
                // Integer division drops the remainder: a duration of 900 gives 30 frames, and
                // anything under 30 gives 0.
                MenuPainter.waitFrames(this.duration / 30);
                return;
            }
            case 1: {
                MenuPainter.waitFramesOrKey(this.duration / 30);
                break;
            }
            default: {
                break;
            }
        }
    }
}
