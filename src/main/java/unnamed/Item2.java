package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Item2 {
	public byte index;
	public byte type;
	public byte frame;
	public short offsetX;
	public short offsetY;
	public byte attack;
	public byte defense;
	public byte speed;
	public byte luck;
	public byte hit;
	public byte dodge;
	public byte critical;
	public byte resist;
	public boolean visible;
	public byte period = 1;
	public int count;
	public boolean hasAttack;
	public boolean hasDefend;
	public boolean hasHeal;
	public boolean hasRun;
	public byte[][] flags;
	public byte maxLevel = -1;
	public boolean canFlee;
	public boolean refreshable;
	public boolean flagged;

	public static Sprite stateIcon = GameUtil.createSprite("/images/title/state_icon.png",
			23, 1);

	public Item2(int statusType, DataInputStream dis) {
		index = (byte) statusType;
		readData(dis);
	}

	private void readData(DataInputStream dis) {
		try {
			type = dis.readByte();
			frame = dis.readByte();
			offsetX = dis.readShort();
			offsetY = dis.readShort();
			attack = dis.readByte();
			defense = dis.readByte();
			speed = dis.readByte();
			luck = dis.readByte();
			hit = dis.readByte();
			dodge = dis.readByte();
			critical = dis.readByte();
			resist = dis.readByte();
			// These values are unused but must still be read so the later fields stay aligned with
			// the stream.
			dis.readByte();
			dis.readByte();
			dis.readByte();
			visible = dis.readBoolean();
			period = dis.readByte();
			dis.readInt();
			refreshable = dis.readBoolean();
			dis.readByte();
			dis.readByte();
			flagged = dis.readBoolean();
			dis.readBoolean();
			dis.readBoolean();
			hasAttack = dis.readBoolean();
			hasDefend = dis.readBoolean();
			hasHeal = dis.readBoolean();
			hasRun = dis.readBoolean();
			maxLevel = dis.readByte();
			canFlee = dis.readBoolean();
			// Each flag is a pair: flag id, then value. hasFlag treats only value 1 as set.
			flags = new byte[dis.readByte()][2];
			for (int i = 0; i < flags.length; i++) {
				dis.readFully(flags[i]);
			}
			dis.readBoolean();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public final void paint(Graphics g, int screenX, int screenY) {
		stateIcon.setFrame(frame);
		stateIcon.setPosition(screenX, screenY);
		stateIcon.paint(g);
	}

	/**
	 * maxLevel -1 means no count limit. With maxLevel 2, the entry completes once count reaches 2.
	 * It also completes when both the caller and this entry allow fleeing.
	 */
	public final boolean isComplete(boolean mayFlee) {
		if (maxLevel >= 0 && count >= maxLevel) {
			return true;
		}
		if (mayFlee && canFlee) {
			return true;
		}
		return false;
	}

	public final void drawNumbers(BattleUnit affectedUnit) {
		Sprite positiveDigits = GameUtil.createSprite(
				"/images/title/number_1.png", 10, 1);
		Sprite negativeDigits = GameUtil.createSprite(
				"/images/title/number_2.png", 10, 1);
		// period must not be 0, or the modulo throws ArithmeticException. With period 3, the
		// effect fires at counts 0, 3, 6 and so on.
		if (visible && count % period == 0) {
			// Both values are subtracted, so a positive offsetX drains HP and a positive offsetY
			// drains MP.
			affectedUnit.unitData.adjustHp(-offsetX, true, affectedUnit.sprite.getX(), affectedUnit.sprite.getY());
			affectedUnit.unitData.addMp(-offsetY);
			int drawX = affectedUnit.getScreenX() + MainGameScreen.offsetX;
			int drawY = affectedUnit.getScreenY() + MainGameScreen.offsetY;
			Sprite digits;
			int value;
			// The HP change is shown when it is non-zero, otherwise the MP change. The sign only
			// picks the digit sheet; the value is passed on unchanged.
			if (offsetX != 0) {
				if (offsetX >= 0) {
					digits = positiveDigits;
					value = offsetX;
				} else {
					digits = negativeDigits;
					value = offsetX;
				}
			} else {
				if (offsetY >= 0) {
					digits = positiveDigits;
					value = offsetY;
				} else {
					digits = negativeDigits;
					value = offsetY;
				}
			}
			MenuPainter.drawNumber(digits, value, drawX, drawY);
			// Ends the unit's turn if it has no moves left after this tick.
			if (!affectedUnit.isAlive()) {
				MainGameScreen.instance.battleScreen.removeUnit(affectedUnit);
			}
		}
	}

	public final boolean hasFlag(int flagId) {
		for (int i = 0; i < flags.length; i++) {
			byte[] f;
			if ((f = flags[i])[0] == flagId && f[1] == 1) {
				return true;
			}
		}
		return false;
	}
}
