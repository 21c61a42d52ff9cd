package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Range record (/file/range/N): how far from its unit a skill can be aimed, and how wide an area
 * it hits around the chosen cell. Distances count grid steps, |dx| + |dy|.
 */
public final class Behavior {

    public byte minReach;
    public byte maxReach;
    // 0 hits the chosen cell only
    public byte area;

    public Behavior(DataInputStream in) {
        readFrom(in);
    }

    private void readFrom(DataInputStream in) {
        try {
            minReach = in.readByte();
            maxReach = in.readByte();
            area = in.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when (toX,toY) lies within reach of (fromX,fromY) and the height between the two
     * cells, up or down, is at most heightLimit.
     */
    public final boolean canReach(int fromX, int fromY, int toX, int toY, TileMap map, int heightLimit) {
        int distance = Math.abs(toX - fromX) + Math.abs(toY - fromY);
        // Example: with minReach 1 and maxReach 3, the unit's own cell (distance 0) is never a
        // target.
        if (distance < minReach || distance > maxReach)
            return false;
        return Math.abs(map.heightDifference(fromX, fromY, toX, toY)) <= heightLimit;
    }

    /**
     * Flag 0 = 1 on the cells the skill can be aimed at, 0 on the rest. A plain attack (the unit's
     * attackSkill) keeps to its weapon's height limit, as the counter check does.
     */
    public final void prepare(BattleUnit unit, Skill skill) {
        TileMap map = MainGameScreen.instance.map;
        // Any other skill gets a limit of 100.
        int limit = skill == unit.attackSkill ? unit.unitData.weapon.getHeightLimit() : 100;
        for (int y = 0; y < map.mapSize; y++)
            for (int x = 0; x < map.mapSize; x++)
                map.cellFlags[y][x][0] = (short) (map.hasTileAt(x, y) && canReach(unit.gridX, unit.gridY, x, y, map, limit) ? 1 : 0);
    }

    /**
     * Flag 1 = 1 on the area hit around (x,y); CursorController.findTargets collects the units there.
     */
    public final void markRange(BattleUnit unit, Skill skill, int x, int y) {
        TileMap map = MainGameScreen.instance.map;
        // The area is a diamond clipped at the map edge. Area 1 marks 5 cells. Flag 1 is only ever
        // set here, never cleared.
        for (int cy = y - area; cy <= y + area; cy++)
            for (int cx = x - area; cx <= x + area; cx++)
                if (cx >= 0 && cx < map.mapSize && cy >= 0 && cy < map.mapSize && Math.abs(cx - x) + Math.abs(cy - y) <= area)
                    map.cellFlags[cy][cx][1] = 1;
    }
}
