/*
 * Reads and runs conditional event scripts. A Trigger holds five optional conditions and an event
 * list; negative values mean not set, and fire runs the list only when every set condition holds.
 * readEvent decodes one event from a type byte and also fills BranchEvent's branch lists, while
 * runEvents plays a list in order, dispatching each element by its runtime class. StageReset and
 * the "overbattle" and "GameOver" markers break out of the current list, and exitRequested makes
 * later runEvents calls skip their lists.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Trigger
{
    /**
     * Battle turn on which the trigger may fire; negative means any turn.
     */
    public byte turn;
    /**
     * Index into TitleScreen.instance.flags whose value must be at least 1; negative means no flag
     * check.
     */
    public byte flagIndex;
    /**
     * Flag bit tested on the ActionGroup passed to fire; negative skips the test.
     */
    public byte groupFlag;
    /**
     * Counter index and the minimum value it must reach; a negative index skips the test.
     */
    public byte counterIndex = -1;
    public byte counterValue;
    /**
     * Grid cell the selected unit must stand on; only targetX decides whether the check is set, so
     * targetY is compared only alongside it.
     */
    public byte targetX;
    public byte targetY;
    public Vector events;


    public Trigger(DataInputStream input)
    {
        // Conditions start unset so that, if reading stops early, the fields not yet read impose
        // no condition.
        this.turn = -1;
        this.flagIndex = -1;
        this.groupFlag = -1;
        this.targetX = -1;
        this.targetY = -1;
        this.events = new Vector();
        this.readFrom(input);
    }

    private void readFrom(DataInputStream input)
    {
        try
        {
            this.turn = input.readByte();
            this.flagIndex = input.readByte();
            this.groupFlag = input.readByte();
            this.counterIndex = input.readByte();
            this.counterValue = input.readByte();
            this.targetX = input.readByte();
            this.targetY = input.readByte();
            // A short event count follows the conditions, then each event as a type byte plus its
            // own payload.
            int count = input.readShort();
            for (int j = 0; j < count; ++j)
            {
                readEvent(this.events, input, input.readByte());
            }
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Each constructor reads its own payload from input. Types 23, 29, 32 and 33 carry no payload
     * and are stored as marker strings that runEvents matches by equals. Type 16, and any value
     * outside 0 to 36, adds nothing and reads nothing further.
     */
    public static void readEvent(Vector events, DataInputStream input, byte type)
    {
        switch (type)
        {
            case 0:
                events.addElement(new ScriptedMove(input));
                return;

            case 1:
                events.addElement(new BattleSetup(input));
                return;

            case 2:
                events.addElement(new Dialog(input));
                return;

            case 34:
                events.addElement(new ShakeEffect(input));
                return;

            case 35:
                events.addElement(new CameraEvent(input));
                return;

            case 3:
                events.addElement(new DelayedAction(input));
                return;

            case 4:
                events.addElement(new MoveEvent(input));
                return;

            case 5:
                events.addElement(new StringSet(input));
                return;

            case 6:
                events.addElement(new TileFlagTable(input));
                return;

            case 7:
                events.addElement(new JoinLeaveEvent(input));
                return;

            case 27:
                events.addElement(new ConditionalReward(input));
                return;

            case 8:
                events.addElement(new EquipmentSetup(input));
                return;

            case 9:
                events.addElement(new EventTrigger(input));
                return;

            case 10:
                events.addElement(new UnitEvent(input));
                return;

            case 11:
                events.addElement(new WaitEvent(input));
                return;

            case 12:
                events.addElement(new CutsceneEvent(input));
                return;

            case 13:
                events.addElement(new ItemReward(input));
                return;

            case 14:
                events.addElement(new ItemChange(input));
                return;

            case 15:
                events.addElement(new GoldReward(input));
                return;

            case 17:
                events.addElement(new SkillEvent(input));
                return;

            case 18:
                events.addElement(new TileFlag(input));
                return;

            case 20:
                events.addElement(new ResultEvent(input));
                return;

            case 21:
                events.addElement(new StageWarp(input));
                return;

            case 36:
                events.addElement(new PortalEntry(input));
                return;

            case 22:
                events.addElement(new ScriptEvent(input));
                return;

            case 23:
                events.addElement("overbattle");
                return;

            case 24:
                events.addElement(new SpawnTable(input));
                return;

            case 25:
                events.addElement(new StageReset(input));
                return;

            case 26:
                events.addElement(new FlagModifier(input));
                return;

            case 28:
                events.addElement(new BranchRule(input));
                return;

            case 29:
                events.addElement("PASSALL");
                return;

            case 30:
                events.addElement(new BattleAction(input));
                return;

            case 31:
                events.addElement(new BranchEvent(input));
                return;

            case 32:
                events.addElement("GameOver");
                return;

            case 33:
                events.addElement("ConnectWeb");
                return;

            case 19:
                events.addElement(new FlagSetter(input));
                return;
        }
    }

    /**
     * The conditions are joined with &&, so evaluation stops at the first that fails, and
     * positionMatches, which reads the selected unit, runs only when all the others pass. Returns
     * true exactly when the events were run.
     */
    public final boolean fire(ActionGroup group)
    {
        if (this.turnMatches() && flagSet(this.flagIndex) && groupFlagSet(group, this.groupFlag)
                && counterAtLeast(this.counterIndex, this.counterValue) && this.positionMatches())
        {
            runEvents(this.events, group);
            return true;
        }
        return false;
    }

    private boolean turnMatches()
    {
        // This requires battleScreen to be present whenever turn is set.
        if (this.turn >= 0) return this.turn == MainGameScreen.instance.battleScreen.turnCount;
        return true;
    }

    public static boolean flagSet(int index)
    {
        // A negative index passes; otherwise the flag counts as set at 1 or more, so flags[5] = 0
        // fails and flags[5] = 2 passes.
        if (index >= 0) return TitleScreen.instance.flags[index] >= 1;
        return true;
    }

    /**
     * Checks a flag bit on the group.
     */
    public static boolean groupFlagSet(ActionGroup group, int flagBit)
    {
        // A negative flagBit passes without touching group.
        if (flagBit >= 0) return group.hasFlag(flagBit);
        return true;
    }

    public static boolean counterAtLeast(int index, int threshold)
    {
        // Passes when the counter reaches the threshold: counters[2] = 3 passes with threshold 3
        // and fails with threshold 4.
        if (index >= 0) return TitleScreen.instance.counters[index] >= threshold;
        return true;
    }

    private boolean positionMatches()
    {
        if (this.targetX >= 0)
        {
            // The selected unit comes from battleScreen during a battle and from menuController
            // otherwise.
            BattleUnit unit = (MainGameScreen.instance.battleScreen == null)
                    ? MainGameScreen.instance.menuController.selectedUnit
                    : MainGameScreen.instance.battleScreen.getSelectedUnit();

            if (this.targetX == unit.gridX && this.targetY == unit.gridY) return true;
            return false;
        }
        return true;
    }

    // dispatches a vector of event objects by casting each element to its concrete type
    public static void runEvents(Vector events, ActionGroup group)
    {
        // exitRequested is read once, before the loop, so setting it partway through does not stop
        // the current list; it only makes later calls, including nested ones for BranchEvent
        // branches, skip theirs.
        if (!MainGameScreen.instance.exitRequested)
            for (int i = 0; i < events.size(); ++i)
            {
                Object event;
                // The type tests run in a fixed order and at most one branch runs per element;
                // unmatched elements are passed over. ResultEvent, SpawnTable, FlagModifier,
                // ConditionalReward, BranchRule and BranchEvent also receive group.
                if ((event = events.elementAt(i)) instanceof ScriptedMove)
                {
                    ((ScriptedMove) event).run();
                } else if (event instanceof BattleSetup)
                {
                    ((BattleSetup) event).play();
                } else if (event instanceof Dialog)
                {
                    ((Dialog) event).show();
                } else if (event instanceof DelayedAction)
                {
                    ((DelayedAction) event).execute();
                } else if (event instanceof MoveEvent)
                {
                    ((MoveEvent) event).trigger();
                } else if (event instanceof StringSet)
                {
                    ((StringSet) event).apply();
                } else if (event instanceof TileFlagTable)
                {
                    ((TileFlagTable) event).applyAll();
                } else if (event instanceof JoinLeaveEvent)
                {
                    ((JoinLeaveEvent) event).applyEvent();
                } else if (event instanceof EquipmentSetup)
                {
                    ((EquipmentSetup) event).equip();
                } else if (event instanceof EventTrigger)
                {
                    ((EventTrigger) event).execute();
                } else if (event instanceof UnitEvent)
                {
                    ((UnitEvent) event).play();
                } else if (event instanceof WaitEvent)
                {
                    ((WaitEvent) event).execute();
                } else if (event instanceof CutsceneEvent)
                {
                    ((CutsceneEvent) event).play();
                } else if (event instanceof ItemReward)
                {
                    ((ItemReward) event).apply();
                } else if (event instanceof ItemChange)
                {
                    ((ItemChange) event).apply();
                } else if (event instanceof GoldReward)
                {
                    ((GoldReward) event).execute();
                } else if (event instanceof SkillEvent)
                {
                    ((SkillEvent) event).apply();
                } else if (event instanceof TileFlag)
                {
                    ((TileFlag) event).apply();
                } else if (event instanceof FlagSetter)
                {
                    ((FlagSetter) event).apply();
                } else if (event instanceof ResultEvent)
                {
                    ((ResultEvent) event).run(group);
                } else if (event instanceof StageWarp)
                {
                    ((StageWarp) event).apply();
                } else if (event instanceof ScriptEvent)
                {
                    ((ScriptEvent) event).execute();
                } else if (event instanceof SpawnTable)
                {
                    ((SpawnTable) event).spawn(group);
                } else
                {
                    // After a stage reset the rest of this list is abandoned.
                    if (event instanceof StageReset)
                    {
                        ((StageReset) event).resetStage();
                        break;
                    }
                    if (event instanceof FlagModifier)
                    {
                        ((FlagModifier) event).apply(group);
                    } else if (event instanceof ConditionalReward)
                    {
                        ((ConditionalReward) event).apply(group);
                    } else if (event instanceof BranchRule)
                    {
                        ((BranchRule) event).execute(group);
                    } else if (event instanceof BattleAction)
                    {
                        ((BattleAction) event).play();
                    } else if (event instanceof BranchEvent)
                    {
                        ((BranchEvent) event).trigger(group);
                    } else if (event instanceof ShakeEffect)
                    {
                        ((ShakeEffect) event).shake();
                    } else if (event instanceof CameraEvent)
                    {
                        ((CameraEvent) event).play();
                    } else if (event instanceof PortalEntry)
                    {
                        ((PortalEntry) event).activate();
                    } else if (event instanceof String)
                    {
                        String name;
                        // Ending a battle stops the battle loop, switches music, plays the wipe,
                        // marks the screen for reload and saves the cleared state, then abandons
                        // the list; outside battle it stops menuController instead.
                        if ((name = (String) event).equals("overbattle"))
                        {
                            if (MainGameScreen.instance.battleScreen != null)
                            {
                                MainGameScreen.instance.battleScreen.running = false;
                                GameUtil.closeMusic();
                                GameUtil.playMusic("bgm004.mid", 1);
                                MainGameScreen.instance.battleScreen.playWipeAnimation(1);
                                MainGameScreen.instance.battleScreen.needsReload = true;
                                MainGameScreen.instance.map.saveCleared();
                            } else
                            {
                                MainGameScreen.instance.menuController.running = false;
                            }
                            break;
                        }
                        if (name.equals("PASSALL"))
                        {
                            // The credits and closing messages play only when
                            // TitleScreen.isAllCleared() holds and the current map number is 4;
                            // exitRequested is set in either case.
                            if (TitleScreen.isAllCleared() && MainGameScreen.instance.map.getMapNumber() == 4)
                            {
                                MenuPainter.scrollCredits(OptionsMenu.readTextLines("maker.txt"));
                                MenuPainter.fillScreen(0);
                                MenuPainter.showMessage("次回預告：");
                                MenuPainter.fillScreen(0);
                                MenuPainter.showMessage("步步進逼，連環殺機。");
                                MenuPainter.fillScreen(0);
                                MenuPainter.showMessage("多年辛苦，一朝毀於赤壁。");
                                MenuPainter.fillScreen(0);
                                MenuPainter.showMessage("曹操卻笑了，笑得開懷。");
                                MenuPainter.fillScreen(0);
                                MenuPainter.showMessage("戰三國。赤壁，最終回：「天赦華容道」");
                                MenuPainter.fillScreen(0);
                                MenuPainter.showMessage("恭喜你！隱藏關卡已經開啟！");
                            }
                            // There is no break here, so the events after PASSALL in this list
                            // still run.
                            MainGameScreen.instance.exitRequested = true;
                        } else
                        {
                            if (name.equals("GameOver"))
                            {
                                // A game over in battleScreen shows the over screen; either way the
                                // remaining events are abandoned.
                                if (MainGameScreen.instance.battleScreen != null)
                                {
                                    MainGameScreen.instance.battleScreen.running = false;
                                    showGameOver();
                                } else
                                {
                                    MainGameScreen.instance.menuController.running = false;
                                }
                                MainGameScreen.instance.exitRequested = true;
                                break;
                            }
                            // ConnectWeb opens the homepage and the list goes on.
                            if (name.equals("ConnectWeb")) TitleScreen.openHomepage();
                        }
                    }
                }
            }
    }

    /**
     * Draws the centred game-over image on a filled screen every 100 ms until getKeyStates returns
     * non-zero; keys are cleared first so a key already held does not skip it.
     */
    private static void showGameOver()
    {
        Image gameoverImage = GameUtil.loadImage("/images/title/over.png");
        GameUtil.playMusic("bgm005.mid", -1);
        TitleScreen.instance.clearKeys();
        while (TitleScreen.instance.getKeyStates() == 0)
        {
            MenuPainter.fillScreen(0);
            TitleScreen.instance.graphics.drawImage(gameoverImage, GameUtil.getCenteredX(gameoverImage.getWidth()),
                                                    GameUtil.getCenteredY(gameoverImage.getHeight()), 0);
            TitleScreen.instance.flushGraphics();
            GameUtil.sleep(100);
        }
    }
}
