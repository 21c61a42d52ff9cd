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
       final EffectInfo skillEffect = TitleScreen.instance.chapters.findSkill(this.skillId);
        // Returns null when no unit matches, in which case the whole skill use is skipped.
        final BattleUnit find = StageFinder.find(this.col, this.row, this.dirX, this.dirY);
      
      if (find != null) { 
 		unit.activeSkillIndex = unit.unitData.getTertiaryItem();
        final Behavior behavior = unit.activeSkillIndex.getBehavior();
            if (behavior.canReach(unit.gridX, unit.gridY, find.gridX, find.gridY, MainGameScreen.instance.menu, 100)) {
                // Cursor mode 2 is set only while targets are collected and is always reset to 0
                // afterwards, even when no targets were found.
                MainGameScreen.instance.cursor.mode = 2;
                behavior.aimAt(unit, unit.activeSkillIndex, find.gridX, find.gridY);
               if (MainGameScreen.instance.cursor.collectTargets(unit, unit.activeSkillIndex)) {
             MainGameScreen.instance.roster.sprite.setAction(unit, MainGameScreen.instance.cursor.targets, unit.homeLocation);
             MainGameScreen.instance.roster.sprite.setView(0, 0, unit, MainGameScreen.instance.cursor.targets);
                   
           // The action starts only when target collection succeeded.
           unit.startAction(unit.activeSkillIndex, MainGameScreen.instance.cursor.targets, find.gridX, find.gridY, skillEffect);
                   }
               MainGameScreen.instance.cursor.mode = 0;
                MainGameScreen.instance.menu.refresh();
            }
        }
    }
}
