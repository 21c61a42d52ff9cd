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
        if (MainGameScreen.instance.altScene != null) {
            MainGameScreen.instance.altScene.running = false;
           BattleUnit.events.removeAllElements();
        }
        else {
            MainGameScreen.instance.primaryScene.running = false;
        }
        MainGameScreen.instance.menu.loadMap(this.mapName);
        MainGameScreen.instance.cursor.cursorX = 0;
        MainGameScreen.instance.cursor.cursorY = 0;
        MainGameScreen.instance.items.removeAllElements();
        // Clearing queued actions before the collection hint lets the old stage's objects be
        // freed.
        System.gc();
    }
}
