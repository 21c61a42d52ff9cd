/*
 * Runs the options menu in one of three layouts chosen by the constructor: the title screen, the
 * in-game menu or the battle screen. The in-game and battle layouts add a save entry at index 0,
 * which moves every other item down by one. runMenu loops, drawing the list with drawMenu and
 * polling keys about every 30 ms: up and down move the highlight, left and right change the volume
 * on the volume row, and confirm goes to handleSelection. Music on/off and volume level are
 * static, so every menu instance shows and edits the same settings, and readTextLines loads the
 * UTF-8 text shown by the help and credits entries.
 */
package unnamed;

import core.GameMIDlet;

import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 默认选项菜单.
 */
public final class OptionsMenu {
    /**
     * Shared by all menus; drawMusicState reads it and toggleMusic flips it.
     */
    public static boolean musicEnabled = true;

    public TitleScreen canvas;
    public Graphics graphics;

    public String[] menuItems;

    public MenuController ingameMenu;
    public BattleScreen battleScreen;

    public VolumeControl volumeControl;
    /**
     * Counts consecutive left presses on the volume row; each press lowers the volume by the new
     * count and resets increaseStreak, so steps go 1, 2, 3 and a right press starts over at 1.
     */
    public int decreaseStreak = 0;
    public int increaseStreak = 0;

    /**
     * Kept in 0..100 and static, so the bar keeps its value across menus even when no
     * VolumeControl was obtained.
     */
    public static int volumeLevel = 50;

    /**
     * 创建主界面选项
     *
     * @param canvas   TitleScreen
     * @param graphics Grahpics
     */
    public OptionsMenu(TitleScreen canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        // Title layout: volume is index 1 and return-to-top is index 6; these indices must match
        // handleSelection, drawMenu and the volume checks.
        this.menuItems = new String[]{"音樂開關", "音樂音量", "操作說明", "製作人員", "版本說明", "畫面尺寸", "回主選單"};

        initVolumeControl();
    }

    /**
     * 建立選項菜单for世界地图.
     *
     * @param ingameSubMenu
     */
    public OptionsMenu(MenuController ingameSubMenu) {
        this.ingameMenu = ingameSubMenu;
        this.canvas = this.ingameMenu.gameCanvas;
        this.graphics = ingameSubMenu.graphics;
        // In-game layout: the save entry at index 0 moves music to 1, volume to 2 and
        // return-to-top to 7.
        this.menuItems = new String[]{"儲存進度", "音樂開關", "音樂音量", "操作說明", "製作人員", "版本說明", "畫面尺寸", "回主選單"};

        initVolumeControl();
    }

    /**
     * 建立選項菜单for戰鬥画面.
     *
     * @param pauseScreen
     */
    public OptionsMenu(BattleScreen battleScreen) {
        this.battleScreen = battleScreen;
        this.canvas = this.battleScreen.canvas;
        this.graphics = this.battleScreen.graphics;
        // Same eight-item order as the in-game layout, so the in-game and battle branches
        // elsewhere use identical indices.
        this.menuItems = new String[]{"儲存進度", "音樂開關", "音樂音量", "操作說明", "製作人員", "版本說明", "畫面尺寸", "回主選單"};

        initVolumeControl();
    }

    private void initVolumeControl() {
        try {
            // Controls can only be fetched from a realized player, so an unrealized or closed
            // player leaves volumeControl null and keeps the last static volumeLevel.
            if (GameUtil.player.getState() == Player.REALIZED || GameUtil.player.getState() == Player.PREFETCHED || GameUtil.player.getState() == Player.STARTED) {
                volumeControl = (VolumeControl) GameUtil.player.getControl("VolumeControl");
                volumeLevel = volumeControl.getLevel();
            }
        } catch (Exception e) {
            // Any failure, including a null GameUtil.player, is only printed and leaves
            // volumeControl null, so the volume helpers clamp volumeLevel themselves.
            e.printStackTrace();
        }
    }

