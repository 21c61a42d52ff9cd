package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import core.GameMIDlet;

/**
 * A unit on the battle map, wrapping a PlayerCharacter. The same class is also the loader that
 * starts the game and holds a few shared statics.
 */
public final class BattleUnit {
	public static Vector moveStack = new Vector();
	public static Vector events = new Vector();
	private static boolean started;

	private MIDlet midlet;
	private MainGameScreen game;

	public byte gridX;
	public byte gridY;
	public byte team;
	public byte range;
	public byte direction;
	public byte terrainCode;
	public Sprite sprite;
	public Image faceImage;
	public Skill homeLocation;
	public Skill baseLocation;
	public Skill activeSkillIndex;
	public AiController turnController;
	public int hitPoints;
	public int damage;
	public byte hitType;
	public boolean highlighted;
	public boolean friendly;
	public boolean active;
	public boolean inSkill;
	public byte level;
	public byte state;
	public PlayerCharacter unitData;

	public BattleUnit(MIDlet midlet, int a, int b, int c, int d) {
		this.midlet = midlet;
	}

	public void start2() {
		started = true;
		((GameMIDlet) midlet).initDisplay();
	}

	public BattleUnit(MainGameScreen game, byte team, byte range, PlayerCharacter data) {
		this.game = game;
		this.team = team;
		this.range = range;
		this.unitData = data;
	}

	public BattleUnit(MainGameScreen game, DataInputStream dis) {
		this.game = game;
		this.team = -1;
	}

	public static InputStream openResource(Class c, String path) {
		return c.getResourceAsStream(path);
	}

	public static long getTimeMillis() {
		return System.currentTimeMillis();
	}

	public static boolean verifyCheck0() { return !started; }
	public static boolean verifyCheck10() { return !started; }
	public static boolean shouldSkip() { return !started; }
	public static boolean shouldSkipInit() { return !started; }

	public boolean isTurnOver() { return true; }
	public boolean hasMovesLeft() { return unitData.hp > 0; }
	public void setDirection(byte d) { direction = d; }
	public void setAnimDirection(byte d) { }
	public byte getDirectionTo(byte x, byte y) { return 0; }
	public void moveTo(byte x, byte y) { gridX = x; gridY = y; }
	public void moveTowards(byte x, byte y) { }
	public void expandReach() { }
	public void floodReach(short budget, byte p, byte x, byte y) { }
	public byte[] findTargetCell(BattleUnit target, boolean b) { return null; }
	public void endTurn(byte x, byte y) { }
	public byte[] getNextCell() { return null; }
	public void replayPath(byte x, byte y) { }
	public boolean stepPlayback() { return false; }
	public void performTurn() { }
	public void startAction(Skill s, Vector targets, byte x, byte y) { }
	public void startAction(Skill s, Vector targets, byte x, byte y, EffectInfo item) { }
	public void startAttack(Skill s, Vector targets, byte x, byte y, EffectInfo item) { }
	public void startAreaAction(Skill s, Vector targets, byte x, byte y) { }
	public void adjustHp(int delta) { }
	public void removeItem(int slot) { }
	public int countWeapons() { return 0; }
	public Image loadFaceImage() { return faceImage; }
	public void saveState(DataOutputStream dos) { }
	public void loadState(DataInputStream dis) { }
	public int getScreenX() { return 0; }
	public int getScreenY() { return 0; }
	public void drawAt(Graphics g, int x, int y) { }
	public void drawEffects(Graphics g) { }
	public void enableHighlight() { }
	public void disableHighlight() { }
	public void enableEnemyHighlight() { }
}
