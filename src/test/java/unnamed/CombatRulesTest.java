package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules of a battle turn on map 0 (all grass here, height 0): the figures BattleController sets on
 * a target, how BattleUnit.startAction applies them, the per-round status tick and the equipment
 * sums. Characters come fresh from /file/man at their record level (no random growth):
 * 劉備 lv1 grade 1 HP 120 str 18 skill 10, weapon 0 (attack +5, defense +3, accuracy +5);
 * 黃巾兵 lv1 grade 0 str 12 skill 6 speed 6, weapon 2 (attack +3, defense +2, evasion +1);
 * 張飛 lv2 grade 1 str 21 skill 9, weapon 1 (attack +7, accuracy +4). 劉備's 君主 gives him 統御.
 */
public class CombatRulesTest {
    private MainGameScreen game;

    @BeforeClass
    public static void startGame() {
        GameRun.toTitleMenu();
    }

    /** A chapter's screen on map 0 with its battle scene, as runLoop builds them. */
    @Before
    public void openMap() {
        // Each test gets a new screen on map 0, so units placed in one test never reach another.
        game = new MainGameScreen(TitleScreen.instance, TitleScreen.instance.graphics, 0);
        // The battle scene takes the screen it belongs to, so it can only be made once the screen
        // exists.
        game.battleScreen = new BattleScreen(game);
    }

    /** Puts a unit of the man record on the map the way BattleSetup and ScriptedMove do. */
    private BattleUnit place(int man, int team, int x, int y, int direction) {
        BattleUnit unit = new BattleUnit(game, (byte) team, (byte) 0, TitleScreen.instance.resources.loadCharacter(man));
        unit.moveTo((byte) x, (byte) y);
        unit.setDirection((byte) direction);
        // Only units in game.units count for turn order, counters and 統御. Removing one takes it
        // out of all three.
        game.units.addElement(unit);
        return unit;
    }

    /**
     * resolveTurn and startAction take their targets as a Vector, so a lone target is wrapped
     * here.
     */
    private static Vector one(BattleUnit unit) {
        Vector v = new Vector();
        v.addElement(unit);
        return v;
    }

    @Test
    public void normalAttackDamageFollowsFacingGradeAndLevelGap() {
        // Directions: 0 = +x, 1 = -x. 劉備 at (3,2) strikes toward -x at the rebel on (2,2).
        BattleUnit liu = place(0, -1, 3, 2, 1);
        BattleUnit rebel = place(2, 1, 2, 2, 0);
        BattleController battle = game.battleScreen.battle;
        // attack 18 + 5 + 0 + 10 = 33, defense 12 + 2 + 6 = 20: 33*33/20 = 54; level gap 100;
        // distance 1: 95; grades 1 - 0: 115.
        // Front (the rebel faces +x, toward him): 54*95*80/10000 = 41, 41*115/100 = 47.
        battle.resolveTurn(liu, one(rebel), liu.attackSkill);
        // Every product is divided at once, so the figures truncate step by step: 41*115/100 =
        // 47.15 gives 47.
        assertEquals(47, rebel.damage);
        // hitType 1 marks a blow that takes HP. The heal test gets 0.
        assertEquals(1, rebel.hitType);
        // Side (facing -y): 54*95*100/10000 = 51, 51*115/100 = 58.
        rebel.setDirection((byte) 2);
        battle.resolveTurn(liu, one(rebel), liu.attackSkill);
        assertEquals(58, rebel.damage);
        // Back (facing -x, away from him): 54*95*120/10000 = 61, 61*115/100 = 70.
        rebel.setDirection((byte) 1);
        battle.resolveTurn(liu, one(rebel), liu.attackSkill);
        assertEquals(70, rebel.damage);

        // 張飛 (lv2) from (1,2) toward +x; the rebel faces -x, toward him: front.
        // attack 21 + 7 + 0 + 9 = 37: 37*37/20 = 68; level gap 100 + 10*(2-1) = 110: 68*110/100 = 74;
        // 74*95*80/10000 = 56; grades 1 - 0: 56*115/100 = 64.
        BattleUnit zhang = place(4, -1, 1, 2, 0);
        battle.resolveTurn(zhang, one(rebel), zhang.attackSkill);
        assertEquals(64, rebel.damage);
    }

