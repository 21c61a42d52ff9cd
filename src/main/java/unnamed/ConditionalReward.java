/*
 * Reads a scripted branch and, when applied, runs one of two event lists depending on the battle
 * state. The record holds a kind, an index, a length-prefixed requirement mask, a percentage, and
 * then two event lists. Each list is a short count followed by events, each decoded by
 * Trigger.readEvent from a leading type byte. apply picks branches[0] when the condition for the
 * kind holds and branches[1] otherwise, then runs it through Trigger.runEvents.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class ConditionalReward
 {
    public byte kind;
    public byte index;
    public byte[] requirements;
    public byte percent;
    public Vector[] branches;
    
    public ConditionalReward(final DataInputStream dataInputStream) {
        this.branches = new Vector[2];
        this.readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream dataInputStream) {
        try {
            this.kind = dataInputStream.readByte();
            this.index = dataInputStream.readByte();
            // The requirement mask is length-prefixed by a single signed byte.
            this.requirements = new byte[dataInputStream.readByte()];
            dataInputStream.readFully(this.requirements);
            this.percent = dataInputStream.readByte();
            for (int i = 0; i < this.branches.length; ++i) {
                this.branches[i] = new Vector();
                for (int count = dataInputStream.readShort(), j = 0; j < count; ++j) {
                    Trigger.readEvent(this.branches[i], dataInputStream, dataInputStream.readByte());
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    // runs the first branch when the condition holds, the second otherwise
    public final void apply(final ActionGroup actionGroup) {
        Vector branch = null;
        switch (this.kind) {
            case 0: {
                branch = (MainGameScreen.instance.battleScreen.noEnemiesLeft() ? this.branches[0] : this.branches[1]);
                break;
            }
            case 1: {
                // Kind 1 tests for the absence of units from the team given by index.
                branch = (MainGameScreen.instance.battleScreen.noUnitOfTeam(this.index) ? this.branches[0] : this.branches[1]);
                break;
            }
            case 2: {
                boolean condition = true;
                final UnitList group = MainGameScreen.instance.battleScreen.findSquadById(this.index);
                // Kind 2 walks the squad given by index. Only units whose requirement byte is 1
                // are checked, and each must be at or below percent of its max hp. For example,
                // with max hp 80 and percent 50, a unit at 40 hp passes (4000 is not above 4000)
                // and a unit at 41 fails.
                for (int i = 0; i < group.units.size(); ++i) {
                    if (this.requirements[i] == 1) {
                        final BattleUnit battleUnit = (BattleUnit) group.units.elementAt(i);
                        if (battleUnit.unitData.hp * 100 > battleUnit.unitData.getMaxHp() * this.percent) {
                            condition = false;
                        }
                    }
                }
                branch = (condition ? this.branches[0] : this.branches[1]);
                break;
            }
            default: {
                // An unknown kind runs neither branch.
                return;
            }
        }
        Trigger.runEvents(branch, actionGroup);
    }
}
