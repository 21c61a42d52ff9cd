/*
 * Sprite for one terrain tile whose kind byte selects a movement cost and two modifier values.
 * draw optionally paints a panel background, then two status icons (5 and 9), each followed by a
 * counter showing one of the values.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TerrainType extends Sprite {
	public byte kind;
	public byte extraHeight;

    public TerrainType(Image img, int frameWidth, int frameHeight, byte type) {
        super(img, frameWidth, frameHeight);
        kind = type;
		// Stores the sprite's y minus TileMap.SPRITE_H. The byte cast wraps values outside
		// -128 to 127.
		this.extraHeight = (byte) (frameHeight - TileMap.SPRITE_H);
	}

	public final void draw(Sprite numberSprite, int paintX, int paintY, boolean drawBackground) {
		if (drawBackground) {
			MenuPainter.drawPanel(MenuPainter.panelSprite, 0, 0,
					TitleScreen.screenWidth, 16);
		}
		MainGameScreen.instance.drawStatusIcon(5, paintX + 3, paintY + 1);
		MenuPainter.drawCounter(numberSprite, getOffsetX(), paintX + 34, paintY + 4);
		MainGameScreen.instance.drawStatusIcon(9, paintX + 43, paintY + 1);
		MenuPainter.drawCounter(numberSprite, getOffsetY(), paintX + 74, paintY + 4);
	}

	/**
	 * Kinds 4 and 6 cost 2, the other kinds from 1 to 7 cost 1, and any other kind returns -1.
	 */
	public final int getMoveCost() {
		switch (kind) {
		case 1:
			return 1;
		case 2:
			return 1;
		case 3:
			return 1;
		case 4:
			return 2;
		case 5:
			return 1;
		case 6:
			return 2;
		case 7:
			return 1;
		}
		return -1;
	}

	/**
	 * Both offset tables return 0 for kinds outside 1 to 7. Kind 4 gives the widest spread, +20
	 * and -20.
	 */
	private int getOffsetX() {
		switch (kind) {
		case 1:
			return 0;
		case 2:
			return 10;
		case 3:
			return -10;
		case 4:
			return 20;
		case 5:
			return 15;
		case 6:
			return -10;
		case 7:
			return 10;
		}
		return 0;
	}

	private int getOffsetY() {
		switch (kind) {
		case 1:
			return 10;
		case 2:
			return 0;
		case 3:
			return -10;
		case 4:
			return -20;
		case 5:
			return 10;
		case 6:
			return -10;
		case 7:
			return -10;
		}
		return 0;
	}
}
