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
        // With a save present the event queue is cleared; otherwise only the roster is
        // deactivated.
        if (MainGameScreen.instance.menu.hasSave) {
            MainGameScreen.instance.altScene.flags = false;
           BattleUnit.events.removeAllElements();
        }
        else {
            MainGameScreen.instance.roster.active = false;
        }
        MainGameScreen.instance.menu.loadMap(this.mapName);
        MainGameScreen.instance.cursor.x = 0;
        MainGameScreen.instance.cursor.y = 0;
        MainGameScreen.instance.queuedActions.removeAllElements();
        // Clearing queued actions before the collection hint lets the old stage's objects be
        // freed.
        System.gc();
    }
}