    /**
     * 顯示選單
     *
     * @return 選中的項目索引，取消時為0
     */
    public final int runMenu() {
        int key,
                index = 0;
        // Paints the tiled background once before the loop; drawMenu then repaints the panel every
        // frame.
        MenuPainter.drawTiledPanel(TitleScreen.instance.graphics, MenuPainter.panelSprite, 0, 0, TitleScreen.screenWidth, TitleScreen.screenHeight);
        // Clears pending key state so a key still held from the previous screen is not read as the
        // first input.
        this.canvas.clearKeys();
        while (true) {
            drawMenu(index);

            this.canvas.flushGraphics();
            // Only an exact match with one of the cases below acts; any other key state just
            // redraws.
            key = this.canvas.getKeyStates();
            switch (key) {
                case -3: // 左
                    decreaseVolume(index);
                    break;

                case -4: // 右
                    increaseVolume(index);
                    break;

                case -2: // 下
                    index++;
                    if (index >= menuItems.length)
                        index = 0;
                    break;

                case -1: // 上
                    index--;
                    if (index < 0)
                        index = menuItems.length - 1;
                    break;

                case -5: // 确定
                    // Only a confirmed return-to-top makes handleSelection return true; every
                    // other entry runs its action and the menu stays open.
                    if (handleSelection(index)) {
                        // 回到主界面
                        System.gc();
                        return index;
                    }
                    break;

                case -7: // 软键
                    // Cancel returns 0, while a confirmed return-to-top returns the last index, 6
                    // or 7.
                    index = 0;
                    System.gc();

                    return index;
            }
            GameUtil.sleep(30);
        }
    }

    private void decreaseVolume(int index) {
        // The volume row is index 2 when a save entry exists (in-game or battle) and index 1 on
        // the title menu; left presses on any other row are ignored.
        if (ingameMenu != null ? index != 2 : battleScreen != null ? index != 2 : index != 1) {
            // 只有音量控制可以减
            return;
        }

        increaseStreak = 0;
        decreaseStreak++;
        // 序列为 1,2,3,4,..
        volumeLevel -= decreaseStreak;
        if (volumeControl != null) {
            // Reading the level back keeps volumeLevel equal to what the control accepted, since
            // VolumeControl clamps to 0..100; without a control the clamp happens here.
            volumeControl.setLevel(volumeLevel);
            volumeLevel = volumeControl.getLevel();
        } else if (volumeLevel < 0) {
            volumeLevel = 0;
        }
    }

    private void increaseVolume(int index) {
        // When BattleUnit.verifyCheck10() returns true, right presses do nothing, even on the
        // volume row.
        if (BattleUnit.verifyCheck10())
            return;

        if (ingameMenu != null ? index != 2 : battleScreen != null ? index != 2 : index != 1) {
            // 只有音量控制可以加
            return;
        }

        decreaseStreak = 0;
        increaseStreak++;
        // 序列为 1,2,3,4,..
        volumeLevel += increaseStreak;
        if (volumeControl != null) {
            volumeControl.setLevel(volumeLevel);
            volumeLevel = volumeControl.getLevel();
        } else if (volumeLevel > 100) {
            volumeLevel = 100;
        }
    }

