/*
 * Defines a timed sprite animation shown on one map tile. The stream gives an image name and a
 * per-frame timing table, and the timing table's length also sets the sprite's frame count.
 * update, called once per rendered frame, positions and draws the sprite over its tile, adds the
 * last frame time to timer, and advances the frame when the current frame's time is exceeded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.game.Sprite;

public final class MapEffect
{
    public Sprite sprite;
    public short[] frameTimes;
    public byte tileX;
    public byte tileY;
    public int timer;
    
    public MapEffect(final DataInputStream dataInputStream) {
        this.readFrom(dataInputStream);
    }
    
    public final void setTile(final byte x, final byte y) {
        this.tileX = x;
        this.tileY = y;
    }
    
    private void readFrom(final DataInputStream dataInputStream) {
        try {
            final String imageName = dataInputStream.readUTF();
            this.frameTimes = new short[dataInputStream.readByte()];
            this.sprite = GameUtil.createSprite("/images/mapeffect/" + imageName, this.frameTimes.length, 1);
            for (int i = 0; i < this.frameTimes.length; ++i) {
                // frameTimes[i] is the time frame i stays on screen, compared against the sum of
                // lastFrameTime values.
                this.frameTimes[i] = dataInputStream.readShort();
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    // draws the current frame and returns true once the animation has wrapped around
    public final boolean update() {
        
        int pixelX = TileMap.screenX(this.tileX, this.tileY);
        final int baseX = pixelX + MainGameScreen.offsetX;
        final int baseY = MainGameScreen.instance.map.screenY(this.tileX, this.tileY, MainGameScreen.instance.map.getCellHeight(this.tileX, this.tileY)) + MainGameScreen.offsetY;
        // Centres the sprite horizontally on the tile: a sprite 16 pixels wider than a tile shifts
        // 8 pixels left.
        pixelX = baseX - (this.sprite.getWidth() - TileMap.TILE_WIDTH) / 2;
        // Aligns the sprite's bottom with the tile sprite height, so taller effects extend upward.
        final int spriteY = baseY - (this.sprite.getHeight() - TileMap.SPRITE_H);
        this.sprite.setPosition(pixelX, spriteY);
        this.sprite.paint(MainGameScreen.instance.graphics);
        this.timer += MainGameScreen.instance.lastFrameTime;
        // The comparison is strict, and the reset discards any overshoot instead of carrying it to
        // the next frame.
        if (this.timer > this.frameTimes[this.sprite.getFrame()]) {
            this.timer = 0;
            this.sprite.nextFrame();
            // Sprite.nextFrame wraps from the last frame back to 0, so landing on 0 here means one
            // full cycle has finished.
            if (this.sprite.getFrame() == 0) {
                return true;
            }
        }
        return false;
    }
}
