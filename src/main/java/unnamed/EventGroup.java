/*
 * Reads a byte-counted array of BytePairs records, then a short that is discarded, then the
 * repeatable flag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EventGroup {
    public BytePairs[] entries;

    public boolean repeatable;

    public EventGroup(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            // The count is one signed byte; each BytePairs reads its own data from the stream.
            entries = new BytePairs[dis.readByte()];

            for (int i = 0; i < entries.length; i++) {
                entries[i] = new BytePairs(dis);
            }

            // 使わない値を読み飛ばす
            dis.readShort();

            repeatable = dis.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
