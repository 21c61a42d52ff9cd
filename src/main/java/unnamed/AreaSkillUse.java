/*
 * Reads one scripted area attack and replays it against the map. The record is six bytes: a target
 * locator made of mode, mapId, groupId and subId, plus hitMode and hpPercent. useAreaSkill finds
 * the target through StageFinder and tests reach with the acting unit's attack skill. If the
 * target is reachable, it puts the cursor into target-collection state and marks the skill's
 * range. For every unit caught in that range, it forces the outcome and damage from the record
 * instead of rolling them. It then starts the area animation and clears the cursor state and map
 * flags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class AreaSkillUse
 {
    public byte mode;
    public byte mapId;
    public byte groupId;
    public byte subId;
    public byte hitMode;
    public byte hpPercent;
    
    /**
     * Fields are read in stream order, so the layout is fixed at six consecutive bytes.
     */
    public AreaSkillUse(final DataInputStream dataInputStream) {
    	readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream is) {
        try {
            this.mode = is.readByte();
            this.mapId = is.readByte();
            this.groupId = is.readByte();
            this.subId = is.readByte();
            this.hitMode = is.readByte();
            this.hpPercent = is.readByte();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void useAreaSkill(final BattleUnit unit) {
        // When no unit matches the locator, the method returns before touching the cursor or map
        // flags.
        final BattleUnit target = StageFinder.find(this.mode, this.mapId, this.groupId, this.subId);
        if (target == null) {
            return;
        }
        final Behavior behavior = unit.attackSkill.lookupRecord();
        // The reach test uses the weapon's height limit. An unreachable target leaves the cursor
        // state and map flags exactly as they were.
        if (behavior.canReach(unit.gridX, unit.gridY, target.gridX, target.gridY, MainGameScreen.instance.map, unit.unitData.weapon.getHeightLimit())) {
            // State 2 must be set before markRange and findTargets, because the marked range is
            // what decides which units land in reachableUnits.
            MainGameScreen.instance.cursor.state = 2;
            behavior.markRange(unit, unit.attackSkill, target.gridX, target.gridY);

			if (MainGameScreen.instance.cursor.findTargets(unit, unit.attackSkill)) {
                // The battle resolves the turn against the collected units first. The loop below
                // then overwrites each unit's marks and damage with the scripted values.
                MainGameScreen.instance.battleScreen.battle.resolveTurn(unit, MainGameScreen.instance.cursor.reachableUnits, unit.attackSkill);
                for (int i = 0; i < MainGameScreen.instance.cursor.reachableUnits.size(); ++i) {
                    final BattleUnit battleUnit = (BattleUnit) MainGameScreen.instance.cursor.reachableUnits.elementAt(i);
                    // Every collected target gets blinkFrames 1 before highlighting and damage are
                    // set.
                    battleUnit.blinkFrames = 1;
                    // hitMode 0 marks a hit, 1 a miss and 2 a block. Any other value leaves the
                    // unit unmarked but still sets its damage.
                    switch (this.hitMode) {
                        case 1: {
                            battleUnit.markMiss();
                            break;
                        }
                        case 0: {
                            battleUnit.markHit();
                            break;
                        }
                        case 2: {
                            battleUnit.markBlocked();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // damage leaves the target at hpPercent of its max hp, never below zero
                   final int hp = battleUnit.unitData.getMaxHp() * this.hpPercent / 100;
                    // For example, with max hp 200 and hpPercent 25, the floor is 50. A unit at
                    // 120 hp takes 70 damage, and a unit at 40 hp takes 0.
                    battleUnit.damage = (battleUnit.unitData.hp > hp) ? (battleUnit.unitData.hp - hp) : 0;
                }
               // The animation receives the same reachableUnits vector whose entries were just
               // marked, so the marks above must be in place before this call.
               unit.startAreaAction(null, MainGameScreen.instance.cursor.reachableUnits, target.gridX, target.gridY);
            }
            
            // State is reset whether or not any targets were collected.
            MainGameScreen.instance.cursor.state = 0;
            // Clearing the map flags removes the range marking left by markRange.
            MainGameScreen.instance.map.clearFlags();
        }
    }
}
