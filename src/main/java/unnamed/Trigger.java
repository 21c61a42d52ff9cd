package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A conditional event list. Each condition field is -1 when unused, and every condition that is
 * set must hold for the list to run.
 */
public final class Trigger
{
    public byte stageId;
    public byte flagIndex;
    public byte unitId;
    /**
     * -1 disables the counter check; the other fields are set to -1 in the constructor.
     */
    public byte counterIndex = -1;
    public byte counterValue;
    public byte targetX;
    public byte targetY;
    public Vector events;


    public Trigger(DataInputStream input)
    {
        this.stageId = -1;
        this.flagIndex = -1;
        this.unitId = -1;
        this.targetX = -1;
        this.targetY = -1;
        this.events = new Vector();
        this.readFrom(input);
    }

    private void readFrom(DataInputStream input)
    {
        try
        {
            this.stageId = input.readByte();
            this.flagIndex = input.readByte();
            this.unitId = input.readByte();
            this.counterIndex = input.readByte();
            this.counterValue = input.readByte();
            this.targetX = input.readByte();
            this.targetY = input.readByte();
            int i = input.readShort();
            for (int j = 0; j < i; ++j)
            {
                byte type = input.readByte();
                readEvent(this.events, input, type);
            }
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Maps a type tag to an event object. Tags 23, 29, 32 and 33 store marker strings that
     * runEvents compares by value. An unknown tag adds nothing and reads no bytes, so the rest of
     * the stream would be misread.
     */
    public static void readEvent(Vector store, DataInputStream input, byte type)
    {
        switch (type)
        {
            case 0:
                store.addElement(new ScriptedMove(input));
                return;

            case 1:
                store.addElement(new BattleSetup(input));
                return;

            case 2:
                store.addElement(new Dialog(input));
                return;

            case 34:
                store.addElement(new ShakeEffect(input));
                return;

            case 35:
                store.addElement(new CameraEvent(input));
                return;

            case 3:
                store.addElement(new DelayedAction(input));
                return;

            case 4:
                store.addElement(new MoveEvent(input));
                return;

            case 5:
                store.addElement(new StringSet(input));
                return;

            case 6:
                store.addElement(new TileFlagTable(input));
                return;

            case 7:
                store.addElement(new JoinLeaveEvent(input));
                return;

            case 27:
                store.addElement(new ConditionalReward(input));
                return;

            case 8:
                store.addElement(new EquipmentSetup(input));
                return;

            case 9:
                store.addElement(new EventTrigger(input));
                return;

            case 10:
                store.addElement(new UnitEvent(input));
                return;

            case 11:
                store.addElement(new WaitEvent(input));
                return;

            case 12:
                store.addElement(new CutsceneEvent(input));
                return;

            case 13:
                store.addElement(new ItemReward(input));
                return;

            case 14:
                store.addElement(new ItemChange(input));
                return;

            case 15:
                store.addElement(new GoldReward(input));
                return;

            case 17:
                store.addElement(new SkillEvent(input));
                return;

            case 18:
                store.addElement(new TileFlag(input));
                return;

            case 20:
                store.addElement(new ResultEvent(input));
                return;

            case 21:
                store.addElement(new StageWarp(input));
                return;

            case 36:
                store.addElement(new PortalEntry(input));
                return;

            case 22:
                store.addElement(new ScriptEvent(input));
                return;

            case 23:
                store.addElement("overbattle");
                return;

            case 24:
                store.addElement(new SpawnTable(input));
                return;

            case 25:
                store.addElement(new StageReset(input));
                return;

            case 26:
                store.addElement(new FlagModifier(input));
                return;

            case 28:
                store.addElement(new BranchRule(input));
                return;

            case 29:
                store.addElement("PASSALL");
                return;

            case 30:
                store.addElement(new BattleAction(input));
                return;

            case 31:
                store.addElement(new BranchEvent(input));
                return;

            case 32:
                store.addElement("GameOver");
                return;

            case 33:
                store.addElement("ConnectWeb");
                return;

            case 19:
                store.addElement(new FlagSetter(input));
                return;
        }
    }

    /**
     * Returns true only when the events ran, so callers can tell whether the trigger fired.
     */
    public final boolean fire(ActionGroup temp)
    {
        if (this.stageMatches() && flagSet(this.flagIndex) && hasUnit(temp, this.unitId)
                && counterAtLeast(this.counterIndex, this.counterValue) && this.positionMatches())
        {
            runEvents(this.events, temp);
            return true;
        }
        return false;
    }

    private boolean stageMatches()
    {
        // This requires battleScreen to be present whenever stageId is set.
        if (this.stageId >= 0) return this.stageId == MainGameScreen.instance.battleScreen.turnCount;
        return true;
    }

    public static boolean flagSet(int index)
    {
        if (index >= 0) return TitleScreen.instance.flags[index] >= 1;
        return true;
    }

    /**
     * Despite its name, this checks a flag bit on the group, not whether a unit is present.
     */
    public static boolean hasUnit(ActionGroup unitGroup, int flagBit)
    {
        if (flagBit >= 0) return unitGroup.hasFlag(flagBit);
        return true;
    }

    public static boolean counterAtLeast(int index, int threshold)
    {
        if (index >= 0) return TitleScreen.instance.counters[index] >= threshold;
        return true;
    }

    private boolean positionMatches()
    {
        // When targetX is set, the active unit must stand exactly on (targetX, targetY).
        if (this.targetX >= 0)
        {
            BattleUnit unit = (MainGameScreen.instance.battleScreen == null)
                    ? MainGameScreen.instance.menuController.selectedUnit
                    : MainGameScreen.instance.battleScreen.getSelectedUnit();

            if (this.targetX == unit.gridX && this.targetY == unit.gridY) return true;
            return false;
        }
        return true;
    }

    // dispatches a vector of event objects by casting each element to its concrete type
    public static void runEvents(Vector events, ActionGroup temp)
    {
        // Skipped entirely once an exit is requested; the list is not checked again between
        // events.
        if (!MainGameScreen.instance.exitRequested)
            for (int i = 0; i < events.size(); ++i)
            {
                Object event;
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
                    ((ResultEvent) event).run(temp);
                } else if (event instanceof StageWarp)
                {
                    ((StageWarp) event).apply();
                } else if (event instanceof ScriptEvent)
                {
                    ((ScriptEvent) event).execute();
                } else if (event instanceof SpawnTable)
                {
                    ((SpawnTable) event).spawn(temp);
                } else
                {
                    if (event instanceof StageReset)
                    {
                        ((StageReset) event).resetStage();
                        // A stage reset stops the rest of this list.
                        break;
                    }
                    if (event instanceof FlagModifier)
                    {
                        ((FlagModifier) event).apply(temp);
                    } else if (event instanceof ConditionalReward)
                    {
                        ((ConditionalReward) event).apply(temp);
                    } else if (event instanceof BranchRule)
                    {
                        ((BranchRule) event).execute(temp);
                    } else if (event instanceof BattleAction)
                    {
                        ((BattleAction) event).play();
                    } else if (event instanceof BranchEvent)
                    {
                        ((BranchEvent) event).trigger(temp);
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
                        if ((name = (String) event).equals("overbattle"))
                        {
                            // Ending a battle switches to the victory music, sets the scene to
                            // phase 1 and marks the map visited. The remaining events are skipped.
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
                            // The ending sequence appears only when everything is cleared and the
                            // map index is 4. After PASSALL, exitRequested is set in every case.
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
                            if (name.equals("ConnectWeb")) TitleScreen.openHomepage();
                        }
                    }
                }
            }
    }

    private static void showGameOver()
    {
        Image gameoverImage = GameUtil.loadImage("/images/title/over.png");
        GameUtil.playMusic("bgm005.mid", -1);
        TitleScreen.instance.clearKeys();
        // Waits for any key press; the keys are cleared first so a press still held down does not
        // skip the screen.
        while (TitleScreen.instance.getKeyStates() == 0)
        {
            MenuPainter.fillScreen(0);
            TitleScreen.instance.graphics.drawImage(gameoverImage, GameUtil.getCenteredX(gameoverImage.getWidth()),
                                                    GameUtil.getCenteredY(gameoverImage.getHeight()), 0);
            ((GameCanvas) TitleScreen.instance).flushGraphics();
            GameUtil.sleep(100);
        }
    }
}
