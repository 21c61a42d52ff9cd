/*
 * Plays chapter 0 once in a @BeforeClass run and keeps what it sees in static fields, which the
 * @Test methods then check. play drives the game through the story choice, deploy and fight to the
 * world map, raising `reached` through DEPLOYED, FOUGHT and HOME as each stage ends. Any throwable
 * stops the play and is kept in `broke`. Each test first calls need with the stage it depends on,
 * so an early stop fails only the later tests, with the cause attached. Inside fight, failures of
 * the look-around, tactic and item steps are caught on their own and recover returns to the unit's
 * turn, so the rest of the battle still runs and only the matching test fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Chapter 0 played once from the title to the world map: 正面迎戰, deployment, the battle (look
 * around, a tactic, an item, attacks, the enemies' turns) up to the victory and its rewards. Jobs
 * 17, 18, 19, 22, 23 and 25, and CutsceneEvent, SkillEvent and ScriptEvent reached through the
 * map's victory trigger.
 */
public class BattleJobsTest {
    /**
     * The stages rise in order so need can compare with <; reached stays 0 if the play breaks
     * before the deployment ends.
     */
    private static final int DEPLOYED = 1, FOUGHT = 2, HOME = 3;
    private static int reached;
    /**
     * broke holds what stopped the whole play; the other three hold failures of single steps that
     * the fight went on past.
     */
    private static Throwable broke, lookBroke, tacticBroke, itemBroke;

    // what the play saw (names as in the job they prove)
    private static boolean deployStartedRight;
    /**
     * guanDir starts at -1 so it cannot equal guanWantedDir, which is 1 or 2, if the deployment
     * never records a facing.
     */
    private static int guanX, guanY, guanDir = -1, guanWantedDir;
    private static boolean freeCursorMoved, backOnUnit;
    private static int listedUnits, cheered;
    private static String[] upper, lower;
    /**
     * tacticDir likewise starts at -1, never equal to tacticWantedDir, which is 2 or 3.
     */
    private static int tacticMpBefore, tacticMpAfter, tacticCost, tacticHpBefore, tacticHpAfter, tacticHeal, tacticWantedDir, tacticDir = -1;
    private static boolean itemInSlot, itemSlotEmptied;
    private static int itemHpBefore, itemHpAfter, itemHeal;
    /**
     * -1 means not measured; fight measures only while enemyDistanceAfter is still negative, and
     * the test requires it to be at least 0.
     */
    private static int enemyDistanceBefore = -1, enemyDistanceAfter = -1;
    private static String attacker;
    private static BattleUnit defender;
    private static int atkHpBefore, atkHpAfter, defHpBefore, defHpAfter, damage, counterDamage;
    private static boolean hit, counterPlanned, counterHit;
    private static Vector startCells;
    private static int moneyBefore, counterBefore, membersBefore;
    private static boolean guanKnewTactic4;
    /**
     * Index 0 and 1 are the first two roster members, read in deploy before the battle starts.
     */
    private static int[] levelsBefore = new int[2], maxHpBefore = new int[2];
    private static boolean cutsceneHeld, cutsceneCut;
    private static int moves, movesLanded;

    @BeforeClass
    public static void play() {
        // Catching Throwable keeps assertion failures and timeouts from failing the @BeforeClass
        // and with it every test; need rethrows them per test instead.
        try {
            Drive.watch();
            Drive.startChapter(0);
            Drive.playUntil("the story choice", GameRun.inMethod("ResultEvent.run"), 60000);
            Drive.idle("ResultEvent.run");
            GameRun.keys(GameRun.FIRE); // 正面迎戰
            deploy();
            reached = DEPLOYED;
            fight();
            reached = FOUGHT;
            Drive.playUntil("the world map", GameRun.idleIn("MenuController.runMainMenu"), 60000);
            reached = HOME;
        } catch (Throwable t) {
            broke = t;
        }
    }

