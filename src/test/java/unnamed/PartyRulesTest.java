/*
 * Exercises the party roster of a freshly built map-0 screen: the purse is clamped between 0 and
 * 99999, item and equipment stocks are clamped at 99 and dropped at zero, and the whole party
 * survives a round trip through toBytes and fromBytes. A fourth test runs BattleUnit saveState and
 * loadState over one in-memory data stream, the way a battle save stores a squad. The game is
 * brought to its title menu once per class, and each test gets a new screen and roster. Three
 * string helpers flatten a character so its state before and after a save can be compared as text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The party's purse, stocks and saves. initdata: starting money 500, cap 99999.
 */
public class PartyRulesTest {
    private MainGameScreen game;
    private ResourceLoader data;

    @BeforeClass
    public static void startGame() {
        // Each test's screen reads its resources and graphics from TitleScreen.instance, so the
        // title must exist first.
        GameRun.toTitleMenu();
    }

    /** A new game's screen on map 0, as the title's chapter entry builds it. */
    @Before
    public void openMap() {
        game = new MainGameScreen(TitleScreen.instance, TitleScreen.instance.graphics, 0);
        data = TitleScreen.instance.resources;
    }

    @Test
    public void moneyStopsAtTheCapAndAtZero() {
        PartyRoster roster = game.roster;
        // The roster starts at 500, so this gives 800.
        roster.addMoney(300);
        assertEquals(500 + 300, roster.money);
        // 800 + 99999 would pass the cap, so the sum is held at 99999; spending 99000 then leaves
        // 999.
        roster.addMoney(99999);
        assertEquals(99999, roster.money);
        roster.spendMoney(99000);
        assertEquals(999, roster.money);
        // Spending 1000 of 999 stops at 0 instead of going negative.
        roster.spendMoney(1000);
        assertEquals(0, roster.money);
    }

    @Test
    public void stocksCountUpToNinetyNineAndGoAtZero() {
        PartyRoster roster = game.roster;
        EffectInfo iron = data.loadThing((byte) 1);
        StageData charm = data.loadEquipment((byte) 2);
        // Things (精鐵, id 1).
        roster.addItem((byte) 1, (byte) 3);
        roster.addItem((byte) 1, (byte) 2);
        assertEquals(5, roster.countOf(iron));
        assertEquals(0, roster.countOf(charm));
        // From 5, adding 120 is held at 99. Removing 98 leaves 1, and removing 5 from 1 ends at 0.
        roster.addItem((byte) 1, (byte) 120);
        assertEquals(99, roster.countOf(iron));
        roster.removeItem((byte) 1, (byte) 98);
        assertEquals(1, roster.countOf(iron));
        roster.removeItem((byte) 1, (byte) 5);
        assertEquals(0, roster.countOf(iron));
        // At zero the stock's entry leaves the list, not just its count.
        assertEquals(0, roster.listItems().size());
        // Equipment (護符, id 2): a new stock above 99 starts at 99.
        roster.addEquipment((byte) 2, (byte) 120);
        assertEquals(99, roster.countOf(charm));
        assertEquals(0, roster.countOf(iron));
        roster.removeEquipment((byte) 2, (byte) 98);
        assertEquals(1, roster.countOf(charm));
        roster.removeEquipment((byte) 2, (byte) 1);
        assertEquals(0, roster.listEquipment().size());
    }

