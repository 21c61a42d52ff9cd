/*
 * Drives the party through a sequence of maps and draws the shared party screens over the map
 * view. A constructor starts either from a map id or from a save in a record store. runLoop then
 * plays one scene per map, a MenuController on world maps and a BattleScreen otherwise, and
 * restores the party's HP and MP between scenes. The same object draws character cards and a
 * five-page unit detail screen from shared sprites. It also owns the camera: the static
 * offsetX/offsetY are either snapped to a screen point or eased toward the cursor inside
 * renderScene. Screen points map to cells by inverting the isometric projection layer by layer, so
 * the cursor lands on the topmost cell under a point.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class MainGameScreen {

    /**
     * Set in initialize, and only when the BattleUnit.verifyCheck10() guard passes; the most
     * recently constructed screen replaces any earlier one.
     */
    public static MainGameScreen instance;
    public PartyRoster roster;
    /**
     * Camera offsets in pixels, static so other code can read them; written by updateCameraTo,
     * moveCameraTo and the per-frame easing in updateCameraSmoothing.
     */
    public static int offsetX, offsetY;
    /**
     * Margin used by the clamp methods: an offset may be no higher than this and no lower than the
     * screen size minus this margin minus the map's pixel size.
     */
    public int scrollLimit;
    public TitleScreen gameCanvas;
    public CursorController cursor;
    public TileMap map;
    public Graphics graphics;
    public BattleScreen battleScreen;
    public MenuController menuController;
    public Vector units;
    public Image bufferImage;//Bottom のバッファーイメージ
    /**
     * Drawing surface for bufferImage; its font is set in initialize, and the pair is passed to
     * every drawScrollingBanner call.
     */
    public Graphics bufferGraphics;
    public Sprite commandIcon = GameUtil.createSprite("/images/title/command.png", 16, 1);//Menu左上に表示されるアイコン
    public Sprite standSprite = GameUtil.createSprite("/images/title/stand.png", 2, 1);//向きを示す足元のアイコン
    public Sprite statusSprite = GameUtil.createSprite("/images/title/status.png", 12, 1);//ステータス画面の各アイコン
    public Image  moveImage = GameUtil.loadImage("/images/title/move.png");//カード右下に表示される移動力のアイコン
    public Sprite numberSprite = GameUtil.createSprite("/images/title/white_number_s.png", 11, 1);//数字画像
    public Sprite barSprite = GameUtil.createSprite("/images/title/bar.png", 1, 2);//ゲージのアイコン HP MP
    public Sprite moneyBarSprite = GameUtil.createSprite("/images/title/money_bar.png", 1, 1);//所持金ゲージアイコン
    public Sprite signSprite = GameUtil.createSprite("/images/title/+-.png", 2, 1);//ステータス値の + -

    /**
     * Vertical spacing of cards in drawSelectableList and the gap from a card's top to the detail
     * panel; one more than the 67 px card height.
     */
    public int rowHeight;
    /**
     * Height of every detail panel; showUnitDetail derives its visible row count from it as
     * (panelHeight - 28) / font height.
     */
    public int panelHeight;
    /**
     * Seeded with the 30 ms frame budget and afterwards updated only by timed frames that run over
     * that budget.
     */
    public long lastFrameTime;//繰り返し処理の時間
    /**
     * runLoop checks this at the top of each pass; the save-loading constructor sets it when a
     * record cannot be read.
     */
    public boolean exitRequested;
    /**
     * False means the next scene built by runLoop must call its loadGame to restore saved state;
     * only the save-loading constructor leaves it false.
     */
    public boolean ready;
    public static String saveStoreName = "uprms";

    /**
     * Starts a new game: builds map and cursor, zeroes the shared flags and counters, loads the
     * map whose id is startMapId, and creates a new PartyRoster. ready stays true, so runLoop
     * never calls loadGame for this screen.
     */
    public MainGameScreen(TitleScreen gameCanvas, Graphics g, int startMapId) {
        GameUtil.loadImage("/images/title/max.png");
        this.rowHeight = 68;
        this.panelHeight = 98;
        this.lastFrameTime = 30L;
        this.units = new Vector();
        this.ready = true;

        this.bufferImage = Image.createImage(176, GameUtil.getFontHeight() + 8);//Bottomの白枠
        this.bufferGraphics = this.bufferImage.getGraphics();

        this.gameCanvas = gameCanvas;
        this.graphics = g;
        // initialize must run before the map load below, since it is what creates map.
        this.initialize();

        // Flags and counters are zeroed element by element, keeping the arrays already held by
        // TitleScreen.instance and their lengths.
        for (int i = 0; i < TitleScreen.instance.flags.length; i++) {
            TitleScreen.instance.flags[i] = 0;
        }
        for (int j = 0; j < TitleScreen.instance.counters.length; j++) {
            TitleScreen.instance.counters[j] = 0;
        }
        // String.valueOf turns an id such as 3 into "3", the same text form that the save
        // constructor reads from record 1.
        this.map.loadMap(String.valueOf(startMapId));
        this.roster = new PartyRoster();
    }

    /**
     * Loads a saved game. Record 1 holds the map id as text, record 2 the flags, record 3 the
     * counters, and record 4 the roster bytes, which are read in that order. If any read throws,
     * the error is shown, the store closed, and exitRequested set, so runLoop plays nothing.
     */
    public MainGameScreen(TitleScreen gameCanvas, Graphics g, String saveName) {
        GameUtil.loadImage("/images/title/max.png");
        this.rowHeight = 68;
        this.panelHeight = 98;
        this.lastFrameTime = 30L;
        this.units = new Vector();
        this.ready = true;

        this.bufferImage = Image.createImage(176, GameUtil.getFontHeight() + 8);//Bottomの白枠
        this.bufferGraphics = this.bufferImage.getGraphics();

        this.gameCanvas = gameCanvas;
        this.graphics = g;
        this.initialize();
        // Opened before the try; if a read fails, the catch still closes this same store.
        RecordStore recordStore = GameUtil.openRecordStore(saveName);

        try {
            // new String(byte[]) decodes the record with the platform default encoding.
            String str = new String(recordStore.getRecord(1));//セーブデータに保存されている地図ID
            this.map.loadMap(str);

            // Unlike the new-game constructor, this replaces the arrays outright, so their lengths
            // come from the save.
            TitleScreen.instance.flags = recordStore.getRecord(2);//セーブデータに保存されている フラグ
            TitleScreen.instance.counters = recordStore.getRecord(3);//セーブデータに保存されている カウンター

            // The roster is restored last, after map, flags and counters are in place.
            this.roster = new PartyRoster();
            this.roster.fromBytes(recordStore.getRecord(4), this);

            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            // A save that cannot be read back is not played: runLoop returns to the title.
            MenuPainter.showMessage(e.toString());
            this.exitRequested = true;
            // Closed again here because the close inside the try may not have been reached; a
            // failure of this second close is ignored.
            try {
                recordStore.closeRecordStore();
            } catch (Exception closeError) {
            }
        }

        // Set even after a failed load. runLoop's first pass would then call loadGame on the new
        // scene, but that pass only runs while exitRequested is still false.
        this.ready = false;
    }

    /**
     * Returns before anything is built when BattleUnit.verifyCheck10() is true, which leaves map
     * and cursor null. instance is set before TileMap and CursorController are constructed,
     * because both receive this.
     */
    private void initialize() {
        if (BattleUnit.verifyCheck10()) {
            return;
        }
        instance = this;
        // The banner buffer draws text in the same font as TitleScreen.
        this.bufferGraphics.setFont(TitleScreen.instance.font);
        this.map = new TileMap(this, this.graphics);
        this.cursor = new CursorController(this.graphics, this.map, this);
        // Centres the money gauge horizontally and rests its bottom edge on the bottom of the
        // screen.
        this.moneyBarSprite.setPosition(GameUtil.getCenteredX(this.moneyBarSprite.getWidth()), TitleScreen.screenHeight - this.moneyBarSprite.getHeight());
    }

    /**
     * Runs one map per pass until exitRequested is set. Each pass puts the cursor on cell (0,0) at
     * that cell's height, then picks MenuController when the map is a world map and BattleScreen
     * otherwise. The scene runs, is dropped, and the chapter advances.
     */
    public final void runLoop() {

        while (!this.exitRequested) {
            // The cursor is reset to the origin cell before the scene is built, so every scene
            // starts at (0,0) until it moves the cursor.
            this.cursor.cursorX = 0;
            this.cursor.cursorY = 0;
            this.cursor.cursorHeight = this.map.getCellHeight(this.cursor.cursorX, this.cursor.cursorY);

            // worldMap, as left by the map's most recent load, decides which kind of scene this
            // pass runs.
            if (this.map.worldMap) {
                this.menuController = new MenuController(this);

                // Only the first scene after the save-loading constructor sees ready false, so
                // saved scene state is applied once and never again.
                if (!this.ready) {
                    this.menuController.loadGame();
                    this.ready = true;
                }
            } else {
                this.battleScreen = new BattleScreen(this);

                if (!this.ready) {
                    this.battleScreen.loadGame();
                    this.ready = true;
                }
            }
            // The map's message is shown before the fade, and only then does the scene run its own
            // loop.
            this.map.showMapMessage();
            MenuPainter.fadeOut(10);

            // Requests a collection before the scene's loop starts.
            System.gc();
            // Only the scene created in this pass is non-null here, because each pass nulls its
            // own scene field after the scene returns.
            if (this.menuController != null) {
                this.menuController.handleTurn();
                this.menuController = null;
            } else if (this.battleScreen != null) {
                this.battleScreen.runBattle();
                this.battleScreen = null;
            }
            // After every scene, each party member gets full HP and MP back and has its skills
            // cleared. Upgrade history is also cleared, but only when TitleScreen.cheatMode is
            // set.
            for (int i = 0; i < this.roster.members.size(); i++) {        /* 自軍 */
                BattleUnit battleUnit;
                (battleUnit = (BattleUnit) this.roster.members.elementAt(i)).unitData.setHp(battleUnit.unitData.getMaxHp());
                battleUnit.unitData.setMp(battleUnit.unitData.getMaxMp());
                battleUnit.unitData.clearStatuses();
                if (TitleScreen.cheatMode) {
                    battleUnit.unitData.upgradeHistory.removeAllElements();
                }
            }

            // Clears the shared resource caches once per scene, after the party has been restored.
            this.gameCanvas.resources.clearCaches();
            MenuPainter.fadeIn(10);
        }
        // Music is closed once, after the loop sees exitRequested set; nothing in this method sets
        // it.
        GameUtil.closeMusic();
    }

    /**
     * Draws the scene with the selected unit's card in the middle and up to two neighbours above
     * and below, each rowHeight apart. It does not flush, so the caller must show the frame. With
     * index 0 in a five-unit list, cards 0, 1 and 2 are drawn at _top_y, _top_y+68 and _top_y+136.
     * vector must hold BattleUnit objects and index must be valid.
     */
    public final void drawSelectableList(Vector vector, int index) {
        // Centres one rowHeight-tall row vertically on the screen.
        int _top_y = GameUtil.getCenteredY(this.rowHeight);
        // The scene is drawn first so the cards cover the map.
        this.renderScene();

        // 真ん中のキャラを描写
        this.drawCharacterCard((BattleUnit) vector.elementAt(index), TitleScreen.centerX, _top_y, true);

        // 前のキャラ
        for (int i = 1; i < 3; i++) {
            if (index - i >= 0) {
                this.drawCharacterCard((BattleUnit) vector.elementAt(index - i), TitleScreen.centerX, _top_y - this.rowHeight * i, false);
            }
        }
        // 次のキャラ
        for (int i = 1; i < 3; i++) {
            if (index + i < vector.size()) {
                this.drawCharacterCard((BattleUnit) vector.elementAt(index + i), TitleScreen.centerX, _top_y + this.rowHeight * i, false);
            }
        }

        MenuPainter.drawSoftKeys();

        // Both arrows sit 83 px right of centerX, just above and just below the middle card.
        MenuPainter.drawArrow(0, TitleScreen.centerX + 90 - 7, _top_y - 5);//カードの上 矢印
        MenuPainter.drawArrow(1, TitleScreen.centerX + 90 - 7, _top_y + this.rowHeight - 1);//カードの下 矢印

    }

    /**
     * Runs a modal detail screen for one unit until key -7 is read. Each pass redraws the scene,
     * the unit's card and the current page's panel, flushes, handles one key and sleeps 30 ms.
     * Left and right cycle five pages; up and down move a cursor and scroll window shared by the
     * three list pages.
     */
    public final void showUnitDetail(BattleUnit unit) {

        int page = 0;
        int totalItems = 0;
        int scrollOffset = 0;
        int cursorIndex = 0;

        // For example, a 14 px font gives (98-28)/14 = 5 rows.
        int visibleItems = (this.panelHeight - 28) / GameUtil.getFontHeight();//パネルの中に描写する行数
        int x = TitleScreen.centerX;//Pannel左上のx座標
        // The panel top is rowHeight below the card drawn at centerY, so it sits just under the 67
        // px card.
        int y = this.rowHeight + TitleScreen.centerY;//Pannel左上のy座標

        // Created once per visit and shared by every equipment row.
        Sprite equipIcon = GameUtil.createSprite("/images/title/item_icon.png", 9, 1);

        while (true) {
            this.renderScene();

            this.drawCharacterCard(unit, TitleScreen.centerX, TitleScreen.centerY, true);

            switch (page) {
                case 0: //能力
                    this.drawAbilityPanel(unit.unitData, x, y);
                    break;
                case 1: //ステータス
                    this.drawStatusPanel(unit.unitData, x, y);
                    MenuPainter.drawScrollingBanner(this.bufferImage, this.bufferGraphics, unit.unitData.weapon.description, TitleScreen.centerX, this.rowHeight + TitleScreen.centerY + this.panelHeight);
                    break;
                case 2: //装備
                    this.drawEquipmentPanel(equipIcon, unit.unitData, x, y, cursorIndex, visibleItems, scrollOffset);
                    // totalItems is set only on the list pages; pages 0 and 1 keep whatever count
                    // the last list page left.
                    totalItems = 6;
                    break;
                case 3: //天賦
                    this.drawTalentPanel(unit.unitData, x, y, cursorIndex, visibleItems, scrollOffset);
                    totalItems = unit.unitData.traits.size();
                    break;
                case 4: //兵法
                    this.drawTacticsPanel(unit.unitData, x, y, cursorIndex, visibleItems, scrollOffset);
                    totalItems = unit.unitData.tactics.size();
                    break;
            }

            MenuPainter.drawArrow(2, x, y + 40);//パネル左上下 矢印
            MenuPainter.drawArrow(3, x + 176 - 10, y + 40);//パネル右上下 矢印

            MenuPainter.drawSoftKeys();
            this.gameCanvas.flushGraphics();

            switch (this.gameCanvas.getKeyStates()) {
                case -7:
                    System.gc();
                    return;
                case -4: //RIGHT
                    page++;
                    // Pages wrap, 4 to 0 going right and 0 to 4 going left, and the list cursor
                    // and scroll reset on any page change.
                    if (page > 4) {
                        page = 0;
                    }
                    scrollOffset = 0;
                    cursorIndex = 0;
                    break;
                case -3: //LEFT
                    page--;
                    if (page < 0) {
                        page = 4;
                    }
                    scrollOffset = 0;
                    cursorIndex = 0;
                    break;
                case -2: 
                    cursorIndex++;
                    // Clamped to the last item; with an empty list this gives -1 until the other
                    // key clamps it back to 0.
                    if (cursorIndex >= totalItems) {
                        cursorIndex = totalItems - 1;
                    }
                    // Scrolls so the cursor becomes the bottom visible row: with 5 visible rows,
                    // moving from 4 to 5 sets scrollOffset to 5-5+1 = 1.
                    if (cursorIndex >= scrollOffset + visibleItems) {
                        scrollOffset = cursorIndex - visibleItems + 1;
                    }
                    // With cheatMode set, this key also lowers the level: page 0 undoes a
                    // level-up, and page 1 lowers the profile level, but never below 1.
                    if (TitleScreen.cheatMode) {
                        if (page == 0) {
                            unit.unitData.undoLevelUp();
                        } else if (page == 1) {
                            unit.unitData.weapon.grade--;
                            if (unit.unitData.weapon.grade < 1) {
                                unit.unitData.weapon.grade = 1;
                            }
                        }
                    }
                    break;
                case -1: 
                    cursorIndex--;
                    if (cursorIndex <= 0) {
                        cursorIndex = 0;
                    }
                    // Scrolls up so the cursor becomes the top visible row.
                    if (cursorIndex < scrollOffset) {
                        scrollOffset = cursorIndex;
                    }
                    // With cheatMode set, this key also raises the level on page 0 or page 1.
                    if (TitleScreen.cheatMode) {
                        if (page == 0) {
                            unit.unitData.levelUp(false);
                        } else if (page == 1) {
                            unit.unitData.weapon.applyBonus((EffectInfo) null);
                        }
                    }
                    break;
                case 49: //1
                    if (TitleScreen.cheatMode) {
                        unit.unitData.setHp(unit.unitData.getMaxHp());
                    }
                    break;
                case 51: //3
                    if (TitleScreen.cheatMode) {
                        unit.unitData.setMp(unit.unitData.getMaxMp());
                    }
                    break;
                case 55: //7
                    if (TitleScreen.cheatMode) {
                        this.roster.addMoney(99999);
                    }
                    break;
                case 57: //9
                    if (TitleScreen.cheatMode) {
                        // Each entry in the item and equipment stocks gets 50 more added, using
                        // the entry's first byte as the key.
                        for (int i = 0; i < roster.itemStock.size(); ++i) {
                            byte[] buff = (byte[]) roster.itemStock.elementAt(i);
                            roster.addItem(buff[0], (byte) 50);
                        }

                        for (int i = 0; i < roster.equipmentStock.size(); ++i) {
                            byte[] debuff = (byte[]) roster.equipmentStock.elementAt(i);
                            roster.addEquipment(debuff[0], (byte) 50);
                        }
                    }

                    break;
			}
            // Paces the loop at one pass per 30 ms plus drawing time.
            GameUtil.sleep(30);
        }
    }

    /**
     * Draws a non-zero value with a plus or minus icon 21 px to its left and the magnitude as
     * digits; zero draws nothing. For -3, signSprite frame 1 and the digit 3 are drawn.
     */
    private void drawSignedNumber(int num, int x, int y) {
        if (num > 0) {
            this.drawSignIcon(0, x - 21, y);
            MenuPainter.drawCounter(this.numberSprite, num, x, y);
        } else if (num < 0) {
            this.drawSignIcon(1, x - 21, y);
            MenuPainter.drawCounter(this.numberSprite, Math.abs(num), x, y);
        }
    }

    /**
     * Page 0: title with command icon frame 5, the unit's status entries as a row of icons, then
     * four stats. Each stat shows base value plus equipment sum at x+49, with the signed status
     * modifier at x+78; three more signed modifiers appear at x+159.
     */
    private void drawAbilityPanel(PlayerCharacter characterData, int x, int y) {
        MenuPainter.drawPanel(MenuPainter.panelSprite, x, y, 176, this.panelHeight);

        this.drawCommandIcon(5, x + 2, y + 4);
        this.graphics.setColor(68, 52, 50);
        this.graphics.drawString("\u80fd\u529b", x + 2 + this.commandIcon.getWidth(), y + 4, 0);
        for (int i = 0; i < characterData.statuses.size(); i++) {
            Item2 item2 = (Item2) characterData.statuses.elementAt(i);
            int iconsX = x + 2 + this.commandIcon.getWidth() + GameUtil.getStringWidth("\u80fd\u529b");
            // Each skill icon is placed one Item2 icon width to the right of the previous one,
            // after the title text.
            item2.paint(this.graphics, iconsX + i * Item2.stateIcon.getWidth(), y + 4);
        }

        // Icon rows are 13 px apart. The first three number rows sit 3 px below their icons and
        // the fourth only 1 px below.
        this.drawStatusIcon(0, x + 7, y + 23);
        this.drawStatusIcon(1, x + 7, y + 36);
        this.drawStatusIcon(2, x + 7, y + 49);
        this.drawStatusIcon(3, x + 7, y + 62);
        MenuPainter.drawCounter(this.numberSprite, characterData.strength + characterData.sumEquipAttack(), x + 49, y + 26);
        MenuPainter.drawCounter(this.numberSprite, characterData.magic + characterData.sumEquipMagic(), x + 49, y + 39);
        MenuPainter.drawCounter(this.numberSprite, characterData.skill + characterData.sumEquipHit(), x + 49, y + 52);
        MenuPainter.drawCounter(this.numberSprite, characterData.speed + characterData.sumEquipEvasion(), x + 49, y + 63);
        this.drawSignedNumber(characterData.sumStatusAttack(), x + 78, y + 26);
        this.drawSignedNumber(characterData.sumStatusMagic(), x + 78, y + 39);
        this.drawSignedNumber(characterData.sumStatusHit(), x + 78, y + 52);
        this.drawSignedNumber(characterData.sumStatusEvasion(), x + 78, y + 63);
        this.drawSignedNumber(characterData.sumStatusEffectH(), x + 159, y + 26);
        this.drawSignedNumber(characterData.sumStatusEffectI(), x + 159, y + 39);
        this.drawSignedNumber(characterData.sumStatusEffectJ(), x + 159, y + 52);
    }

    /**
     * Page 1: weapon name as the title, then eight weapon bonus values in two columns of four. The
     * left column uses icons 4, 5, 8 and 9 with numbers at x+49; the right uses icons 6, 7, 10 and
     * 11 with numbers at x+130.
     */
    public final void drawStatusPanel(PlayerCharacter characterData, int x, int y) {
        MenuPainter.drawPanel(MenuPainter.panelSprite, x, y, 176, this.panelHeight);

        this.drawCommandIcon(1, x + 2, y + 4);
        this.graphics.setColor(0);
        this.graphics.drawString(characterData.weapon.name, x + 2 + this.commandIcon.getWidth(), y + 4, 0);

        this.drawStatusIcon(4, x + 7, y + 23);
        this.drawStatusIcon(5, x + 7, y + 36);
        this.drawStatusIcon(8, x + 7, y + 49);
        this.drawStatusIcon(9, x + 7, y + 62);
        MenuPainter.drawCounter(this.numberSprite, characterData.weapon.bonusAttack, x + 49, y + 26);
        MenuPainter.drawCounter(this.numberSprite, characterData.weapon.bonusDefense, x + 49, y + 39);
        MenuPainter.drawCounter(this.numberSprite, characterData.weapon.bonusHit, x + 49, y + 52);
        MenuPainter.drawCounter(this.numberSprite, characterData.weapon.bonusEvasion, x + 49, y + 63);

        this.drawStatusIcon(6, x + 88, y + 23);
        this.drawStatusIcon(7, x + 88, y + 36);
        this.drawStatusIcon(10, x + 88, y + 49);
        this.drawStatusIcon(11, x + 88, y + 62);
        MenuPainter.drawCounter(this.numberSprite, characterData.weapon.bonusMagicAttack, x + 130, y + 26);
        MenuPainter.drawCounter(this.numberSprite, characterData.weapon.bonusMagicDefense, x + 130, y + 39);
        MenuPainter.drawCounter(this.numberSprite, characterData.weapon.bonusHealth, x + 130, y + 52);
        MenuPainter.drawCounter(this.numberSprite, characterData.weapon.bonusMana, x + 130, y + 63);

    }

    /**
     * Page 2: draws up to visibleSlots rows from a fixed list of six equipment slots, starting at
     * offset. An entry may be EffectInfo or StageData, each painted with its icon and name; a null
     * entry shows placeholder text. The cursor row gets a filled highlight, white text, and its
     * description, or a placeholder when it has none, in the scrolling banner under the panel.
     */
    public final void drawEquipmentPanel(Sprite equipIcon, PlayerCharacter characterData, int x, int y, int cursorIndex, int visibleSlots, int offset) {
        int lineHeight = GameUtil.getFontHeight();
        MenuPainter.drawPanel(MenuPainter.panelSprite, x, y, 176, this.panelHeight);

        this.drawCommandIcon(6, x + 2, y + 4);
        this.graphics.setColor(68, 52, 50);
        this.graphics.drawString("\u88dd\u5099", x + 2 + this.commandIcon.getWidth(), y + 4, 0);

        for (int i = 0; i < visibleSlots; ++i) {
            // Indices outside 0..5 are skipped, so a window reaching past the last slot just
            // leaves blank rows.
            if (offset + i >= 0 && offset + i < 6) {

                Object equipment = characterData.equipment.elementAt(i + offset);
                // Rows are placed by i, the position inside the window, not by slot index.
                int drawY = y + 24 + i * lineHeight;//Cursor位置最左のy座標

                String description = null;

                // The highlight fill goes first so the icon and name are drawn on top of it.
                if (offset + i == cursorIndex) {

                    this.graphics.setColor(68, 52, 50);
                    this.graphics.fillRect(x + 4, drawY - 2, 168, lineHeight);
                    this.graphics.setColor(0xFFFFFF);//Cursor色
                } else {
                    this.graphics.setColor(68, 52, 50);
                }

                if (equipment != null) {

                    if (equipment instanceof EffectInfo) {
                        EffectInfo effectInfo = (EffectInfo) equipment;
                        effectInfo.paintAt(this.graphics, equipIcon, x + 7, drawY);
                        this.graphics.drawString(effectInfo.name, x + 7 + 15, drawY, 0);
                        description = effectInfo.description;

                    } else if (equipment instanceof StageData) {
                        StageData equippedItem = (StageData) equipment;
                        equippedItem.drawFrame(this.graphics, equipIcon, x + 7, drawY);
                        this.graphics.drawString(equippedItem.name, x + 7 + 15, drawY, 0);
                        description = equippedItem.description;
                    }
                } else {
                    this.graphics.drawString("\u672a\u651c\u5e36\u4efb\u4f55\u7269\u54c1", x + 7 + 15, drawY, 0);
                }

                if (offset + i == cursorIndex) {
                    if (description == null) {
                        description = "\u7121";
                    }

                    MenuPainter.drawScrollingBanner(this.bufferImage, this.bufferGraphics, description, TitleScreen.centerX, y + this.panelHeight);

                }
            }
        }
        // Up arrow when slots are hidden above, down arrow when slots remain below; offset 1 with
        // 5 visible rows shows only the up arrow, since 1+5 is not below 6.
        if (offset > 0) {
            MenuPainter.drawArrow(0, x + 176 - 13, y);
        }
        if (offset + visibleSlots < 6) {
            MenuPainter.drawArrow(1, x + 176 - 13, y + this.panelHeight - 10);
        }
    }

    /**
     * Page 3: lists trait strings from offset, highlighting the cursor row and showing
     * describeTrait for it in the banner. An empty list shows a placeholder and no arrows.
     */
    private void drawTalentPanel(PlayerCharacter characterData, int x, int y, int cursorIndex, int visibleSlots, int offset) {
        int lineHeight = GameUtil.getFontHeight();
        MenuPainter.drawPanel(MenuPainter.panelSprite, x, y, 176, this.panelHeight);

        this.drawCommandIcon(7, x + 2, y + 4);
        this.graphics.setColor(68, 52, 50);
        this.graphics.drawString("\u5929\u8ce6", x + 2 + this.commandIcon.getWidth(), y + 4, 0);

        int drawnSlots = 0;

        for (int i = 0; i < visibleSlots; ++i) {
            if (offset + i >= 0 && offset + i < characterData.traits.size()) {
                String trait = (String) characterData.traits.elementAt(offset + i);
                // drawnSlots counts only rows actually drawn, so the first drawn row always starts
                // at y+24 and the rest stack one line height apart.
                int drawY = y + 24 + drawnSlots * lineHeight;

                this.graphics.setColor(68, 52, 50);

                if (offset + i == cursorIndex) {
                    this.graphics.fillRect(x + 4, drawY, 168, lineHeight);
                    this.graphics.setColor(0xFFFFFF);
                    this.graphics.drawString(trait, x + 7 + 15 + 8, drawY, 0);
                    MenuPainter.drawScrollingBanner(this.bufferImage, this.bufferGraphics, characterData.describeTrait(trait), x, y + this.panelHeight);
                } else {
                    this.graphics.drawString(trait, x + 7 + 15 + 8, drawY, 0);
                }
                ++drawnSlots;
            }
        }

        // No row drawn means the list is empty or the window lies past its end; either way the
        // placeholder replaces the arrows.
        if (drawnSlots == 0) {
            this.graphics.drawString("\uff08\u7a7a\uff09", x + 7 + 15, y + 24, 0);
        } else {
            if (offset > 0) {
                MenuPainter.drawArrow(0, x + 176 - 13, y + 80);
            }
            if (offset + visibleSlots < characterData.traits.size()) {
                MenuPainter.drawArrow(1, x + 176 - 13, y + this.panelHeight);
            }
        }
    }

    /**
     * Page 4: like the trait page, but each row is a Skill with its icon at the left and its MP
     * cost at x+157; the cursor row's description goes to the banner.
     */
    private void drawTacticsPanel(PlayerCharacter characterData, int x, int y, int cursorIndex, int visibleSlots, int offset) {
        int lineHeight = GameUtil.getFontHeight();
        MenuPainter.drawPanel(MenuPainter.panelSprite, x, y, 176, this.panelHeight);

        this.drawCommandIcon(2, x + 2, y + 4);
        this.graphics.setColor(68, 52, 50);
        this.graphics.drawString("\u5175\u6cd5", x + 2 + this.commandIcon.getWidth(), y + 4, 0);

        int drawnSlots = 0;

        for (int i = 0; i < visibleSlots; ++i) {
            if (offset + i >= 0 && offset + i < characterData.tactics.size()) {
                Skill skill = (Skill) characterData.tactics.elementAt(offset + i);
                int drawY = y + 24 + drawnSlots * lineHeight;

                this.graphics.setColor(68, 52, 50);

                if (offset + i == cursorIndex) {
                    this.graphics.fillRect(x + 4, drawY, 168, lineHeight);
                    this.graphics.setColor(0xFFFFFF);
                    this.graphics.drawString(skill.name, x + 7 + 15 + 8, drawY, 0);
                    MenuPainter.drawScrollingBanner(this.bufferImage, this.bufferGraphics, skill.description, x, y + this.panelHeight);
                } else {
                    this.graphics.drawString(skill.name, x + 7 + 15 + 8, drawY, 0);//兵法名表示
                }

                // Icon and cost are drawn after the name on every row, highlighted or not, so the
                // icon sits over the highlight fill.
                skill.drawIcon(this.graphics, x + 7 - 1, drawY);//兵法アイコン絵
                MenuPainter.drawCounter(this.numberSprite, skill.mpCost, x + 157, drawY);
                ++drawnSlots;
            }
        }

        if (drawnSlots == 0) {
            this.graphics.drawString("\uff08\u7a7a\uff09", x + 7 + 15, y + 24, 0);
        } else {
            if (offset > 0) {
                MenuPainter.drawArrow(0, x + 176 - 13, y + 80);
            }
            if (offset + visibleSlots < characterData.tactics.size()) {
                MenuPainter.drawArrow(1, x + 176 - 13, y + this.panelHeight);
            }
        }
    }

    /**
     * Draws a card 67 px tall (90-23). The active card uses the normal panel and the others use
     * the blue panel. The name is drawn in red when the unit is no longer alive.
     */
    public final void drawCharacterCard(BattleUnit unit, int _top_x, int _top_y, boolean active) {
        int width = 176;
        int height = 90 - 23;
        MenuPainter.drawPanel(active ? MenuPainter.panelSprite : MenuPainter.panelBlueSprite, _top_x, _top_y, width, height);

        // Face image at a 3,6 inset from the card corner; the name and class lines start at x+52,
        // beside it.
        this.graphics.drawImage(unit.loadFaceImage(), _top_x + 2 + 1, _top_y + 5 + 1, 0);
        if (unit.isAlive()) {
            this.graphics.setColor(68, 52, 50);
        } else {
            this.graphics.setColor(255, 0, 0);//赤
        }
        this.graphics.drawString(unit.unitData.name, _top_x + 10 + 40 + 2, _top_y + 31, 0);//ユニット名

        this.graphics.drawString(unit.unitData.vocation.name, _top_x + 10 + 40 + 2, _top_y + 45, 0);//兵種

        // The unit's own map sprite is borrowed: it is moved onto the card and painted with
        // animation direction 1, then setDirection(unit.direction) restores its facing from the
        // unit's stored direction.
        unit.sprite.setPosition(_top_x + 132, _top_y + 90 - 90 + 4);
        unit.setAnimDirection((byte) 1);
        unit.sprite.paint(this.graphics);
        unit.setDirection(unit.direction);

        // HP gauge at y+3 and MP gauge at y+16 share the x of the name text.
        this.drawHpGauge(_top_x + 10 + 40 + 2, _top_y + 90 - 90 + 3, unit);
        this.drawMpGauge(_top_x + 10 + 40 + 2, _top_y + 16, unit);

        // Move icon and move-range number sit in the bottom-right corner of the card.
        this.graphics.drawImage(this.moveImage, _top_x + 166 - 14, _top_y + 75 - 18, 0);
        MenuPainter.drawCounter(this.numberSprite, unit.unitData.getMoveRange(), _top_x + 180 - 14, _top_y + 75 - 18);
    }

    /**
     * commandIcon is one shared sprite, so each call sets frame and position before painting;
     * nothing is drawn while BattleUnit.verifyCheck0() is true.
     */
    public final void drawCommandIcon(int iconIndex, int posX, int posY) {
        if (BattleUnit.verifyCheck0()) {
            return;
        }

        this.commandIcon.setFrame(iconIndex);
        this.commandIcon.setPosition(posX, posY);
        this.commandIcon.paint(this.graphics);
    }

    /**
     * Same pattern as drawCommandIcon, using the 12-frame status icon strip.
     */
    public final void drawStatusIcon(int iconIndex, int posX, int posY) {
        if (BattleUnit.verifyCheck0()) {
            return;
        }

        this.statusSprite.setFrame(iconIndex);
        this.statusSprite.setPosition(posX, posY);
        this.statusSprite.paint(this.graphics);
    }

    /**
     * Paints a bar frame, then fills its inner width in proportion: value * (frame width - 2) /
     * maxValue, multiplying first so small ratios are not cut to zero. With a 42 px frame, 50 of
     * 100 fills 40*50/100 = 20 px. A maxValue of 0 leaves the fill empty instead of dividing by
     * zero.
     */
    private void drawGauge(int gaugeType, int posX, int posY, int value, int maxValue) {
        int gaugeWidth = 0;

        this.barSprite.setFrame(gaugeType);
        this.barSprite.setPosition(posX, posY);
        this.barSprite.paint(this.graphics);

        if (maxValue != 0) {
            gaugeWidth = value * (this.barSprite.getWidth() - 2) / maxValue;
        }

        // gaugeType picks both the bar frame and the fill colour: 0 gives the red HP fill,
        // anything else the blue MP fill.
        if (gaugeType == 0) { //hp
            this.graphics.setColor(255, 100, 100);//reds
        } else { //mp
            this.graphics.setColor(110, 160, 255);//blues
        }

        // The fill starts 1 px inside the frame and 7 px down, and is 3 px tall.
        this.graphics.fillRect(posX + 1, posY + 7, gaugeWidth, 3);
    }

    /**
     * Draws the gauge, then the current and maximum values 22 and 60 px to the right of it.
     */
    public final void drawHpGauge(int posX, int posY, BattleUnit unit) {
        this.drawGauge(0, posX, posY, unit.unitData.hp, unit.unitData.getMaxHp());//(+ HP)(- MaxHP)のゲージと数値
        MenuPainter.drawCounter(this.numberSprite, unit.unitData.hp, posX + 20 + 2, posY);//(+ HP)の数値表示
        MenuPainter.drawCounter(this.numberSprite, unit.unitData.getMaxHp(), posX + 58 + 2, posY);//(- MaxHP)の数値表示
    }

    public final void drawMpGauge(int posX, int posY, BattleUnit unit) {
        this.drawGauge(1, posX, posY, unit.unitData.mp, unit.unitData.getMaxMp());//(+ MP)(- MaxMP)のゲージと数値
        MenuPainter.drawCounter(this.numberSprite, unit.unitData.mp, posX + 20 + 2, posY);//(+ MP)の数値表示
        MenuPainter.drawCounter(this.numberSprite, unit.unitData.getMaxMp(), posX + 58 + 2, posY);//(- MaxMP)の数値表示
    }

    /**
     * Frame 0 is the plus icon and frame 1 the minus icon, as drawSignedNumber uses them.
     */
    public final void drawSignIcon(int iconIndex, int posX, int posY) {
        this.signSprite.setFrame(iconIndex);
        this.signSprite.setPosition(posX, posY);
        this.signSprite.paint(this.graphics);
    }

    /**
     * Paints four foot markers around the unit's sprite from one image using MIDP Sprite
     * transforms. i=0 is at top centre untransformed, i=1 at the left edge a quarter down rotated
     * 180, i=2 at the top-left corner mirrored, and i=3 at centre a quarter down mirrored and
     * rotated 180. Frame 0 marks the index equal to unit.direction; the other three use frame 1.
     */
    public final void drawDirectionMarkers(BattleUnit unit) {
        for (int i = 0; i < 4; ++i) {
            int markerX = unit.sprite.getX();
            int markerY = unit.sprite.getY();

            switch (i) {
                case 0:
                    markerX += unit.sprite.getWidth() / 2;
                    this.standSprite.setTransform(0);
                    break;
                case 1:
                    this.standSprite.setTransform(3);
                    markerY += unit.sprite.getHeight() / 4;
                    break;
                case 2:
                    this.standSprite.setTransform(2);
                    break;
                case 3:
                    markerX += unit.sprite.getWidth() / 2;
                    markerY += unit.sprite.getHeight() / 4;
                    this.standSprite.setTransform(1);
                    break;
            }

            if (unit.direction == i) {
                this.standSprite.setFrame(0);
            } else {
                this.standSprite.setFrame(1);
            }

            this.standSprite.setPosition(markerX, markerY);
            this.standSprite.paint(this.graphics);
        }
    }

    /**
     * Snaps cursor and camera to screen point (x, y) and renders one frame within a 30 ms budget.
     * When drawing took under 30 ms, it sleeps the rest and returns the time slept: 12 ms of
     * drawing sleeps 18 and returns 18. Otherwise it records and returns the elapsed time.
     */
    public final int updateCameraTo(int x, int y) {
		long startTime = BattleUnit.getTimeMillis();
		// locateCursor runs before the render so the cursor cell matches the point in this same
		// frame.
		locateCursor(x, y);
		offsetX = clampedX(x);
		offsetY = clampedY(y);

        this.renderScene();
        this.gameCanvas.flushGraphics();
        
		long elapsed = BattleUnit.getTimeMillis() - startTime;
		if(elapsed < 30L) {
			GameUtil.sleep(((int)(30L - elapsed)));
			return ((int)(30L - elapsed));
		}
		// lastFrameTime is stored only for frames that ran over budget.
		this.lastFrameTime = elapsed;
		return ((int)elapsed);
	}

    /**
     * Same timing and return value as updateCameraTo, without moving the cursor or the camera.
     */
    public final int renderFrameTimed() {
		long startTime = BattleUnit.getTimeMillis();
		
		this.renderScene();
		this.gameCanvas.flushGraphics();
		
		long elapsed = BattleUnit.getTimeMillis() - startTime;
		if(elapsed < 30L) {
			GameUtil.sleep(((int)(30L - elapsed)));
			return ((int)(30L - elapsed));
		}
		this.lastFrameTime = elapsed;
		return ((int)elapsed);
	}

    /**
     * Draws map, letterbox bars and soft keys onto the screen graphics without flushing, and
     * returns the drawing time in ms. It returns 0 and draws nothing while
     * BattleUnit.verifyCheck0() is true.
     */
    public final int renderScene() {
		if(BattleUnit.verifyCheck0()) {
			return 0;
		}
		long startTime = BattleUnit.getTimeMillis();
		this.map.render();
		this.graphics.setColor(0);
		// Paints black bars of height letterboxHeight across the top and bottom edges.
		this.graphics.fillRect(0, 0, TitleScreen.screenWidth, TitleScreen.letterboxHeight);
		this.graphics.fillRect(0, TitleScreen.screenHeight - TitleScreen.letterboxHeight, TitleScreen.screenWidth, TitleScreen.letterboxHeight);
		// Easing runs after the map is drawn, so the new offsets only show on the next frame.
		this.updateCameraSmoothing();
		MenuPainter.drawSoftKeys();

		long elapsed = BattleUnit.getTimeMillis() - startTime;
		return ((int)elapsed);
	}

    /**
     * Eases the camera a tenth of the way toward the clamped offset that frames the cursor.
     * Integer division truncates, so a 25 px gap moves 2 px, and any gap under 10 px stays where
     * it is.
     */
    private void updateCameraSmoothing() {
        int targetX = clampedX(this.cursor.screenXFor(this.map));
        int targetY = clampedY(this.cursor.screenYFor(this.map));
        offsetX += (targetX - offsetX) / 10;
        offsetY += (targetY - offsetY) / 10;
    }

    /**
     * Sets both offsets at once, with no easing, to centre the given screen point within the clamp
     * range.
     */
    private void moveCameraTo(int targetX, int targetY) {
		clampCameraY(targetY);
		clampCameraX(targetX);
	}

    /**
     * Moves camera and cursor from the cursor's current screen point to cell (gridX, gridY) over
     * stepCount frames of 30 ms, then snaps to the exact end. Steps are truncated, so the loop
     * stops short: from 0 to 95 in 10 steps it visits 0, 9, ..., 81, and the final moveCameraTo
     * lands on 95. stepCount must be positive; 0 throws ArithmeticException at the division.
     */
    private void animateCameraTo(byte gridX, byte gridY, int stepCount) {
		int endX = TileMap.screenX(gridX, gridY);
		// The end point uses the target cell's height, so the camera aims at the tile as raised on
		// screen.
		int endY = this.map.screenY(gridX, gridY, this.map.getCellHeight(gridX, gridY));
		int startX = this.cursor.getScreenX();
		int startY = this.cursor.getScreenY();
		int stepX = (endX - startX) / stepCount;
		int stepY = (endY - startY) / stepCount;
		// playerActive is cleared here and not set back within this method.
		this.map.playerActive = false;
		int step;
		for(step = 0; step < stepCount; ++step) {
			this.moveCameraTo(startX + stepX * step, startY + stepY * step);
			this.locateCursor(startX + stepX * step, startY + stepY * step);
			this.renderScene();
			this.gameCanvas.flushGraphics();
			GameUtil.sleep(30);
		}
		
		// The grid cursor is set after the loop because locateCursor inside the loop overwrote the
		// cursor cell on every frame.
		this.cursor.cursorX = gridX;
		this.cursor.cursorY = gridY;
		this.cursor.cursorHeight = this.map.getCellHeight(gridX, gridY);
		this.moveCameraTo(endX, endY);
	}

    public final void moveCursorTo(byte gridX, byte gridY) {
        // Ten steps at 30 ms each, so about 300 ms plus drawing time.
        this.animateCameraTo(gridX, gridY, 10);
	}

    // 上の層から順に、画面座標に重なるセルを探してカーソルを置く
    private void locateCursor(int targetX, int targetY) {
		// Starts at the top layer so a raised cell covering the point wins over a lower one behind
		// it; when no layer matches, the cursor keeps its old cell.
		int level = this.map.layerCount - 1;
		while(level >= 0) {
			byte cellX = ((byte)this.computeCellX(targetX, targetY, level));
			byte cellY = ((byte)this.computeCellY(targetX, targetY, level));
			// A cell matches only if its own height equals the layer being tried, since one
			// layer's projection also hits cells of other heights.
			if(this.map.hasTileAt(cellX, cellY) && this.map.getCellHeight(cellX, cellY) == level) {
				this.cursor.cursorX = cellX;
				this.cursor.cursorY = cellY;
				this.cursor.cursorHeight = this.map.getCellHeight(cellX, cellY);
				break;
			}
			
			--level;
		}
	}

    private int computeCellX(int screenX, int screenY, int level) {
		// Inverts the isometric projection for one layer. The point is first shifted down
		// HEIGHT_STEP per level; x minus twice the y distance from the map's vertical middle gives
		// the column. Adding TILE_WIDTH * mapSize before dividing and subtracting mapSize after
		// keeps the numerator non-negative, so truncation rounds down: a difference of
		// -TILE_WIDTH/2 yields -1 instead of 0.
		int layerY = screenY + TileMap.HEIGHT_STEP * level;
		return (screenX - (layerY - TileMap.TILE_H * this.map.mapSize / 2) * 2 + TileMap.TILE_WIDTH * this.map.mapSize) / TileMap.TILE_WIDTH - this.map.mapSize;
	}

    private int computeCellY(int screenX, int screenY, int level) {
		// Same as computeCellX but adds the doubled y term, which gives the other diagonal axis.
		int layerY = screenY + TileMap.HEIGHT_STEP * level;
		return (screenX + (layerY - TileMap.TILE_H * this.map.mapSize / 2) * 2 + TileMap.TILE_WIDTH * this.map.mapSize) / TileMap.TILE_WIDTH - this.map.mapSize;
	}

    private void clampCameraX(int targetX) {
		// Same formula and bounds as clampedX, but the result goes straight into offsetX.
		offsetX = TitleScreen.screenWidth / 2 - targetX - TileMap.TILE_WIDTH / 2;
		offsetX = Math.min(offsetX, this.scrollLimit);
		offsetX = Math.max(offsetX, TitleScreen.screenWidth - this.scrollLimit - this.map.getPixelWidth());
	}

    private void clampCameraY(int targetY) {
		// Same formula and bounds as clampedY, but the result goes straight into offsetY.
		offsetY = TitleScreen.screenHeight / 2 - targetY - TileMap.TILE_H;
		offsetY = Math.min(offsetY, this.scrollLimit);
		offsetY = Math.max(offsetY, TitleScreen.screenHeight - this.scrollLimit - this.map.getPixelHeight());
	}

    public final int clampedX(int targetX) {
		// Offset that puts targetX + TILE_WIDTH/2 at the screen's horizontal centre, limited by
		// scrollLimit on one side and by the map's width on the other. max runs last, so when the
		// map is narrower than the screen the lower bound wins. With screenWidth 176, TILE_WIDTH
		// 32, scrollLimit 0 and a 400 px map, targetX 300 gives 88-300-16 = -228, which min keeps
		// and max raises to -224.
		int centered = TitleScreen.screenWidth / 2 - targetX - TileMap.TILE_WIDTH / 2;
		int limited = Math.min(centered, this.scrollLimit);
		int clamped = Math.max(limited, TitleScreen.screenWidth - this.scrollLimit - this.map.getPixelWidth());
		return clamped;
	}

    public final int clampedY(int targetY) {
		// Vertical counterpart of clampedX, except that it subtracts a full TILE_H rather than
		// half, so targetY + TILE_H is the point that gets centred.
		int centered = TitleScreen.screenHeight / 2 - targetY - TileMap.TILE_H;
		int limited = Math.min(centered, this.scrollLimit);
		int clamped = Math.max(limited, TitleScreen.screenHeight - this.scrollLimit - this.map.getPixelHeight());
		return clamped;
	}

}