    /**
     * broke is set whenever reached stops short, since reached only fails to rise when a throwable
     * was caught.
     */
    private static void need(int stage) {
        if (reached < stage) {
            throw new AssertionError("the play stopped before this job", broke);
        }
    }

    private static void deploy() {
        Drive.playUntil("the deployment", GameRun.inMethod("BattleSetup.play"), 30000);
        Drive.idle("BattleSetup.play");
        // 關羽 is taken from roster slot 1, because he is not yet on the map: the check below
        // expects Drive.unit("關羽") to be null.
        BattleUnit liu = Drive.unit("劉備"), guan = (BattleUnit) MainGameScreen.instance.roster.members.elementAt(1);
        deployStartedRight = liu != null && liu.gridX == 1 && liu.gridY == 1 && Drive.unit("關羽") == null;
        PartyRoster r = MainGameScreen.instance.roster;
        // Baselines for the HOME tests, taken before any battle event can change money, counter 0,
        // members or levels.
        moneyBefore = r.money;
        counterBefore = TitleScreen.instance.counters[0];
        membersBefore = r.members.size();
        guanKnewTactic4 = guan.unitData.findTactic(4) != null;
        for (int i = 0; i < 2; i++) {
            levelsBefore[i] = ((BattleUnit) r.members.elementAt(i)).unitData.level;
            maxHpBefore[i] = ((BattleUnit) r.members.elementAt(i)).unitData.getMaxHp();
        }
        // Picks a facing other than the current one: 1 becomes 2, anything else becomes 1; the
        // next line sends DOWN for 1 and LEFT for 2, so a unit facing 1 is turned with LEFT.
        guanWantedDir = guan.direction == 1 ? 2 : 1;
        Drive.deploy(guanWantedDir == 1 ? GameRun.DOWN : GameRun.LEFT);
        // Waits until BattleSetup.play has left the stack, so the reads below see 關羽 as placed.
        GameRun.await("the end of the deployment", new GameRun.Condition() {
            public boolean holds() {
                return !GameRun.in("BattleSetup.play");
            }
        }, 10000);
        // The enemies' cells right after deployment are the baseline for checking that they close
        // in.
        startCells = enemyCells();
        guanX = guan.gridX;
        guanY = guan.gridY;
        guanDir = guan.direction;
    }

    /**
     * Either the victory cutscene or the main menu means the battle is over.
     */
    private static final GameRun.Condition END = new GameRun.Condition() {
        public boolean holds() {
            return GameRun.in("CutsceneEvent.play") || GameRun.in("MenuController.runMainMenu");
        }
    };

    private static final GameRun.Condition TURN_OR_END = new GameRun.Condition() {
        public boolean holds() {
            return Drive.PARTY_TURN.holds() || END.holds();
        }
    };

