package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A four-byte record read in order: kind, subKind, level, index.
 */
public final class PortalEntry {
    public byte kind;
    public byte subKind;
    public byte level;
    public byte index;

    public PortalEntry(DataInputStream in) {
        readFields(in);
    }

    /**
     * A read error is only printed. Fields not yet read keep their default of 0.
     */
    private void readFields(DataInputStream in) {
        try {
            kind = in.readByte();
            subKind = in.readByte();
            level = in.readByte();
            index = in.readByte();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Disables the menu first, then moves the camera to the matching unit. If StageFinder finds
     * nothing, the camera stays where it is.
     */
    public void activate() {
        MainGameScreen.instance.map.playerActive = false;
        BattleUnit u = StageFinder.find(kind, subKind, level, index);
        if (u != null) {
            MainGameScreen.instance.updateCameraTo(u.getScreenX(), u.getScreenY());
        }
    }
}
