/*
 * Reads one portal record from a stream. When activated, it clears the map's playerActive flag and
 * moves the camera to the unit StageFinder.find returns for the four stored bytes, if there is
 * one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A four-byte record read in order: mode, mapId, groupId, subId.
 */
public final class PortalEntry {
    public byte mode;
    public byte mapId;
    public byte groupId;
    public byte subId;

    public PortalEntry(DataInputStream in) {
        readFields(in);
    }

    /**
     * A read failure is only printed; any field not yet read stays 0.
     */
    private void readFields(DataInputStream in) {
        try {
            mode = in.readByte();
            mapId = in.readByte();
            groupId = in.readByte();
            subId = in.readByte();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void activate() {
        MainGameScreen.instance.map.playerActive = false;
        BattleUnit u = StageFinder.find(mode, mapId, groupId, subId);
        if (u != null) {
            MainGameScreen.instance.updateCameraTo(u.getScreenX(), u.getScreenY());
        }
    }
}