    private static void fight() {
        // One 150-second deadline for the whole fight; each wait gets only the time still left.
        long end = System.currentTimeMillis() + 150000;
        boolean looked = false, tacticTried = false, itemTried = false;
        while (true) {
            Drive.playUntil("a party turn or the victory", TURN_OR_END, end - System.currentTimeMillis());
            // Checked before any unit is read, since after the victory there is no party turn to
            // act on.
            if (END.holds()) {
                break;
            }
            GameRun.pause(200);
            BattleUnit u = MainGameScreen.instance.battleScreen.getSelectedUnit();
            // Only on the first party turn: counts entries with status index 1 on party units, one
            // per entry, then looks around.
            if (!looked) {
                looked = true;
                for (int i = 0; i < MainGameScreen.instance.units.size(); i++) {
                    BattleUnit p = (BattleUnit) MainGameScreen.instance.units.elementAt(i);
                    for (int j = 0; j < p.unitData.statuses.size(); j++) {
                        // A unit holding two index-1 entries would count twice; the test expects
                        // exactly 2.
                        cheered += !enemy(p) && ((Item2) p.unitData.statuses.elementAt(j)).index == 1 ? 1 : 0;
                    }
                }
                try {
                    lookAround(u);
                } catch (Throwable t) {
                    lookBroke = t;
                    recover();
                }
            }
            // Measured once, on the first party turn with turnCount 2; both sums use the party's
            // current cells, so only the enemies' moves differ between them.
            if (MainGameScreen.instance.battleScreen.turnCount == 2 && enemyDistanceAfter < 0) {
                enemyDistanceAfter = enemyDistance(enemyCells());
                enemyDistanceBefore = enemyDistance(startCells);
            }
            try {
                // The first unit knowing tactic 2 uses it and the first unit with an EffectInfo in
                // slot 4 uses it, each once; continue then waits for the next party turn, since
                // the action used this unit's turn.
                if (!tacticTried && u.unitData.findTactic(2) != null) {
                    tacticTried = true;
                    tactic(u);
                    continue;
                }
                if (!itemTried && u.unitData.equipment.elementAt(4) instanceof EffectInfo) {
                    itemTried = true;
                    item(u);
                    continue;
                }
            } catch (Throwable t) {
                // A failure is put down to the item once the item has been tried, otherwise to the
                // tactic.
                if (itemTried) {
                    itemBroke = t;
                } else {
                    tacticBroke = t;
                }
                recover();
                continue;
            }
            // Units with no attack cell end their turn.
            if (attackIfNear(u)) {
                continue;
            }
            Drive.endTurn();
        }
        // The victory list: its cutscene scrolls until a key.
        if (GameRun.in("CutsceneEvent.play")) {
            GameRun.pause(1500);
            cutsceneHeld = GameRun.in("MenuPainter.scrollCredits");
            GameRun.keys(GameRun.FIRE);
            GameRun.pause(1600);
            cutsceneCut = !GameRun.in("CutsceneEvent.play");
        }
    }

    /** Back on the unit's own turn after a broken step. */
    private static void recover() {
        // Presses BACK repeatedly until a party unit's turn holds again, for at most 15 s.
        GameRun.pressUntil(GameRun.BACK, "the unit's turn", Drive.PARTY_TURN, 15000);
    }

    /** Job 19 on the first turn: free cursor, turn order, unit list, victory conditions. */
    private static void lookAround(BattleUnit u) {
        // The unit's cell, to check that the cursor moves without the unit and then comes back to
        // it.
        int x = u.gridX, y = u.gridY;
        GameRun.keys(GameRun.BACK);
        GameRun.await("the free cursor", new GameRun.Condition() {
            public boolean holds() {
                return GameRun.idleIn("BattleScreen.playerTurnLoop").holds() && !GameRun.in("BattleScreen.runNextUnitTurn");
            }
        }, 5000);
        // The check expects the cursor at x + 2 with y unchanged, so two UP presses move it along
        // +x here: a unit at (2,1) leaves the cursor at (4,1).
        GameRun.keys(GameRun.UP, GameRun.UP);
        CursorController c = MainGameScreen.instance.cursor;
        freeCursorMoved = c.cursorX == x + 2 && c.cursorY == y && u.gridX == x;
        GameRun.keys(GameRun.BACK);
        GameRun.await("the unit's turn again", Drive.PARTY_TURN, 5000);
        backOnUnit = c.cursorX == x && c.cursorY == y;
        // The presses expect the menu to keep its row on return, so each DOWN steps to the next
        // entry: turn order, then the unit list, then the info screen.
        GameRun.keys(GameRun.MENU);
        Drive.idle("BattleScreen.showMainMenu");
        GameRun.keys(GameRun.FIRE);
        Drive.idle("BattleScreen.showTurnOrder");
        GameRun.keys(GameRun.BACK);
        Drive.idle("BattleScreen.showMainMenu");
        GameRun.keys(GameRun.DOWN, GameRun.FIRE);
        Drive.idle("BattleScreen.browseUnits");
        // Read while the unit list is open; the test expects the 2 party units.
        listedUnits = MainGameScreen.instance.battleScreen.availableUnits.size();
        GameRun.keys(GameRun.BACK);
        Drive.idle("BattleScreen.showMainMenu");
        GameRun.keys(GameRun.DOWN, GameRun.FIRE);
        Drive.idle("BattleScreen.showInfoScreen");
        upper = MainGameScreen.instance.battleScreen.upperText;
        lower = MainGameScreen.instance.battleScreen.lowerText;
        GameRun.keys(GameRun.BACK);
        Drive.idle("BattleScreen.showMainMenu");
        GameRun.keys(GameRun.BACK);
        GameRun.await("the unit's turn after the menu", Drive.PARTY_TURN, 5000);
    }

