/*
 * Reads a four-byte map effect record: effectId, an overlay timer value and a tile position. play
 * installs the effect as the map overlay and renders frames until one full cycle has played,
 * blocking the caller meanwhile.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BattleAction
 {
    public byte effectId;
    public byte overlayTimer;
    public byte x;
    public byte y;
    
    public BattleAction(final DataInputStream dataInputStream) {
    	readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream dataInputStream) {
        try {
            this.effectId = dataInputStream.readByte();
            this.overlayTimer = dataInputStream.readByte();
            this.x = dataInputStream.readByte();
            this.y = dataInputStream.readByte();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    // an overlayTimer of -1 clears the effect; otherwise frames are rendered until it has played once
    public final void play() {
        // An overlayTimer of -1 clears the current effect and plays nothing.
        if (this.overlayTimer == -1) {
            MainGameScreen.instance.map.overlay = null;
            return;
        }
        // The map's overlayTimer is copied from the record before the overlay is loaded and
        // placed.
        MainGameScreen.instance.map.overlayTimer = this.overlayTimer;
        MainGameScreen.instance.map.overlay = TitleScreen.instance.resources.loadMapEffect(this.effectId);
        MainGameScreen.instance.map.overlay.setTile(this.x, this.y);
        // The do-while renders at least one frame. It then keeps rendering until the overlay
        // sprite is back on frame 0 with its timer at 0, which MapEffect.update reaches after
        // wrapping its animation.
        do {
            MainGameScreen.instance.renderFrameTimed();
        } while (MainGameScreen.instance.map.overlay.sprite.getFrame() != 0 || MainGameScreen.instance.map.overlay.timer != 0);
    }
}
