package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reach over map 0, skill ranges and areas, and the palette load. Map 0 (x to the right, y down;
 * all at height 0 unless a test raises a cell): . grass (cost 1), = road (cost 1), # stone (cost 2),
 * ~ water (impassable), T a tree (map thing, blocks).
 * <pre>
 * y0 ........
 * y1 ........
 * y2 ......#.
 * y3 ..==..#.
 * y4 ..=T....
 * y5 ........
 * y6 ~.......
 * y7 ~~......
 * </pre>
 * 劉備 moves 4 (move) and climbs 2 (climb); his weapon's height limit is 2 (type 0).
 * Reach flag 4 holds the moves left + 1, so above 0 means he can stop there.
 */
public class RangeRulesTest {
    private MainGameScreen game;
    private TileMap map;

    @BeforeClass
    public static void startGame() {
        GameRun.toTitleMenu();
    }

    @Before
    public void openMap() {
        game = new MainGameScreen(TitleScreen.instance, TitleScreen.instance.graphics, 0);
        game.battleScreen = new BattleScreen(game);
        map = game.map;
    }

    /**
     * Team -1 is the player's side and team 1 the other side. The unit is added to game.units so
     * that reach and targeting can see it.
     */
    private BattleUnit place(int man, int team, int x, int y) {
        BattleUnit unit = new BattleUnit(game, (byte) team, (byte) 0, TitleScreen.instance.resources.loadCharacter(man));
        unit.moveTo((byte) x, (byte) y);
        game.units.addElement(unit);
        return unit;
    }

    /**
     * Height is kept in the layer after the last tile layer, at index y * mapSize + x.
     */
    private void raise(int x, int y, int height) {
        map.cells[y * map.mapSize + x][map.layerCount] = (byte) height;
    }

    /**
     * cellFlags is indexed [y][x], the reverse of the (x, y) order used by raise and place.
     */
    private int reach(int x, int y) {
        return map.cellFlags[y][x][4];
    }

    @Test
    public void reachPaysTerrainAndStopsAtWaterThingsAndHighSteps() {
        // Height 3 next to cells at height 0 is a step of 3, above the climb of 2.
        raise(2, 4, 3);
        // Height 2 is exactly the climb of 2.
        raise(1, 5, 2);
        BattleUnit liu = place(0, -1, 2, 5);
        liu.expandReach();
        // The unit's own cell holds all 4 moves + 1.
        assertEquals(4 + 1, reach(2, 5));
        assertEquals(4 - 2 + 1, reach(1, 6));
        // Water two steps away, and beyond.
        assertTrue(reach(0, 6) <= 0);
        assertTrue(reach(1, 7) <= 0);
        // The tree two steps away.
        assertTrue(reach(3, 4) <= 0);
        // (2,4) stands 3 above its neighbours: too high. (1,5) stands 2 up: climbed, and left 2 down.
        assertTrue(reach(2, 4) <= 0);
        assertEquals(4 - 1 + 1, reach(1, 5));
        assertEquals(4 - 2 + 1, reach(1, 4));
        // So the road at (2,3) takes the way round: (1,5) (1,4) (1,3) (2,3), all 4 moves.
        assertEquals(0 + 1, reach(2, 3));

        // Stone costs 2: from (5,3), (6,3) leaves 4 - 2, and (7,3) beyond it 4 - 2 - 1.
        liu.moveTo((byte) 5, (byte) 3);
        liu.expandReach();
        assertEquals(4 - 2 + 1, reach(6, 3));
        assertEquals(4 - 3 + 1, reach(7, 3));
    }

    @Test
    public void enemiesBlockTheWayAlliesLetPassButNoneCanBeStoodOn() {
        BattleUnit liu = place(0, -1, 2, 5);
        place(2, 1, 3, 5);
        place(1, -1, 2, 6);
        liu.expandReach();
        // An enemy's cell is never reached.
        assertTrue(reach(3, 5) <= 0);
        // An ally's cell can be passed through but not stood on, so it stays at 0 or below.
        assertTrue(reach(2, 6) <= 0);
        // Past 關羽 at (2,6): (3,6) in 2 moves.
        assertEquals(4 - 2 + 1, reach(3, 6));
        // (4,5), 2 moves past the rebel, takes the way round by (2,6) (3,6) (4,6): 4 moves.
        assertEquals(0 + 1, reach(4, 5));
        // (4,4) is 5 moves round, out of reach.
        assertTrue(reach(4, 4) <= 0);
    }

    @Test
    public void skillsTargetCellsWithinTheirReachAndHeight() {
        raise(2, 1, 3);
        BattleUnit liu = place(0, -1, 1, 1);
        ResourceLoader data = TitleScreen.instance.resources;
        // The normal attack: range 0, reach 1..1, weapon height limit 2.
        Skill attack = liu.attackSkill;
        attack.lookupRecord().prepare(liu, attack);
        // The unit's own cell stays unmarked because the reach starts at 1.
        assertEquals(0, map.cellFlags[1][1][0]);
        // cellFlags[2][1] is cell (1,2), one step away at height 0.
        assertEquals(1, map.cellFlags[2][1][0]);
        assertEquals(1, map.cellFlags[1][0][0]);
        // Cell (2,1) is 3 high, above the weapon's height limit of 2.
        assertEquals(0, map.cellFlags[1][2][0]);
        // Cell (1,3) is 2 steps away, beyond a reach of 1.
        assertEquals(0, map.cellFlags[1][3][0]);
        // 火計: range 3, reach 1..4, no height limit for tactics.
        Skill fire = data.loadSkill(1);
        fire.lookupRecord().prepare(liu, fire);
        assertEquals(0, map.cellFlags[1][1][0]);
        // The raised cell (2,1) is marked now, since tactics have no height limit.
        assertEquals(1, map.cellFlags[1][2][0]);
        // (1,5) is 4 steps away and (4,2) is 3 + 1 = 4: both within the reach of 4.
        assertEquals(1, map.cellFlags[5][1][0]);
        assertEquals(1, map.cellFlags[2][4][0]);
        // (1,6) is 5 steps away and (4,3) is 3 + 2 = 5: both out of reach.
        assertEquals(0, map.cellFlags[6][1][0]);
        assertEquals(0, map.cellFlags[3][4][0]);
    }

