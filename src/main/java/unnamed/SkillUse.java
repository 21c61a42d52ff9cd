package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SkillUse
 {
    public byte col;
    public byte row;
    public byte dirX;
    public byte dirY;
 public byte skillId;
    
    public SkillUse(final DataInputStream dataInputStream) {
    	readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream is) {
        try {
            this.col = is.readByte();
            this.row = is.readByte();
            this.dirX = is.readByte();
            this.dirY = is.readByte();
           this.skillId = is.readByte();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void useSkill(final BattleUnit unit) {
       final EffectInfo skillEffect = TitleScreen.instance.resources.loadThing(this.skillId);
        // Returns null when no unit matches, in which case the whole skill use is skipped.
        final BattleUnit find = StageFinder.find(this.col, this.row, this.dirX, this.dirY);
      
      if (find != null) { 
 		unit.activeSkillIndex = unit.unitData.getTertiaryItem();
        final Behavior behavior = unit.activeSkillIndex.lookupRecord();
            if (behavior.canReach(unit.gridX, unit.gridY, find.gridX, find.gridY, MainGameScreen.instance.map, 100)) {
                // Cursor state 2 is set only while targets are collected and is always reset to 0
                // afterwards, even when no targets were found.
                MainGameScreen.instance.cursor.state = 2;
                behavior.markRange(unit, unit.activeSkillIndex, find.gridX, find.gridY);
               if (MainGameScreen.instance.cursor.findTargets(unit, unit.activeSkillIndex)) {
             MainGameScreen.instance.battleScreen.deployment.resolveTurn(unit, MainGameScreen.instance.cursor.reachableUnits, unit.homeLocation);
             MainGameScreen.instance.battleScreen.deployment.showBattleMenu(0, 0, unit, MainGameScreen.instance.cursor.reachableUnits);
                   
           // The action starts only when target collection succeeded.
           unit.startAction(unit.activeSkillIndex, MainGameScreen.instance.cursor.reachableUnits, find.gridX, find.gridY, skillEffect);
                   }
               MainGameScreen.instance.cursor.state = 0;
                MainGameScreen.instance.map.clearFlags();
            }
        }
    }
}