    private static boolean enemy(BattleUnit u) {
        // Team -1 is the party; every other team counts as an enemy.
        return u.team != -1;
    }

    /** The enemies' cells now. */
    private static Vector enemyCells() {
        Vector cells = new Vector();
        for (Object o : MainGameScreen.instance.units) {
            BattleUnit e = (BattleUnit) o;
            if (enemy(e)) {
                // Cells are copied into new arrays, so later moves do not alter a saved baseline.
                cells.addElement(new int[] { e.gridX, e.gridY });
            }
        }
        return cells;
    }

    /** Sum over the cells of the steps to the nearest party unit. */
    private static int enemyDistance(Vector cells) {
        int sum = 0;
        for (int i = 0; i < cells.size(); i++) {
            int[] c = (int[]) cells.elementAt(i);
            // 99 stands in when no party unit exists, so each cell then adds 99.
            int best = 99;
            for (Object o : MainGameScreen.instance.units) {
                BattleUnit p = (BattleUnit) o;
                if (!enemy(p)) {
                    // Manhattan steps: an enemy at (5,2) with party units at (2,1) and (3,4) gets
                    // min(3+1, 2+2) = 4.
                    best = Math.min(best, Math.abs(p.gridX - c[0]) + Math.abs(p.gridY - c[1]));
                }
            }
            sum += best;
        }
        return sum;
    }

    /** Goes on through messages (level-ups) to the method, and waits there for keys. */
    private static void reach(String classAndMethod) {
        // Level-up messages on the way are played through; the target must be reached within 20 s.
        Drive.playUntil(classAndMethod, GameRun.inMethod(classAndMethod), 20000);
        Drive.idle(classAndMethod);
    }

    /**
     * Job 18: moves next to the strongest enemy and attacks it through the forecast. The first
     * attack is recorded; until then only units without the 武勇 extra strike attack.
     */
    private static boolean attackIfNear(final BattleUnit u) {
        // c[0],c[1] is where the unit stands to strike and c[2],c[3] the target's cell; null means
        // no attack this turn.
        final int[] c = Drive.attackCell(u);
        if (c == null || (attacker == null && u.unitData.traits.contains(VocationData.titles[0]))) {
            return false;
        }
        // Fixed before the attack, so only the first attack is recorded and later ones pass
        // through.
        final boolean record = attacker == null, away = u.gridX != c[0] || u.gridY != c[1];
        // The callback reads the forecast figures and the HP before the blow; the HP after is read
        // once attack returns.
        Drive.attack(c, new Runnable() {
            public void run() {
                moves += away ? 1 : 0;
                movesLanded += away && u.gridX == c[0] && u.gridY == c[1] ? 1 : 0;
                BattleUnit d = MainGameScreen.instance.battleScreen.findUnitAt(c[2], c[3]);
                if (record) {
                    // Example: a forecast of 47 on a defender with 30 HP sets its HP to 48, so the
                    // blow leaves 1 and the counter can be seen.
                    if (d.hitLands && !d.blocked && d.damage >= d.unitData.hp) {
                        // The dice and the levels gained decide whether a blow fells the defender;
                        // for the check it is left one HP to strike back with.
                        d.unitData.setHp(d.damage + 1);
                    }
                    defender = d;
                    attacker = u.unitData.name;
                    atkHpBefore = u.unitData.hp;
                    defHpBefore = d.unitData.hp;
                    damage = d.damage;
                    hit = d.hitLands && !d.blocked;
                    // The counter is forecast only when the battle named this defender its counter
                    // attacker.
                    counterPlanned = MainGameScreen.instance.battleScreen.battle.counterAttacker == d;
                    // u.damage and u's hit flags are the counter's forecast against the attacker.
                    counterDamage = u.damage;
                    counterHit = u.hitLands && !u.blocked;
                }
            }
        });
        if (record) {
            atkHpAfter = u.unitData.hp;
            defHpAfter = defender.unitData.hp;
        }
        // When the game asks for a facing after the attack, FIRE answers it so the turn can end.
        if (GameRun.in("BattleScreen.chooseFacing")) {
            Drive.idle("BattleScreen.chooseFacing");
            GameRun.keys(GameRun.FIRE);
        }
        return true;
    }

