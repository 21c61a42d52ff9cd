package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads kind, level and a UTF name in that order; on failure, later fields keep defaults.
 */
public final class NameEntry {

    public byte kind;
    public byte level;
    public String name;

    public NameEntry(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            this.kind = dis.readByte();
            this.level = dis.readByte();
            this.name = dis.readUTF();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
