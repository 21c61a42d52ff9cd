/*
 * Reads a chapter record in stream order: name, level, hidden flag, three extra bytes, then a
 * byte-counted array of Formation records that each read themselves.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ChapterInfo {

    public String name = "";

    public byte level = 1;

    public boolean hidden;

    public byte extraB;
    public byte extraC;
    public byte extraD;

    public Formation[] points;

    public ChapterInfo(DataInputStream dis){
        read(dis);
    }

    private void read(DataInputStream dis){
        try {
            this.name = dis.readUTF();
            this.level = dis.readByte();
            this.hidden = dis.readBoolean();

            this.extraB = dis.readByte();
            this.extraC = dis.readByte();
            this.extraD = dis.readByte();

            this.points = new Formation[dis.readByte()];
            for (int i = 0; i < points.length; i++) {
                this.points[i] = new Formation(dis);
            }
        } catch (IOException e) {
            // On failure, fields not yet read keep their defaults, such as an empty name and level
            // 1.
            e.printStackTrace();
        }
    }
}