    @Test
    public void adjacentDefenderCountersNormalAttacksOnlyAndKeepsFacingOnItsOwnTurn() {
        BattleUnit liu = place(0, -1, 3, 2, 1);
        BattleUnit rebel = place(2, 1, 2, 2, 0);
        BattleController battle = game.battleScreen.battle;
        battle.resolveTurn(liu, one(rebel), liu.attackSkill);
        // The rebel strikes back with its reach-1 attack, facing not counted (flat 100):
        // attack 12 + 3 + 0 + 6 = 21, 劉備's defense 18 + 3 + 10 = 31: 441/31 = 14; 14*95*100/10000
        // = 13; grades 0 - 1: 85: 13*85/100 = 11.
        assertSame(rebel, battle.counterAttacker);
        // The counter is set up by the same resolveTurn call. No separate call is needed.
        assertTrue(rebel.countering);
        assertEquals(11, liu.damage);

        // On the rebel's own turn, 劉備 has turned his back (+x): its blow takes the back bonus.
        // 14*95*120/10000 = 15; 15*85/100 = 12.
        liu.setDirection((byte) 0);
        battle.resolveTurn(rebel, one(liu), rebel.attackSkill);
        assertEquals(12, liu.damage);

        // A tactic (火計) is never countered.
        battle.resolveTurn(liu, one(rebel), TitleScreen.instance.resources.loadSkill(1));
        // resolveTurn clears counterAttacker on every call, so a stale counter from the turn
        // before does not linger.
        assertNull(battle.counterAttacker);
    }

    @Test
    public void aSurerAttackerIsDodgedLess() {
        BattleUnit liu = place(0, -1, 3, 2, 1);
        BattleUnit rebel = place(2, 1, 2, 2, 0);
        // 劉備's skill 127: the rebel's dodge, (its guard and skill less his attack and skill) / 4,
        // falls below 0, so it never dodges him.
        liu.unitData.skill = 127;
        // Dodging is rolled, so 40 tries stand for "never". A single dodge would set blocked.
        for (int i = 0; i < 40; i++) {
            game.battleScreen.battle.resolveTurn(liu, one(rebel), liu.attackSkill);
            assertFalse(rebel.blocked);
        }
    }

    @Test
    public void enemyPassesOverATacticItCannotPayFor() throws Exception {
        BattleUnit liu = place(0, -1, 3, 2, 1);
        BattleUnit rebel = place(2, 1, 2, 2, 0);
        // The rebel (10 氣) knows a 火計 priced 99, then the shipped one at 6.
        Skill dear = new Skill(1, new DataInputStream(getClass().getResourceAsStream("/file/skill/1")));
        // 99 is far above the rebel's 10 氣, so this copy can never be paid for.
        dear.mpCost = 99;
        // The dear copy comes first, so the AI has to pass over it to reach the affordable one.
        rebel.unitData.tactics.removeAllElements();
        rebel.unitData.tactics.addElement(dear);
        rebel.unitData.tactics.addElement(TitleScreen.instance.resources.loadSkill(1));
        // tryBestSkill is private and static, so it is reached by reflection and invoked with a
        // null receiver.
        Method best = AiController.class.getDeclaredMethod("tryBestSkill", BattleUnit.class, BattleUnit.class);
        best.setAccessible(true);
        assertTrue((Boolean) best.invoke(null, rebel, liu));
        // Only the cost of the tactic actually used, 6, is taken.
        assertEquals(10 - 6, rebel.unitData.mp);
    }

    @Test
    public void storyEventsPassOverUnitsTheyDoNotFind() {
        BattleUnit rebel = place(2, 1, 2, 2, 0);
        // Tag 9 (EventTrigger): mode 1 finds a unit by team and rank; rank 5 of team 1 is nobody,
        // rank 0 the rebel. Both add status 1.
        new EventTrigger(new DataInputStream(new ByteArrayInputStream(new byte[] { 1, 0, 1, 5, 0, 1 }))).execute();
        new EventTrigger(new DataInputStream(new ByteArrayInputStream(new byte[] { 1, 0, 1, 0, 0, 1 }))).execute();
        assertEquals(1, rebel.unitData.statuses.size());
        // Tag 0 (ScriptedMove): team 1 has three units, the move one row; the first comes in at (5,5).
        game.units.removeAllElements();
        new ScriptedMove(new DataInputStream(new ByteArrayInputStream(new byte[] { 1, 1, 5, 5, 1, 1 }))).run();
        assertEquals(1, game.units.size());
        BattleUnit first = (BattleUnit) game.units.elementAt(0);
        assertEquals(5, first.gridX);
        assertEquals(5, first.gridY);
    }

