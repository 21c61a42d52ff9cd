package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Pans the camera to a cell and puts the cursor there.
 */
public final class CameraEvent {

    public byte x;
    public byte y;

    public CameraEvent(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            x = dis.readByte();
            y = dis.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void play() {
        // The cursor moves to the stored cell and the camera follows it.
        MainGameScreen.instance.moveCursorTo(x, y);
    }
}
