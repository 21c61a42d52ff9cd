/*
 * Reads a map name. resetStage stops whichever loop is active, loads that map, moves the cursor to
 * 0,0, drops every unit from the screen's unit list and requests garbage collection.
 */
package unnamed;

import java.io.DataInputStream;

public final class StageReset
 {
    public String mapName;
    
    public StageReset(final DataInputStream dataInputStream) {
    	readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream dataInputStream) {
        try {
            this.mapName = dataInputStream.readUTF();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void resetStage() {
        // In a battle the battle stops and its event queue is cleared; otherwise the world map
        // stops.
        if (MainGameScreen.instance.battleScreen != null) {
            MainGameScreen.instance.battleScreen.running = false;
           BattleUnit.events.removeAllElements();
        }
        else {
            MainGameScreen.instance.menuController.running = false;
        }
        // The map is loaded only after the running flag is cleared, so the stopped loop does not
        // draw the new map.
        MainGameScreen.instance.map.loadMap(this.mapName);
        MainGameScreen.instance.cursor.cursorX = 0;
        MainGameScreen.instance.cursor.cursorY = 0;
        // The unit list is emptied after the load, so the new stage starts with no units until
        // something adds them.
        MainGameScreen.instance.units.removeAllElements();
        System.gc();
    }
}
