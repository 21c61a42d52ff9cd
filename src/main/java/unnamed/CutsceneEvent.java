package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A text scene between maps: the lines scroll up over black; a key cuts it short.
 */
public final class CutsceneEvent {

    public Vector lines = new Vector();

    public CutsceneEvent(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            // The count is a signed byte. A value above 127 reads as negative, so no lines are
            // read.
            byte count = dis.readByte();
            for (int i = 0; i < count; i++) {
                lines.addElement(dis.readUTF());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void play() {
        MenuPainter.scrollCredits(lines);
    }
}