    /** Job 18 on the first turn: the unit, wounded by 60 for the check, heals itself with 治療, then turns. */
    private static void tactic(BattleUnit u) {
        // 60 below max leaves room for the heal, since healing stops at max HP; the shipped 治療
        // heals 40.
        u.unitData.setHp(u.unitData.getMaxHp() - 60);
        GameRun.keys(GameRun.FIRE);
        Drive.idle("BattleScreen.showUnitActionMenu");
        // LEFT then FIRE opens the tactics entry of the action menu.
        GameRun.keys(GameRun.LEFT, GameRun.FIRE);
        Drive.idle("BattleScreen.showTacticsMenu");
        Skill heal = u.unitData.findTactic(2);
        // One DOWN per row below the first: a heal at index 2 takes two presses.
        for (int i = u.unitData.tactics.indexOf(heal); i > 0; i--) {
            GameRun.keys(GameRun.DOWN);
        }
        GameRun.keys(GameRun.FIRE);
        Drive.idle("CursorController.selectTarget");
        GameRun.keys(GameRun.FIRE);
        Drive.idle("MenuPainter.confirmDialog"); // 是否要使用：治療
        // Read at the confirm dialog, before FIRE spends the 氣 and heals.
        tacticHpBefore = u.unitData.hp;
        tacticMpBefore = u.unitData.mp;
        tacticCost = heal.mpCost;
        tacticHeal = heal.amount;
        GameRun.keys(GameRun.FIRE);
        reach("BattleScreen.chooseFacing");
        tacticMpAfter = u.unitData.mp;
        tacticHpAfter = u.unitData.hp;
        // Asks for facing 3 unless already facing 3, then 2; RIGHT chooses 3 and LEFT chooses 2.
        tacticWantedDir = u.direction == 3 ? 2 : 3;
        GameRun.keys(tacticWantedDir == 3 ? GameRun.RIGHT : GameRun.LEFT);
        // Lets the key take effect before the facing is read.
        GameRun.pause(200);
        tacticDir = u.direction;
        GameRun.keys(GameRun.FIRE);
    }

    /** Job 18: the unit, wounded by 60 for the check, drinks the 傷藥 of its slot 4. */
    private static void item(BattleUnit u) {
        u.unitData.setHp(u.unitData.getMaxHp() - 60);
        GameRun.keys(GameRun.FIRE);
        Drive.idle("BattleScreen.showUnitActionMenu");
        // RIGHT then FIRE opens the inventory entry.
        GameRun.keys(GameRun.RIGHT, GameRun.FIRE);
        Drive.idle("BattleScreen.showInventoryMenu");
        Object slot = u.unitData.equipment.elementAt(4);
        itemInSlot = slot instanceof EffectInfo && ((EffectInfo) slot).name.equals("傷藥");
        itemHeal = ((EffectInfo) slot).hpGain;
        // Four DOWNs move from slot 0 to slot 4.
        GameRun.keys(GameRun.DOWN, GameRun.DOWN, GameRun.DOWN, GameRun.DOWN, GameRun.FIRE);
        Drive.idle("CursorController.selectTarget");
        itemHpBefore = u.unitData.hp;
        GameRun.keys(GameRun.FIRE);
        Drive.idle("MenuPainter.confirmDialog");
        GameRun.keys(GameRun.FIRE);
        reach("BattleScreen.chooseFacing");
        itemHpAfter = u.unitData.hp;
        itemSlotEmptied = u.unitData.equipment.elementAt(4) == null;
        GameRun.keys(GameRun.FIRE);
    }