    @Test
    public void hitChanceFollowsFacingLevelGapAndLeadership() {
        BattleUnit liu = place(0, -1, 3, 2, 1);
        BattleUnit rebel = place(2, 1, 2, 2, 0);
        BattleController battle = game.battleScreen.battle;
        // The shipped skills add 100 (a sure hit, shown as 100); without it the formula shows.
        Skill attack = liu.attackSkill;
        // The bonus is restored in finally, so the zeroed value does not outlive this test even
        // when an assertion fails.
        byte power = attack.bonusHit;
        attack.bonusHit = 0;
        try {
            // accuracy 5 + 10 + 20 = 35: 35*35 = 1225; the rebel's evasion 6 + 1 = 7: 175;
            // grade 0: *50, level gap *100, /10000: 87. Front *75, distance *95, /10000: 61.
            // 統御 (劉備's trait): +15 to the hits of his side within 3 cells, his own included.
            battle.resolveTurn(liu, one(rebel), attack);
            // 61 from the formula plus 15 from 統御 gives 76.
            assertEquals(76, rebel.hitChance);
            // Side: 87*100*95/10000 = 82, +15.
            rebel.setDirection((byte) 2);
            battle.resolveTurn(liu, one(rebel), attack);
            assertEquals(97, rebel.hitChance);
            // Back: 87*120*95/10000 = 99, +15 = 114, shown as 100 and always landing.
            rebel.setDirection((byte) 1);
            battle.resolveTurn(liu, one(rebel), attack);
            assertEquals(100, rebel.hitChance);
            assertTrue(rebel.hitLands);

            // Without 劉備 on the map no 統御. 張飛 (lv2) from (2,3) toward -y, the rebel facing +x:
            // side. accuracy 4 + 9 + 20 = 33: 1089/7 = 155; *50 *110 /10000 = 85; *100 *95 /10000 = 80.
            game.units.removeElement(liu);
            rebel.setDirection((byte) 0);
            BattleUnit zhang = place(4, -1, 2, 3, 2);
            // 劉備's zeroed attack skill is passed, so 張飛's own skill bonus plays no part.
            battle.resolveTurn(zhang, one(rebel), attack);
            assertEquals(80, rebel.hitChance);
        } finally {
            attack.bonusHit = power;
        }
    }

    @Test
    public void blowsTakeHpMissesDoNotAndTheFallenLeaveTheBattle() {
        BattleUnit rebel = place(2, 1, 2, 2, 0);
        BattleUnit liu = place(0, -1, 3, 2, 0);
        // The burn is added so that its removal on falling can be checked at the end.
        liu.unitData.addStatus((byte) 0);
        // The rebel strikes 劉備's back: 12 (see the counter test).
        game.battleScreen.battle.resolveTurn(rebel, one(liu), rebel.attackSkill);
        assertEquals(12, liu.damage);
        // The block roll is random; the game's own marks pin the outcome.
        liu.markHit();
        // startAction applies the damage that resolveTurn stored on the target.
        rebel.startAction(null, one(liu), liu.gridX, liu.gridY);
        assertEquals(120 - 12, liu.unitData.hp);

        // The turn is resolved again so the target carries fresh figures before the miss is
        // applied.
        game.battleScreen.battle.resolveTurn(rebel, one(liu), rebel.attackSkill);
        liu.markMiss();
        rebel.startAction(null, one(liu), liu.gridX, liu.gridY);
        assertEquals(108, liu.unitData.hp);

        // 10 HP left and a blow of 12: HP stops at 0, statuses go, the unit leaves the map.
        liu.unitData.setHp(10);
        game.battleScreen.battle.resolveTurn(rebel, one(liu), rebel.attackSkill);
        liu.markHit();
        rebel.startAction(null, one(liu), liu.gridX, liu.gridY);
        assertEquals(0, liu.unitData.hp);
        assertEquals(0, liu.unitData.statuses.size());
        assertFalse(game.units.contains(liu));
        assertTrue(game.units.contains(rebel));
    }

    /** The attacker's own blow as the turn gives it, then the counter that takes its last HP. */
    private void fallToCounter(BattleUnit attacker, BattleUnit defender) {
        // With 1 HP, any counter blow brings the attacker down.
        attacker.unitData.setHp(1);
        BattleController battle = game.battleScreen.battle;
        battle.resolveTurn(attacker, one(defender), attacker.attackSkill);
        attacker.markHit();
        battle.counterAttacker.startAction(null, one(attacker), attacker.gridX, attacker.gridY);
        assertFalse(game.units.contains(attacker));
    }

    @Test
    public void aUnitFallingToACounterInItsTurnPassesItOnOrEndsTheRound() throws Exception {
        BattleUnit liu = place(0, -1, 2, 2, 0);
        BattleUnit rebel = place(2, 1, 3, 2, 1);
        place(1, -1, 6, 0, 1);
        BattleUnit zhang = place(4, -1, 4, 2, 1);
        Method endRound = BattleScreen.class.getDeclaredMethod("endRound");
        endRound.setAccessible(true);
        // 劉備's turn: he falls, and the turn goes to the rebel, who followed him.
        game.battleScreen.selectedIndex = 0;
        fallToCounter(liu, rebel);
        endRound.invoke(game.battleScreen);
        assertSame(rebel, game.battleScreen.getSelectedUnit());
        // The last unit's turn: 張飛 falls, and the round ends with the first unit.
        game.battleScreen.selectedIndex = 2;
        fallToCounter(zhang, rebel);
        // With the last slot gone, the selection must still point at a unit on the map.
        assertTrue(game.units.contains(game.battleScreen.getSelectedUnit()));
        endRound.invoke(game.battleScreen);
        // Ending the round moves the count to 2 and starts again from the first unit.
        assertEquals(2, game.battleScreen.turnCount);
        assertEquals(0, game.battleScreen.selectedIndex);
    }

