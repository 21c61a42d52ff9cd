package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.GameRun.BACK;
import static unnamed.GameRun.DOWN;
import static unnamed.GameRun.FIRE;
import static unnamed.GameRun.LEFT;
import static unnamed.GameRun.RIGHT;
import static unnamed.GameRun.UP;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Jobs on the world map "b0", reached as a player does: new game, chapter row 2 (a story chapter
 * that ends on the world map). Jobs 8-16 of JOBS.md. Where a job is gated by what chapter 0's
 * victory gives (flags 0/1, 護符, 精鐵), the test sets just that before it opens the job.
 */
public class WorldMapJobsTest {
    /**
     * The world-map menu loop; being idle there means the map is waiting for a command.
     */
    static final String MAP = "MenuController.runMainMenu";

    /** Job 8: 移動 to the hunter's lodge (1,1); the token walks there and the place trigger sets flag 2. */
    @Test
    public void travelReachesPlaceAndFiresItsTrigger() {
        toWorldMap();
        TitleScreen.instance.flags[2] = 0; // the hunter not met yet (the hunting test may set it)
        icon(0);
        // the world cursor is turned: down = -x, left = -y
        GameRun.keysIn("CursorController.waitForSelection", DOWN, DOWN, LEFT, LEFT, FIRE);
        GameRun.await("the hunter's words", GameRun.inMethod("Dialog.show"), 10000);
        assertTrue(GameRun.in("MenuController.moveSelectedUnit"));
        fireDialogsUntil(GameRun.idleIn(MAP));
        PartyRoster roster = MainGameScreen.instance.roster;
        assertEquals(1, roster.mapPosition[0]);
        assertEquals(1, roster.mapPosition[1]);
        assertEquals(1, TitleScreen.instance.flags[2]);
    }

    /** Job 9: 部隊 → unit → 狀態: right steps through five different pages (能力, 狀態, 裝備, 天賦, 兵法) and wraps. */
    @Test
    public void unitStatusShowsFivePagesInTurn() throws Exception {
        toWorldMap();
        unitCommand(0);
        // Six captures: the five pages, then the wrap back to the first.
        int[][] pages = new int[6][];
        for (int p = 0; p < 6; p++) {
            pages[p] = pagePanel();
            // p < 5 leaves out the sixth capture, which has to equal the first instead.
            for (int q = 0; q < p && p < 5; q++) {
                assertFalse("page " + p + " shows page " + q, Arrays.equals(pages[q], pages[p]));
            }
            GameRun.keys(RIGHT);
        }
        assertArrayEquals(pages[0], pages[5]);
        backToMap();
    }

    /** Job 10: 裝備: 劉備's 鐵劍 (slot 0) goes to the party stock when taken off, and back on again. */
    @Test
    public void unequipThenEquipMovesItemBetweenSlotAndStock() {
        toWorldMap();
        BattleUnit liu = (BattleUnit) MainGameScreen.instance.roster.members.elementAt(0);
        // Kept before taking it off, so countOf can look it up once the slot is empty.
        StageData sword = (StageData) liu.unitData.equipment.elementAt(0);
        unitCommand(1);
        GameRun.await("the equipment screen", GameRun.idleIn("UnitEquipMenu.run"), 5000);
        GameRun.keys(FIRE); // 換裝 / 卸下, 卸下 chosen
        GameRun.keysIn("MenuPainter.choiceDialog", FIRE);
        GameRun.await("the equipment screen", GameRun.idleIn("UnitEquipMenu.run"), 5000);
        assertNull(liu.unitData.equipment.elementAt(0));
        assertEquals(1, MainGameScreen.instance.roster.countOf(sword));
        GameRun.keys(FIRE); // empty slot: the picker, tab 2 lists the stock's equipment
        GameRun.keysIn("UnitEquipMenu.pickItem", RIGHT, RIGHT, FIRE);
        GameRun.await("the equipment screen", GameRun.idleIn("UnitEquipMenu.run"), 5000);
        assertEquals(sword.index, ((StageData) liu.unitData.equipment.elementAt(0)).index);
        assertEquals(0, MainGameScreen.instance.roster.countOf(sword));
        backToMap();
    }

