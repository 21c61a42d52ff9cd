/*
 * Moves a cursor over the TileMap grid and runs two blocking input loops: waitForSelection lets
 * the player pick a marked cell, and selectTarget lets the player pick a cell in a skill's range
 * and gathers the units it would hit into reachableUnits. Both loops poll the canvas key state,
 * move the cursor through the four move methods, and redraw on each pass. The state field is read
 * by TileMap.render to decide which overlays to draw. selectTarget sets it to 2, and it is reset
 * to 0 on entry to waitForSelection and whenever selectTarget returns. After a successful
 * selection, selectedX and selectedY hold the chosen cell.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 地图光标控制 / Map cursor controller.
 * Manages the player's cursor on the isometric grid,
 * handling movement, range highlighting, target finding, and state transitions.
 */
public final class CursorController
{

    public Image cursorImage;
    /**
     * The constructor sets the same start cell (2,4) and empty list as the field initialisers. It
     * loads the cursor sprite only after the map and game references are stored.
     */
    public CursorController(Graphics graphics, TileMap map, MainGameScreen game)
    {
        cursorY = 4;
        cursorX = 2;
        state = 0;
        reachableUnits = new Vector();
        cursorImage = GameUtil.loadImage("/images/title/cursor_a.png");
        this.graphics = graphics;
        this.map = map;
        this.game = game;
        loadCursorSprite();
    }

    private void loadCursorSprite()
    {
        cursorSprite = GameUtil.createSprite("/images/title/cursor.png", 1, 1);
    }

    /**
     * 循环等待玩家输入选择 / Wait for player input and return the selected action.
     *
     * @return  Action code: 0 = cancel, 1 = select, 2 = menu
     */
    public final byte waitForSelection()
    {
        // Key state is cleared before polling, so the loop starts from fresh input.
        MainGameScreen.instance.gameCanvas.clearKeys();
        map.playerActive = true;
        state = 0;
        while (true)
        {
            // Codes -1 to -7 are compared directly. Any other value, such as no key at all, only
            // triggers a redraw.
            switch (game.gameCanvas.getKeyStates())
            {
                case -7:  // cancel
                    state = 0;
                    return 0;

                case -6:  // menu
                    return 2;

                case -5:  // select
                    // A select press counts only on a cell whose flag 4 is set and whose top tile
                    // has a non-zero kind. Any other press is ignored, and the loop keeps running.
                    if (map.isReachable(cursorX, cursorY))
                    {
                        TerrainType tile;
                        if ((tile = map.getTopTile(cursorX, cursorY)) != null && tile.kind != 0)
                        {
                            selectedX = cursorX;
                            selectedY = cursorY;
                            return 1;
                        }
                    }
                    break;

                case -4:
                    moveDown(1);
                    break;

                case -3:
                    moveUp(1);
                    break;

                case -2:
                    moveLeft(1);
                    break;

                case -1:
                    moveRight(1);
                    break;
            }

            // The frame is redrawn after every poll, so cursor moves show at once.
            game.renderFrameTimed();
        }
    }

    /**
     * 选择目标位置 / Let the player choose a target cell for the given action.
     *
     * @param unit     The acting unit
     * @param location The range info
     * @return true if a valid target was selected
     */
    public final boolean selectTarget(BattleUnit unit, Skill skill)
    {
        // State 2 makes TileMap draw the flag 0 and flag 1 highlights each frame.
        state = 2;
        boolean targetSelected = false;
        // The range behaviour is prepared once for this unit and skill. markRange then runs on
        // every pass for the current cursor cell.
        Behavior reach = skill.lookupRecord();
        // The cursor jumps to the acting unit's cell and takes its height, so targeting starts
        // from the unit.
        cursorX = unit.gridX;
        cursorY = unit.gridY;
        cursorHeight = unit.cellHeight;
        reach.prepare(unit, skill);
        MainGameScreen.instance.gameCanvas.clearKeys();
        while (true)
        {
            // Flag 1 is wiped before each markRange, so the area marked for the previous cursor
            // cell does not linger.
            clearTargetFlags();
            reach.markRange(unit, skill, cursorX, cursorY);
            game.renderScene();
            BattleUnit targetUnit;
            // When a unit stands under the cursor, its details are drawn at the top and the tile
            // info is drawn at y 32. Otherwise the tile info takes the top.
            if ((targetUnit = game.battleScreen.findUnitAt(cursorX, cursorY)) != null)
            {
                game.battleScreen.drawUnitDetail(targetUnit, TitleScreen.centerX, 0);
                map.getTopTile(cursorX, cursorY).draw(game.numberSprite, TitleScreen.centerX, 32, false);
            }
            else
            {
                map.getTopTile(cursorX, cursorY).draw(game.numberSprite, TitleScreen.centerX, 0, true);
            }
            game.gameCanvas.flushGraphics();
            switch (game.gameCanvas.getKeyStates())
            {
                case -7:  // cancel
                    clearTargetFlags();
                    state = 0;
                    // targetSelected only becomes true just before the success return, so
                    // cancelling always returns false.
                    return targetSelected;

                case -5:  // select target
                    // The cursor must sit on a cell whose flag 0 is 1, meaning inside the skill's
                    // range. findTargets must also find at least one matching unit under flag 1.
                    // If either test fails, keys are cleared and targeting continues.
                    if (MainGameScreen.instance.map.cellFlags[cursorY][cursorX][0] == 1)
                    {
                        if (findTargets(unit, skill))
                        {
                            selectedX = cursorX;
                            selectedY = cursorY;
                            if (reachableUnits.size() > 0)
                            {
                                targetSelected = true;
                                clearTargetFlags();
                                state = 0;
                                return targetSelected;
                            }
                        }
                    }
                    MainGameScreen.instance.gameCanvas.clearKeys();
                    break;

                case -4:
                    moveDown(1);
                    break;

                case -3:
                    moveUp(1);
                    break;

                case -2:
                    moveLeft(1);
                    break;

                case -1:
                    moveRight(1);
                    break;
            }

            // The loop pauses 10 ms between polls.
            GameUtil.sleep(10);
        }
    }

