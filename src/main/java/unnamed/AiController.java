/*
 * Chooses and carries out one turn for a computer-controlled BattleUnit, using five priority rules
 * read from a DataInputStream. resolveTurn walks the rules in index order. Each enabled rule
 * gathers units into the shared static candidates Vector by target mode, may reorder or prune
 * them, then tries its action on each candidate in list order. A successful move lets later rules
 * run, while any other successful action ends the turn; if no such action succeeded, the unit
 * steps toward the nearest visible enemy. The action helpers mark a range on the shared map,
 * collect targets through the cursor, start the unit's action and clear the map flags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// Rule-based behaviour for a computer-controlled unit, read from a data stream.
// The controller evaluates the unit's situation and chooses an action
// according to the configured behaviour rules.
public final class AiController {

    // Priority rules: which actions to attempt (parallel arrays)
    public boolean[] ruleEnabled;
    /**
     * Entry i of each array belongs to rule i, and rule 0 is tried first; targetModes selects
     * allies other than the unit (0), the unit itself (1) or enemies (2).
     */
    public byte[] targetModes;
    /**
     * Kind 0 runs applyFilter with the rule's filterParams entry, kind 1 calls idle, and any other
     * value leaves the candidates as collected.
     */
    public byte[] filterKinds;
    public byte[] filterParams;
    /**
     * Action codes 0 to 13 are dispatched by tryAction; code 1 is a move and is the only success
     * that does not end the turn.
     */
    public byte[] actions;

    /**
     * Static, so every controller shares it; it is cleared before each rule and at the end of
     * resolveTurn, and the filter methods work on it directly rather than on a passed list.
     */
    public static Vector candidates = new Vector();
    /**
     * Set only when an action other than a move succeeds; if it stays false, resolveTurn falls
     * back to moveTo.
     */
    private boolean actionTaken;
    /**
     * Limits tryMove to one move per turn; it is reset at the start of resolveTurn.
     */
    private boolean moved;
    /**
     * Gives filterEnemies the acting unit, because applyFilter receives only the mode and the
     * parameter.
     */
    private BattleUnit activeUnit;

    /**
     * The arrays have a fixed length of five, so readState consumes exactly 25 bytes: five
     * booleans followed by four blocks of five bytes.
     */
    public AiController(DataInputStream stream) {
        ruleEnabled = new boolean[5];
        targetModes = new byte[5];
        filterKinds = new byte[5];
        filterParams = new byte[5];
        actions = new byte[5];
        readState(stream);
    }

    // Populate rule arrays from the stream
    private void readState(DataInputStream stream) {
        // The stream layout is 5 booleans, then 5 bytes each for targetModes, filterKinds,
        // filterParams and actions. On an IOException the entries not yet read keep false or 0,
        // so a rule whose flag was not read stays disabled.
        try {
            for (int i = 0; i < ruleEnabled.length; i++)
                ruleEnabled[i] = stream.readBoolean();
            stream.readFully(targetModes);
            stream.readFully(filterKinds);
            stream.readFully(filterParams);
            stream.readFully(actions);
        } catch (IOException err) {
            err.printStackTrace();
        }
    }

    // Execute the unit's turn according to its priority rules
    public final void resolveTurn(BattleUnit unit) {
        // Per-turn state is reset here, so each call to resolveTurn allows one fresh move.
        activeUnit = unit;
        actionTaken = false;
        moved = false;
        l1:
        for (int i = 0; i < ruleEnabled.length; i++) {
            // The list is cleared for every rule, including disabled ones, so targets from an
            // earlier rule never reach the next one.
            candidates.removeAllElements();
            if (ruleEnabled[i]) {
                // The filter below is chosen by the configured mode, not by the mode
                // collectTargets swaps under confusion.
                collectTargets(unit, candidates, targetModes[i]);

                // An empty list skips the rule. Filtering in applyFilter can still empty the list
                // afterwards, and then no action is tried.
                if (candidates.size() > 0) {
                    switch (filterKinds[i]) {
                        case 0:
                            applyFilter(targetModes[i], filterParams[i]);
                            break;

                        case 1:
                            idle();
                            break;
                    }

                    // Candidates are tried in list order, so the filter's sort decides which
                    // target is preferred; the first success stops this loop.
                    for (int j = 0; j < candidates.size(); j++)
                        if (tryAction(unit, (BattleUnit) candidates.elementAt(j), actions[i], targetModes[i])) {
                            // Example: rule 0 with action 1 succeeds, so moved is set and the
                            // candidate loop ends; rule 1 then runs from the new position, and any
                            // later move action returns false in tryMove.
                            if (actions[i] == 1) {

                                // Moved: continue with the next rule
                                moved = true;
                            } else {

                                actionTaken = true;
                                // The labelled break leaves the rule loop as well, so no later
                                // rule runs this turn.
                                break l1;
                            }
                            // This break ends only the candidate loop after a move, and the rule
                            // loop moves on to the next rule.
                            break;
                        }
                }
            }
        }

        // This also runs when only moves succeeded, so a unit that moved but did nothing else
        // still calls moveTo toward the nearest enemy.
        if (!actionTaken)
            moveTo(unit, null);
        // The list is emptied so the shared static Vector keeps no unit references between turns.
        candidates.removeAllElements();
    }

    // Filter battle units by team/selection criteria
    private static void collectTargets(BattleUnit unit, Vector vector, int mode) {

        // Confusion flips friendly/enemy targeting
        if (unit.unitData.isConfused()) {
            // Only modes 0 and 2 are swapped, so a confused unit that targets itself (mode 1) is
            // unaffected.
            switch (mode) {
                case 0:
                    mode = 2;
                    break;

                case 2:
                    mode = 0;
                    break;
            }
        }
        // A mode other than 0, 1 or 2 adds nothing, and resolveTurn then skips the rule because
        // the list is empty.
        switch (mode) {
            case 0:
                for (int i = 0; i < MainGameScreen.instance.units.size(); i++) {
                    BattleUnit other = (BattleUnit) MainGameScreen.instance.units.elementAt(i);
                    // equals keeps the acting unit out of the ally list; it is reachable only
                    // through mode 1.
                    if (!unit.equals(other) && unit.team == other.team)
                        vector.addElement(other);
                }
                break;

            case 1:
                vector.addElement(unit);
                break;

            case 2:
                for (int i = 0; i < MainGameScreen.instance.units.size(); i++) {
                    BattleUnit other = (BattleUnit) MainGameScreen.instance.units.elementAt(i);
                    // Visibility uses Manhattan distance: a unit at (2,3) sees a hidden enemy at
                    // (5,4), since 3+1 = 4, but not one at (6,4), since 4+1 = 5.
                    if (!unit.equals(other) && unit.team != other.team) {

                        // Cannot see stealthed enemies that are too far away
                        if (!other.unitData.isHidden() || Math.abs(unit.gridX - other.gridX) + Math.abs(unit.gridY - other.gridY) <= 4)
                            vector.addElement(other);
                    }
                }
                break;
        }
    }

    /**
     * The filter family follows the rule's target mode, and the value is read by that family
     * alone; unknown modes or values leave the list unchanged.
     */
    private void applyFilter(byte mode, byte value) {
        switch (mode) {
            case 0:
                filterAllies(value);
                break;

            case 1:
                filterSelf(value);
                break;

            case 2:
                filterEnemies(value);
                break;
        }
    }

    /**
     * Value 0 puts the lowest absolute HP first; value 1 keeps only allies at or below half their
     * maximum HP.
     */
    private void filterAllies(byte value) {
        switch (value) {
            case 0:
                sortByHp(candidates);
                break;

            case 1:
                removeHealthy(candidates, 50);
                break;
        }
    }

    /**
     * Only value 0 does anything: it drops the unit above half HP, which leaves the list empty so
     * no action is tried.
     */
    private static void filterSelf(byte value) {
        switch (value) {
            case 0:
                removeHealthy(candidates, 50);
                break;
        }
    }

    /**
     * Value 0 keeps the order of the game's units list.
     */
    private void filterEnemies(byte value) {
        switch (value) {
            case 0:
                break;

            case 1:
                sortByDistance(activeUnit, candidates);
                break;

            case 2:
                sortByDistanceDesc(activeUnit, candidates);
                break;

            case 3:
                sortByHp(candidates);
                break;

            case 4:
                sortByPriority(candidates);
                break;

            case 5:
                sortByPriorityDesc(candidates);
                break;

            case 6:
                filterReachable(activeUnit, candidates);
                break;
        }
    }

    /**
     * Bubble sort with an early exit when a pass makes no swap, nearest first by Manhattan
     * distance; the strict comparison keeps tied units in their existing order, and lists of size
     * 0 or 1 skip the loop.
     */
    private static void sortByDistance(BattleUnit unit, Vector vector) {
        boolean swapped = true;
        for (int pass = 0; pass < vector.size() - 1 && swapped; pass++) {
            swapped = false;
            for (int j = 0; j < vector.size() - pass - 1; j++) {
                BattleUnit first = (BattleUnit) vector.elementAt(j);
                BattleUnit second = (BattleUnit) vector.elementAt(j + 1);
                if (Math.abs(unit.gridX - first.gridX) + Math.abs(unit.gridY - first.gridY) > Math.abs(unit.gridX - second.gridX) + Math.abs(unit.gridY - second.gridY)) {
                    vector.setElementAt(first, j + 1);
                    vector.setElementAt(second, j);
                    swapped = true;
                }
            }
        }
    }

    /**
     * Same bubble sort with the comparison reversed, so the farthest enemy comes first.
     */
    private static void sortByDistanceDesc(BattleUnit unit, Vector vector) {
        boolean swapped = true;
        for (int pass = 0; pass < vector.size() - 1 && swapped; pass++) {
            swapped = false;
            for (int j = 0; j < vector.size() - pass - 1; j++) {
                BattleUnit first = (BattleUnit) vector.elementAt(j);
                BattleUnit second = (BattleUnit) vector.elementAt(j + 1);
                if (Math.abs(unit.gridX - first.gridX) + Math.abs(unit.gridY - first.gridY) < Math.abs(unit.gridX - second.gridX) + Math.abs(unit.gridY - second.gridY)) {
                    vector.setElementAt(first, j + 1);
                    vector.setElementAt(second, j);
                    swapped = true;
                }
            }
        }
    }

    /**
     * Sorts by raw hp, lowest first, not by the fraction of maximum HP.
     */
    private static void sortByHp(Vector vector) {
        boolean swapped = true;
        for (int pass = 0; pass < vector.size() - 1 && swapped; pass++) {
            swapped = false;
            for (int j = 0; j < vector.size() - pass - 1; j++) {
                BattleUnit first = (BattleUnit) vector.elementAt(j);
                BattleUnit second = (BattleUnit) vector.elementAt(j + 1);
                if (first.unitData.hp > second.unitData.hp) {
                    vector.setElementAt(first, j + 1);
                    vector.setElementAt(second, j);
                    swapped = true;
                }
            }
        }
    }

    /**
     * Walks backwards so a removal does not shift an unvisited element; multiplying both sides
     * avoids integer division: with percent 50 and max 80, hp 40 gives 4000 > 4000 and is kept,
     * while hp 41 gives 4100 and is removed.
     */
    private static void removeHealthy(Vector vector, int percent) {
        for (int i = vector.size() - 1; i >= 0; i--) {
            BattleUnit unit;
            if ((unit = (BattleUnit) vector.elementAt(i)).unitData.hp * 100 > unit.unitData.getMaxHp() * percent)
                vector.removeElementAt(i);
        }
    }

    /**
     * Orders by unitData.speed, slowest first; ties keep their order.
     */
    private static void sortByPriority(Vector vector) {
        boolean swapped = true;
        for (int pass = 0; pass < vector.size() - 1 && swapped; pass++) {
            swapped = false;
            for (int j = 0; j < vector.size() - pass - 1; j++) {
                BattleUnit first = (BattleUnit) vector.elementAt(j);
                BattleUnit second = (BattleUnit) vector.elementAt(j + 1);
                if (first.unitData.speed > second.unitData.speed) {
                    vector.setElementAt(first, j + 1);
                    vector.setElementAt(second, j);
                    swapped = true;
                }
            }
        }
    }

    /**
     * Orders by unitData.speed, fastest first.
     */
    private static void sortByPriorityDesc(Vector vector) {
        boolean swapped = true;
        for (int pass = 0; pass < vector.size() - 1 && swapped; pass++) {
            swapped = false;
            for (int j = 0; j < vector.size() - pass - 1; j++) {
                BattleUnit first = (BattleUnit) vector.elementAt(j);
                BattleUnit second = (BattleUnit) vector.elementAt(j + 1);
                if (first.unitData.speed < second.unitData.speed) {
                    vector.setElementAt(first, j + 1);
                    vector.setElementAt(second, j);
                    swapped = true;
                }
            }
        }
    }

    /**
     * Keeps a target only if reach.canReach reports it from at least one cell whose fourth flag is
     * positive after unit.expandReach(); the survivors are then sorted nearest first.
     */
    private static void filterReachable(BattleUnit unit, Vector vector) {
        Behavior reach = unit.attackSkill.lookupRecord();
        unit.expandReach();
        for (int i = vector.size() - 1; i >= 0; i--) {
            BattleUnit target = (BattleUnit) vector.elementAt(i);
            boolean reachable = false;
            // Every cell is checked even after a hit, so each target costs mapSize squared
            // canReach calls; canReach receives the column as x and the row as y.
            for (int col = MainGameScreen.instance.map.mapSize - 1; col >= 0; col--) {
                for (int row = 0; row < MainGameScreen.instance.map.mapSize; row++)
                    if (MainGameScreen.instance.map.cellFlags[row][col][4] > 0 && reach.canReach(col, row, target.gridX, target.gridY, MainGameScreen.instance.map, unit.unitData.weapon.getHeightLimit()))
                        reachable = true;
            }
            if (!reachable)
                vector.removeElementAt(i);
        }
        // Clearing the flags here stops the marks made by expandReach from reaching the range
        // marking of the action that follows.
        MainGameScreen.instance.map.clearFlags();
        sortByDistance(unit, vector);
    }

    private static void idle() {
        for (int i = 0; i < candidates.size(); i++)
            ;
    }

    // Perform the action selected by the condition code against a target
    private boolean tryAction(BattleUnit unit, BattleUnit target, byte action, byte targetMode) {
        // Codes 3 to 6 use tactics 0 to 3 and fail if that slot is missing; codes 7 to 12 use item
        // slots 0 to 5; any code outside 0 to 13 fails.
        switch (action) {
            case 0:
                return tryDoubleAttack(unit, target);

            case 1:
                return tryMove(unit, target);

            case 2:
                // Action 2 always reports success, so it ends the turn even if moveTowards does
                // not change the unit's position.
                moveTo(unit, target);
                return true;

            case 3:
                if (0 < unit.unitData.tactics.size())
                    return tryUseSkill(unit, target, (Skill) unit.unitData.tactics.elementAt(0));
                else
                    return false;

            case 4:
                if (1 < unit.unitData.tactics.size())
                    return tryUseSkill(unit, target, (Skill) unit.unitData.tactics.elementAt(1));
                else
                    return false;

            case 5:
                if (2 < unit.unitData.tactics.size())
                    return tryUseSkill(unit, target, (Skill) unit.unitData.tactics.elementAt(2));
                else
                    return false;

            case 6:
                if (3 < unit.unitData.tactics.size())
                    return tryUseSkill(unit, target, (Skill) unit.unitData.tactics.elementAt(3));
                else
                    return false;

            case 7:
                return tryUseItem(unit, target, 0);

            case 8:
                return tryUseItem(unit, target, 1);

            case 9:
                return tryUseItem(unit, target, 2);

            case 10:
                return tryUseItem(unit, target, 3);

            case 11:
                return tryUseItem(unit, target, 4);

            case 12:
                return tryUseItem(unit, target, 5);

            case 13:
                return tryBestSkill(unit, target);
        }
        return false;
    }

    // Move toward the target cell, at most once per turn
    private boolean tryMove(BattleUnit unit, BattleUnit target) {
        // A second move in the same turn returns false, so the rule goes on to its next candidate
        // instead.
        if (!moved) {
            // state stays 1 only for the duration of the move and is reset to 0 before returning;
            // the two assignments must stay paired.
            MainGameScreen.instance.cursor.state = 1;
            unit.attackSkill.lookupRecord();
            unit.expandReach();
            byte[] cell = unit.findTargetCell(target, true);
            unit.walkTo(cell[0], cell[1]);
            MainGameScreen.instance.map.clearFlags();
            MainGameScreen.instance.cursor.state = 0;
            return true;
        }
        return false;
    }

    // Move toward a specific target or the nearest enemy
    private static void moveTo(BattleUnit unit, BattleUnit target) {

        // With a target, the unit heads straight for that unit's cell and skips the enemy search.
        if (target != null) {
            unit.moveTowards(target.gridX, target.gridY);
            return;
        }
        Vector vector = new Vector();
        for (int i = 0; i < vector.size(); i++)
            vector.addElement(MainGameScreen.instance.units.elementAt(i));

        // Mode 2 applies the same visibility and confusion rules as a rule would, so a confused
        // unit heads for its nearest ally.
        collectTargets(unit, vector, 2);
        // With nothing visible, the unit stays where it is.
        if (vector.size() <= 0) {
            return;
        } else {
            // After the ascending sort the first element is the nearest; ties go to the one
            // earlier in the units list.
            sortByDistance(unit, vector);
            BattleUnit nearest = (BattleUnit) vector.firstElement();
            unit.moveTowards(nearest.gridX, nearest.gridY);
            return;
        }
    }

    /**
     * Attacks with the unit's own attackSkill, limited by the weapon's height, then plays a
     * counter by the battle's counterAttacker if that unit is alive, then possibly a second strike
     * on the first attack's targets.
     */
    private static boolean tryDoubleAttack(BattleUnit unit, BattleUnit target) {
        Behavior reach;
        if ((reach = unit.attackSkill.lookupRecord()).canReach(unit.gridX, unit.gridY, target.gridX, target.gridY, MainGameScreen.instance.map, unit.unitData.weapon.getHeightLimit())) {
            reach.markRange(unit, unit.attackSkill, target.gridX, target.gridY);
            // If findTargets reports nothing in the marked area, the flags are cleared and the
            // attempt fails.
            if (MainGameScreen.instance.cursor.findTargets(unit, unit.attackSkill)) {
                // hits keeps the first attack's targets. cursor.reachableUnits is refilled by the
                // counterattack below, so the hits list is what feeds the second strike.
                Vector hits = new Vector();
                for (int i = 0; i < MainGameScreen.instance.cursor.reachableUnits.size(); i++) {
                    BattleUnit hit;
                    (hit = (BattleUnit) MainGameScreen.instance.cursor.reachableUnits.elementAt(i)).hitType = 1;
                    hits.addElement(hit);
                }
                MainGameScreen.instance.battleScreen.battle.resolveTurn(unit, MainGameScreen.instance.cursor.reachableUnits, unit.attackSkill);
                unit.startAction(null, MainGameScreen.instance.cursor.reachableUnits, target.gridX, target.gridY);

                // The counter runs only when the battle has set a counterAttacker with hp above
                // zero.
                if (MainGameScreen.instance.battleScreen.battle.counterAttacker != null && MainGameScreen.instance.battleScreen.battle.counterAttacker.unitData.hp > 0) {
                    // The first strike's area is cleared so only the counter's area is collected.
                    MainGameScreen.instance.map.clearFlags();
                    (reach = target.attackSkill.lookupRecord()).markRange(target, target.attackSkill, unit.gridX, unit.gridY);
                    MainGameScreen.instance.cursor.findTargets(target, target.attackSkill);
                    if (!MainGameScreen.instance.cursor.reachableUnits.isEmpty()) {
                        for (int i = 0; i < MainGameScreen.instance.cursor.reachableUnits.size(); i++) {
                            ((BattleUnit) MainGameScreen.instance.cursor.reachableUnits.elementAt(i)).hitType = 1;
                        }
                        MainGameScreen.instance.battleScreen.battle.counterAttacker.startAction(null, MainGameScreen.instance.cursor.reachableUnits, unit.gridX, unit.gridY);
                    }
                }
                BattleUnit hit;
                // The second strike needs both the double-attack ability and the first unit hit
                // still alive.
                if (unit.unitData.rollAttackAgain() && (hit = (BattleUnit) hits.firstElement()).isAlive()) {
                    // Shows a titled message that includes the unit's name, with a delay argument
                    // of 1500, before the repeated action from the unit's own cell.
                    MenuPainter.showMessageWithDelay("\u4e8c\u6b21\u653b\u64ca", new StringBuffer().append(unit.unitData.name).append("\u518d\u5ea6\u4f7f\u51fa\u7b2c\u4e8c\u6b21\u653b\u64ca\uff01").toString(), 1500);
                    unit.startAction(null, hits, unit.gridX, unit.gridY);
                }
                // Flags are cleared once the counter and the possible second strike are done, so
                // nothing stays marked for the next rule or turn.
                MainGameScreen.instance.map.clearFlags();
                return true;
            }
            MainGameScreen.instance.map.clearFlags();
            return false;
        } else
            return false;
    }

    /**
     * MP is checked before range, and the height limit passed is 100 instead of the weapon's limit
     * used by normal attacks.
     */
    private static boolean tryUseSkill(BattleUnit unit, BattleUnit target, Skill skill) {
        Behavior reach = skill.lookupRecord();
        // skill.mpCost is compared against mp here as the price of the skill.
        if (unit.unitData.mp < skill.mpCost)
            return false;
        if (reach.canReach(unit.gridX, unit.gridY, target.gridX, target.gridY, MainGameScreen.instance.map, 100)) {
            reach.markRange(unit, skill, target.gridX, target.gridY);
            if (MainGameScreen.instance.cursor.findTargets(unit, skill)) {

                // Skill kinds 0 and 3 are resolved as ordinary hits
                if (skill.iconFrame == 0 || skill.iconFrame == 3)
                    for (int i = 0; i < MainGameScreen.instance.cursor.reachableUnits.size(); i++) {
                        ((BattleUnit) MainGameScreen.instance.cursor.reachableUnits.elementAt(i)).hitType = 1;
                    }
                else
                    for (int i = 0; i < MainGameScreen.instance.cursor.reachableUnits.size(); i++) {
                        BattleUnit hit;
                        (hit = (BattleUnit) MainGameScreen.instance.cursor.reachableUnits.elementAt(i)).damage = skill.amount;
                        hit.hitType = 0;
                        hit.hitLands = true;
                        hit.blocked = false;
                    }
                MainGameScreen.instance.battleScreen.battle.resolveTurn(unit, MainGameScreen.instance.cursor.reachableUnits, skill);
                unit.startAction(skill, MainGameScreen.instance.cursor.reachableUnits, target.gridX, target.gridY);
                // MP is deducted only after the action has started, so a failed attempt costs
                // nothing.
                unit.unitData.addMp(-skill.mpCost);
                MainGameScreen.instance.map.clearFlags();
                return true;
            }
            MainGameScreen.instance.map.clearFlags();
            return false;
        } else
            return false;
    }

    /**
     * The item's skill comes from unitData.getItemSkill(); the range check uses height limit 100,
     * and the slot is emptied only after the attack starts.
     */
    private static boolean tryUseItem(BattleUnit unit, BattleUnit target, int slot) {
        Object obj;
        EffectInfo item;
        // slot must be below equipment.size(), since elementAt throws otherwise. Only EffectInfo
        // entries are usable, and those with frame 2 are refused.
        if ((obj = unit.unitData.equipment.elementAt(slot)) != null && obj instanceof EffectInfo) {
            if ((item = (EffectInfo) obj).frame == 2)
                return false;
            // This replaces itemSkill on every attempt.
            unit.itemSkill = unit.unitData.getItemSkill();
            Behavior reach;
            // Flags are cleared on this path as well, before the range is marked.
            if (!(reach = unit.itemSkill.lookupRecord()).canReach(unit.gridX, unit.gridY, target.gridX, target.gridY, MainGameScreen.instance.map, 100)) {
                MainGameScreen.instance.map.clearFlags();
                return false;
            }
            reach.markRange(unit, unit.itemSkill, target.gridX, target.gridY);
            if (MainGameScreen.instance.cursor.findTargets(unit, unit.itemSkill)) {
                unit.startAttack(unit.itemSkill, MainGameScreen.instance.cursor.reachableUnits, target.gridX, target.gridY, item);
                unit.removeItem(slot);
                MainGameScreen.instance.map.clearFlags();
                return true;
            }
            MainGameScreen.instance.map.clearFlags();
            return false;
        } else
            return false;
    }

    /**
     * Scores every affordable tactic that can reach the target; only kinds 0 and 3 score above
     * zero, so other kinds are never picked. Example: amount 30 hitting two units scores 60 and
     * beats amount 50 hitting one; on equal scores the earlier tactic is kept.
     */
    private static boolean tryBestSkill(BattleUnit unit, BattleUnit target) {
        int bestValue = 0;
        Skill bestChoice = null;
        int score = 0;
        for (int i = 0; i < unit.unitData.tactics.size(); i++) {
            Skill skill;
            Behavior reach = (skill = (Skill) unit.unitData.tactics.elementAt(i)).lookupRecord();
            if (unit.unitData.mp < skill.mpCost)
                continue;
            // Scoring uses the weapon's height limit, while the chosen skill is then re-checked in
            // tryUseSkill with limit 100.
            if (reach.canReach(unit.gridX, unit.gridY, target.gridX, target.gridY, MainGameScreen.instance.map, unit.unitData.weapon.getHeightLimit())) {
                reach.markRange(unit, skill, target.gridX, target.gridY);
                if (MainGameScreen.instance.cursor.findTargets(unit, skill)) {
                    score = 0;

                    // Score attack skills by potential total damage
                    if (skill.iconFrame == 0 || skill.iconFrame == 3)
                        score = skill.amount * MainGameScreen.instance.cursor.reachableUnits.size();

                    if (score > bestValue) {
                        bestValue = score;
                        bestChoice = skill;
                    }
                }
            }
            // Cleared after each tactic so one skill's marked range does not add to the next
            // skill's target count.
            MainGameScreen.instance.map.clearFlags();
        }

        // With no scoring skill nothing is used, and the rule moves on to its next candidate.
        if (bestChoice != null)
            return tryUseSkill(unit, target, bestChoice);
        else
            return false;
    }
}