    /**
     * 检查menu选项是否被点选到
     *
     * @param index Menu Button index
     * @return 是否按下回到首頁按钮
     */
    private boolean handleSelection(int index) {

        // The index mapping mirrors the constructors' arrays; the volume index (2 here, 1 on the
        // title menu) has no action because left and right handle it.
        if (ingameMenu != null) {
            if (index == 0) {
                ingameMenu.saveGame();
            } else if (index == 1) {
                // music
                toggleMusic();
            } else if (index == 3) {
                showControls();
            } else if (index == 4) {
                showMakers();
            } else if (index == 5) {
                showVersionInfo();
            } else if (index == 6) {
                TitleScreen.cycleScreenSize();
            } else if (index == 7) {
                // Only a confirmed dialog returns true, which makes runMenu exit with this index.
                if (MenuPainter.confirmDialog("是否回到開頭?")) {
                    return true;
                }
            }

        } else if (battleScreen != null) {
            if (index == 0) {
                battleScreen.saveGame();
            } else if (index == 1) {
                // music
                toggleMusic();
            } else if (index == 3) {
                showControls();
            } else if (index == 4) {
                showMakers();
            } else if (index == 5) {
                showVersionInfo();
            } else if (index == 6) {
                TitleScreen.cycleScreenSize();
            } else if (index == 7) {
                if (MenuPainter.confirmDialog("是否回到開頭?")) {
                    return true;
                }
            }

        } else {
            if (index == 0) {
                // music
                toggleMusic();
            } else if (index == 2) {
                showControls();
            } else if (index == 3) {
                showMakers();
            } else if (index == 4) {
                showVersionInfo();
            } else if (index == 5) {
                TitleScreen.cycleScreenSize();
            } else if (index == 6) {
                // 回主界面
                if (MenuPainter.confirmDialog("是否回到開頭?")) {
                    return true;
                }
            }
        }

        // false keeps runMenu in its loop.
        return false;
    }

    /**
     * 切换背景音乐
     */
    private static void toggleMusic() {
        musicEnabled = !musicEnabled;
        if (musicEnabled) {
            GameUtil.playWithLoops(-1);
        } else {
            GameUtil.stopMusic();
        }
    }

    /**
     * 显示操作说明
     */
    private static void showControls() {
        // A null result means the resource could not be read and readTextLines has already shown a
        // message, so nothing more is displayed.
        Vector lines = readTextLines("control.txt");
        if (lines != null) {
            MenuPainter.showScrollList(lines, 0, TitleScreen.screenHeight, true, 0);
        }
    }

    /**
     * 显示制作人员清单
     */
    private static void showMakers() {
        Vector lines = readTextLines("maker.txt");
        if (lines != null) {
            MenuPainter.showScrollList(lines, 0, TitleScreen.screenHeight, true, 0);
        }
    }

    /**
     * 显示版本讯息
     */
    private static void showVersionInfo() {
        Vector v = new Vector();
        // Vendor, name and version come from the descriptor attributes of the running MIDlet.
        v.addElement("廠商:" + GameMIDlet.instance.getAppProperty("MIDlet-Vendor"));
        v.addElement("名稱:" + GameMIDlet.instance.getAppProperty("MIDlet-Name"));
        v.addElement("版本:" + GameMIDlet.instance.getAppProperty("MIDlet-Version"));
        v.addElement("www.studio.example");
        v.addElement("555-0-0000-0000");
        MenuPainter.showScrollList(v, 0, TitleScreen.screenHeight, true, 0);
    }