    /** Job 11: 煉武 with one 精鐵 (grade 1) raises 劉備's weapon and uses the material up. */
    @Test
    public void forgeUsesMaterialAndRaisesWeapon() {
        toWorldMap();
        // Opens the gate that chapter 0's victory would open.
        TitleScreen.instance.flags[TitleScreen.instance.shopFlagIndex] = 1;
        MainGameScreen.instance.roster.addItem((byte) 1, (byte) 1);
        Enhancement weapon = ((BattleUnit) MainGameScreen.instance.roster.members.elementAt(0)).unitData.weapon;
        // Measured before forging, because a running world map carries state over from earlier
        // tests.
        int progress = weapon.progress, attack = weapon.bonusAttack, iron = stock((byte) 1);
        unitCommand(2);
        GameRun.await("the forge", GameRun.idleIn("FusionScreen.showFusionMenu"), 5000);
        GameRun.keys(FIRE);
        GameRun.keysIn("FusionScreen.selectMaterial", FIRE);
        GameRun.keysIn("FusionScreen.confirmFusion", FIRE);
        GameRun.keysIn("MenuPainter.confirmDialog", FIRE);
        GameRun.keysIn("MenuPainter.showImageUntilKey", FIRE);
        GameRun.await("the forge", GameRun.idleIn("FusionScreen.showFusionMenu"), 5000);
        assertEquals(progress + 1, weapon.progress);
        // One 精鐵 adds 2 to attack and 1 to progress, as in PartyRulesTest.
        assertEquals(attack + 2, weapon.bonusAttack);
        assertEquals(iron - 1, stock((byte) 1));
        backToMap();
    }

    /** Job 12: 交易 gives the offer's 護符 for 精鐵 + 傷藥. */
    @Test
    public void tradeGivesRequiredEquipmentForRewards() {
        toWorldMap();
        PartyRoster roster = MainGameScreen.instance.roster;
        TitleScreen.instance.flags[TitleScreen.instance.shopFlagIndex] = 1;
        // The trade needs the 護符 in stock.
        roster.addEquipment((byte) 2, (byte) 1);
        int iron = stock((byte) 1), salve = stock((byte) 0);
        icon(2);
        GameRun.await("the trade screen", GameRun.idleIn("ItemMenu.show"), 5000);
        GameRun.keys(FIRE);
        GameRun.keysIn("MenuPainter.confirmDialog", FIRE);
        GameRun.keysIn("MenuPainter.showMessage", FIRE);
        GameRun.await("the trade screen", GameRun.idleIn("ItemMenu.show"), 5000);
        assertEquals(0, roster.countOf(TitleScreen.instance.resources.loadEquipment((byte) 2)));
        assertEquals(iron + 1, stock((byte) 1));
        assertEquals(salve + 1, stock((byte) 0));
        backToMap();
    }

    /** Job 13: 獵捕 lists the discovered 黃巾頭目; its detail view opens and marks it (flag 3). */
    @Test
    public void huntingListOpensDiscoveredEntry() {
        toWorldMap();
        TitleScreen.instance.flags[TitleScreen.instance.huntingFlagIndex] = 1;
        TitleScreen.instance.flags[2] = 1; // what the lodge visit (job 8) sets
        icon(3);
        GameRun.keysIn("MenuPainter.showOptionMenu", FIRE); // 是
        GameRun.await("the hunting list", GameRun.idleIn("CaptureListScreen.handleInput"), 5000);
        GameRun.keys(FIRE);
        GameRun.await("the entry's detail", GameRun.inMethod("CaptureListScreen.drawDetail"), 5000);
        assertEquals(1, TitleScreen.instance.flags[3]);
        GameRun.keysIn("MenuPainter.showScrollList", FIRE);
        backToMap();
    }

