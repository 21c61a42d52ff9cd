package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class AreaSkillUse
 {
    public byte col;
    public byte row;
    public byte dirX;
    public byte dirY;
    public byte mode;
    public byte powerPercent;
    
    public AreaSkillUse(final DataInputStream dataInputStream) {
    	readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream is) {
        try {
            this.col = is.readByte();
            this.row = is.readByte();
            this.dirX = is.readByte();
            this.dirY = is.readByte();
            this.mode = is.readByte();
            this.powerPercent = is.readByte();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void useAreaSkill(final BattleUnit unit) {
        final BattleUnit find = StageFinder.find(this.col, this.row, this.dirX, this.dirY);
        if (find == null) {
            return;
        }
        final Behavior behavior = unit.homeLocation.lookupRecord();
        // Reach uses the unit's weapon range, unlike SkillUse which passes a fixed 100.
        if (behavior.canReach(unit.gridX, unit.gridY, find.gridX, find.gridY, MainGameScreen.instance.map, unit.unitData.profile.getTypeLimit())) {
            MainGameScreen.instance.cursor.state = 2;
            behavior.markRange(unit, unit.homeLocation, find.gridX, find.gridY);

			if (MainGameScreen.instance.cursor.findTargets(unit, unit.homeLocation)) {
                MainGameScreen.instance.battleScreen.deployment.resolveTurn(unit, MainGameScreen.instance.cursor.reachableUnits, unit.homeLocation);
                for (int i = 0; i < MainGameScreen.instance.cursor.reachableUnits.size(); ++i) {
                    final BattleUnit battleUnit = (BattleUnit) MainGameScreen.instance.cursor.reachableUnits.elementAt(i);
                    // Every collected target is put in state 1 before highlighting and damage are
                    // set.
                    battleUnit.state = 1;
                    switch (this.mode) {
                        case 1: {
                            battleUnit.disableHighlight();
                            break;
                        }
                        case 0: {
                            battleUnit.enableHighlight();
                            break;
                        }
                        case 2: {
                            battleUnit.enableEnemyHighlight();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // damage leaves the target at powerPercent of its max hp, never below zero
                   final int n = battleUnit.unitData.getMaxHp() * this.powerPercent / 100;
                    battleUnit.damage = (battleUnit.unitData.hp > n) ? (battleUnit.unitData.hp - n) : 0;
                }
               unit.startAreaAction(null, MainGameScreen.instance.cursor.reachableUnits, find.gridX, find.gridY);
            }
            
            // State is reset whether or not any targets were collected.
            MainGameScreen.instance.cursor.state = 0;
            MainGameScreen.instance.map.clearFlags();
        }
    }
}
