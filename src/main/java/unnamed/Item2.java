/*
 * Holds one status-effect definition read from a binary stream and applies it to a battle unit.
 * readData consumes a fixed sequence of fields and reads and discards several of them so later
 * fields stay aligned. It then reads a count-prefixed list of (flag id, value) pairs. On each
 * tick, applyTick drains HP and MP on the period's schedule, shows the amount over the unit and
 * removes the unit if it dies; isComplete then decides expiry from count and duration. paint draws
 * the effect's frame from the shared stateIcon sprite.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Item2 {
	public byte index;
	public byte type;
	public byte frame;
	public short hpDrain;
	public short mpDrain;
	public byte attack;
	public byte magic;
	public byte accuracy;
	public byte evasion;
	public byte hit;
	public byte dodge;
	public byte critical;
	public byte move;
	public boolean hasDrain;
	public byte period = 1;
	public int count;
	public boolean hasAttack;
	public boolean hasDefend;
	public boolean hasHeal;
	public boolean skipsTurn;
	public byte[][] blockedStatuses;
	public byte duration = -1;
	public boolean canFlee;
	public boolean refreshable;
	public boolean confuses;

	/**
	 * Shared by all instances: paint sets its frame and position before each draw, so it holds
	 * only the last painted state.
	 */
	public static Sprite stateIcon = GameUtil.createSprite("/images/title/state_icon.png",
			23, 1);

	public Item2(int statusType, DataInputStream dis) {
		index = (byte) statusType;
		readData(dis);
	}

	/**
	 * The read order must match the data layout byte for byte, and the discarded reads keep later
	 * fields aligned. On an IOException the remaining fields keep their initial values, so
	 * blockedStatuses can stay null.
	 */
	private void readData(DataInputStream dis) {
		try {
			type = dis.readByte();
			frame = dis.readByte();
			hpDrain = dis.readShort();
			mpDrain = dis.readShort();
			attack = dis.readByte();
			magic = dis.readByte();
			accuracy = dis.readByte();
			evasion = dis.readByte();
			hit = dis.readByte();
			dodge = dis.readByte();
			critical = dis.readByte();
			move = dis.readByte();
			dis.readByte();
			dis.readByte();
			dis.readByte();
			hasDrain = dis.readBoolean();
			period = dis.readByte();
			dis.readInt();
			refreshable = dis.readBoolean();
			dis.readByte();
			dis.readByte();
			confuses = dis.readBoolean();
			dis.readBoolean();
			dis.readBoolean();
			hasAttack = dis.readBoolean();
			hasDefend = dis.readBoolean();
			hasHeal = dis.readBoolean();
			skipsTurn = dis.readBoolean();
			duration = dis.readByte();
			canFlee = dis.readBoolean();
			// Each flag is a pair: flag id, then value. blocks treats only value 1 as set.
			blockedStatuses = new byte[dis.readByte()][2];
			for (int i = 0; i < blockedStatuses.length; i++) {
				dis.readFully(blockedStatuses[i]);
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
	 * duration -1 means no count limit. With duration 2, the entry completes once count reaches 2.
	 * It also completes when both the caller and this entry allow fleeing.
	 */
	public final boolean isComplete(boolean mayFlee) {
		if (duration >= 0 && count >= duration) {
			return true;
		}
		if (mayFlee && canFlee) {
			return true;
		}
		return false;
	}

	public final void applyTick(BattleUnit affectedUnit) {
		Sprite positiveDigits = GameUtil.createSprite(
				"/images/title/number_1.png", 10, 1);
		Sprite negativeDigits = GameUtil.createSprite(
				"/images/title/number_2.png", 10, 1);
		// period must be nonzero when hasDrain is set, because count % 0 throws
		// ArithmeticException. With period 3 the drain fires at count 0, 3, 6 and so on.
		if (hasDrain && count % period == 0) {
			// Both values are subtracted, so a positive hpDrain drains HP and a positive mpDrain
			// drains MP.
			affectedUnit.unitData.adjustHp(-hpDrain, true, affectedUnit.sprite.getX(), affectedUnit.sprite.getY());
			affectedUnit.unitData.addMp(-mpDrain);
			int drawX = affectedUnit.getScreenX() + MainGameScreen.offsetX;
			int drawY = affectedUnit.getScreenY() + MainGameScreen.offsetY;
			Sprite digits;
			int value;
			// The number shows hpDrain when it is nonzero and otherwise mpDrain. A negative value
			// switches to the second digit sprite, so hpDrain -5 is drawn with number_2.
			if (hpDrain != 0) {
				if (hpDrain >= 0) {
					digits = positiveDigits;
					value = hpDrain;
				} else {
					digits = negativeDigits;
					value = hpDrain;
				}
			} else {
				if (mpDrain >= 0) {
					digits = positiveDigits;
					value = mpDrain;
				} else {
					digits = negativeDigits;
					value = mpDrain;
				}
			}
			MenuPainter.drawNumber(digits, value, drawX, drawY);
			// Removes the unit if it is no longer alive after this tick.
			if (!affectedUnit.isAlive()) {
				MainGameScreen.instance.battleScreen.removeUnit(affectedUnit);
			}
		}
	}

	public final boolean blocks(int statusId) {
		for (int i = 0; i < blockedStatuses.length; i++) {
			byte[] f;
			if ((f = blockedStatuses[i])[0] == statusId && f[1] == 1) {
				return true;
			}
		}
		return false;
	}
}