    /**
     * Job 14 and 15: 設定 → 儲存進度 writes "bigmaprms"; 回主選單 leaves for the title; 繼續 resumes the
     * world map with the saved flags and party.
     */
    @Test
    public void saveLeaveAndContinueResumesWorldMap() throws Exception {
        toWorldMap();
        icon(4);
        GameRun.await("the options", GameRun.idleIn("OptionsMenu.runMenu"), 5000);
        GameRun.keys(FIRE); // 儲存進度
        GameRun.await("the saved bar", GameRun.inMethod("MenuPainter.showImageUntilKey"), 5000);
        MainGameScreen saved = MainGameScreen.instance;
        RecordStore store = RecordStore.openRecordStore("bigmaprms", false);
        // Record 1 holds the map name, record 2 the flags and record 4 the party bytes.
        assertEquals("b0", new String(store.getRecord(1)));
        byte[] flags = store.getRecord(2), party = store.getRecord(4);
        store.closeRecordStore();
        assertArrayEquals(TitleScreen.instance.flags, flags);
        assertArrayEquals(saved.roster.toBytes(), party);
        // FIRE closes the saved bar, then UP and FIRE pick 回主選單.
        GameRun.keys(FIRE, UP, FIRE); // 回主選單
        GameRun.keysIn("MenuPainter.confirmDialog", FIRE);
        GameRun.await("the title menu", GameRun.idleIn("TitleScreen.runTitleMenu"), 10000);
        assertTrue(saved.exitRequested);
        titleEntry(1); // 繼續
        fireDialogsUntil(GameRun.idleIn(MAP));
        // Continue builds a new screen rather than reusing the one that was left.
        assertNotSame(saved, MainGameScreen.instance);
        assertEquals("b0", MainGameScreen.instance.map.mapName);
        assertArrayEquals(flags, TitleScreen.instance.flags);
        PartyRoster roster = MainGameScreen.instance.roster; // the token's place, money and members
        assertArrayEquals(saved.roster.mapPosition, roster.mapPosition);
        assertEquals(saved.roster.money, roster.money);
        assertEquals(saved.roster.members.size(), roster.members.size());
    }

    /** Job 16 before every chapter is cleared: 上傳 only says "您還沒全破喔！" and uploads nothing. */
    @Test
    public void uploadBeforeAllClearedOnlySaysSo() throws Exception {
        toWorldMap();
        icon(5);
        GameRun.await("the message", GameRun.inMethod("MenuPainter.showMessage"), 5000);
        assertTrue(GameRun.in(MAP));
        RecordStore store = RecordStore.openRecordStore(MainGameScreen.saveStoreName, false);
        // Six bytes, one per chapter row.
        assertEquals(6, store.getRecord(1).length); // still the cleared list, no party
        store.closeRecordStore();
        GameRun.keys(FIRE);
        GameRun.await("the world map", GameRun.idleIn(MAP), 5000);
    }

    /** Brings the game to the world-map menu: new game, chapter row 2, through its story. */
    static void toWorldMap() {
        GameRun.start();
        // A world map already running is reused, so state carries over from test to test.
        if (GameRun.in(MAP)) {
            escapeTo(GameRun.idleIn(MAP));
            return;
        }
        escapeTo(GameRun.idleIn("TitleScreen.runTitleMenu"));
        chapter(2);
        fireDialogsUntil(GameRun.idleIn(MAP));
    }

