package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BattleAction
 {
    public byte effectId;
    public byte state;
    public byte x;
    public byte y;
    
    public BattleAction(final DataInputStream dataInputStream) {
    	readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream dataInputStream) {
        try {
            this.effectId = dataInputStream.readByte();
            this.state = dataInputStream.readByte();
            this.x = dataInputStream.readByte();
            this.y = dataInputStream.readByte();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    // a state of -1 clears the effect; otherwise frames are rendered until it has played once
    public final void play() {
        // A state of -1 clears the current effect and plays nothing.
        if (this.state == -1) {
            MainGameScreen.instance.map.overlay = null;
            return;
        }
        MainGameScreen.instance.map.overlayTimer = this.state;
        MainGameScreen.instance.map.overlay = TitleScreen.instance.resources.loadMapEffect(this.effectId);
        MainGameScreen.instance.map.overlay.setTile(this.x, this.y);
        // Renders until the effect is back on frame 0 with a zero timer; since the first frame
        // starts there, do-while guarantees at least one frame.
        do {
            MainGameScreen.instance.renderFrameTimed();
        } while (MainGameScreen.instance.map.overlay.sprite.getFrame() != 0 || MainGameScreen.instance.map.overlay.timer != 0);
    }
}
