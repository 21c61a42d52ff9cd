/*
 * Holds a battle line-up read from a stream: player and enemy unit entries, a reward amount and a
 * difficulty byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Formation
{
    public BytePairs[] playerUnits;
    public BytePairs[] enemyUnits;
    public short rewardGold;
    public byte difficulty;

    public Formation(DataInputStream input) { this.readFrom(input); }

    private void readFrom(DataInputStream input)
    {
        try
        {
            // Each side is a count byte followed by that many BytePairs records; the order of
            // these reads is the stream layout.
            this.playerUnits = new BytePairs[input.readByte()];
            for (int i = 0; i < this.playerUnits.length; ++i) this.playerUnits[i] = new BytePairs(input);
            this.enemyUnits = new BytePairs[input.readByte()];
            for (int i = 0; i < this.enemyUnits.length; ++i) this.enemyUnits[i] = new BytePairs(input);
            this.rewardGold = input.readShort();
            this.difficulty = input.readByte();
        } catch (IOException e) { e.printStackTrace(); }
    }
}