    /** Leaves what screen a failed test left open: fire on messages and dialogs, back elsewhere. */
    static void escapeTo(GameRun.Condition c) {
        GameRun.start();
        long end = System.currentTimeMillis() + 30000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out leaving the screen; game thread at:\n" + GameRun.stackOf(GameRun.gameThread()));
            }
            boolean waits = GameRun.in("Dialog.show") || GameRun.in("MenuPainter.showMessageUntilKey")
                    || GameRun.in("MenuPainter.showImageUntilKey") || GameRun.in("MenuPainter.confirmDialog")
                    || GameRun.in("MenuPainter.choiceDialog");
            // FIRE answers the screens that wait for a key; BACK backs out of menus.
            TitleScreen.instance.keyPressed(waits ? FIRE : BACK);
            GameRun.pause(400);
        }
    }

    /**
     * The value must track the real cursor. Only titleEntry moves it, so any other key presses on
     * the title menu would put it out of step.
     */
    private static int titleCursor; // the title menu keeps its cursor while the game runs

    /** Selects title entry i (0 new game, 1 continue, 2 options, 3 homepage, 4 quit) from the title menu. */
    static void titleEntry(int i) {
        // Only DOWN is pressed, wrapping over 5 entries; for example, going from 1 to 0 takes four
        // presses.
        for (; titleCursor != i; titleCursor = (titleCursor + 1) % 5) {
            GameRun.keys(DOWN);
        }
        GameRun.keys(FIRE);
    }

    /** New game: picks the chapter list's row (rows wrap). */
    static void chapter(int row) {
        titleEntry(0);
        GameRun.await("the chapter list", GameRun.idleIn("TitleScreen.selectChapter"), 20000);
        GameRun.pause(1300); // the list fades in, then clears the keys
        for (int k = 0; k < row; k++) {
            GameRun.keys(DOWN);
        }
        GameRun.keys(FIRE);
    }

    /** Presses fire on each dialogue and message until the condition holds. */
    static void fireDialogsUntil(GameRun.Condition c) {
        long end = System.currentTimeMillis() + 40000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; game thread at:\n" + GameRun.stackOf(GameRun.gameThread()));
            }
            if (GameRun.in("Dialog.show") || GameRun.in("MenuPainter.showMessageUntilKey")) {
                TitleScreen.instance.keyPressed(FIRE);
            }
            GameRun.pause(300);
        }
    }

    /** Picks world-map icon i (0 移動 … 5 上傳); the icon row clamps at both ends. */
    static void icon(int i) {
        GameRun.await("the world map", GameRun.idleIn(MAP), 5000);
        // The row clamps, so five LEFTs reach icon 0 from any of the six icons.
        GameRun.keys(LEFT, LEFT, LEFT, LEFT, LEFT);
        for (int k = 0; k < i; k++) {
            GameRun.keys(RIGHT);
        }
        GameRun.keys(FIRE);
    }

    /** 部隊 → first unit → command i (0 狀態, 1 裝備, 2 煉武). */
    static void unitCommand(int i) {
        icon(1);
        GameRun.await("the unit list", GameRun.idleIn("MenuController.unitCommandLoop"), 5000);
        GameRun.keys(UP, UP, UP, FIRE);
        GameRun.await("the unit commands", GameRun.idleIn("MenuController.selectUnitCommand"), 5000);
        for (int k = 0; k < i; k++) {
            GameRun.keys(RIGHT);
        }
        GameRun.keys(FIRE);
    }

    static void backToMap() {
        escapeTo(GameRun.idleIn(MAP));
    }

    private static int stock(byte thing) {
        return MainGameScreen.instance.roster.countOf(TitleScreen.instance.resources.loadThing(thing));
    }

    /** The unit page's panel as the phone shows it (below the unit's card), once a frame stands still. */
    private static int[] pagePanel() throws Exception {
        // Reads GameCanvas's private offscreenBuffer by reflection. The field name has to match
        // the GameCanvas on the test classpath.
        Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        int[] last = null;
        for (int tries = 0; tries < 50; tries++) {
            GameRun.await("the unit page", GameRun.idleIn("MainGameScreen.showUnitDetail"), 5000);
            // A 156 x 98 panel whose top-left corner is at (10,68) on the screen.
            int[] rgb = new int[156 * 98];
            ((Image) buffer.get(TitleScreen.instance)).getRGB(rgb, 0, 156, 10, 68, 156, 98);
            // Two equal captures 40 ms apart mean the page has stopped changing. The first try
            // never matches because last is null.
            if (Arrays.equals(last, rgb)) {
                return rgb;
            }
            last = rgb;
            GameRun.pause(40);
        }
        throw new AssertionError("the unit page never stood still");
    }
}
