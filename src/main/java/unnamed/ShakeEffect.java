/*
 * Reads amplitude, delay and count from a stream; shake then jolts the screen horizontally for
 * that many frames.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ShakeEffect {
    
    public byte amplitude;
    
    public int delay;
    
    public byte count;

    
    
    public ShakeEffect(DataInputStream stream) {
        readData(stream);
    }
    
    private void readData(DataInputStream stream) {
        try {
            amplitude = stream.readByte();
            delay = stream.readInt();
            count = stream.readByte();
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }

    
    
    public final void shake() {
        // left : 1, right : 0;
        int prev = MainGameScreen.offsetX;
        for (int i = 0, dir = 1; i < count; i++) {
            if (dir != 0) {
                // Frames alternate around the saved offset, which is restored after each frame:
                // from 0 with amplitude 4 they go -4, +4, -4.
                MainGameScreen.offsetX -= amplitude;
                dir = 0;
            } else {
                MainGameScreen.offsetX += amplitude;
                dir = 1;
            }
            final int usedTime = MainGameScreen.instance.renderFrameTimed();
            // Pads each frame to delay milliseconds: a delay of 50 with a 20 ms render sleeps 30.
            if (delay > usedTime) {
                GameUtil.sleep(delay - usedTime);
            }
            MainGameScreen.offsetX = prev;
        }
    }

}