    @Test
    public void partySaveReadsBack() {
        // The party of a new game (team 0: 劉備 and 關羽 at lv3, grown at random), as startChapter.
        PartyRoster roster = game.roster;
        UnitList team = data.loadTeam(0);
        for (int i = 0; i < team.units.size(); i++) {
            BattleUnit unit = (BattleUnit) team.units.elementAt(i);
            // Team -1 marks a party member, as a new game's start sets it; the last assertion
            // checks the load keeps it.
            unit.team = -1;
            roster.members.addElement(unit);
        }
        // The three map-position bytes are set to distinct values so a swapped field would show.
        roster.mapPosition[0] = 5;
        roster.mapPosition[1] = 2;
        roster.mapPosition[2] = 1;
        roster.addMoney(300);
        roster.addItem((byte) 0, (byte) 3);
        roster.addEquipment((byte) 1, (byte) 1);
        PlayerCharacter liu = ((BattleUnit) roster.members.elementAt(0)).unitData;
        PlayerCharacter guan = ((BattleUnit) roster.members.elementAt(1)).unitData;
        liu.setHp(77);
        liu.addStatus((byte) 0);
        ((Item2) liu.statuses.elementAt(0)).count = 4;
        // Slot 1 gets equipment 1 here, which gives the E1 of the expected slots; the item 0 in
        // the stock gives the T0 that stands in slot 4.
        liu.equipment.setElementAt(data.loadEquipment((byte) 1), 1);
        // Forged once with 精鐵: weapon 0's attack 5 + 2, progress 1.
        liu.weapon.applyBonus(data.loadThing((byte) 1));
        guan.addTactic(4);

        // fromBytes fills an empty roster and takes the screen to rebuild units for it.
        PartyRoster back = new PartyRoster();
        back.fromBytes(roster.toBytes(), game);

        assertEquals(800, back.money);
        assertEquals(5, back.mapPosition[0]);
        assertEquals(2, back.mapPosition[1]);
        assertEquals(1, back.mapPosition[2]);
        assertEquals(3, back.countOf(data.loadThing((byte) 0)));
        assertEquals(1, back.countOf(data.loadEquipment((byte) 1)));
        assertEquals(2, back.members.size());
        PlayerCharacter liuBack = ((BattleUnit) back.members.elementAt(0)).unitData;
        PlayerCharacter guanBack = ((BattleUnit) back.members.elementAt(1)).unitData;
        assertEquals(77, liuBack.hp);
        assertEquals("0:4", statuses(liuBack));
        // Slots: 鐵劍, 皮甲, -, -, 傷藥, -.
        assertEquals("E0 E1 - - T0 - ", slots(liuBack));
        assertEquals(7, liuBack.weapon.bonusAttack);
        assertEquals(1, liuBack.weapon.progress);
        assertNotNull(guanBack.findTactic(4));
        // describe compares each field a save carries, so any field lost or shifted in the byte
        // layout fails here.
        assertEquals(describe(liu), describe(liuBack));
        assertEquals(describe(guan), describe(guanBack));
        assertEquals(-1, ((BattleUnit) back.members.elementAt(0)).team);
    }

    @Test
    public void battleUnitStateReadsBack() throws Exception {
        // A squad as the battle save stores it (BattleScreen: record 6 = each member's saveState).
        UnitList squad = data.loadTeam(1);
        BattleUnit leader = (BattleUnit) squad.units.elementAt(0);
        BattleUnit soldier = (BattleUnit) squad.units.elementAt(1);
        // Cells are indexed y * mapSize + x, and the column at layerCount holds the height.
        // Raising (5,6) to 1 before moveTo lets the leader's cellHeight be saved as 1.
        game.map.cells[6 * game.map.mapSize + 5][game.map.layerCount] = 1;
        leader.moveTo((byte) 5, (byte) 6);
        leader.setDirection((byte) 2);
        leader.unitData.setHp(33);
        leader.unitData.addStatus((byte) 0);
        leader.unitData.addStatus((byte) 2);
        ((Item2) leader.unitData.statuses.elementAt(1)).count = 2;
        soldier.moveTo((byte) 6, (byte) 5);
        soldier.setDirection((byte) 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < squad.units.size(); i++) {
            ((BattleUnit) squad.units.elementAt(i)).saveState(out);
        }

        // Loading rebuilds the squad from its record, then each member reads its state.
        UnitList again = data.loadTeam(1);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // A fresh squad from the same team record reads the single stream in the order the members
        // were written, so each member's loadState must consume exactly what its saveState wrote.
        for (int i = 0; i < again.units.size(); i++) {
            ((BattleUnit) again.units.elementAt(i)).loadState(in);
        }
        BattleUnit leaderBack = (BattleUnit) again.units.elementAt(0);
        BattleUnit soldierBack = (BattleUnit) again.units.elementAt(1);
        assertEquals(5, leaderBack.gridX);
        assertEquals(6, leaderBack.gridY);
        assertEquals(1, leaderBack.cellHeight);
        assertEquals(2, leaderBack.direction);
        assertEquals(33, leaderBack.unitData.hp);
        // New statuses go first: 混亂 (2), then 灼傷 (0) at count 2.
        assertEquals("2:0 0:2", statuses(leaderBack.unitData));
        assertEquals(6, soldierBack.gridX);
        assertEquals(5, soldierBack.gridY);
        assertEquals(1, soldierBack.direction);
        for (int i = 0; i < squad.units.size(); i++) {
            PlayerCharacter before = ((BattleUnit) squad.units.elementAt(i)).unitData;
            PlayerCharacter after = ((BattleUnit) again.units.elementAt(i)).unitData;
            assertEquals(describe(before), describe(after));
            // The reloaded BattleUnit's own level must match the saved character's level.
            assertEquals(before.level, ((BattleUnit) again.units.elementAt(i)).level);
        }
    }

