/*
 * Runs one of two event lists depending on a unit's remaining HP. trigger finds the unit through
 * StageFinder and picks branch 0 when it exists and its HP is at most hpPercent of its max HP,
 * else branch 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class BranchEvent
{
    public byte unitId;
    public byte hpPercent;
    public Vector[] branches;


    public BranchEvent(DataInputStream input)
    {
        this.branches = new Vector[2];
        this.readFrom(input);
    }

    private void readFrom(DataInputStream input)
    {
        try
        {
            this.unitId = input.readByte();
            this.hpPercent = input.readByte();
            for (int i = 0; i < this.branches.length; ++i)
            {
                this.branches[i] = new Vector();
                int count = input.readShort();
                for (int k = 0; k < count; ++k)
                {
                    Trigger.readEvent(this.branches[i], input, input.readByte());
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public final void trigger(ActionGroup group)
    {
        BattleUnit unit;
        // Cross-multiplying avoids division: hp 30, max 120 and hpPercent 25 give 3000 <= 3000, so
        // branch 0; a missing unit always gives branch 1.
        boolean condition = ((unit = StageFinder.find((byte) 0, this.unitId, (byte) 0, (byte) 0)) != null)
                && unit.unitData.hp * 100 <= unit.unitData.getMaxHp() * this.hpPercent;
        Trigger.runEvents(this.branches[condition ? 0 : 1], group);
    }
}
