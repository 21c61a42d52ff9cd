/*
 * Decodes a scripted deployment event and, when played, lets the player place roster units on
 * marked map cells before a battle. play first applies the fixed action rows, then loops on keys.
 * Select on a marked cell either lifts the unit standing there back into the pending list, or
 * calls deployUnit, which runs selectUnit and then chooseFacing. Placement ends once no open slot
 * or no pending unit is left and, where required, the player confirms. All of it works on shared
 * state in MainGameScreen.instance: the cursor, map cell flags, the roster and the units list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;


public final class BattleSetup
{
    /**
     * When true the player must accept a yes/no dialog before placement ends; when false play
     * returns as soon as the end condition holds.
     */
    public boolean confirmSortie;
    /**
     * Each row is [kind, unit id, x, y, direction]; kind 1 rows use only the id, and kind 2 rows
     * use only x and y.
     */
    public byte[][] actions;


    public BattleSetup(DataInputStream input) { this.readFrom(input); }

    private void readFrom(DataInputStream input)
    {
        try
        {
            this.confirmSortie = input.readBoolean();
            // A count byte is followed by that many rows of exactly five bytes, each filled by
            // readFully.
            this.actions = new byte[input.readByte()][5];
            for (int i = 0; i < this.actions.length; ++i) input.readFully(this.actions[i]);
        } catch (IOException e) { e.printStackTrace(); }
    }

    // handles the pre-battle unit placement screen where you choose your deployment positions
    public final void play()
    {
        // Cursor state 2 is set for the whole placement loop and reset to 0 on exit.
        MainGameScreen.instance.cursor.state = 2;
        MainGameScreen.instance.map.playerActive = true;
        // Pending units start as every roster member; the Vector is separate, so removing from it
        // leaves roster.members intact while the unit objects themselves are shared.
        Vector unplaced = new Vector();
        for (int i = 0; i < MainGameScreen.instance.roster.members.size(); ++i)
            unplaced.addElement(MainGameScreen.instance.roster.members.elementAt(i));
        // Open marked slots still to fill: kind 2 rows raise it, each placement by the player
        // lowers it and each lift raises it again. Example: three kind 2 rows give 3, and two
        // placements leave 1.
        int remaining = 0;
        for (int i = 0; i < this.actions.length; ++i)
            switch (this.actions[i][0])
            {
                case 0:
                    BattleUnit unit;
                    // The unit must still be pending, so an id already placed by an earlier row,
                    // or withheld by a kind 1 row, takes the message branch.
                    if ((unit = findUnitById(unplaced, (int) this.actions[i][1])) == null)
                    {
                        MenuPainter.showMessage("設定我方出擊，沒有這個人");
                    } else
                    {
                        // Fixed placements put the unit on the map and drop it from the pending
                        // list but leave remaining unchanged.
                        unit.moveTo(this.actions[i][2], this.actions[i][3]);
                        unit.setDirection(this.actions[i][4]);
                        MainGameScreen.instance.units.addElement(unit);
                        unplaced.removeElementAt(unplaced.indexOf(unit));
                    }
                    continue;

                // Kind 1 withholds a unit from deployment; one that is not in the list is passed
                // over.
                case 1:
                    unplaced.removeElement(findUnitById(unplaced, (int) this.actions[i][1]));
                    continue;

                case 2:
                    // cellFlags is indexed [y][x] here, with byte 2 as x and byte 3 as y. The
                    // cursor check below indexes it the same way, with cursorY first.
                    MainGameScreen.instance.map.cellFlags[this.actions[i][3]][this.actions[i][2]][0] = 1;
                    ++remaining;
            }

        MainGameScreen.instance.gameCanvas.clearKeys();
        BattleUnit picked = null;
        while (true)
        {
            // Key codes here: -5 select, -1 up, -2 down, -3 left, -4 right; any other value only
            // redraws.
            switch (MainGameScreen.instance.gameCanvas.getKeyStates())
            {
                case -5:
                    // Only cells marked 1 by kind 2 rows react to select; elsewhere it does
                    // nothing.
                    if (MainGameScreen.instance.map.cellFlags[MainGameScreen.instance.cursor.cursorY][MainGameScreen.instance.cursor.cursorX][0] == 1)
                    {
                        // A unit on a marked cell is lifted: it leaves the map, becomes pending
                        // again and reopens its slot.
                        if ((picked = MainGameScreen.instance.battleScreen.findUnitAt(MainGameScreen.instance.cursor.cursorX, MainGameScreen.instance.cursor.cursorY)) != null)
                        {
                            MainGameScreen.instance.units.removeElementAt(MainGameScreen.instance.units.indexOf(picked));
                            unplaced.addElement(picked);
                            ++remaining;
                        } else
                        {
                            // An empty marked cell opens the unit picker; deployUnit returns null
                            // on cancel and nothing changes.
                            picked = deployUnit(unplaced, MainGameScreen.instance.cursor.cursorX, MainGameScreen.instance.cursor.cursorY);
                            if (picked != null) --remaining;
                        }
                    }
                    break;
                case -4:
                    MainGameScreen.instance.cursor.moveRight(1);
                    break;
                case -3:
                    MainGameScreen.instance.cursor.moveLeft(1);
                    break;
                case -2:
                    MainGameScreen.instance.cursor.moveDown(1);
                    break;
                case -1:
                    MainGameScreen.instance.cursor.moveUp(1);
            }
            MainGameScreen.instance.renderFrameTimed();
            GameUtil.sleep(30);
            // Keys are cleared before the end dialog so the select that filled the last slot does
            // not also answer it.
            if (remaining == 0 || unplaced.size() == 0) MainGameScreen.instance.gameCanvas.clearKeys();
            // Example: four marked cells but two pending units; after two placements the pending
            // list is empty, so this check runs although remaining is still 2.
            while (remaining == 0 || unplaced.size() == 0)
            {
                // When the player declines, the unit placed last is taken off again and its slot
                // opens, so the loop can resume; with none placed the question is asked again.
                if (this.confirmSortie && !MenuPainter.confirmDialog("決定出擊？"))
                {
                    MainGameScreen.instance.gameCanvas.clearKeys();
                    if (picked != null)
                    {
                        unplaced.addElement(picked);
                        MainGameScreen.instance.units.removeElementAt(MainGameScreen.instance.units.indexOf(picked));
                        ++remaining;
                    }
                } else
                {
                    // Leaving: clear the cell marks, restore the normal cursor mode, and let
                    // battleScreen finish its setup.
                    MainGameScreen.instance.map.clearFlags();
                    MainGameScreen.instance.cursor.state = 0;
                    if (MainGameScreen.instance.battleScreen != null)
                        MainGameScreen.instance.battleScreen.refreshAvailableUnits();
                    return;
                }
            }
        }
    }

    /**
     * Parameters arrive as (x, y) from the caller and go to moveTo in that order, matching the
     * fixed placements.
     */
    private BattleUnit deployUnit(Vector units, byte gridX, byte gridY)
    {
        // On a pick the unit is moved, put on the map, removed from the pending list and then
        // faced; on cancel nothing changes and null is returned.
        BattleUnit unit;
        if ((unit = selectUnit(units)) != null)
        {
            unit.moveTo(gridX, gridY);
            MainGameScreen.instance.units.addElement(unit);
            units.removeElementAt(units.indexOf(unit));
            chooseFacing(unit);
        }
        return unit;
    }

    /**
     * Lets the player turn a placed unit: arrows set the direction (up 0, down 1, left 2, right
     * 3), and each frame redraws the scene with direction markers until select is read.
     */
    private static void chooseFacing(BattleUnit unit)
    {
        unit.setDirection(unit.direction);
        MainGameScreen.instance.renderFrameTimed();
        // Clearing keys first keeps the select that confirmed the pick from ending this loop at
        // once.
        TitleScreen.instance.clearKeys();
        int key;
        while ((key = TitleScreen.instance.getKeyStates()) != -5)
        {
            switch (key)
            {
                case -4:
                    unit.setDirection((byte) 3);
                    break;
                case -3:
                    unit.setDirection((byte) 2);
                    break;
                case -2:
                    unit.setDirection((byte) 1);
                    break;
                case -1:
                    unit.setDirection((byte) 0);
            }
            MainGameScreen.instance.renderScene();
            MainGameScreen.instance.drawDirectionMarkers(unit);
            TitleScreen.instance.flushGraphics();
            GameUtil.sleep(30);
        }
    }


    /**
     * Linear search on unitData.index; returns the first match, or null when the list is empty or
     * holds no such id.
     */
    private static BattleUnit findUnitById(Vector units, int unitId)
    {
        for (int i = 0; i < units.size(); ++i)
        {
            BattleUnit unit;
            if ((unit = (BattleUnit) units.elementAt(i)).unitData.index == unitId) return unit;
        }
        return null;
    }

    /**
     * Shows a vertical card list centred on the current pick, with up to two neighbours above and
     * below, 63 pixels apart. The list must not be empty, since the current card is drawn before
     * any key is read.
     */
    private static BattleUnit selectUnit(Vector units)
    {
        // Top of the centred 63-pixel card: for a 320-pixel screen it is (320 - 63) / 2 = 128, so
        // cards above sit at 65 and 2 and cards below at 191 and 254.
        int start = (TitleScreen.screenHeight - 63) / 2;
        int cursor = 0;
        while (true)
        {
            MainGameScreen.instance.renderScene();
            MainGameScreen.instance.drawCharacterCard((BattleUnit) units.elementAt(cursor), TitleScreen.centerX, start, true);
            int i;
            for (i = 1; i < 3; ++i)
                if (cursor - i >= 0)
                {
                    BattleUnit unit = (BattleUnit) units.elementAt(cursor - i);
                    MainGameScreen.instance.drawCharacterCard(unit, TitleScreen.centerX, start - 63 * i, false);
                }
            for (i = 1; i < 3; ++i)
                if (cursor + i < units.size())
                {
                    BattleUnit unit = (BattleUnit) units.elementAt(cursor + i);
                    MainGameScreen.instance.drawCharacterCard(unit, TitleScreen.centerX, start + 63 * i, false);
                }
            MenuPainter.drawSoftKeys();
            MenuPainter.drawArrow(0, 83, start - 5);
            MenuPainter.drawArrow(1, 83, start + 62);
            MainGameScreen.instance.gameCanvas.flushGraphics();
            GameUtil.sleep(30);
            // -7 returns null and select returns the current unit, while down and up move the pick
            // and clamp at both ends rather than wrapping.
            switch (MainGameScreen.instance.gameCanvas.getKeyStates())
            {
                case -7:
                    return null;
                case -5:
                    return (BattleUnit) units.elementAt(cursor);
                case -2:
                    ++cursor;
                    if (cursor >= units.size()) cursor = units.size() - 1;
                    continue;
                case -1:
                    --cursor;
                    if (cursor < 0) { cursor = 0; }

            }
        }
    }
}