    /**
     * Writes each status as index:count, separated by spaces, in list order, so the order of
     * statuses is checked too.
     */
    private static String statuses(PlayerCharacter c) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < c.statuses.size(); i++) {
            Item2 state = (Item2) c.statuses.elementAt(i);
            s.append(i > 0 ? " " : "").append(state.index).append(':').append(state.count);
        }
        return s.toString();
    }

    private static String slots(PlayerCharacter c) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < c.equipment.size(); i++) {
            Object o = c.equipment.elementAt(i);
            // Equipment shows as E plus its index, things as T plus theirs, and empty slots as a
            // dash; every slot is followed by a space, which gives the trailing space in expected
            // strings.
            s.append(o instanceof StageData ? "E" + ((StageData) o).index : o instanceof EffectInfo ? "T" + ((EffectInfo) o).index : "-").append(' ');
        }
        return s.toString();
    }

    /** Everything a save carries for one character. */
    private static String describe(PlayerCharacter c) {
        StringBuffer s = new StringBuffer();
        // Maximum hp and mp come from getMaxHp and getMaxMp, so stats derived from level and
        // equipment are compared as well as the stored values.
        s.append(c.index).append(' ').append(c.name).append(" lv").append(c.level).append(" hp").append(c.hp).append('/')
                .append(c.getMaxHp()).append(" mp").append(c.mp).append('/').append(c.getMaxMp()).append(" str")
                .append(c.strength).append(" mag").append(c.magic).append(" skill").append(c.skill).append(" spd")
                .append(c.speed).append(" voc").append(c.vocation.id).append(" slots ").append(slots(c)).append("tactics");
        // Tactics are listed by id in order; a tactic added after loading, or one dropped, changes
        // the string.
        for (int i = 0; i < c.tactics.size(); i++) {
            s.append(' ').append(((Skill) c.tactics.elementAt(i)).id);
        }
        s.append(" states ").append(statuses(c)).append(" weapon ").append(c.weapon.id).append(' ').append(c.weapon.grade)
                .append(' ').append(c.weapon.progress);
        // All eight forging bonuses are listed, not only attack, so a bonus the save leaves out
        // still shows as a difference.
        Enhancement w = c.weapon;
        s.append(" bonus ").append(w.bonusAttack).append(',').append(w.bonusDefense).append(',').append(w.bonusMagicAttack)
                .append(',').append(w.bonusMagicDefense).append(',').append(w.bonusHit).append(',').append(w.bonusEvasion)
                .append(',').append(w.bonusHealth).append(',').append(w.bonusMana);
        return s.toString();
    }
}