    /**
     * Entries are (id, count) byte pairs; returns the count of the first pair with the id, or 0
     * when none has it.
     */
    private static int stock(Vector pairs, int id) {
        for (int i = 0; i < pairs.size(); i++) {
            byte[] p = (byte[]) pairs.elementAt(i);
            if (p[0] == id) {
                return p[1];
            }
        }
        return 0;
    }

    /** Job 17: the fixed unit stands on its cell, the player's pick on the chosen cell and facing. */
    @Test
    public void deploymentPlacesThePickedUnitWhereAndHowChosen() {
        need(DEPLOYED);
        assertTrue("劉備 fixed at (1,1), 關羽 not yet placed", deployStartedRight);
        // 關羽 must stand on (2,1), the cell the deployment chose.
        assertEquals(2, guanX);
        assertEquals(1, guanY);
        assertEquals(guanWantedDir, guanDir);
    }

    /** Job 19: free cursor, turn order, unit list and the victory conditions the opening set. */
    @Test
    public void lookingAroundShowsTheBattleWithoutActing() {
        need(FOUGHT);
        if (lookBroke != null) {
            throw new AssertionError("looking around broke", lookBroke);
        }
        assertTrue("the free cursor moves, the unit stays", freeCursorMoved);
        assertTrue("back on the unit's turn the cursor is on the unit", backOnUnit);
        assertEquals("the unit list holds the party on the map", 2, listedUnits);
        assertEquals("勝利條件：|擊敗黃巾頭目軍", upper[0] + "|" + upper[1]);
        assertEquals("失敗條件：|劉備陣亡", lower[0] + "|" + lower[1]);
    }

    /** Job 18: a tactic costs its 氣 and does its work (治療 heals), then the unit takes the chosen facing. */
    @Test
    public void tacticCostsItsQiAndHeals() {
        need(FOUGHT);
        if (tacticBroke != null) {
            throw new AssertionError("the tactic broke", tacticBroke);
        }
        assertTrue(tacticCost > 0 && tacticHeal > 0);
        assertEquals(tacticMpBefore - tacticCost, tacticMpAfter);
        assertEquals(tacticHpBefore + tacticHeal, tacticHpAfter);
        assertEquals(tacticWantedDir, tacticDir);
    }

    /** Job 18: an item heals by its amount and leaves the slot. */
    @Test
    public void itemHealsAndIsUsedUp() {
        need(FOUGHT);
        if (itemBroke != null) {
            throw new AssertionError("the item broke", itemBroke);
        }
        assertTrue("傷藥 in slot 4", itemInSlot);
        assertEquals(itemHpBefore + itemHeal, itemHpAfter);
        assertTrue(itemHeal > 0);
        assertTrue(itemSlotEmptied);
    }

    /**
     * Job 18: units move to the chosen cell; an attack lands as forecast and the defender strikes
     * back as forecast; the enemies move in and act.
     */
    @Test
    public void moveAttackAndCounterFollowTheForecastAndEnemiesAct() {
        need(FOUGHT);
        assertTrue("a unit moved", moves > 0);
        assertEquals("each move ended on its cell", moves, movesLanded);
        assertNotNull("a party unit attacked", attacker);
        // A hit takes the forecast damage and a miss takes none; a defender set to 48 and hit for
        // 47 ends on 1.
        assertEquals(defHpBefore - (hit ? damage : 0), defHpAfter);
        assertTrue("the defender was in reach to strike back", counterPlanned);
        assertEquals(atkHpBefore - (counterHit ? counterDamage : 0), atkHpAfter);
        assertTrue(Drive.saw("AiController.resolveTurn<BattleUnit.performTurn"));
        // The summed steps from the enemies to the party must have shrunk between deployment and
        // turn 2.
        assertTrue("the enemies came closer", enemyDistanceAfter >= 0 && enemyDistanceAfter < enemyDistanceBefore);
    }

