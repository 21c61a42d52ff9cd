/*
 * Runs a turn-based tactical battle on a tile map. It orders units by speed, hands the acting unit
 * to the player when its team is -1 or to its own performTurn when its team is 0 or above, does
 * the per-round bookkeeping, and draws the menus, banners and unit panels used along the way.
 * runBattle is the entry point and loops over runNextUnitTurn or playerTurnLoop until running is
 * cleared. selectedIndex into the shared game.units vector names the unit whose turn it is, and
 * endRound advances it. A player turn goes from the tile choice in playerTurnLoop through walkTo
 * and the ring menu to executeMenuAction and its attack, tactics, item and facing steps. saveGame
 * writes six records to the "battlerms" store, and loadGame reads records 5 and 6 back in the same
 * field order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class BattleScreen {
    public MainGameScreen game;
    public TileMap map;
    public TitleScreen canvas;
    public CursorController cursor;
    public Graphics graphics;
    /**
     * Squads of non-player units, each loaded by id. Their order is part of the save format:
     * buildSaveData stores a unit's squad by its index here, and buildUnitStatsData and
     * loadUnitStats walk squads and members in this order. The list must therefore be rebuilt in
     * the saved order before stats are loaded.
     */
    public Vector squads = new Vector();
    /**
     * Team -1 units of the battle in turn order, rebuilt by refreshAvailableUnits; the main menu's
     * second entry browses this list.
     */
    public Vector availableUnits = new Vector();
    /**
     * When true, runBattle calls playerTurnLoop on each pass instead of runNextUnitTurn, so the
     * cursor roams without any unit acting. runNextUnitTurn sets it when the player leaves a
     * unit's turn view, and key -7 inside the loop clears it. selectedIndex is not advanced in
     * between, so the same unit's turn starts again afterwards.
     */
    public boolean freeCursorMode;
    // set when the current unit leaves the battle and selectedIndex already holds the unit after it
    private boolean currentRemoved;
    /**
     * Resolves attacks and tactics: performAttack and showTacticsMenu call resolveTurn and then
     * showBattleMenu, and performAttack reads counterAttacker afterwards.
     */
    public BattleController battle = new BattleController();
    /**
     * Text lines for the two halves of showInfoScreen. Their counts are saved with writeByte and
     * read back with the signed readByte, so they round-trip for 0 to 127 entries.
     */
    public String[] upperText = new String[0];
    public String[] lowerText = new String[0];
    /**
     * Round number drawn beside the round badge. endRound adds one each time selectedIndex wraps
     * past the last unit, and the value is saved as a short.
     */
    public short turnCount = 1;
    /**
     * Index into game.units of the unit whose turn it is. endRound advances and wraps it,
     * removeUnit re-aims it after a removal, and a value at or past the end makes getSelectedUnit
     * return null.
     */
    public int selectedIndex;
    /**
     * Cleared to end the runBattle loop; showUnitActionMenu and executeMenuAction also stop on it.
     */
    public boolean running = true;
    /**
     * True until loadGame runs. While it is true, runBattle runs the map's start group, sorts
     * units by speed and plays the opening wipe; a loaded battle keeps its saved order and index.
     */
    public boolean isNewGame = true;
    public boolean needsReload = false;
    /**
     * Ten digit frames, used for the round counter in playerTurnLoop.
     */
    public Sprite turnDigits = GameUtil.createSprite("/images/title/number_1.png", 10, 1);
    public Image roundBadge = GameUtil.loadImage("/images/title/round_s.png");
    /**
     * Nine-frame position tables for the four action-menu icons, as x,y offsets from the unit
     * sprite; the suffix is the icon frame the table moves. Frames 0 to 5 are the opening path and
     * frames 6 to 8 the closing path. Frame 5 of each table equals the fixed spot where
     * showUnitActionMenu draws that icon, for example icon 1 at (9, -8). Frames 0 and 8 are (9,
     * 19) for every icon, so all four fan out from one point and fold back to it.
     */
    public byte[] frameXOffset1 = new byte[]{9, 4, -1, 1, 10, 9, 9, 9, 9};
    public byte[] frameYOffset1 = new byte[]{19, 15, 11, -2, -9, -8, 0, 9, 19};
    public byte[] frameXOffset4 = new byte[]{9, 17, 21, 18, 8, 9, 9, 9, 9};
    public byte[] frameYOffset4 = new byte[]{19, 26, 30, 43, 47, 46, 36, 27, 19};
    public byte[] frameXOffset2 = new byte[]{9, 3, -2, -15, -19, -18, -9, 1, 9};
    public byte[] frameYOffset2 = new byte[]{19, 28, 32, 29, 18, 19, 19, 19, 19};
    public byte[] frameXOffset3 = new byte[]{9, 17, 22, 31, 38, 37, 28, 16, 9};
    public byte[] frameYOffset3 = new byte[]{19, 13, 9, 16, 20, 19, 19, 19, 19};
    /**
     * Five frames: 1 to 4 are the action icons, and frame 0 is drawn on top of the chosen icon as
     * its highlight.
     */
    public Sprite orderSprite = GameUtil.createSprite("/images/title/order.png", 5, 1);
    /**
     * Copy of the first attack's targets. performAttack needs it because cursor.reachableUnits is
     * refilled when a counterattack looks for its targets, yet a follow-up attack must hit the
     * original targets.
     */
    public Vector selectedUnits = new Vector();

    /**
     * Copies the map, canvas, cursor and graphics references once at construction, so a later
     * reassignment of those fields on game is not seen here.
     */
    public BattleScreen(MainGameScreen game) {
        this.game = game;
        this.map = game.map;
        this.canvas = game.gameCanvas;
        this.cursor = game.cursor;
        this.graphics = game.graphics;
    }

    // bubble sort, highest priority first
    private static void sortUnits(Vector items) {
        // The swapped flag ends the sort after a pass with no swap. Only a strictly lower speed
        // moves a unit back, so units with equal speed keep their order. Example: speeds 3, 5, 5
        // become 5, 3, 5 after the first swap and 5, 5, 3 after the second; the next pass swaps
        // nothing and the sort stops.
        boolean swapped = true;
        for (int pass = 0; pass < items.size() - 1 && swapped; ++pass) {
            swapped = false;
            for (int i = 0; i < items.size() - pass - 1; ++i) {
                BattleUnit first = (BattleUnit)items.elementAt(i);
                BattleUnit second = (BattleUnit)items.elementAt(i + 1);
                if (first.unitData.speed < second.unitData.speed) {
                    items.setElementAt(first, i + 1);
                    items.setElementAt(second, i);
                    swapped = true;
                }
            }
        }
    }

    /**
     * Reads the static MainGameScreen.instance rather than this.game, and keeps only team -1
     * units, in their turn order.
     */
    public final void refreshAvailableUnits() {
        this.availableUnits.removeAllElements();
        for (int i = 0; i < MainGameScreen.instance.units.size(); ++i) {
            BattleUnit unit = (BattleUnit)MainGameScreen.instance.units.elementAt(i);
            if (unit.team != -1) continue;
            this.availableUnits.addElement(unit);
        }
    }

    /**
     * Linear search: the first squad with a matching id wins, and null means no squad has that id.
     */
    public final UnitList findSquadById(int id) {
        for (int i = 0; i < this.squads.size(); ++i) {
            UnitList squad = (UnitList)this.squads.elementAt(i);
            if (squad.id != id) continue;
            return squad;
        }
        return null;
    }

    public final void runBattle() {
        // A new battle runs the map's start group and then orders units by speed before the first
        // turn, so selectedIndex 0 is the fastest unit.
        if (this.isNewGame) {
            this.map.startGroup.run();
            BattleScreen.sortUnits(this.game.units);
        }
        // Checked after the start group, so a battle already flagged to exit skips the loop, the
        // reload and the wipe.
        if (this.game.exitRequested) return;
        this.refreshAvailableUnits();
        if (this.isNewGame && this.running) {
            this.playWipeAnimation(0);
        }
        while (this.running) {
            // Cleared on every pass, before any turn runs.
            this.map.startGroup = null;
            this.map.battleOverGroup = null;
            // In free-cursor mode a tile confirmed in playerTurnLoop has no effect here: its
            // result is dropped and the loop just goes round.
            if (this.freeCursorMode) {
                this.playerTurnLoop();
                continue;
            }
            this.runNextUnitTurn();
        }
        // A reload drops squads and chapter data and rebuilds map objects before returning.
        // readMapObjects has to set battleOverGroup again, because the loop left it null.
        if (this.needsReload) {
            this.squads.removeAllElements();
            TitleScreen.instance.resources.clearCaches();
            System.gc();
            this.map.readMapObjects();
            this.map.battleOverGroup.run();
        }
        System.gc();
    }

    /**
     * Shows one frame of a two-frame banner sliding up into place, holding for two seconds, then
     * sliding back down. Each step paints the banner into an offscreen buffer of its own size,
     * which is first filled with the buffer's current colour. Graphics from a new Image starts out
     * black, so the fill is opaque black, and the pixel pass that follows makes it see-through.
     * The step size is height/10: a 50-pixel banner is drawn at offsets 50, 45 and so on down to
     * 0, in 11 frames 30 ms apart. A banner under 10 pixels tall gets step 0 and does not move.
     */
    public final void playWipeAnimation(int frame) {
        Sprite banner = GameUtil.createSprite("/images/title/start_win.png", 2, 1);
        banner.setFrame(frame);
        Image buffer = Image.createImage(banner.getWidth(), banner.getHeight());
        Graphics bufferGraphics = buffer.getGraphics();
        int[] pixels = new int[buffer.getWidth() * buffer.getHeight()];
        int step = buffer.getHeight() / 10;
        for (int i = 10; i >= 0; --i) {
            // Wipes the previous step's banner before it is painted at the new offset.
            bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
            banner.setPosition(0, i * step);
            banner.paint(bufferGraphics);
            buffer.getRGB(pixels, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());
            // opaque black becomes transparent
            for (int p = 0; p < pixels.length; ++p) {
                int pixel = pixels[p];
                if (pixel != -16777216) continue;
                pixels[p] = 0;
            }
            this.game.renderScene();
            // processAlpha is true, so the pixels zeroed above are fully transparent and the scene
            // rendered just before shows through them.
            this.graphics.drawRGB(pixels, 0, buffer.getWidth(), GameUtil.getCenteredX(buffer.getWidth()), GameUtil.getCenteredY(buffer.getHeight()), buffer.getWidth(), buffer.getHeight(), true);
            this.game.gameCanvas.flushGraphics();
            GameUtil.sleep(30);
        }
        GameUtil.sleep(2000);
        // Mirror of the first loop: offsets run from 0 back up to 10 steps, moving the banner down
        // and out of the buffer.
        for (int i = 0; i <= 10; ++i) {
            bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
            banner.setPosition(0, i * step);
            banner.paint(bufferGraphics);
            buffer.getRGB(pixels, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());
            for (int p = 0; p < pixels.length; ++p) {
                int pixel = pixels[p];
                if (pixel != -16777216) continue;
                pixels[p] = 0;
            }
            this.game.renderScene();
            this.graphics.drawRGB(pixels, 0, buffer.getWidth(), GameUtil.getCenteredX(buffer.getWidth()), GameUtil.getCenteredY(buffer.getHeight()), buffer.getWidth(), buffer.getHeight(), true);
            this.game.gameCanvas.flushGraphics();
            GameUtil.sleep(30);
        }
        System.gc();
    }

    // returns 1 when a tile was picked, 0 when the turn view was left
    private byte playerTurnLoop() {
        this.canvas.clearKeys();
        // Puts the cursor into state 1 and marks the map as player-active for as long as this view
        // runs.
        this.cursor.state = 1;
        this.map.playerActive = true;
        while (true) {
            BattleUnit unit;
            this.game.renderScene();
            // A unit under the cursor gets the detail panel plus its top tile drawn 32 pixels
            // down. An empty walkable cell gets only its top tile at y 0, with the last argument
            // set to true.
            if ((unit = this.findUnitAt(this.cursor.cursorX, this.cursor.cursorY)) != null) {
                this.drawUnitDetail(unit, TitleScreen.centerX, 0);
                this.map.getTopTile(this.cursor.cursorX, this.cursor.cursorY).draw(this.game.numberSprite, TitleScreen.centerX, 32, false);
            } else if (this.map.getWalkableTile(this.cursor.cursorX, this.cursor.cursorY) != null) {
                this.map.getTopTile(this.cursor.cursorX, this.cursor.cursorY).draw(this.game.numberSprite, TitleScreen.centerX, 0, true);
            }
            // The badge's x is the centred x plus its own width, and the round digits are drawn
            // directly to its left on the same row at the bottom of the screen.
            int badgeX = GameUtil.getCenteredX(this.roundBadge.getWidth()) + this.roundBadge.getWidth();
            int badgeY = TitleScreen.screenHeight - this.roundBadge.getHeight();
            this.graphics.drawImage(this.roundBadge, badgeX, badgeY, 0);
            MenuPainter.drawCounter(this.turnDigits, this.turnCount, badgeX - this.turnDigits.getWidth(), badgeY);
            this.canvas.flushGraphics();
            // One key value is handled per frame. Any other value, including no key, just redraws
            // after the 30 ms sleep.
            switch (this.canvas.getKeyStates()) {
                case -7: {
                    this.freeCursorMode = false;
                    return 0;
                }
                // showMainMenu returns true only when its options entry ends with code 7; then the
                // battle stops and an exit is flagged. Otherwise the view goes on.
                case -6: {
                    if (!this.showMainMenu()) break;
                    this.running = false;
                    this.game.exitRequested = true;
                    return 0;
                }
                case -5: {
                    TerrainType tile;
                    // Confirm only takes effect on a reachable tile whose top tile exists and has a
                    // non-zero type; otherwise the key is ignored and the loop goes on.
                    if (!this.map.isReachable(this.cursor.cursorX, this.cursor.cursorY) || (tile = this.map.getTopTile(this.cursor.cursorX, this.cursor.cursorY)) == null || tile.kind == 0) break;
                    // The chosen cell is copied to selectedX and selectedY. runNextUnitTurn walks
                    // the unit to those fields, not to cursorX and cursorY.
                    this.cursor.selectedX = this.cursor.cursorX;
                    this.cursor.selectedY = this.cursor.cursorY;
                    return 1;
                }
                case -4: {
                    this.cursor.moveDown(1);
                    break;
                }
                case -3: {
                    this.cursor.moveUp(1);
                    break;
                }
                case -2: {
                    this.cursor.moveLeft(1);
                    break;
                }
                case -1: {
                    this.cursor.moveRight(1);
                    break;
                }
                case 35: {
                    // Saves in the middle of the view, and the loop goes on afterwards; a declined
                    // confirmation does nothing.
                    if (!MenuPainter.confirmDialog("\u662f\u5426\u5b58\u6a94\uff1f")) break;
                    this.saveGame();
                    break;
                }
                case 49: {
                    // Removal only happens when TitleScreen.cheatMode is set and there is a
                    // unit under the cursor.
                    if (!TitleScreen.cheatMode || unit == null) break;
                    unit.unitData.setHp(0);
                    this.removeUnit(unit);
                    break;
                }
                // Shows the detail screen of the unit under the cursor, if there is one; a unit of
                // any team qualifies.
                case 51: {
                    if (unit == null) break;
                    this.game.showUnitDetail(unit);
                    break;
                }
            }
            GameUtil.sleep(30);
        }
    }

    /**
     * Takes the unit at selectedIndex. If it can act, the player controls team -1 units and
     * every team 0 or above acts on its own. If there is no unit, or it cannot act, the
     * round just advances.
     */
    private void runNextUnitTurn() {
        BattleUnit unit;
        // Reset on each turn, so endRound skips its index step only when removeUnit ran during
        // this turn.
        this.currentRemoved = false;
        if ((unit = this.getSelectedUnit()) != null && unit.canAct()) {
            // The cursor starts on the acting unit's cell and height. It serves both the player's
            // tile choice and the camera pan of a computer turn.
            this.cursor.cursorX = unit.gridX;
            this.cursor.cursorY = unit.gridY;
            this.cursor.cursorHeight = unit.cellHeight;
            if (unit.team == -1) {
                // expandReach runs before the tile choice, whose confirm key accepts only cells
                // for which map.isReachable holds.
                unit.expandReach();
                // Position, height and facing are kept so that a cancelled action menu can put the
                // unit back where its turn began.
                byte oldX = unit.gridX;
                byte oldY = unit.gridY;
                byte oldHeight = unit.cellHeight;
                byte oldDirection = unit.direction;
                byte result;
                if ((result = this.playerTurnLoop()) == 1) {
                    unit.walkTo(this.cursor.selectedX, this.cursor.selectedY);
                    // The walk has already happened. If the menu is backed out, the saved fields
                    // are written back and the round does not advance, so the next runBattle pass
                    // gives the same unit its turn again.
                    if (this.showUnitActionMenu(unit.sprite)) {
                        this.endRound();
                    } else {
                        unit.gridX = oldX;
                        unit.gridY = oldY;
                        unit.cellHeight = oldHeight;
                        unit.setDirection(oldDirection);
                    }
                } else if (result == 0) {
                    // Leaving the view without a choice turns on free-cursor mode. selectedIndex
                    // is unchanged, so once the player leaves that mode this unit's turn starts
                    // over.
                    this.freeCursorMode = true;
                } else if (result == 2 && this.showMainMenu()) {
                    this.running = false;
                    this.game.exitRequested = true;
                    return;
                }
            } else if (unit.team >= 0) {
                // A computer turn first pans the camera toward the cursor cell, rendering timed
                // frames until both offsets are within 10 pixels of the clamped target. For
                // example, an offset of 95 against a target of 100 satisfies that axis. Only then
                // does performTurn run.
                int targetX = this.game.clampedX(this.cursor.screenXFor(this.map));
                int targetY = this.game.clampedY(this.cursor.screenYFor(this.map));
                this.map.playerActive = false;
                do {
                    this.game.renderFrameTimed();
                } while (Math.abs(MainGameScreen.offsetX - targetX) >= 10 || Math.abs(MainGameScreen.offsetY - targetY) >= 10);
                unit.performTurn();
                this.endRound();
            }
        } else {
            this.endRound();
        }
        // Runs after every turn outcome, including a cancelled menu.
        this.map.clearFlags();
    }

    /**
     * Ends one unit's turn. If no team -1 unit is left or an exit was requested, it stops the
     * battle instead. Otherwise every unit's statuses tick once, with count raised before
     * applyTick, and expired statuses are removed. The map's turn group then runs, and
     * selectedIndex steps forward unless the current unit was removed. Wrapping past the last unit
     * starts a new round.
     */
    private void endRound() {
        if (!this.noPlayerUnitsLeft() && !this.game.exitRequested) {
            for (int i = 0; i < this.game.units.size(); ++i) {
                BattleUnit unit = (BattleUnit)this.game.units.elementAt(i);
                for (int e = 0; e < unit.unitData.statuses.size(); ++e) {
                    Item2 effect = (Item2)unit.unitData.statuses.elementAt(e);
                    ++effect.count;
                    effect.applyTick(unit);
                }
                unit.unitData.removeExpiredStatuses(false);
            }
            this.map.turnGroup.run();
            // When currentRemoved is set, selectedIndex already points at the unit after the
            // removed one, so stepping here would skip that unit.
            if (!this.currentRemoved) {
                ++this.selectedIndex;
            }
            Sprite digits = GameUtil.createSprite("/images/title/number_2.png", 10, 1);
            // New round: the index goes back to 0, and the round number is raised and shown. Every
            // unit gains mp equal to its level. Units with regeneration heal a tenth of max hp
            // using integer division, so 45 max hp heals 4 and anything under 10 heals 0. The
            // units are then sorted by speed again.
            if (this.selectedIndex >= this.game.units.size()) {
                this.selectedIndex = 0;
                ++this.turnCount;
                this.drawRoundBanner(this.turnCount);
                for (int i = 0; i < this.game.units.size(); ++i) {
                    BattleUnit unit = (BattleUnit)this.game.units.elementAt(i);
                    unit.unitData.addMp(unit.unitData.level);
                    if (!unit.unitData.hasRegen()) continue;
                    // The camera moves to each healed unit before its gain is drawn, so the number
                    // appears at that sprite on screen.
                    this.game.updateCameraTo(unit.getScreenX(), unit.getScreenY());
                    int gain = unit.unitData.getMaxHp() / 10;
                    unit.unitData.adjustHp(gain, true, unit.sprite.getX(), unit.sprite.getY());
                    MenuPainter.drawNumber(digits, gain, unit.sprite.getX(), unit.sprite.getY());
                }
                BattleScreen.sortUnits(this.game.units);
            }
            System.gc();
            return;
        }
        this.game.exitRequested = true;
        this.running = false;
    }

    /**
     * The banner enters from the left edge in 10-pixel steps with no delay between frames, until
     * its x reaches at least the centre position. It then backs off 3 pixels in each of three 30
     * ms frames, holds for one second, and leaves to the right in 10-pixel steps. For example,
     * starting from x -100 with a centre of 35, it stops at 40 and then settles at 31. The round
     * digits ride directly to its left.
     */
    private void drawRoundBanner(int round) {
        Sprite digits = GameUtil.createSprite("/images/title/number_3.png", 10, 1);
        Sprite banner = GameUtil.createSprite("/images/title/round_b.png", 1, 1);
        int centerX = GameUtil.getCenteredX(banner.getWidth());
        int centerY = GameUtil.getCenteredY(banner.getHeight());
        banner.setPosition(-banner.getWidth(), centerY);
        while (banner.getX() < centerX) {
            this.game.renderScene();
            banner.paint(this.graphics);
            MenuPainter.drawCounter(digits, round, banner.getX() - digits.getWidth(), banner.getY());
            banner.move(10, 0);
            this.canvas.flushGraphics();
        }
        for (int i = 0; i < 3; ++i) {
            this.game.renderScene();
            banner.paint(this.graphics);
            MenuPainter.drawCounter(digits, round, banner.getX() - digits.getWidth(), banner.getY());
            banner.move(-3, 0);
            this.canvas.flushGraphics();
            GameUtil.sleep(30);
        }
        GameUtil.sleep(1000);
        while (banner.getX() < TitleScreen.screenWidth) {
            this.game.renderScene();
            banner.paint(this.graphics);
            MenuPainter.drawCounter(digits, round, banner.getX() - digits.getWidth(), banner.getY());
            banner.move(10, 0);
            this.canvas.flushGraphics();
        }
    }

    /**
     * Runs the four-entry battle menu until key -7 returns false, or until the fourth entry's
     * options menu returns 7, which is the only way to return true. When BattleUnit.verifyCheck0()
     * holds, it returns false before anything is drawn. The first three entries open the turn
     * order, the list of availableUnits and the info screen, and the menu is shown again after
     * each one.
     */
    private boolean showMainMenu() {
        int row;
        int selection = 0;
        if (BattleUnit.verifyCheck0()) {
            return false;
        }
        String[] labels = new String[]{"\u884c\u52d5\u9806\u5e8f", "\u90e8\u968a\u5217\u8868", "\u52dd\u6557\u689d\u4ef6", "\u7cfb\u7d71\u8a2d\u5b9a"};
        int charWidth = GameUtil.getWideCharWidth();
        int fontHeight = GameUtil.getFontHeight();
        // The panel fits four wide characters plus 4 pixels of padding on each side, and one font
        // row per label plus 8. The labels are drawn at a 4-pixel inset.
        int width = charWidth * 4 + 8;
        int height = labels.length * fontHeight + 8;
        int left = GameUtil.getCenteredX(width);
        int top = GameUtil.getCenteredY(height);
        this.canvas.clearKeys();
        while (true) {
            this.game.renderScene();
            MenuPainter.drawPanel(MenuPainter.panelSprite, left, top, width, height);
            MenuPainter.drawSoftKeys();
            row = 0;
            while (row < labels.length) {
                if (row == selection) {
                    this.graphics.setColor(255, 0, 0);
                } else {
                    this.graphics.setColor(68, 52, 50);
                }
                this.graphics.drawString(labels[row], left + 4, top + row * fontHeight + 4, 0);
                ++row;
            }
            this.canvas.flushGraphics();
            switch (this.canvas.getKeyStates()) {
                case -7: {
                    return false;
                }
                case -5: {
                    switch (selection) {
                        case 0: {
                            this.showTurnOrder();
                            break;
                        }
                        case 1: {
                            this.browseUnits(this.availableUnits);
                            break;
                        }
                        case 2: {
                            this.showInfoScreen();
                            break;
                        }
                        case 3: {
                            if (new OptionsMenu(this).runMenu() != 7) break;
                            return true;
                        }
                    }
                    System.gc();
                    break;
                }
                // -2 moves the highlight down a row and -1 moves it up. Both clamp at the first
                // and last label rather than wrapping.
                case -2: {
                    if (++selection < labels.length) break;
                    selection = labels.length - 1;
                    break;
                }
                case -1: {
                    if (--selection >= 0) break;
                    selection = 0;
                    break;
                }
                // Saves after a confirmation, and the menu stays open.
                case 35: {
                    if (!MenuPainter.confirmDialog("\u662f\u5426\u5b58\u6a94\uff1f")) break;
                    this.saveGame();
                }
            }
            GameUtil.sleep(30);
        }
    }

    /**
     * Shows the current unit with up to two neighbours above and below it, each row 47 pixels
     * apart. Leaving the screen drops every unit's faceImage so the memory can be reclaimed. units
     * must not be empty.
     */
    private void showTurnOrder() {
        int top = (TitleScreen.screenHeight - 47) / 2;
        // Starts on the current unit. -2 and -1 move the viewed index, clamped at both ends, and
        // the viewed unit is always drawn in the middle row with up to two rows above and below.
        // At index 0 no rows are drawn above, and the two below sit at top + 47 and top + 94.
        int index = this.selectedIndex;
        this.canvas.clearKeys();
        while (true) {
            this.game.renderScene();
            this.drawUnitEntry((BattleUnit)this.game.units.elementAt(index), TitleScreen.centerX, top, true);
            for (int i = 1; i < 3; ++i) {
                if (index - i < 0) continue;
                this.drawUnitEntry((BattleUnit)this.game.units.elementAt(index - i), TitleScreen.centerX, top - 47 * i, false);
            }
            for (int i = 1; i < 3; ++i) {
                if (index + i >= this.game.units.size()) continue;
                this.drawUnitEntry((BattleUnit)this.game.units.elementAt(index + i), TitleScreen.centerX, top + 47 * i, false);
            }
            MenuPainter.drawSoftKeys();
            // The arrows are drawn whether or not there are more units in that direction.
            MenuPainter.drawArrow(0, TitleScreen.screenWidth / 2, top - 5);
            MenuPainter.drawArrow(1, TitleScreen.screenWidth / 2, top + 46);
            this.canvas.flushGraphics();
            GameUtil.sleep(30);
            switch (this.canvas.getKeyStates()) {
                case -7: {
                    for (int i = 0; i < this.game.units.size(); ++i) {
                        BattleUnit unit = (BattleUnit)this.game.units.elementAt(i);
                        unit.faceImage = null;
                    }
                    System.gc();
                    return;
                }
                case -5: {
                    // Opens the detail screen for the unit in the middle row.
                    this.game.showUnitDetail((BattleUnit)this.game.units.elementAt(index));
                    break;
                }
                case -2: {
                    if (++index < this.game.units.size()) break;
                    index = this.game.units.size() - 1;
                    break;
                }
                case -1: {
                    if (--index >= 0) break;
                    index = 0;
                }
            }
        }
    }

    /**
     * Moves a highlight through items, opens the detail screen on -5, and clears every listed
     * unit's faceImage on leaving. index is clamped between 0 and size - 1. With an empty list the
     * confirm key calls elementAt(0), which throws, so the confirm key needs a non-empty list.
     */
    private void browseUnits(Vector items) {
        int index = 0;
        this.canvas.clearKeys();
        while (true) {
            this.game.renderScene();
            this.game.drawSelectableList(items, index);
            this.canvas.flushGraphics();
            GameUtil.sleep(30);
            switch (this.canvas.getKeyStates()) {
                case -7: {
                    for (int i = 0; i < items.size(); ++i) {
                        BattleUnit unit = (BattleUnit)items.elementAt(i);
                        unit.faceImage = null;
                    }
                    System.gc();
                    return;
                }
                case -5: {
                    this.game.showUnitDetail((BattleUnit)items.elementAt(index));
                    break;
                }
                case -2: {
                    if (++index < items.size()) break;
                    index = items.size() - 1;
                    break;
                }
                case -1: {
                    if (--index >= 0) break;
                    index = 0;
                }
            }
        }
    }

    /**
     * A panel covers the top half and a blue panel the bottom half, each filled with its text
     * array. No scene is rendered first, so the two panels make up the whole frame. Either -7 or
     * -5 closes the screen.
     */
    private void showInfoScreen() {
        this.canvas.clearKeys();
        while (true) {
            MenuPainter.drawPanel(MenuPainter.panelSprite, 0, 0, TitleScreen.screenWidth, TitleScreen.screenHeight / 2);
            int lines = 0;
            int fontHeight = GameUtil.getFontHeight();
            if (this.upperText != null) {
                int i = 0;
                while (i < this.upperText.length) {
                    // drawWrappedText returns how many lines it used, and lines accumulates them,
                    // so the next string starts below the last wrapped line. For example, a first
                    // string that wraps to 3 lines puts the second at 3 * fontHeight.
                    lines += MenuPainter.drawWrappedText(this.upperText[i], lines * fontHeight, false);
                    ++i;
                }
            }
            lines = 0;
            MenuPainter.drawPanel(MenuPainter.panelBlueSprite, 0, TitleScreen.screenHeight / 2, TitleScreen.screenWidth, TitleScreen.screenHeight / 2);
            if (this.lowerText != null) {
                int i = 0;
                while (i < this.lowerText.length) {
                    lines += MenuPainter.drawWrappedText(this.lowerText[i], TitleScreen.screenHeight / 2 + lines * fontHeight, false);
                    ++i;
                }
            }
            this.canvas.flushGraphics();
            GameUtil.sleep(30);
            switch (this.canvas.getKeyStates()) {
                case -7: {
                    return;
                }
                case -5: {
                    return;
                }
            }
        }
    }

    /**
     * Draws one 176 by 47 row. Team -1 units get the plain panel when highlighted and the blue one
     * otherwise; any other team gets the pink or the purple one. The sprite is posed facing 1 for
     * the picture and then set back to its own direction, so the map view keeps the unit's real
     * facing.
     */
    private void drawUnitEntry(BattleUnit unit, int x, int y, boolean selected) {
        MenuPainter.drawPanel(unit.team == -1 ? (selected ? MenuPainter.panelSprite : MenuPainter.panelBlueSprite) : (selected ? MenuPainter.panelPinkSprite : MenuPainter.panelPurpleSprite), x, y, 176, 47);
        unit.sprite.setPosition(x, y);
        unit.setAnimDirection((byte)1);
        unit.sprite.paint(this.graphics);
        unit.setDirection(unit.direction);
        this.graphics.setColor(68, 52, 50);
        this.graphics.drawString(unit.unitData.name, x + unit.sprite.getWidth(), y + 4, 0);
        this.graphics.drawString(unit.unitData.vocation.name, x + unit.sprite.getWidth(), y + 4 + GameUtil.getFontHeight(), 0);
        this.game.drawHpGauge(x + 105, y + 13, unit);
        this.game.drawMpGauge(x + 105, y + 26, unit);
    }

    /**
     * The background panel is always drawn at the screen's top-left, full width and 48 pixels
     * high, whatever x and y are; only the text, gauges and move range use them.
     */
    public final void drawUnitDetail(BattleUnit unit, int x, int y) {
        MenuPainter.drawPanel(MenuPainter.panelSprite, 0, 0, TitleScreen.screenWidth, 48);
        this.graphics.setColor(0);
        this.graphics.drawString(unit.unitData.name, x + 5, y + 4, 0);
        this.game.drawHpGauge(x + 102, y + 5, unit);
        this.game.drawMpGauge(x + 102, y + 19, unit);
        this.graphics.drawImage(this.game.moveImage, x + 50, y + 22, 0);
        MenuPainter.drawCounter(this.game.numberSprite, unit.unitData.getMoveRange(), x + 64, y + 22);
    }

    /**
     * selectedIndex must not be negative; only an index at or past the end becomes null.
     */
    public final BattleUnit getSelectedUnit() {
        if (this.selectedIndex < this.game.units.size()) {
            return (BattleUnit)this.game.units.elementAt(this.selectedIndex);
        }
        return null;
    }

    /**
     * Matches on grid x and y only, not height, and returns the first unit in turn order on that
     * cell, or null.
     */
    public final BattleUnit findUnitAt(int x, int y) {
        for (int i = 0; i < this.game.units.size(); ++i) {
            BattleUnit unit = (BattleUnit)this.game.units.elementAt(i);
            if (unit.gridX != x || unit.gridY != y) continue;
            return unit;
        }
        return null;
    }

    /**
     * Runs the four-icon ring around the unit. The keys pick an entry directly rather than
     * stepping: -1 picks entry 0 at the top, -3 entry 1 on the left, -4 entry 2 on the right and
     * -2 entry 3 at the bottom. Confirm runs executeMenuAction and returns true only when that
     * action completes; a cancelled action clears the keys and the ring stays. Key -7, or running
     * being cleared, folds the ring and returns false.
     */
    private boolean showUnitActionMenu(Sprite unitSprite) {
        int selection = 0;
        this.map.playerActive = false;
        this.canvas.clearKeys();
        this.animateMenuOpen(unitSprite);
        while (this.running) {
            // Icons 1 to 4 are drawn at their resting spots each frame, and frame 0 is then drawn
            // over the selected one. The banner above the soft-key bar shows that entry's text.
            this.game.renderScene();
            this.drawMenuIcon(1, unitSprite.getX() + 9, unitSprite.getY() - 8);
            this.drawMenuIcon(2, unitSprite.getX() - 18, unitSprite.getY() + 19);
            this.drawMenuIcon(3, unitSprite.getX() + 37, unitSprite.getY() + 19);
            this.drawMenuIcon(4, unitSprite.getX() + 9, unitSprite.getY() + 46);
            switch (selection) {
                case 0: {
                    this.drawMenuIcon(0, unitSprite.getX() + 9, unitSprite.getY() - 8);
                    MenuPainter.drawScrollingBanner(this.game.bufferImage, this.game.bufferGraphics, "\u90e8\u968a\u767c\u52d5\u653b\u64ca", TitleScreen.centerX, TitleScreen.screenHeight - MenuPainter.softKeySprite.getHeight() - this.game.bufferImage.getHeight());
                    break;
                }
                case 1: {
                    this.drawMenuIcon(0, unitSprite.getX() - 18, unitSprite.getY() + 19);
                    MenuPainter.drawScrollingBanner(this.game.bufferImage, this.game.bufferGraphics, "\u4f7f\u7528\u6b66\u5c07\u7279\u6709\u7684\u6230\u8853\u6216\u8a08\u8b00", TitleScreen.centerX, TitleScreen.screenHeight - MenuPainter.softKeySprite.getHeight() - this.game.bufferImage.getHeight());
                    break;
                }
                case 2: {
                    this.drawMenuIcon(0, unitSprite.getX() + 37, unitSprite.getY() + 19);
                    MenuPainter.drawScrollingBanner(this.game.bufferImage, this.game.bufferGraphics, "\u4f7f\u7528\u90e8\u968a\u651c\u5e36\u7684\u7269\u54c1", TitleScreen.centerX, TitleScreen.screenHeight - MenuPainter.softKeySprite.getHeight() - this.game.bufferImage.getHeight());
                    break;
                }
                case 3: {
                    this.drawMenuIcon(0, unitSprite.getX() + 9, unitSprite.getY() + 46);
                    MenuPainter.drawScrollingBanner(this.game.bufferImage, this.game.bufferGraphics, "\u6b64\u56de\u5408\u52d5\u4f5c\u7d50\u675f", TitleScreen.centerX, TitleScreen.screenHeight - MenuPainter.softKeySprite.getHeight() - this.game.bufferImage.getHeight());
                    break;
                }
            }
            this.canvas.flushGraphics();
            switch (this.canvas.getKeyStates()) {
                case -7: {
                    this.animateMenuClose(unitSprite);
                    return false;
                }
                case -5: {
                    if (this.executeMenuAction(selection)) return true;
                    this.canvas.clearKeys();
                    break;
                }
                case -4: {
                    selection = 2;
                    break;
                }
                case -3: {
                    selection = 1;
                    break;
                }
                case -2: {
                    selection = 3;
                    break;
                }
                case -1: {
                    selection = 0;
                }
            }
            GameUtil.sleep(30);
        }
        this.animateMenuClose(unitSprite);
        return false;
    }

    /**
     * Plays frames 0 to 5 of the offset tables. renderScene's return value is taken off a 50 ms
     * frame: if it returns 20 the sleep is 30, and at 50 or more there is no sleep.
     */
    private void animateMenuOpen(Sprite unitSprite) {
        for (int frame = 0; frame < 6; ++frame) {
            int elapsed = this.game.renderScene();
            this.drawMenuIcon(1, unitSprite.getX() + this.frameXOffset1[frame], unitSprite.getY() + this.frameYOffset1[frame]);
            this.drawMenuIcon(2, unitSprite.getX() + this.frameXOffset2[frame], unitSprite.getY() + this.frameYOffset2[frame]);
            this.drawMenuIcon(3, unitSprite.getX() + this.frameXOffset3[frame], unitSprite.getY() + this.frameYOffset3[frame]);
            this.drawMenuIcon(4, unitSprite.getX() + this.frameXOffset4[frame], unitSprite.getY() + this.frameYOffset4[frame]);
            this.canvas.flushGraphics();
            if (50 <= elapsed) continue;
            GameUtil.sleep(50 - elapsed);
        }
    }

    /**
     * Plays frames 6 to 8 with the same pacing, ending with every icon back at (9, 19) from the
     * unit sprite.
     */
    private void animateMenuClose(Sprite unitSprite) {
        for (int frame = 6; frame < 9; ++frame) {
            int elapsed = this.game.renderScene();
            this.drawMenuIcon(1, unitSprite.getX() + this.frameXOffset1[frame], unitSprite.getY() + this.frameYOffset1[frame]);
            this.drawMenuIcon(2, unitSprite.getX() + this.frameXOffset2[frame], unitSprite.getY() + this.frameYOffset2[frame]);
            this.drawMenuIcon(3, unitSprite.getX() + this.frameXOffset3[frame], unitSprite.getY() + this.frameYOffset3[frame]);
            this.drawMenuIcon(4, unitSprite.getX() + this.frameXOffset4[frame], unitSprite.getY() + this.frameYOffset4[frame]);
            this.canvas.flushGraphics();
            if (50 <= elapsed) continue;
            GameUtil.sleep(50 - elapsed);
        }
    }

    /**
     * One sprite serves all five icons, so its frame and position are set again before each paint.
     */
    private void drawMenuIcon(int frame, int x, int y) {
        this.orderSprite.setFrame(frame);
        this.orderSprite.setPosition(x, y);
        this.orderSprite.paint(this.graphics);
    }

    /**
     * After an attack, tactic or item, a unit that is still alive is also given the facing
     * step. Its result is ignored and the action still counts as done.
     */
    private boolean executeMenuAction(int action) {
        // The acting unit is looked up from selectedIndex, which is the unit whose turn
        // runNextUnitTurn started.
        BattleUnit unit = this.getSelectedUnit();
        switch (action) {
            case 0: {
                // An action that is cancelled, or after which the battle has stopped, returns
                // false to the ring; otherwise the action counts as done.
                if (this.performAttack(unit) && this.running) {
                    if (unit.isAlive()) {
                        this.chooseFacing(unit);
                        return true;
                    }
                    return true;
                }
                return false;
            }
            case 1: {
                if (this.showTacticsMenu(unit) && this.running) {
                    if (unit.isAlive()) {
                        this.chooseFacing(unit);
                        return true;
                    }
                    return true;
                }
                return false;
            }
            case 2: {
                if (this.showInventoryMenu(unit) && this.running) {
                    if (unit.isAlive()) {
                        this.chooseFacing(unit);
                        return true;
                    }
                    return true;
                }
                return false;
            }
            case 3: {
                // Facing alone: backing out of chooseFacing returns false, so the ring stays open.
                if (this.chooseFacing(unit) && this.running) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * The player picks targets with selectTarget, and each target gets hitType 1 and is copied
     * into selectedUnits. The battle is then resolved and shown, and only if showBattleMenu
     * returns true does the attack play out, followed by an optional counterattack and an optional
     * second attack. Returns true once the attack has played. Backing out of the target choice or
     * the battle menu returns false.
     */
    private boolean performAttack(BattleUnit attacker) {
        this.selectedUnits.removeAllElements();
        this.canvas.clearKeys();
        if (this.cursor.selectTarget(attacker, attacker.attackSkill)) {
            for (int i = 0; i < this.cursor.reachableUnits.size(); ++i) {
                BattleUnit target = (BattleUnit)this.cursor.reachableUnits.elementAt(i);
                target.hitType = 1;
                this.selectedUnits.addElement(target);
            }
            this.battle.resolveTurn(attacker, this.cursor.reachableUnits, attacker.attackSkill);
            if (this.battle.showBattleMenu(TitleScreen.centerX, 55, attacker, this.cursor.reachableUnits)) {
                this.game.renderFrameTimed();
                attacker.startAction(null, this.cursor.reachableUnits, this.cursor.cursorX, this.cursor.cursorY);
                // The counterattack's range is marked around the attacker's cell and its targets
                // are found, which refills cursor.reachableUnits. Nothing happens if that leaves
                // the list empty.
                if (this.battle.counterAttacker != null && this.battle.counterAttacker.isAlive()) {
                    Behavior behavior = this.battle.counterAttacker.attackSkill.lookupRecord();
                    behavior.markRange(this.battle.counterAttacker, this.battle.counterAttacker.attackSkill, attacker.gridX, attacker.gridY);
                    MainGameScreen.instance.cursor.findTargets(this.battle.counterAttacker, this.battle.counterAttacker.attackSkill);
                    if (!this.cursor.reachableUnits.isEmpty()) {
                        for (int i = 0; i < this.cursor.reachableUnits.size(); ++i) {
                            BattleUnit target = (BattleUnit)this.cursor.reachableUnits.elementAt(i);
                            target.hitType = 1;
                        }
                        this.battle.counterAttacker.startAction(null, this.cursor.reachableUnits, attacker.gridX, attacker.gridY);
                    }
                }
                // The second attack uses selectedUnits, the original targets, together with the
                // cursor cell, and runs only if the first of those targets is still alive.
                // firstElement requires selectedUnits to hold at least one target.
                if (attacker.unitData.rollAttackAgain()) {
                    BattleUnit firstTarget = (BattleUnit)this.selectedUnits.firstElement();
                    if (firstTarget.isAlive()) {
                        MenuPainter.showMessageWithDelay("\u6b66\u52c7", new StringBuffer().append(attacker.unitData.name).append("\u4e00\u4e0b\u5b50\u6293\u4f4f\u6575\u8ecd\u7a7a\u9699\uff0c\u53c8\u6bba\u9032\u6575\u9663\u4e86\uff01").toString(), 1500);
                        attacker.startAction(null, this.selectedUnits, this.cursor.cursorX, this.cursor.cursorY);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A skill costs mpCost points of mp, and that amount is taken only after the skill is used.
     * Icon frames 0 and 3 go through battle resolution; other frames apply cost as damage directly
     * after a confirmation.
     */
    private boolean showTacticsMenu(BattleUnit unit) {
        // The window is 176 by 92 and centred. visibleRows is how many font rows fit in 68 pixels;
        // with a 16-pixel font that is 4.
        int left = (TitleScreen.screenWidth - 176) / 2;
        int top = (TitleScreen.screenHeight - 92) / 2;
        int scroll = 0;
        int fontHeight = GameUtil.getFontHeight();
        int visibleRows = 68 / fontHeight;
        int cursorIndex = 0;
        Skill chosen = null;
        while (true) {
            this.game.renderScene();
            MenuPainter.drawPanel(MenuPainter.panelSprite, left, top, 176, 92);
            this.game.drawCommandIcon(2, left + 2, top + 4);
            this.graphics.setColor(68, 52, 50);
            this.graphics.drawString("\u5175\u6cd5", left + 25, top + 4, 0);
            int shown = 0;
            int row = 0;
            while (row < visibleRows) {
                // Rows past the end of tactics are skipped. shown counts the rows drawn, so 0
                // means the list is empty and the placeholder is drawn instead.
                if (scroll + row >= 0 && scroll + row < unit.unitData.tactics.size()) {
                    Skill skill = (Skill)unit.unitData.tactics.elementAt(scroll + row);
                    int rowY = top + 24 + shown * fontHeight;
                    this.graphics.setColor(68, 52, 50);
                    if (scroll + row == cursorIndex) {
                        this.graphics.fillRect(left + 4, rowY, 168, fontHeight);
                        MenuPainter.drawScrollingBanner(this.game.bufferImage, this.game.bufferGraphics, skill.description, TitleScreen.centerX, top + 92);
                        this.graphics.setColor(0xFFFFFF);
                    } else {
                        this.graphics.setColor(68, 52, 50);
                    }
                    skill.drawIcon(this.graphics, left + 7, rowY);
                    this.graphics.drawString(skill.name, left + 30, rowY, 0);
                    MenuPainter.drawCounter(this.game.numberSprite, skill.mpCost, left + 140, rowY);
                    ++shown;
                }
                ++row;
            }
            if (shown > 0) {
                // Up and down arrows appear only when rows are hidden above or below the window.
                if (scroll > 0) {
                    MenuPainter.drawArrow(0, left + 163, top);
                }
                if (scroll + visibleRows < unit.unitData.tactics.size()) {
                    MenuPainter.drawArrow(1, left + 163, top + 92 - 10);
                }
            } else {
                this.graphics.drawString("\uff08\u7a7a\uff09", left + 22, top + 24, 0);
            }
            this.canvas.flushGraphics();
            switch (this.canvas.getKeyStates()) {
                case -7: {
                    return false;
                }
                case -5: {
                    if (shown > 0) {
                        chosen = (Skill)unit.unitData.tactics.elementAt(cursorIndex);
                    }
                    break;
                }
                // Scrolling keeps the cursor inside the window. With 6 tactics and 4 visible rows,
                // moving from 3 to 4 sets scroll to 4 - 4 + 1 = 1; moving back up to 0 sets scroll
                // to 0.
                case -2: {
                    if (++cursorIndex >= unit.unitData.tactics.size()) {
                        cursorIndex = unit.unitData.tactics.size() - 1;
                    }
                    if (cursorIndex < scroll + visibleRows) break;
                    scroll = cursorIndex - visibleRows + 1;
                    break;
                }
                case -1: {
                    if (--cursorIndex < 0) {
                        cursorIndex = 0;
                    }
                    if (cursorIndex >= scroll) break;
                    scroll = cursorIndex;
                }
            }
            // Runs after the key is handled, while a skill is chosen. Too little mp shows a
            // message and drops the choice, and so does backing out of target selection. If the
            // battle menu or the confirmation is declined, chosen stays set, flags are cleared and
            // target selection starts again.
            while (chosen != null) {
                if (unit.unitData.mp < chosen.mpCost) {
                    MenuPainter.showMessage("\u300c\u6c23\u300d\u4e0d\u8db3\uff0c\u7121\u6cd5\u4f7f\u7528\uff01");
                    chosen = null;
                    break;
                }
                if (this.cursor.selectTarget(unit, chosen)) {
                    // Targets on the battle path get hitType 1. On the other path, every target is
                    // given the skill's amount as damage, hitType 0, a landing hit and no block
                    // before the action plays.
                    if (chosen.iconFrame == 0 || chosen.iconFrame == 3) {
                        for (int i = 0; i < this.cursor.reachableUnits.size(); ++i) {
                            BattleUnit target = (BattleUnit)this.cursor.reachableUnits.elementAt(i);
                            target.hitType = 1;
                        }
                        this.battle.resolveTurn(unit, this.cursor.reachableUnits, chosen);
                        if (this.battle.showBattleMenu(TitleScreen.centerX, 55, unit, this.cursor.reachableUnits)) {
                            this.game.renderFrameTimed();
                            unit.startAction(chosen, this.cursor.reachableUnits, this.cursor.cursorX, this.cursor.cursorY);
                            unit.unitData.addMp(-chosen.mpCost);
                            return true;
                        }
                    } else if (MenuPainter.confirmDialog(new StringBuffer().append("\u662f\u5426\u8981\u4f7f\u7528\uff1a").append(chosen.name).toString())) {
                        for (int i = 0; i < this.cursor.reachableUnits.size(); ++i) {
                            BattleUnit target = (BattleUnit)this.cursor.reachableUnits.elementAt(i);
                            target.damage = chosen.amount;
                            target.hitType = 0;
                            target.hitLands = true;
                            target.blocked = false;
                        }
                        this.game.renderFrameTimed();
                        unit.startAction(chosen, this.cursor.reachableUnits, this.cursor.cursorX, this.cursor.cursorY);
                        unit.unitData.addMp(-chosen.mpCost);
                        return true;
                    }
                } else {
                    chosen = null;
                }
                this.map.clearFlags();
            }
            GameUtil.sleep(30);
        }
    }

    private boolean showInventoryMenu(BattleUnit unit) {
        // Uses the same window and scrolling as the tactics menu, but over exactly six equipment
        // slots. A null slot shows a placeholder, and the banner scrolls the highlighted slot's
        // description, or a fixed fallback string when it has none.
        int left = (TitleScreen.screenWidth - 176) / 2;
        int top = (TitleScreen.screenHeight - 92) / 2;
        int scroll = 0;
        int fontHeight = GameUtil.getFontHeight();
        int visibleRows = 68 / fontHeight;
        int cursorIndex = 0;
        EffectInfo chosen = null;
        Sprite itemIcons = GameUtil.createSprite("/images/title/item_icon.png", 9, 1);
        while (true) {
            this.game.renderScene();
            MenuPainter.drawPanel(MenuPainter.panelSprite, left, top, 176, 92);
            this.game.drawCommandIcon(3, left + 2, top + 4);
            this.graphics.setColor(68, 52, 50);
            this.graphics.drawString("\u7269\u8cc7", left + 25, top + 4, 0);
            int row = 0;
            while (row < visibleRows) {
                // Stops at slot 6, so unitData.equipment must hold at least 6 elements or elementAt
                // throws.
                if (scroll + row >= 0 && scroll + row < 6) {
                    Object entry = unit.unitData.equipment.elementAt(row + scroll);
                    int rowY = top + 24 + row * fontHeight;
                    if (scroll + row == cursorIndex) {
                        this.graphics.setColor(68, 52, 50);
                        this.graphics.fillRect(left + 4, rowY - 2, 168, fontHeight);
                        this.graphics.setColor(0xFFFFFF);
                    } else {
                        this.graphics.setColor(68, 52, 50);
                    }
                    String description = null;
                    if (entry != null) {
                        if (entry instanceof EffectInfo) {
                            EffectInfo effect = (EffectInfo)entry;
                            effect.paintAt(this.graphics, itemIcons, left + 7, rowY);
                            this.graphics.drawString(effect.name, left + 22, rowY, 0);
                            description = effect.description;
                        } else if (entry instanceof StageData) {
                            StageData stage = (StageData)entry;
                            stage.drawFrame(this.graphics, itemIcons, left + 7, rowY);
                            this.graphics.drawString(stage.name, left + 22, rowY, 0);
                            description = stage.description;
                        }
                    } else {
                        this.graphics.drawString("\uff08\u7a7a\uff09", left + 22, rowY, 0);
                    }
                    if (scroll + row == cursorIndex) {
                        if (description == null) {
                            description = "\u7121";
                        }
                        MenuPainter.drawScrollingBanner(this.game.bufferImage, this.game.bufferGraphics, description, TitleScreen.centerX, top + 92);
                    }
                }
                ++row;
            }
            if (scroll > 0) {
                MenuPainter.drawArrow(0, left + 163, top);
            }
            if (scroll + visibleRows < 6) {
                MenuPainter.drawArrow(1, left + 163, top + 92 - 10);
            }
            this.canvas.flushGraphics();
            switch (this.canvas.getKeyStates()) {
                case -7: {
                    return false;
                }
                case -5: {
                    // Only an EffectInfo slot can be chosen; StageData entries and empty slots
                    // ignore the confirm key.
                    Object entry = unit.unitData.equipment.elementAt(cursorIndex);
                    if (!(entry instanceof EffectInfo)) break;
                    chosen = (EffectInfo)unit.unitData.equipment.elementAt(cursorIndex);
                    break;
                }
                case -2: {
                    if (++cursorIndex >= 6) {
                        cursorIndex = 5;
                    }
                    if (cursorIndex < scroll + visibleRows) break;
                    scroll = cursorIndex - visibleRows + 1;
                    break;
                }
                case -1: {
                    if (--cursorIndex < 0) {
                        cursorIndex = 0;
                    }
                    if (cursorIndex >= scroll) break;
                    scroll = cursorIndex;
                }
            }
            // The item skill is fetched from unitData.getItemSkill on each attempt. After targets
            // are picked and the use is confirmed, the action runs with the chosen effect and the
            // item at cursorIndex is removed. A declined confirmation goes back to target
            // selection, and backing out of targets returns to the list.
            while (chosen != null) {
                unit.itemSkill = unit.unitData.getItemSkill();
                if (this.cursor.selectTarget(unit, unit.itemSkill)) {
                    if (MenuPainter.confirmDialog(new StringBuffer().append("\u662f\u5426\u8981\u4f7f\u7528\uff1a").append(chosen.name).toString())) {
                        this.game.renderFrameTimed();
                        unit.startAction(unit.itemSkill, this.cursor.reachableUnits, this.cursor.cursorX, this.cursor.cursorY, chosen);
                        unit.removeItem(cursorIndex);
                        return true;
                    }
                } else {
                    chosen = null;
                }
                this.map.clearFlags();
            }
            GameUtil.sleep(30);
        }
    }

    /**
     * Each key sets a facing at once: -1 sets 0, -2 sets 1, -3 sets 2 and -4 sets 3. -5 keeps the
     * current facing and returns true; -7 returns false, leaving whatever facing was last set.
     */
    private boolean chooseFacing(BattleUnit unit) {
        this.canvas.clearKeys();
        while (true) {
            switch (this.canvas.getKeyStates()) {
                case -7: {
                    return false;
                }
                case -5: {
                    return true;
                }
                case -4: {
                    unit.setDirection((byte)3);
                    break;
                }
                case -3: {
                    unit.setDirection((byte)2);
                    break;
                }
                case -2: {
                    unit.setDirection((byte)1);
                    break;
                }
                case -1: {
                    unit.setDirection((byte)0);
                }
            }
            this.game.renderScene();
            this.game.drawDirectionMarkers(unit);
            this.canvas.flushGraphics();
            GameUtil.sleep(30);
        }
    }

    /**
     * Also true when units is empty.
     */
    private boolean noPlayerUnitsLeft() {
        for (int i = 0; i < this.game.units.size(); ++i) {
            BattleUnit unit = (BattleUnit)this.game.units.elementAt(i);
            if (unit.team != -1) continue;
            return false;
        }
        return true;
    }

    public final boolean noEnemiesLeft() {
        for (int i = 0; i < this.game.units.size(); ++i) {
            BattleUnit unit = (BattleUnit)this.game.units.elementAt(i);
            // Only negative teams count as off the map here, the opposite of the check in
            // noPlayerUnitsLeft.
            if (unit.team < 0) continue;
            return false;
        }
        return true;
    }

    /**
     * True when no unit has exactly that team value, including when units is empty.
     */
    public final boolean noUnitOfTeam(int team) {
        for (int i = 0; i < this.game.units.size(); ++i) {
            BattleUnit unit = (BattleUnit)this.game.units.elementAt(i);
            if (unit.team != team) continue;
            return false;
        }
        return true;
    }

    /**
     * Removes a unit and keeps selectedIndex on the same current unit. If the removed unit was the
     * current one, the index stays put, which now points at the next unit, and endRound does not
     * step past it; if the removed unit was the last, the index goes back to the unit before it, so
     * that endRound's step ends the round. The unit must be in units, or indexOf returns -1 and
     * removeElementAt throws.
     */
    public final void removeUnit(BattleUnit unit) {
        BattleUnit current = this.getSelectedUnit();
        this.game.units.removeElementAt(this.game.units.indexOf(unit));
        if (unit.equals(current)) {
            // Worked numbers: with units A, B, C and C current at 2, removing C leaves size 2, so
            // currentRemoved is false and the index becomes 1; endRound then steps it to 2 and
            // wraps. With B current at 1, removing B keeps index 1, which is now C, and sets
            // currentRemoved.
            this.currentRemoved = this.selectedIndex < this.game.units.size();
            this.selectedIndex = this.currentRemoved ? this.selectedIndex : this.game.units.size() - 1;
            return;
        }
        // Another unit was removed, so the current unit is found again. With A, B, C and C current
        // at 2, removing A puts the index at 1.
        this.selectedIndex = this.game.units.indexOf(current);
    }

    /**
     * Writes six records in a fixed order: map name bytes, flags, counters, the roster, the battle
     * state from buildSaveData, and the squad members' stats from buildUnitStatsData. The progress
     * bar moves after each record. Any exception is printed and ends the save at that record.
     */
    public final void saveGame() {
        try {
            Image bar = GameUtil.loadImage("/images/title/savebar.png");
            Image barDone = GameUtil.loadImage("/images/title/savebar_ok.png");
            int barX = GameUtil.getCenteredX(bar.getWidth());
            int barY = GameUtil.getCenteredY(bar.getHeight());
            this.graphics.drawImage(bar, barX, barY, 0);
            this.canvas.flushGraphics();
            // getBytes uses the platform's default character encoding.
            GameUtil.saveRecord("battlerms", this.map.mapName.getBytes(), 1);
            MenuPainter.drawProgressBar(14, barX, barY);
            this.canvas.flushGraphics();
            GameUtil.saveRecord("battlerms", TitleScreen.instance.flags, 2);
            MenuPainter.drawProgressBar(28, barX, barY);
            this.canvas.flushGraphics();
            GameUtil.saveRecord("battlerms", TitleScreen.instance.counters, 3);
            MenuPainter.drawProgressBar(42, barX, barY);
            this.canvas.flushGraphics();
            GameUtil.saveRecord("battlerms", MainGameScreen.instance.roster.toBytes(), 4);
            MenuPainter.drawProgressBar(57, barX, barY);
            this.canvas.flushGraphics();
            GameUtil.saveRecord("battlerms", this.buildSaveData(), 5);
            MenuPainter.drawProgressBar(71, barX, barY);
            this.canvas.flushGraphics();
            GameUtil.saveRecord("battlerms", this.buildUnitStatsData(), 6);
            MenuPainter.drawProgressBar(85, barX, barY);
            this.canvas.flushGraphics();
            MenuPainter.drawProgressBar(100, barX, barY);
            this.canvas.flushGraphics();
            MenuPainter.showImageUntilKey(barDone, barX, barY);
            System.gc();
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Record layout, in this order: turnCount as a short, the map message as UTF, and the turn
     * group's flags byte. Then come selectedIndex as an int, a byte count and UTF strings for
     * upperText, and the same for lowerText. Next are a byte count and one id byte per squad, then
     * a byte count of units followed by each unit's entry. Returns null if writing fails.
     */
    private byte[] buildSaveData() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(this.turnCount);
            out.writeUTF(this.map.message);
            out.writeByte(this.game.map.turnGroup.flags);
            out.writeInt(this.selectedIndex);
            out.writeByte(this.upperText.length);
            for (int i = 0; i < this.upperText.length; ++i) {
                out.writeUTF(this.upperText[i]);
            }
            out.writeByte(this.lowerText.length);
            for (int i = 0; i < this.lowerText.length; ++i) {
                out.writeUTF(this.lowerText[i]);
            }
            out.writeByte(this.squads.size());
            for (int i = 0; i < this.squads.size(); ++i) {
                out.writeByte(((UnitList)this.squads.elementAt(i)).id);
            }
            out.writeByte(this.game.units.size());
            for (int i = 0; i < this.game.units.size(); ++i) {
                BattleUnit unit = (BattleUnit)this.game.units.elementAt(i);
                // Each unit entry starts with its team byte. A team -1 unit is followed by its
                // index in the roster; a unit of any other team by its squad index, member index
                // and aiId. Indices and counts are single bytes that loadGame reads back as
                // signed, so they hold 0 to 127.
                out.writeByte(unit.team);
                if (unit.team == -1) {
                    for (int r = 0; r < this.game.roster.members.size(); ++r) {
                        BattleUnit member = (BattleUnit)this.game.roster.members.elementAt(r);
                        if (!member.equals(unit)) continue;
                        out.writeByte(r);
                    }
                    continue;
                }
                for (int s = 0; s < this.squads.size(); ++s) {
                    UnitList squad = (UnitList)this.squads.elementAt(s);
                    for (int m = 0; m < squad.units.size(); ++m) {
                        BattleUnit member = (BattleUnit)squad.units.elementAt(m);
                        if (!member.equals(unit)) continue;
                        out.writeByte(s);
                        out.writeByte(m);
                        out.writeByte(member.unitData.aiId);
                    }
                }
            }
            out.flush();
            byte[] data = bytes.toByteArray();
            out.close();
            bytes.close();
            return data;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads back record 5 in the exact order buildSaveData writes it, then record 6 for per-unit
     * stats. Squads and units are appended, not replaced, so they must be empty before this runs.
     * Any exception is printed and the load stops part way, leaving whatever was already read in
     * place.
     */
    public final void loadGame() {
        // Set first, so even a failed load makes runBattle skip the start group, the sorting and
        // the opening wipe.
        this.isNewGame = false;
        RecordStore store = null;
        try {
            store = GameUtil.openRecordStore("battlerms");
            ByteArrayInputStream bytes = new ByteArrayInputStream(store.getRecord(5));
            DataInputStream in = new DataInputStream(bytes);
            this.turnCount = in.readShort();
            this.map.message = in.readUTF();
            this.game.map.turnGroup.flags = in.readByte();
            this.selectedIndex = in.readInt();
            this.upperText = new String[in.readByte()];
            for (int i = 0; i < this.upperText.length; ++i) {
                this.upperText[i] = in.readUTF();
            }
            this.lowerText = new String[in.readByte()];
            for (int i = 0; i < this.lowerText.length; ++i) {
                this.lowerText[i] = in.readUTF();
            }
            byte squadCount = in.readByte();
            for (int i = 0; i < squadCount; ++i) {
                // Each squad is loaded afresh from its id in the saved order, so the squad indices
                // in the unit entries point at the same squads.
                this.squads.addElement(TitleScreen.instance.resources.loadTeam(in.readByte()));
            }
            byte unitCount = in.readByte();
            for (int i = 0; i < unitCount; ++i) {
                BattleUnit unit;
                byte team = in.readByte();
                if (team == -1) {
                    // Player units are taken from the roster by index, so their state is whatever
                    // the roster holds.
                    unit = (BattleUnit)this.game.roster.members.elementAt(in.readByte());
                    this.game.units.addElement(unit);
                    continue;
                }
                UnitList squad = (UnitList)this.squads.elementAt(in.readByte());
                unit = (BattleUnit)squad.units.elementAt(in.readByte());
                // The saved aiId replaces the loaded one, and the turn controller is reloaded to
                // match it.
                unit.unitData.aiId = in.readByte();
                unit.turnController = TitleScreen.instance.resources.loadAi(unit.unitData.aiId);
                this.game.units.addElement(unit);
            }
            in.close();
            bytes.close();
            // Record 6 is read only after every squad exists, because loadUnitStats walks the
            // squads in order.
            bytes = new ByteArrayInputStream(store.getRecord(6));
            in = new DataInputStream(bytes);
            this.loadUnitStats(in);
            in.close();
            bytes.close();
            store.closeRecordStore();
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                store.closeRecordStore();
            }
            catch (Exception closeError) {
            }
            return;
        }
    }

    /**
     * Saves the state of every squad member in squad order, whether or not the unit is still in
     * game.units. loadUnitStats reads them back in the same order, so the squads must hold the
     * same members when loading.
     */
    private byte[] buildUnitStatsData() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int s = 0; s < this.squads.size(); ++s) {
                UnitList squad = (UnitList)this.squads.elementAt(s);
                for (int m = 0; m < squad.units.size(); ++m) {
                    BattleUnit member = (BattleUnit)squad.units.elementAt(m);
                    member.saveState(out);
                }
            }
            out.flush();
            byte[] data = bytes.toByteArray();
            out.close();
            bytes.close();
            return data;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Must visit members in exactly the order buildUnitStatsData used, because each loadState
     * consumes its unit's part of the stream.
     */
    private void loadUnitStats(DataInputStream dataInputStream) {
        for (int s = 0; s < this.squads.size(); ++s) {
            UnitList squad = (UnitList)this.squads.elementAt(s);
            for (int m = 0; m < squad.units.size(); ++m) {
                BattleUnit member = (BattleUnit)squad.units.elementAt(m);
                member.loadState(dataInputStream);
            }
        }
    }

}
