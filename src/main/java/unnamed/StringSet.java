package unnamed;

import java.io.DataInputStream;

/**
 * A list of strings from the stream, given to the battle screen as names (type 0) or labels (type 1).
 */
public final class StringSet {
    public byte type;
    public String[] values;

    public StringSet(DataInputStream in) {
        read(in);
    }

    private void read(DataInputStream in) {
        try {
            this.type = in.readByte();

            // The count is a signed byte; a negative value throws and leaves values null.
            this.values = new String[in.readByte()];

            for (int i = 0; i < values.length; i++) {
                this.values[i] = in.readUTF();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Other types do nothing; the array is shared, not copied.
     */
    public final void apply() {
        switch (type){
            case 0:
                MainGameScreen.instance.battleScreen.upperText = values;
                break;
            case 1:
                MainGameScreen.instance.battleScreen.lowerText = values;
                break;
        }
    }
}