    @Test
    public void healIsCappedAtMaxHpAndCuresBurn() {
        BattleUnit liu = place(0, -1, 3, 2, 1);
        BattleUnit guan = place(1, -1, 2, 2, 0);
        guan.unitData.setHp(100);
        guan.unitData.addStatus((byte) 0);
        // 治療: heal 40 (skill cost), removes state 0 at 100 %. 100 + 40 passes max HP 130.
        Skill heal = TitleScreen.instance.resources.loadSkill(2);
        game.battleScreen.battle.resolveTurn(liu, one(guan), heal);
        // A heal marks hitType 0 and carries the amount restored in damage.
        assertEquals(0, guan.hitType);
        assertEquals(40, guan.damage);
        liu.startAction(heal, one(guan), guan.gridX, guan.gridY);
        // 100 + 40 would be 140. HP stops at 關羽's maximum of 130.
        assertEquals(130, guan.unitData.hp);
        assertEquals(0, guan.unitData.statuses.size());
    }

    @Test
    public void burnDrainsEveryFifthRoundTickAndEndsAfterFifteen() throws Exception {
        BattleUnit liu = place(0, -1, 3, 2, 1);
        BattleUnit rebel = place(2, 1, 5, 5, 1);
        // A bystander keeps two units on the map once the rebel has fallen.
        place(1, -1, 6, 0, 1);
        // State 0 灼傷: 8 HP every 5th tick, 15 ticks. The rebel burns from 5 HP.
        liu.unitData.addStatus((byte) 0);
        rebel.unitData.addStatus((byte) 0);
        // 5 HP is below the 8 drained, so the first drain brings the rebel down.
        rebel.unitData.setHp(5);
        Method endRound = BattleScreen.class.getDeclaredMethod("endRound");
        endRound.setAccessible(true);
        for (int tick = 1; tick <= 15; tick++) {
            // Stay at the first unit, so no round banner runs between the ticks.
            game.battleScreen.selectedIndex = 0;
            endRound.invoke(game.battleScreen);
            // The drain comes on ticks 5, 10 and 15: 120 - 8*3 = 96 by the end.
            if (tick == 4) {
                assertEquals(120, liu.unitData.hp);
            } else if (tick == 5) {
                // 120 - 8; the rebel at 5 - 8 falls and leaves the map.
                assertEquals(112, liu.unitData.hp);
                assertFalse(game.units.contains(rebel));
            } else if (tick == 14) {
                assertEquals(104, liu.unitData.hp);
                // At tick 14 the burn is still active, since it lasts 15 ticks.
                assertEquals(1, liu.unitData.statuses.size());
            }
        }
        // Tick 15 drains once more, then the state has run its course.
        assertEquals(96, liu.unitData.hp);
        assertEquals(0, liu.unitData.statuses.size());
    }

    @Test
    public void equipmentAndStatusesAddToTheSums() {
        // A character loaded straight from the data, not on any map, so only its own gear and
        // statuses count.
        PlayerCharacter liu = TitleScreen.instance.resources.loadCharacter(0);
        ResourceLoader data = TitleScreen.instance.resources;
        // 鐵劍 attack +5 hit +2, 皮甲 HP +20 evade +2, 護符 MP +10 magic +3, 戰靴 evade +3;
        // 傷藥 in slot 4 is a thing and adds nothing.
        liu.equipment.setElementAt(data.loadEquipment((byte) 0), 0);
        liu.equipment.setElementAt(data.loadEquipment((byte) 1), 1);
        liu.equipment.setElementAt(data.loadEquipment((byte) 2), 2);
        liu.equipment.setElementAt(data.loadEquipment((byte) 3), 3);
        liu.equipment.setElementAt(data.loadThing((byte) 0), 4);
        assertEquals(120 + 20, liu.getMaxHp());
        assertEquals(30 + 10, liu.getMaxMp());
        assertEquals(18 + 5, liu.getAttackPower());
        assertEquals(14 + 3, liu.getMagicPower());
        assertEquals(10 + 2, liu.getHitRate());
        assertEquals(9 + 2 + 3, liu.getEvasionRate());
        // 鼓舞 (state 1): attack +5, hit +5.
        liu.addStatus((byte) 1);
        assertEquals(18 + 5 + 5, liu.getAttackPower());
        assertEquals(10 + 2 + 5, liu.getHitRate());
    }
}
