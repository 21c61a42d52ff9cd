package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A scripted attack: from and to give a search area for the target, combatIndex selects the skill,
 * and ratio sets the target HP as a percent of max HP.
 */
public final class AttackAction {
    
    public byte fromX, fromY;
    
    public byte toX, toY;
    
    public byte combatIndex;
    
    public byte actionType;
    
    public byte ratio;

    
    
    public AttackAction(DataInputStream stream) {
        readData(stream);
    }
    
    private void readData(DataInputStream stream) {
        try {
            fromX = stream.readByte();
            fromY = stream.readByte();
            toX = stream.readByte();
            toY = stream.readByte();
            combatIndex = stream.readByte();
            actionType = stream.readByte();
            ratio = stream.readByte();
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }

    
    /**
     * Does nothing if no target is found or the skill cannot reach it from the actor's cell.
     */
    public final void performAttack(BattleUnit actor) {
        BattleUnit target = StageFinder.find(fromX, fromY, toX, toY);
        if (target != null) {
            Skill combat = TitleScreen.instance.resources.loadSkill(combatIndex);
            Behavior countdown = combat.lookupRecord();
            if (countdown.canReach(actor.gridX, actor.gridY, target.gridX,  target.gridY,  MainGameScreen.instance.map, 100)) {
                // Cursor state 2 is set only while targets are found; it is put back to 0
                // afterwards whether or not any were found.
                MainGameScreen.instance.cursor.state = 0x2;
                countdown.markRange(actor, combat, target.gridX, target.gridY);
                if (MainGameScreen.instance.cursor.findTargets(actor, combat)) {
                    MainGameScreen.instance.battleScreen.deployment.resolveTurn(
                            actor, MainGameScreen.instance.cursor.reachableUnits, combat);
                    for (int i = 0; i < MainGameScreen.instance.cursor.reachableUnits.size(); i++) {
                        BattleUnit unit = (BattleUnit) MainGameScreen.instance.cursor.reachableUnits.elementAt(i);
                        switch (actionType) {
                        case 0x0:
                            unit.enableHighlight();
                            break;
                        case 0x1:
                            unit.disableHighlight();
                            break;
                        case 0x2:
                            unit.enableEnemyHighlight();
                            break;
                        }
                        // Damage is set so that hp ends at ratio% of max HP. For example, max 200
                        // with ratio 50 gives 100: a unit at 150 takes a hit of 50 (hitType 1),
                        // and one at 60 gets 40 back (hitType 0).
                        int hp = unit.unitData.getMaxHp() * ratio / 100;
                        if (hp > unit.unitData.hp) {
                            unit.hitType = 0;
                            unit.damage = hp - unit.unitData.hp;
                        } else {
                            unit.hitType = 1;
                            unit.damage = unit.unitData.hp - hp;
                        }
                    }
                    actor.startAction(combat, MainGameScreen.instance.cursor.reachableUnits, target.gridX, target.gridY);
                }
                MainGameScreen.instance.cursor.state = 0x0;
                MainGameScreen.instance.map.clearFlags();
            }
        }
    }

}
