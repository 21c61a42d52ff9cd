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
 * A unit on the map: a PlayerCharacter with its cell, facing, sprite and the combat figures
 * BattleController fills in before an action. The same class is the loader that starts the game,
 * and it holds the shared statics below.
 */
public final class BattleUnit {
	/** Cells still to walk, as byte[]{x, y}; the last element is the next step. */
	public static Vector moveStack = new Vector();
	public static Vector events = new Vector();
	/**
	 * Stays false until start2 runs; the four static checks below report true until then.
	 */
	private static boolean started;

	private MIDlet midlet;
	private MainGameScreen game;

	public byte gridX;
	public byte gridY;
	// -1 is the player's side, 0 and up the UnitList id
	public byte team;
	// index inside its UnitList
	public byte memberIndex;
	// 0 = +x, 1 = -x, 2 = -y, 3 = +y
	public byte direction;
	// height of the cell the unit stands on
	public byte cellHeight;
	public Sprite sprite;
	public Image faceImage;
	// normal attack
	public Skill attackSkill;
	// item use
	public Skill itemSkill;
	// scripted skill
	public Skill scriptSkill;
	public AiController turnController;
	// figures of the coming action against this unit: hit chance, damage, 0 heal / 1 harm, hit
	// landed, blocked, counter-attacks
	public int hitChance;
	public int damage;
	public byte hitType;
	public boolean hitLands;
	public boolean blocked;
	public boolean countering;
	public boolean inSkill;
	public byte level;
	// frames left of a scripted animation; drawAt counts it down to 0
	public byte blinkFrames;
	public PlayerCharacter unitData;

	/**
	 * The loader. The four numbers carry nothing the game reads.
	 */
	public BattleUnit(MIDlet midlet, int a, int b, int c, int d) {
		this.midlet = midlet;
	}

	/**
	 * Lifts the guards, then sets the game going.
	 */
	public void start2() {
		// Set before initDisplay, so the checks already read false for anything the display
		// start-up runs.
		started = true;
		((GameMIDlet) midlet).initDisplay();
	}

	public BattleUnit(MainGameScreen game, byte team, byte memberIndex, PlayerCharacter unitData) {
		this.game = game;
		this.team = team;
		this.memberIndex = memberIndex;
		this.unitData = unitData;
		level = unitData.level;
		attackSkill = unitData.getAttackSkill();
		// The sheet is cut into 40x52 frames. The Sprite constructor rejects an image whose size
		// is not a whole multiple of that.
		sprite = new Sprite(unitData.getManImage().getImage(), 40, 52);
		// direction is still 0 here, so a new unit starts facing +x.
		setDirection(direction);
		// Only units of a UnitList get an AI. Player-side units (-1) keep a null controller, so
		// performTurn does nothing for them.
		if (team >= 0)
			turnController = TitleScreen.instance.resources.loadAi(unitData.aiId);
	}

	/**
	 * A party member read back from what saveState wrote.
	 */
	public BattleUnit(MainGameScreen game, DataInputStream dis) {
		this.game = game;
		// A unit read back from a save always belongs to the player's side.
		team = -1;
		memberIndex = -1;
		loadState(dis);
	}

	public static InputStream openResource(Class c, String path) {
		return c.getResourceAsStream(path);
	}

	public static long getTimeMillis() {
		return System.currentTimeMillis();
	}

	public static boolean verifyCheck0() {
		return !started;
	}

	public static boolean verifyCheck10() {
		return !started;
	}

	public static boolean shouldSkip() {
		return !started;
	}

	public static boolean shouldSkipInit() {
		return !started;
	}

