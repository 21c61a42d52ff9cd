/*
 * Reads a map name and, when applied, shows it as the map message.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StageWarp
{
    public String mapName = "";

    public StageWarp(DataInputStream input) { this.readFrom(input); }

    private void readFrom(DataInputStream input)
    {
        try
        {
            this.mapName = input.readUTF();
            // Two bytes after the name are read and discarded so the stream stays aligned for the
            // next event.
            input.readByte();
            input.readByte();
        } catch (IOException e) { e.printStackTrace(); }
    }

    public final void apply()
    {
        MainGameScreen.instance.map.message = this.mapName;
        MainGameScreen.instance.map.showMapMessage();
    }
}
