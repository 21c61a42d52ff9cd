/*
 * Reads a flag index and a value; apply writes the value into TitleScreen.instance.flags at that
 * index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FlagSetter {

    public short flagIndex;
    public byte flagValue;

    public FlagSetter(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {

            // フラグ Index
            flagIndex = dis.readShort();

            // 値
            flagValue = dis.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * フラグを変更する
     *
     */
    public final void apply() {
        // The index must fall within the flags array.
        TitleScreen.instance.flags[flagIndex] = flagValue;

    }
}