    /**
     * 查找攻击目标 / Find units within attack range.
     *
     * @param unit     The attacking unit
     * @param location The attack range definition
     * @return true if at least one target was found
     */
    public final boolean findTargets(BattleUnit unit, Skill skill)
    {
        // The list is emptied first, so it only ever holds the result of the latest call. Every
        // cell with flag 1 is scanned row by row. Each unit standing on such a cell is added if it
        // passes skill.targetTeam. For example, with targetTeam 1, an acting unit of team 0, and
        // units of teams 0 and 1 in the area, only the team 1 unit is added. Both loop bounds use
        // cellFlags.length, matching the square mapSize by mapSize array.
        reachableUnits.removeAllElements();
        for (int y = 0; y < map.cellFlags.length; y++)
        {
            for (int x = 0; x < map.cellFlags.length; x++)
            {
                for (int unitIdx = 0; unitIdx < game.units.size(); unitIdx++)
                {
                    BattleUnit candidate;
                    if ((candidate = (BattleUnit)game.units.elementAt(unitIdx)).gridX == x
                            && candidate.gridY == y
                            && map.cellFlags[y][x][1] == 1)
                    {
                        boolean include = false;
                        // Any other kind includes no unit.
                        switch (skill.targetTeam)
                        {
                            case 0:  // same team only
                                if (unit.team == candidate.team)
                                    include = true;
                                break;

                            case 1:  // other team only
                                if (unit.team != candidate.team)
                                    include = true;
                                break;

                            case 2:  // all
                                include = true;
                                break;
                        }
                        if (include)
                            reachableUnits.addElement(candidate);
                    }
                }
            }
        }

        return reachableUnits.size() > 0;
    }

    /**
     * Only flag 1, the hit area, is reset. Flag 0, the range highlight, stays as marked.
     */
    private void clearTargetFlags()
    {
        for (int y = 0; y < map.cellFlags.length; y++)
            for (int x = 0; x < map.cellFlags.length; x++)
                map.cellFlags[y][x][1] = 0;
    }

    /**
     * Each move adds or subtracts the step and accepts the result only if it stays inside
     * 0..mapSize-1 on that axis and the cell has a top tile. For example, at x 9 on a size-10 map,
     * moveRight(1) gives 10 and is rejected. On success the height is refreshed, so the screen Y
     * follows the terrain.
     */
    public final void moveRight(int steps)
    {
        int newX = cursorX + steps;
        if (newX < map.mapSize && map.getTopTile(newX, cursorY) != null)
        {
            cursorX = (byte)newX;
            cursorHeight = map.getCellHeight(cursorX, cursorY);
        }
    }

    public final void moveDown(int steps)
    {
        int newY = cursorY + steps;
        if (newY < map.mapSize && map.getTopTile(cursorX, newY) != null)
        {
            cursorY = (byte)newY;
            cursorHeight = map.getCellHeight(cursorX, cursorY);
        }
    }

    public final void moveLeft(int steps)
    {
        int newX = cursorX - steps;
        if (newX >= 0 && map.getTopTile(newX, cursorY) != null)
        {
            cursorX = (byte)newX;
            cursorHeight = map.getCellHeight(cursorX, cursorY);
        }
    }

    public final void moveUp(int steps)
    {
        int newY = cursorY - steps;
        if (newY >= 0 && map.getTopTile(cursorX, newY) != null)
        {
            cursorY = (byte)newY;
            cursorHeight = map.getCellHeight(cursorX, cursorY);
        }
    }

    public final int getScreenX()
    {
        return TileMap.screenX(cursorX, cursorY);
    }

    public final int screenXFor(TileMap map)
    {
        return TileMap.screenX(cursorX, cursorY);
    }

    /**
     * The value is TileMap.screenY with the cursor's height. For example, cell (2,4) at height 1
     * on a size-10 map gives (10-2+4)*10 - 1*10 = 110.
     */
    public final int getScreenY()
    {
        return map.screenY(cursorX, cursorY, cursorHeight);
    }

    public final int screenYFor(TileMap map)
    {
        return map.screenY(cursorX, cursorY, cursorHeight);
    }

    public byte selectedX;
    public byte selectedY;
    public byte cursorX = 2;
    public byte cursorY = 4;
    /**
     * Kept in step with the cursor cell by the move methods and by selectTarget.
     */
    public byte cursorHeight;
    public Sprite cursorSprite;
    public byte state = 0;
    /**
     * Filled by findTargets. It holds the chosen targets after selectTarget returns true.
     */
    public Vector reachableUnits = new Vector();
    public Graphics graphics;
    public TileMap map;
    public MainGameScreen game;
}