    @Test
    public void areaMarksAroundTheAimedCellAndTakesTheOtherSideThere() {
        BattleUnit liu = place(0, -1, 0, 4);
        BattleUnit inside = place(2, 1, 0, 2);
        place(1, -1, 0, 0);
        place(2, 1, 1, 0);
        // 火計's area (range 3: radius 1) aimed at (0,1) on the map's edge.
        Skill fire = TitleScreen.instance.resources.loadSkill(1);
        // Flags are cleared first, so the not-equal checks see only this area's marks.
        map.clearFlags();
        fire.lookupRecord().markRange(liu, fire, 0, 1);
        // A radius of 1 marks the aimed cell (0,1) and its neighbours (1,1), (0,0) and (0,2). The
        // diagonal (1,0) and the two-step (2,1) stay unmarked.
        assertEquals(1, map.cellFlags[1][0][1]);
        assertEquals(1, map.cellFlags[1][1][1]);
        assertEquals(1, map.cellFlags[0][0][1]);
        assertEquals(1, map.cellFlags[2][0][1]);
        assertNotEquals(1, map.cellFlags[0][1][1]);
        assertNotEquals(1, map.cellFlags[1][2][1]);
        // Of the units there only the rebel at (0,2) is of the other side; the one at (1,0) is outside.
        assertTrue(game.cursor.findTargets(liu, fire));
        assertEquals(1, game.cursor.reachableUnits.size());
        assertSame(inside, game.cursor.reachableUnits.elementAt(0));
    }

    @Test
    public void paletteRecoloursTheSheetAndAnEmptyOneLeavesIt() throws Exception {
        Settings settings = TitleScreen.instance.imageLoader;
        // manimage 3 is man002.png with red and blue swapped in its palette; manimage 2 has none.
        ManImage leader = TitleScreen.instance.resources.loadManImage(3);
        settings.loadImage("/images/man/" + leader.fileName, leader.paletteOffset, leader.palette);
        Image recoloured = settings.getLoaded();
        // With an empty palette, every pixel has to match the file as it is.
        settings.loadImage("/images/man/man002.png", 33, new byte[0]);
        Image plain = settings.getLoaded();
        Image file = Image.createImage("/images/man/man002.png");
        int w = file.getWidth();
        int h = file.getHeight();
        int[] filePixels = new int[w * h];
        int[] plainPixels = new int[w * h];
        int[] recolouredPixels = new int[w * h];
        file.getRGB(filePixels, 0, w, 0, 0, w, h);
        plain.getRGB(plainPixels, 0, w, 0, 0, w, h);
        recoloured.getRGB(recolouredPixels, 0, w, 0, 0, w, h);
        int compared = 0;
        for (int i = 0; i < filePixels.length; i++) {
            int p = filePixels[i];
            assertEquals(p, plainPixels[i]);
            // Only opaque pixels whose red differs from their blue can show the swap; for example,
            // 0xFF112233 becomes 0xFF332211.
            if ((p >>> 24) == 0xFF && ((p >> 16) & 0xFF) != (p & 0xFF)) {
                // ARGB with red and blue exchanged.
                int swapped = (p & 0xFF00FF00) | ((p & 0xFF) << 16) | ((p >> 16) & 0xFF);
                assertEquals(Integer.toHexString(swapped), Integer.toHexString(recolouredPixels[i]));
                compared++;
            }
        }
        // Guards against a sheet with no pixel that could show the swap, which would make the test
        // pass without checking anything.
        assertTrue(compared > 0);
    }

    /** The resource, handed out one byte a read, as a jar's compressed stream may do. */
    private static DataInputStream trickle(String path) {
        final InputStream in = RangeRulesTest.class.getResourceAsStream(path);
        return new DataInputStream(new InputStream() {
            public int read() throws IOException {
                return in.read();
            }

            public int read(byte[] b, int off, int len) throws IOException {
                // At most one byte per call, so a reader that expects one read to fill its buffer
                // comes up short.
                return in.read(b, off, Math.min(len, 1));
            }
        });
    }

    @Test
    public void palettesReadWholeFromAStreamThatGivesAByteAtATime() {
        // The trickled read has to match the loader's palette byte for byte.
        assertArrayEquals(TitleScreen.instance.resources.loadManImage(3).palette, new ManImage(trickle("/file/manimage/3")).palette);
        assertArrayEquals(TitleScreen.instance.resources.loadMapContent(4).palette, new MapInfo(trickle("/file/mapcontent/4")).palette);
    }
}