    /**
     * 把所有Menu选项画面
     *
     * @param menuIndex 目前选的Menu Button index
     */
    private void drawMenu(int menuIndex) {
        int fontHeight = GameUtil.getFontHeight();

        // clear screen
        MenuPainter.drawPanel(MenuPainter.panelSprite, 0, 0, TitleScreen.screenWidth, TitleScreen.screenHeight);

        // Menu buttons
        for (int i = 0; i < menuItems.length; i++) {
            // Rows start three font heights plus 10 px down and sit one font height apart; with a
            // 16 px font, item 0 is at y 58 and item 1 at y 74.
            int buttonPos = (fontHeight * 3) + 10 + (i * fontHeight);

            if (menuIndex != i) {
                graphics.setColor(68, 52, 50);
            } else {
                // highlight bar
                graphics.setColor(0);
                // The highlight fills the row, inset 4 px from each side.
                graphics.fillRect(4, buttonPos, TitleScreen.screenWidth - 8, fontHeight);

                // menu button font
                graphics.setColor(0xffffff);
            }
            graphics.drawString(menuItems[i], 10, buttonPos, 0);

            // Status text (ON/OFF, screen size) is drawn in red at x 110 on the music and
            // screen-size rows, whose indices shift by one when a save entry exists.
            graphics.setColor(0xff, 0, 0);
            if (ingameMenu != null) {
                if (i == 1) {
                    drawMusicState(buttonPos);
                } else if (i == 6) {
                    drawScreenSize(buttonPos);
                }
            } else if (battleScreen != null) {
                if (i == 1) {
                    drawMusicState(buttonPos);
                } else if (i == 6) {
                    drawScreenSize(buttonPos);
                }
            } else {
                if (i == 0) {
                    drawMusicState(buttonPos);
                } else if (i == 5) {
                    drawScreenSize(buttonPos);
                }
            }
        }

        // 音量条
        int volumePosX = 100;
        int volumePosY;
        if (ingameMenu != null) {
            // The bar sits 5 px below the top of the volume row: 15 + 5·fontHeight against a row
            // top of 10 + 5·fontHeight, for example 95 against 90 with a 16 px font.
            volumePosY = 15 + fontHeight + (fontHeight * 4);
        } else if (battleScreen != null) {
            volumePosY = 15 + fontHeight + (fontHeight * 4);
        } else {
            volumePosY = 15 + fontHeight + (fontHeight * 3);
        }
        int rectWidth = 50;
        graphics.setColor(0x560f0f);
        graphics.fillRect(volumePosX, volumePosY, rectWidth, 7);

        graphics.setColor(0xe8ca6e);
        // Scales 0..100 to 0..50 px with integer division; for example, 50 gives 25 px and 33
        // gives 16 px.
        int len = rectWidth * volumeLevel / 100;
        graphics.fillRect(volumePosX, volumePosY, len, 7);

        // paint soft keys
        MenuPainter.drawSoftKeys();
    }

    /**
     * 画音乐开关状态
     */
    private void drawMusicState(int buttonPos) {
        int musicControlPosX = 110;
        if (musicEnabled) {
            graphics.drawString("ON", musicControlPosX, buttonPos, 0);
        } else {
            graphics.drawString("OFF", musicControlPosX, buttonPos, 0);
        }
    }

    private void drawScreenSize(int buttonPos) {
        int screenControlPosX = 110;
        // Modes 0, 1 and 2 map to the full, medium and small screen labels; any other value draws
        // nothing.
        switch (TitleScreen.screenSizeMode) {
            case 0:
                graphics.drawString("全畫面", screenControlPosX, buttonPos, 0);
                break;

            case 1:
                graphics.drawString("中畫面", screenControlPosX, buttonPos, 0);
                break;

            case 2:
                graphics.drawString("小畫面", screenControlPosX, buttonPos, 0);
                break;

            default:
        }
    }

    /**
     * 从File读取内容
     */
    public static Vector readTextLines(String name) {
        InputStreamReader reader;
        StringBuffer buffer;

        try {
            // 嘗試開啟file
            reader = new InputStreamReader(TitleScreen.instance.getClass().getResourceAsStream("/images/title/" + name), "UTF-8");
            buffer = new StringBuffer();
            Vector lines = new Vector();

            for (int nextChar; (nextChar = reader.read()) != -1; ) {
                char c;

                // Each '\n' ends a line, empty ones included, and '\r' is dropped, so LF and CRLF
                // files split the same way; for example, "a\r\nb" gives "a" and "b".
                if ((c = (char) nextChar) == '\n') {
                    lines.addElement(buffer.toString());
                    buffer.delete(0, buffer.length());
                } else if (c != '\r') {
                    buffer.append(c);
                }
            }
            // A last line with no newline after it.
            if (buffer.length() > 0) {
                lines.addElement(buffer.toString());
            }

            reader.close();
            return lines;

        } catch (Exception e) {
            // Any read failure shows a message naming the file and returns null, which callers
            // check before displaying.
            MenuPainter.showMessage(name + " no find");
        }

        return null;
    }
}
