package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A scripted attack: mode, mapId, groupId and subId find the target as StageFinder.find does,
 * skillId selects the skill, and hpPercent sets the target HP as a percent of max HP.
 */
public final class AttackAction {
    
    public byte mode, mapId;
    
    public byte groupId, subId;
    
    public byte skillId;
    
    public byte hitMode;
    
    public byte hpPercent;

    
    
    public AttackAction(DataInputStream stream) {
        readData(stream);
    }
    
    private void readData(DataInputStream stream) {
        try {
            mode = stream.readByte();
            mapId = stream.readByte();
            groupId = stream.readByte();
            subId = stream.readByte();
            skillId = stream.readByte();
            hitMode = stream.readByte();
            hpPercent = stream.readByte();
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }

    
    /**
     * Does nothing if no target is found or the skill cannot reach it from the actor's cell.
     */
    public final void performAttack(BattleUnit actor) {
        BattleUnit target = StageFinder.find(mode, mapId, groupId, subId);
        if (target != null) {
            Skill skill = TitleScreen.instance.resources.loadSkill(skillId);
            Behavior reach = skill.lookupRecord();
            if (reach.canReach(actor.gridX, actor.gridY, target.gridX,  target.gridY,  MainGameScreen.instance.map, 100)) {
                // Cursor state 2 is set only while targets are found; it is put back to 0
                // afterwards whether or not any were found.
                MainGameScreen.instance.cursor.state = 0x2;
                reach.markRange(actor, skill, target.gridX, target.gridY);
                if (MainGameScreen.instance.cursor.findTargets(actor, skill)) {
                    MainGameScreen.instance.battleScreen.battle.resolveTurn(
                            actor, MainGameScreen.instance.cursor.reachableUnits, skill);
                    for (int i = 0; i < MainGameScreen.instance.cursor.reachableUnits.size(); i++) {
                        BattleUnit unit = (BattleUnit) MainGameScreen.instance.cursor.reachableUnits.elementAt(i);
                        switch (hitMode) {
                        case 0x0:
                            unit.markHit();
                            break;
                        case 0x1:
                            unit.markMiss();
                            break;
                        case 0x2:
                            unit.markBlocked();
                            break;
                        }
                        // Damage is set so that hp ends at hpPercent% of max HP. For example, max 200
                        // with hpPercent 50 gives 100: a unit at 150 takes a hit of 50 (hitType 1),
                        // and one at 60 gets 40 back (hitType 0).
                        int hp = unit.unitData.getMaxHp() * hpPercent / 100;
                        if (hp > unit.unitData.hp) {
                            unit.hitType = 0;
                            unit.damage = hp - unit.unitData.hp;
                        } else {
                            unit.hitType = 1;
                            unit.damage = unit.unitData.hp - hp;
                        }
                    }
                    actor.startAction(skill, MainGameScreen.instance.cursor.reachableUnits, target.gridX, target.gridY);
                }
                MainGameScreen.instance.cursor.state = 0x0;
                MainGameScreen.instance.map.clearFlags();
            }
        }
    }

}
