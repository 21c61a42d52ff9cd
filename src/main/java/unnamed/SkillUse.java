/*
 * Reads a scripted item-skill use. The record is a target locator of mode, mapId, groupId and
 * subId, plus the id of an effect definition. useSkill loads that effect and finds the target,
 * then sets the acting unit's scriptSkill from its item skill and tests reach. If the target is
 * reachable, it collects targets in the marked range, resolves the turn, shows the battle menu and
 * starts the action with the loaded effect. It finishes by resetting the cursor and map flags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SkillUse
 {
    public byte mode;
    public byte mapId;
    public byte groupId;
    public byte subId;
 public byte itemId;
    
    public SkillUse(final DataInputStream dataInputStream) {
    	readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream is) {
        try {
            this.mode = is.readByte();
            this.mapId = is.readByte();
            this.groupId = is.readByte();
            this.subId = is.readByte();
           this.itemId = is.readByte();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void useSkill(final BattleUnit unit) {
       // The effect is loaded before the target lookup, so it is loaded even when no target is
       // found.
       final EffectInfo skillEffect = TitleScreen.instance.resources.loadThing(this.itemId);
        final BattleUnit target = StageFinder.find(this.mode, this.mapId, this.groupId, this.subId);
      
      if (target != null) { 
 		// unit.scriptSkill is replaced only when a target exists, and it stays set after this
 		// method returns.
 		unit.scriptSkill = unit.unitData.getItemSkill();
        final Behavior behavior = unit.scriptSkill.lookupRecord();
            // The reach test uses a fixed height limit of 100 rather than the weapon's limit.
            if (behavior.canReach(unit.gridX, unit.gridY, target.gridX, target.gridY, MainGameScreen.instance.map, 100)) {
                // Cursor state 2 is set only while targets are collected and is always reset to 0
                // afterwards, even when no targets were found.
                MainGameScreen.instance.cursor.state = 2;
                behavior.markRange(unit, unit.scriptSkill, target.gridX, target.gridY);
               if (MainGameScreen.instance.cursor.findTargets(unit, unit.scriptSkill)) {
             MainGameScreen.instance.battleScreen.battle.resolveTurn(unit, MainGameScreen.instance.cursor.reachableUnits, unit.attackSkill);
             // The battle menu is shown after the turn is resolved and before the action animation
             // starts.
             MainGameScreen.instance.battleScreen.battle.showBattleMenu(0, 0, unit, MainGameScreen.instance.cursor.reachableUnits);
                   
           unit.startAction(unit.scriptSkill, MainGameScreen.instance.cursor.reachableUnits, target.gridX, target.gridY, skillEffect);
                   }
               MainGameScreen.instance.cursor.state = 0;
                MainGameScreen.instance.map.clearFlags();
            }
        }
    }
}
