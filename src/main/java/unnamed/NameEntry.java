package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads gridX, gridY and a UTF name in that order; on failure, later fields keep defaults.
 */
public final class NameEntry {

    public byte gridX;
    public byte gridY;
    public String name;

    public NameEntry(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            this.gridX = dis.readByte();
            this.gridY = dis.readByte();
            this.name = dis.readUTF();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