    /** Job 25: defeating enemies raised a party unit's level and its maximum HP, with the messages shown. */
    @Test
    public void defeatingEnemiesRaisesLevels() {
        need(HOME);
        boolean up = false;
        for (int i = 0; i < 2; i++) {
            PlayerCharacter p = ((BattleUnit) MainGameScreen.instance.roster.members.elementAt(i)).unitData;
            // Levels may stay or rise; each unit that rose must also have gained max HP.
            assertTrue(p.level >= levelsBefore[i]);
            if (p.level > levelsBefore[i]) {
                up = true;
                assertTrue(p.getMaxHp() > maxHpBefore[i]);
            }
        }
        assertTrue("a level was gained", up);
        assertTrue(Drive.saw("MenuPainter.showMessageUntilKey<PlayerCharacter.levelUp"));
    }

    /** Job 23: the victory ends the battle, marks chapter 0 cleared in "uprms" and goes on to the world map. */
    @Test
    public void victoryMarksTheChapterClearedAndMovesOn() throws Exception {
        need(HOME);
        assertTrue("the win banner", Drive.saw("BattleScreen.playWipeAnimation<Trigger.runEvents"));
        // Record 1 of "uprms" holds the cleared mark, read without creating the store.
        RecordStore s = RecordStore.openRecordStore("uprms", false);
        byte[] cleared = s.getRecord(1);
        s.closeRecordStore();
        assertEquals(1, cleared[0]);
        assertEquals(0, cleared[1]);
        assertTrue(MainGameScreen.instance.map.worldMap);
        assertEquals("b0", MainGameScreen.instance.map.mapName);
    }

    /** Job 22: the opening's 鼓舞 status on the party; money, things, equipment, a member and flags from the victory. */
    @Test
    public void eventsGiveStatusesAndRewards() {
        need(HOME);
        assertEquals("鼓舞 on both party units", 2, cheered);
        PartyRoster r = MainGameScreen.instance.roster;
        // The victory's rewards are checked against the baselines taken in deploy.
        assertEquals(moneyBefore + 300, r.money);
        assertEquals(3, stock(r.itemStock, 0));
        assertEquals(2, stock(r.itemStock, 1));
        assertEquals(1, stock(r.equipmentStock, 1));
        assertEquals(1, stock(r.equipmentStock, 2));
        assertEquals(membersBefore + 1, r.members.size());
        assertNotNull("張飛 joined", r.findMember(4));
        assertEquals(1, TitleScreen.instance.flags[0]);
        assertEquals(1, TitleScreen.instance.flags[1]);
    }

    /** Issue 8, CutsceneEvent: the victory's text scene holds until a key cuts it short. */
    @Test
    public void cutsceneScrollsUntilAKey() {
        need(HOME);
        assertTrue(Drive.saw("CutsceneEvent.play<Trigger.runEvents"));
        assertTrue(Drive.saw("MenuPainter.scrollCredits<CutsceneEvent.play"));
        assertTrue("still scrolling after 1.5 s", cutsceneHeld);
        assertTrue("a key ended it", cutsceneCut);
    }

    /** Issue 8, SkillEvent: 關羽 learns 鼓舞 from the victory list. */
    @Test
    public void skillEventTeachesTheMemberItsTactic() {
        need(HOME);
        // 關羽 must not have known tactic 4 before the battle, so learning it came from the victory.
        assertFalse(guanKnewTactic4);
        Skill learnt = MainGameScreen.instance.roster.findMember(1).unitData.findTactic(4);
        assertNotNull(learnt);
        assertEquals("鼓舞", learnt.name);
    }

    /** Issue 8, ScriptEvent: the victory adds one to story counter 0. */
    @Test
    public void scriptEventAddsToTheStoryCounter() {
        need(HOME);
        assertEquals(counterBefore + 1, TitleScreen.instance.counters[0]);
    }
}
