package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Teaches a party member a tactic or takes one away.
 */
public final class SkillEvent {

    // PlayerCharacter index of the party member
    public byte member;

    /**
     * 0:習得
     * 1:忘却
     */
    public byte action;

    public byte skillId;

    public SkillEvent(DataInputStream dis) {
        read(dis);
    }

    /**
     * A read error is printed and leaves the unread fields at 0.
     */
    private void read(DataInputStream dis) {
        try {
            member = dis.readByte();
            action = dis.readByte();
            skillId = dis.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A member not in the party is skipped.
     */
    public final void apply() {
        BattleUnit unit = MainGameScreen.instance.roster.findMember(member);
        if (unit == null)
            return;
        // Any action other than 0 removes the tactic, not only 1.
        if (action == 0) {
            unit.unitData.addTactic(skillId);
        } else {
            unit.unitData.removeTactic(skillId);
        }
    }
}