	/**
	 * Layout: character index (int), gridX, gridY, cellHeight, direction (bytes), then
	 * PlayerCharacter.save. The index comes first so that a new unit can build its character
	 * before PlayerCharacter.load reads the rest.
	 */
	public void saveState(DataOutputStream dos) {
		try {
			// The index must stay the first value written, because loadState needs it to build the
			// character.
			dos.writeInt(unitData.index);
			dos.writeByte(gridX);
			dos.writeByte(gridY);
			dos.writeByte(cellHeight);
			dos.writeByte(direction);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		unitData.save(dos);
	}

	/**
	 * Reads what saveState wrote. A unit built from the stream gets its character here.
	 */
	public void loadState(DataInputStream dis) {
		try {
			int index = dis.readInt();
			// unitData is null only for a unit built from the stream. An existing unit keeps its
			// character and just reloads its fields.
			if (unitData == null)
				unitData = TitleScreen.instance.resources.loadCharacter(index);
			gridX = dis.readByte();
			gridY = dis.readByte();
			cellHeight = dis.readByte();
			direction = dis.readByte();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// PlayerCharacter.load reads on from just after the five header values.
		unitData.load(dis);
		level = unitData.level;
		attackSkill = unitData.getAttackSkill();
		// An existing unit keeps its sprite; only the facing is applied again from the stream.
		if (sprite == null)
			sprite = new Sprite(unitData.getManImage().getImage(), 40, 52);
		setDirection(direction);
	}

	public Image loadFaceImage() {
		if (faceImage == null)
			faceImage = GameUtil.loadImage("/images/face/" + unitData.faceName);
		return faceImage;
	}

	public boolean isAlive() {
		return unitData.hp > 0;
	}

	/**
	 * Whether the unit can act this turn: alive and under no status that holds it (Item2.skipsTurn).
	 */
	public boolean canAct() {
		// A holding status wins even when the unit is alive.
		for (int i = 0; i < unitData.statuses.size(); i++) {
			if (((Item2) unitData.statuses.elementAt(i)).skipsTurn)
				return false;
		}
		return isAlive();
	}

	public void performTurn() {
		if (turnController != null)
			turnController.resolveTurn(this);
	}

	public void setDirection(byte direction) {
		this.direction = direction;
		setAnimDirection(direction);
	}

	/**
	 * Turns the sprite only. The first half of the sheet faces the viewer, the second half faces
	 * away; both are drawn facing -x and -y and mirrored for +x and +y.
	 */
	public void setAnimDirection(byte direction) {
		// setFrameSequence and setTransform can move the sprite, so its position is saved here and
		// put back at the end.
		int x = sprite.getX();
		int y = sprite.getY();
		// Example: with 8 raw frames, facing +x or -y plays frames 4..7 and facing -x or +y plays
		// 0..3.
		int frames = sprite.getRawFrameCount() / 2;
		// A single-frame sheet would give an empty sequence, which setFrameSequence rejects.
		// Keeping 1 makes both halves frame 0.
		if (frames == 0)
			frames = 1;
		int first = direction == 0 || direction == 2 ? sprite.getRawFrameCount() - frames : 0;
		int[] sequence = new int[frames];
		for (int i = 0; i < frames; i++)
			sequence[i] = first + i;
		sprite.setFrameSequence(sequence);
		sprite.setTransform(direction == 0 || direction == 3 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
		sprite.setPosition(x, y);
	}

	/**
	 * Direction code from this unit's cell toward (x, y); the longer axis wins.
	 */
	public byte getDirectionTo(byte x, byte y) {
		int dx = x - gridX;
		int dy = y - gridY;
		// The unit's own cell keeps the current facing.
		if (dx == 0 && dy == 0)
			return direction;
		// Ties go to the x axis. For example, dx 2 and dy -2 gives 0.
		if (Math.abs(dx) >= Math.abs(dy))
			return (byte) (dx > 0 ? 0 : 1);
		return (byte) (dy < 0 ? 2 : 3);
	}

	public void moveTo(byte x, byte y) {
		gridX = x;
		gridY = y;
		// cellHeight always follows the new cell, because screenY and drawing depend on it.
		cellHeight = game.map.getCellHeight(x, y);
	}

	/**
	 * Reach of the unit's own move: move plus status bonus, climbing at most its climb.
	 */
	public void expandReach() {
		game.map.clearFlags();
		floodReach((short) unitData.getMoveRange(), unitData.climb, gridX, gridY);
	}

	/**
	 * Marks the cells reachable from (x, y) within budget: flag 4 holds the budget left plus 1 (so
	 * above 0 means reachable) and flags 2/3 the cell it was entered from. Entering a cell costs
	 * its terrain span; map things, impassable terrain, a height step above climb and units of
	 * another team block. Cells where another unit stands stay passable to its team but cannot be
	 * chosen.
	 */
	public void floodReach(short budget, byte climb, byte x, byte y) {
		TileMap map = game.map;
		short[][][] flags = map.cellFlags;
		// The value is stored plus 1, so 0 stays "not reached". Example: budget 3 gives the start
		// cell 4, and the start is marked even with budget 0.
		flags[y][x][4] = (short) (budget + 1);
		boolean grown = true;
		// The whole grid is scanned again until nothing improves, because a cheaper route found
		// later has to spread again.
		while (grown) {
			grown = false;
			for (int cy = 0; cy < map.mapSize; cy++) {
				for (int cx = 0; cx < map.mapSize; cx++) {
					int left = flags[cy][cx][4] - 1;
					if (left <= 0)
						continue;
					for (int d = 0; d < 4; d++) {
						int nx = cx + (d == 0 ? 1 : d == 1 ? -1 : 0);
						int ny = cy + (d == 2 ? -1 : d == 3 ? 1 : 0);
						TerrainType tile;
						if (nx < 0 || ny < 0 || nx >= map.mapSize || ny >= map.mapSize
								|| (tile = map.getWalkableTile(nx, ny)) == null)
							continue;
						int rest = left - tile.getMoveCost();
						// A cell is only rewritten when the budget left strictly grows. That ends
						// the loop and keeps the first parent found for equal costs.
						if (rest < 0 || flags[ny][nx][4] > rest || Math.abs(map.heightDifference(cx, cy, nx, ny)) > climb)
							continue;
						boolean blocked = false;
						for (int i = 0; i < game.units.size(); i++) {
							BattleUnit other = (BattleUnit) game.units.elementAt(i);
							// Units of the same team do not block, so a path may pass through
							// allies.
							if (other.gridX == nx && other.gridY == ny && other.team != team)
								blocked = true;
						}
						if (blocked)
							continue;
						flags[ny][nx][4] = (short) (rest + 1);
						flags[ny][nx][2] = (short) cx;
						flags[ny][nx][3] = (short) cy;
						grown = true;
					}
				}
			}
		}
		// This runs after the flood, so paths through allies stay recorded but their cells cannot
		// be chosen. The unit's own cell stays marked.
		for (int i = 0; i < game.units.size(); i++) {
			BattleUnit other = (BattleUnit) game.units.elementAt(i);
			if (other != this)
				flags[other.gridY][other.gridX][4] = 0;
		}
	}

	/**
	 * The reachable cell nearest to the target. With inRange, cells from which the normal attack
	 * reaches the target come first.
	 */
	public byte[] findTargetCell(BattleUnit target, boolean inRange) {
		TileMap map = game.map;
		Behavior reach = attackSkill.lookupRecord();
		// This expects flags already filled by floodReach. If no cell scores better, the unit
		// stays where it is.
		byte[] best = { gridX, gridY };
		int bestScore = Integer.MAX_VALUE;
		for (int cy = 0; cy < map.mapSize; cy++) {
			for (int cx = 0; cx < map.mapSize; cx++) {
				if (map.cellFlags[cy][cx][4] <= 0)
					continue;
				int score = Math.abs(target.gridX - cx) + Math.abs(target.gridY - cy);
				// The -1000 bonus puts every in-range cell ahead of every out-of-range one.
				// Example: an in-range cell at distance 3 scores -997.
				if (inRange && reach.canReach(cx, cy, target.gridX, target.gridY, map, unitData.weapon.getHeightLimit()))
					score -= 1000;
				// Strict less-than: among equal scores, the first cell in row-major order wins.
				if (score < bestScore) {
					bestScore = score;
					best[0] = (byte) cx;
					best[1] = (byte) cy;
				}
			}
		}
		return best;
	}

	/**
	 * Walks as far toward (x, y) as this turn's reach allows.
	 */
	public void moveTowards(byte x, byte y) {
		TileMap map = game.map;
		expandReach();
		byte bestX = gridX;
		byte bestY = gridY;
		// Only cells strictly closer than the unit's current cell are taken, otherwise it stays
		// put.
		int bestDistance = Math.abs(x - gridX) + Math.abs(y - gridY);
		for (int cy = 0; cy < map.mapSize; cy++) {
			for (int cx = 0; cx < map.mapSize; cx++) {
				int distance = Math.abs(x - cx) + Math.abs(y - cy);
				if (map.cellFlags[cy][cx][4] > 0 && distance < bestDistance) {
					bestDistance = distance;
					bestX = (byte) cx;
					bestY = (byte) cy;
				}
			}
		}
		walkTo(bestX, bestY);
		// Flags are cleared so the reach marks do not carry over into the next selection.
		map.clearFlags();
	}

	/**
	 * Walks to (x, y) along the path floodReach marked.
	 */
	public void walkTo(byte x, byte y) {
		tracePath(x, y);
		while (stepPlayback())
			;
	}

	/**
	 * Fills moveStack with the path floodReach marked to (x, y). A cell it did not reach is taken
	 * in one step.
	 */
	public void tracePath(byte x, byte y) {
		short[][][] flags = game.map.cellFlags;
		moveStack.removeAllElements();
		int cx = x;
		int cy = y;
		// A cell with flag 0 (unreached, or held by another unit) becomes a single step with no
		// path.
		if (flags[cy][cx][4] <= 0) {
			moveStack.addElement(new byte[] { x, y });
			return;
		}
		// The target is pushed first and each parent after it, so the last element is the first
		// step away from the unit.
		while ((cx != gridX || cy != gridY) && cx >= 0) {
			moveStack.addElement(new byte[] { (byte) cx, (byte) cy });
			int px = flags[cy][cx][2];
			cy = flags[cy][cx][3];
			cx = px;
		}
	}

	/**
	 * Takes one step of moveStack, with the cursor (and so the camera) following. False once the
	 * path is walked.
	 */
	public boolean stepPlayback() {
		if (moveStack.isEmpty())
			return false;
		byte[] cell = (byte[]) moveStack.lastElement();
		moveStack.removeElementAt(moveStack.size() - 1);
		setDirection(getDirectionTo(cell[0], cell[1]));
		moveTo(cell[0], cell[1]);
		game.cursor.cursorX = gridX;
		game.cursor.cursorY = gridY;
		game.cursor.cursorHeight = cellHeight;
		// Each step is shown for three frames.
		for (int i = 0; i < 3; i++)
			game.renderFrameTimed();
		return true;
	}

	/**
	 * The next step of moveStack, or else the cell ahead in the facing direction.
	 */
	public byte[] getNextCell() {
		if (!moveStack.isEmpty())
			return (byte[]) moveStack.lastElement();
		byte[] cell = { gridX, gridY };
		switch (direction) {
			case 0:
				cell[0]++;
				break;
			case 1:
				cell[0]--;
				break;
			case 2:
				cell[1]--;
				break;
			case 3:
				cell[1]++;
				break;
		}
		return cell;
	}

	/**
	 * Carries out an action whose figures are already set on each target (s null = the normal
	 * attack). Heals always land; harm lands when hit and not blocked. A normal attack may trigger
	 * the heavy strike, confuse and steal traits and its equipment's effects, a skill its own
	 * effects. A party unit that defeats an enemy gains a level.
	 */
	public void startAction(Skill s, Vector targets, byte x, byte y) {
		if (x != gridX || y != gridY)
			setDirection(getDirectionTo(x, y));
		// The heavy strike only applies to the normal attack. It costs the attacker 5% of max HP,
		// for example 10 of 200. Below 20 max HP it costs nothing, because the division truncates.
		boolean heavy = s == null && unitData.rollHeavyStrike();
		if (heavy) {
			MenuPainter.showMessageWithDelay(VocationData.titles[1], unitData.name + "使出全力一擊！", 1000);
			adjustHp(-unitData.getMaxHp() * 5 / 100);
		}
		for (int i = 0; i < targets.size(); i++) {
			BattleUnit target = (BattleUnit) targets.elementAt(i);
			// inSkill is true only while this target's effects are applied.
			target.inSkill = true;
			// hitType 0 heals: the damage is added as it is, with no hit or block check.
			if (target.hitType == 0) {
				target.adjustHp(target.damage);
				if (s != null)
					s.applyEffects(target.unitData);
			} else if (target.hitLands && !target.blocked) {
				// The heavy strike adds 15%, truncated. For example, 40 damage becomes 46.
				target.adjustHp(-(heavy ? target.damage + target.damage * 15 / 100 : target.damage));
				if (s != null && target.isAlive())
					s.applyEffects(target.unitData);
				if (s == null && target.isAlive()) {
					for (int j = 0; j < unitData.equipment.size(); j++) {
						if (unitData.equipment.elementAt(j) instanceof StageData)
							((StageData) unitData.equipment.elementAt(j)).applyEffects(target.unitData);
					}
					if (target.team != team && unitData.rollConfuse()) {
						// the confusion status (Item2.confuses, read by isConfused) is taken to be /file/state/2
						target.unitData.addStatus((byte) 2);
						MenuPainter.showMessageWithDelay(VocationData.titles[3], target.unitData.name + "陷入混亂！", 1000);
					}
				}
				if (s == null && unitData.rollSteal()) {
					for (int j = 0; j < target.unitData.equipment.size(); j++) {
						Object thing = target.unitData.equipment.elementAt(j);
						if (thing instanceof EffectInfo) {
							for (int k = 0; k < unitData.equipment.size(); k++) {
								// The stolen item goes into the attacker's first empty slot. With
								// no empty slot, nothing moves.
								if (unitData.equipment.elementAt(k) == null) {
									unitData.equipment.setElementAt(thing, k);
									target.removeItem(j);
									MenuPainter.showMessageWithDelay(VocationData.titles[7], unitData.name + "奪取了" + thing + "！", 1000);
									break;
								}
							}
							// Only the target's first EffectInfo is tried, whether or not it was
							// taken.
							break;
						}
					}
				}
				// Only the player's side levels, once for each enemy target this action leaves at
				// 0 HP.
				if (!target.isAlive() && team == -1 && target.team != team) {
					unitData.levelUp(true);
					level = unitData.level;
				}
			} else {
				if (target.blocked && target.unitData.guardTriggered)
					MenuPainter.showMessageWithDelay(VocationData.titles[2], target.unitData.name + "看破了攻擊！", 1000);
				// A miss or a block still shows a 0 through adjustHp.
				target.adjustHp(0);
			}
			target.inSkill = false;
			target.countering = false;
		}
		countering = false;
	}

	/**
	 * Use of an item (or a scripted skill effect): its HP and MP gains (hpGain/mpGain)
	 * and its statuses go to every target.
	 */
	public void startAction(Skill s, Vector targets, byte x, byte y, EffectInfo item) {
		if (x != gridX || y != gridY)
			setDirection(getDirectionTo(x, y));
		for (int i = 0; i < targets.size(); i++) {
			BattleUnit target = (BattleUnit) targets.elementAt(i);
			// A zero hpGain is skipped so no number pops up. MP is always passed on.
			if (item.hpGain != 0)
				target.adjustHp(item.hpGain);
			target.unitData.addMp(item.mpGain);
			item.applyTo(target.unitData);
			target.countering = false;
		}
	}

	public void startAttack(Skill s, Vector targets, byte x, byte y, EffectInfo item) {
		startAction(s, targets, x, y, item);
	}

	/**
	 * A scripted area blow: the figures set on each target are applied as they are, with no trait
	 * rolls.
	 */
	public void startAreaAction(Skill s, Vector targets, byte x, byte y) {
		if (x != gridX || y != gridY)
			setDirection(getDirectionTo(x, y));
		for (int i = 0; i < targets.size(); i++) {
			BattleUnit target = (BattleUnit) targets.elementAt(i);
			if (target.hitType == 0)
				target.adjustHp(target.damage);
			else
				target.adjustHp(target.hitLands && !target.blocked ? -target.damage : 0);
			if (s != null && target.isAlive())
				s.applyEffects(target.unitData);
			// Resetting blinkFrames stops any blink, so the target is painted every frame.
			target.blinkFrames = 0;
			target.countering = false;
		}
	}

	/**
	 * Changes HP with the bar and the rising number; a unit brought to 0 leaves the battle.
	 */
	public void adjustHp(int delta) {
		unitData.adjustHp(delta, true, sprite.getX(), sprite.getY());
		// A loss uses number_1 and a gain uses number_2. The digits always show the absolute
		// value.
		MenuPainter.drawNumber(GameUtil.createSprite(delta < 0 ? "/images/title/number_1.png" : "/images/title/number_2.png", 10, 1),
				Math.abs(delta), getScreenX() + MainGameScreen.offsetX, getScreenY() + MainGameScreen.offsetY);
		// The membership check keeps a unit from being removed twice.
		if (!isAlive() && game.battleScreen != null && game.units.contains(this))
			game.battleScreen.removeUnit(this);
	}

	/**
	 * Empties one of the 6 slots; the list keeps its size.
	 */
	public void removeItem(int slot) {
		// The slot is set to null rather than removed, so the other slots keep their indices.
		unitData.equipment.setElementAt(null, slot);
	}

	public int countWeapons() {
		int count = 0;
		for (int i = 0; i < unitData.equipment.size(); i++) {
			if (unitData.equipment.elementAt(i) instanceof StageData)
				count++;
		}
		return count;
	}

	/**
	 * Map pixel position of the unit's cell, without the camera offset.
	 */
	public int getScreenX() {
		return TileMap.screenX(gridX, gridY);
	}

	public int getScreenY() {
		return game.map.screenY(gridX, gridY, cellHeight);
	}

	/**
	 * Paints the sprite at (x, y), stepping its animation with the map's tiles. While blinkFrames
	 * counts down the unit blinks.
	 */
	public void drawAt(Graphics g, int x, int y) {
		sprite.setPosition(x, y);
		// The sprite only advances on the map's tick 0, in step with the tiles.
		if (game.map.animTick == 0)
			sprite.nextFrame();
		if (blinkFrames > 0)
			blinkFrames--;
		// The count is decreased before the test, so the unit is painted on even counts only. At 0
		// it is always painted.
		if (blinkFrames % 2 == 0)
			sprite.paint(g);
	}

	/**
	 * Status icons in a row over the unit's head.
	 */
	public void drawEffects(Graphics g) {
		int x = getScreenX() + MainGameScreen.offsetX;
		// The icons are raised by the part of the sprite that stands above a tile, plus 11 pixels.
		int y = getScreenY() + MainGameScreen.offsetY - (sprite.getHeight() - TileMap.SPRITE_H + 11);
		for (int i = 0; i < unitData.statuses.size(); i++)
			((Item2) unitData.statuses.elementAt(i)).paint(g, x + i * Item2.stateIcon.getWidth(), y);
	}

	/** The coming blow lands. */
	public void markHit() {
		hitLands = true;
		// Clears blocked, which a previous markBlocked may have left set.
		blocked = false;
	}

	/** The coming blow misses. */
	public void markMiss() {
		hitLands = false;
	}

	/** The coming blow lands but is blocked. */
	public void markBlocked() {
		hitLands = true;
		blocked = true;
	}
}
