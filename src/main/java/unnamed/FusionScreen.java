/*
 * Runs the weapon fusion screens for one unit. There are three: a main view of the unit's card,
 * status and weapon description; a material picker; and a confirmation view showing the material's
 * stat bonuses. Each screen is its own blocking loop that redraws, flushes, polls a key code and
 * sleeps 30 ms. showFusionMenu calls selectMaterial, which calls confirmFusion, and each returns
 * to its caller on cancel. The constructor reads the active store once, and the material list
 * holds only roster entries whose frame is 2. A fusion passes one roster item to the weapon's
 * applyBonus, removes it from the roster and rebuilds the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FusionScreen {
    public BattleUnit unit;
    public MainGameScreen view;
    public Graphics graphics;

    public Vector fusionItems = new Vector(); // EffectInfo entries usable as fusion material
    /**
     * Top of the bookmark and list area, taken from MenuPainter.getPanelHeight(3) in initLayout.
     */
    public int topY;
    /**
     * Pixel height of the list panel: what is left of the screen after topY, one row plus 4 px,
     * the soft keys and the description banner.
     */
    public int listHeight;
    /**
     * Number of rows the list shows at once; drawList and the scroll logic in selectMaterial both
     * rely on it.
     */
    public int maxVisibleRows;
    public int rowHeight = GameUtil.getFontHeight();
    public Image offscreen = Image.createImage(TitleScreen.screenWidth, GameUtil.getFontHeight() + 8); // Used to draw the description of the selected item

    public Graphics offscreenGraphics = offscreen.getGraphics();
    public Image faceImage; // face of the active store, drawn behind the material list
    public Sprite itemIcon = GameUtil.createSprite("/images/title/item_icon.png", 9, 1);
    public Transaction offer; // active store, null if there is none
    public Sprite bookmarkSprite = GameUtil.createSprite("/images/title/bookmark.png", 4, 1);

    public FusionScreen(MainGameScreen view, BattleUnit unit) {
        this.unit = unit;
        this.view = view;
        // The view's graphics must already exist, since drawBookmark, drawList and
        // playFusionAnimation paint straight into it.
        this.graphics = view.graphics;
        // Field initializers have already run here, so initLayout can use rowHeight and
        // offscreen.getHeight().
        initLayout();
    }

    private void initLayout() {
        offscreenGraphics.setFont(TitleScreen.instance.font);
        topY = MenuPainter.getPanelHeight(3);
        // Example: a 320 px screen with topY 60, 16 px rows, a 20 px soft key sprite and a 24 px
        // banner gives 320 - 80 - 20 - 24 = 196.
        listHeight = TitleScreen.screenHeight - (topY + rowHeight + 4) - MenuPainter.softKeySprite.getHeight() - offscreen.getHeight();
        // Integer division, so a 196 px panel with 16 px rows fits (196 - 8) / 16 = 11 rows and
        // the leftover pixels go unused.
        maxVisibleRows = (listHeight - 8) / rowHeight;

        // Without an active store, offer stays null, faceImage and fusionItems stay empty, and
        // showFusionMenu returns at once because its loop tests offer.
        offer = GameUtil.getActiveTransaction();
        if (offer != null) {
            faceImage = GameUtil.loadImage(new StringBuffer().append("/images/face/").append(offer.faceName).toString());
            loadFusionItems(MainGameScreen.instance.roster.listItems());
        } else {
            MenuPainter.showMessage("沒有商店可以啟用"); // There is not a store you can use now
        }
    }

    /**
     * Rebuilds fusionItems from a roster list, keeping only entries whose frame is 2. Every
     * element is cast to EffectInfo, so the list passed in must hold only EffectInfo objects.
     * Clearing first lets confirmFusion call this again after a material is used.
     */
    private void loadFusionItems(Vector items) {
        fusionItems.removeAllElements();
        for (int i = 0; i < items.size(); i++) {
            EffectInfo item = (EffectInfo) items.elementAt(i);
            switch (item.frame) {
                case 2: {
                    fusionItems.addElement(item);
                    break;
                }
            }
        }
    }

    /**
     * Main loop: it redraws the unit card, status panel and description banner every 30 ms until
     * cancel. It only ends by cancel, or when offer is null, which skips the loop entirely.
     */
    public final void showFusionMenu() {
        // Called before each screen's first poll so the loop starts without key state left by the
        // previous screen.
        view.gameCanvas.clearKeys();
        while (offer != null) {
            view.renderScene();
            // draw the character which will do fusion
            view.drawCharacterCard(unit, TitleScreen.centerX, TitleScreen.centerY, true);
            view.drawStatusPanel(unit.unitData, TitleScreen.centerX, TitleScreen.centerY + 64);
            MenuPainter.drawScrollingBanner(view.bufferImage, view.bufferGraphics, unit.unitData.weapon.description, TitleScreen.centerX, TitleScreen.centerY + 64 + view.panelHeight);
            MenuPainter.drawSoftKeys();
            view.gameCanvas.flushGraphics();
            GameUtil.sleep(30);

            switch (view.gameCanvas.getKeyStates()) {
                case -5: // -5 is ok key ,to select material to do fusion
                    // Both limits are checked and each failure shows its own message, so one press
                    // can show two messages; the picker opens only when both checks pass.
                    boolean canFuse = true;
                    if (unit.unitData.weapon.canLevelUp() == false) {
                        canFuse = false;
                        MenuPainter.showMessage("超過鍛造次數");
                    }
                    if (unit.unitData.weapon.isValidGrade() == false) {
                        canFuse = false;
                        MenuPainter.showMessage("超過等級上限");
                    }
                    if (canFuse == true) {
                        selectMaterial();
                    }
                    break;
                case -7: // -7 is cancel, which close the fusion menu
                    System.gc();
                    return;
            }
        }
        System.gc();
    }

    private void selectMaterial() {
        // scroll is the index of the first visible row and selected is the highlighted index into
        // fusionItems; both start at 0 each time the picker opens.
        int scroll = 0;
        int selected = 0;
        view.gameCanvas.clearKeys();
        for (;;) {
            view.renderScene();
            // show all materials available for the fusion
            MenuPainter.drawDialogBackground(faceImage);
            drawList(scroll, selected);
            // draw a bookmark to indicate what the panel is showing
            drawBookmark();
            MenuPainter.drawMessageText("【煉武】", "請選擇煉武要使用的素材");
            view.gameCanvas.flushGraphics();
            int key = view.gameCanvas.getKeyStates();
            switch (key) {
                case -2: {
                    // Key -2 moves the highlight to the next entry, clamped to the last one; key
                    // -1 below moves it back, clamped to 0.
                    selected++;
                    if (selected >= fusionItems.size()) {
                        selected = fusionItems.size() - 1;
                    }
                    break;
                }
                case -1: {
                    selected--;
                    if (selected < 0) {
                        selected = 0;
                    }
                    break;
                }
                // The material's grade must equal the weapon's current grade. Otherwise the
                // fusion is refused with a message and the picker stays open.
                case -5: {
                    // 確認素材是否跟玩家目前稱號一樣
                    if (fusionItems.size() > 0) {
                        // The size check above keeps elementAt from running on an empty list.
                        EffectInfo item = (EffectInfo) fusionItems.elementAt(selected);
                        if (unit.unitData.weapon.grade == item.grade) {
                            confirmFusion(item);
                            // After confirmFusion returns, the picker closes as well, whether or
                            // not the fusion happened, and control goes back to showFusionMenu.
                            return;
                        } else {
                            MenuPainter.showMessage("素材等級不合");
                        }
                    }
                    break;
                }
                case -7:
                    return;
            }
            // Keeps selected inside the visible window from scroll to scroll + maxVisibleRows - 1.
            // With 5 rows and scroll 0, moving to index 5 gives scroll = 5 - 5 + 1 = 1.
            if (selected < scroll) {
                scroll = selected;
            } else if (selected >= scroll + maxVisibleRows) {
                scroll = selected - maxVisibleRows + 1;
            }
            GameUtil.sleep(30);
        }
    }

    /**
     * Shows the unit together with the material's bonuses and waits for ok or cancel;
     * selectMaterial only calls it with a material whose grade equals the weapon's.
     */
    private void confirmFusion(EffectInfo item) {
        view.gameCanvas.clearKeys();
        for (;;) {
            view.renderScene();
            // draw character to do fusion
            view.drawCharacterCard(unit, TitleScreen.centerX, TitleScreen.centerY, true);
            view.drawStatusPanel(unit.unitData, TitleScreen.centerX, TitleScreen.centerY + 68);
            // draw the detail properties of item
            drawItemInfo(item, TitleScreen.centerY + 68);
            view.gameCanvas.flushGraphics();
            int i = view.gameCanvas.getKeyStates();
            switch (i) {
                case -5: // -5 is ok key, which start to do fusion
                    // On yes, the animation plays first. Then the roster's removeItem gets the
                    // item's index and 1, the material list is rebuilt, and only after that is the
                    // bonus applied to the weapon.
                    if (MenuPainter.confirmDialog("是否進行煉武?")) {
                        // play the fusion animation
                        playFusionAnimation();
                        MainGameScreen.instance.roster.removeItem(item.index, (byte) 1);
                        loadFusionItems(MainGameScreen.instance.roster.listItems());
                        unit.unitData.weapon.applyBonus(item);
                    }
                // Ok has no break and falls into this return, so a single ok press leaves this
                // screen whether the dialog was accepted or declined.
                case -7:
                    return;
                default:
                    // Any other key only waits and redraws.
                    GameUtil.sleep(30);
            }
        }
    }

    /**
     * Paints the first fusion image centred directly onto the screen graphics, fills a progress
     * bar over it in 20 steps, then shows the second image until a key is pressed.
     */
    private void playFusionAnimation() {
        Image image01 = GameUtil.loadImage("/images/title/fusion01.png");
        Image image02 = GameUtil.loadImage("/images/title/fusion02.png");
        int x = GameUtil.getCenteredX(image01.getWidth());
        int y = GameUtil.getCenteredY(image01.getHeight());
        graphics.drawImage(image01, x, y, 0);
        view.gameCanvas.flushGraphics();

        int steps = 20;
        for (int i = 0; i < steps; i++) {
            // The percentage runs 0, 5, 10 and on up to 95 for i = 0 to 19, so it never reaches
            // 100; the bar takes about 20 x 30 = 600 ms plus drawing time.
            MenuPainter.drawProgressBar(100 * i / steps, x, y);
            view.gameCanvas.flushGraphics();
            GameUtil.sleep(30);
        }
        MenuPainter.showImageUntilKey(image02, x, y);
    }

    private void drawBookmark() {
        // Sprite frame 2 is drawn at the left edge, 4 px below topY.
        int y = topY + 4;
        bookmarkSprite.setFrame(2);
        bookmarkSprite.setPosition(0, y);
        bookmarkSprite.paint(graphics);
    }

    /**
     * Left column at x + 78: bonusAttack, bonusDefense, bonusHit, bonusEvasion. Right column at
     * x + 159: bonusMagicAttack, bonusMagicDefense, bonusHealth, bonusMana. Rows are at +26, +39, +52 and +63.
     */
    private void drawItemInfo(EffectInfo item, int posY) {
        // Nothing is drawn when BattleUnit.verifyCheck0() returns true.
        if (BattleUnit.verifyCheck0()) {
            return;
        }
        // draw number properties
        drawNumberSprite(item.bonusAttack, TitleScreen.centerX + 78, posY + 26);
        drawNumberSprite(item.bonusDefense, TitleScreen.centerX + 78, posY + 39);
        drawNumberSprite(item.bonusHit, TitleScreen.centerX + 78, posY + 52);
        drawNumberSprite(item.bonusEvasion, TitleScreen.centerX + 78, posY + 63);
        drawNumberSprite(item.bonusMagicAttack, TitleScreen.centerX + 159, posY + 26);
        drawNumberSprite(item.bonusMagicDefense, TitleScreen.centerX + 159, posY + 39);
        drawNumberSprite(item.bonusHealth, TitleScreen.centerX + 159, posY + 52);
        drawNumberSprite(item.bonusMana, TitleScreen.centerX + 159, posY + 63);
    }

    private void drawNumberSprite(int number, int x, int y) {
        // Zero draws nothing. Otherwise a sign icon goes 21 px left of x and the magnitude is
        // drawn at x, so -3 draws the minus icon at x - 21 and the digit 3 at x.
        if (number > 0) {
            view.drawSignIcon(0, x - 21, y);//正号
            MenuPainter.drawCounter(view.numberSprite, number, x, y);
        } else if (number < 0) {
            view.drawSignIcon(1, x - 21, y);//负号
            MenuPainter.drawCounter(view.numberSprite, Math.abs(number), x, y);
        }
    }

    /**
     * Paints the visible slice of fusionItems starting at scroll and highlights selected. The
     * selected entry's description goes into the banner under the panel.
     */
    private void drawList(int scroll, int selected) {
        // The panel starts where the bookmark ends, overlapping it by 4 px.
        int posY = topY + bookmarkSprite.getHeight() - 4;
        MenuPainter.drawPanel(MenuPainter.panelSprite, 0, posY, TitleScreen.screenWidth, listHeight);
        int count = 0; // record how many rows are drawn
        for (int i = 0; i < maxVisibleRows; i++) {
            // Indices outside 0 to size - 1 are skipped, so a short list or a negative scroll just
            // leaves rows unused.
            if (scroll + i < 0 || scroll + i >= fusionItems.size()) {
                continue;
            }
            Object data = fusionItems.elementAt(i + scroll);
            // Rows are stacked by count rather than i, so skipped or null entries leave no gap.
            int top = posY + 8 + count * GameUtil.getFontHeight();
            if (data != null) {
                // The selected row gets a filled bar in the panel colour with white text on it;
                // other rows use that colour for their text.
                if (scroll + i == selected) {
                    graphics.setColor(68, 52, 50);
                    graphics.fillRect(4, top - 2, TitleScreen.screenWidth - 4, rowHeight);
                    graphics.setColor(0xFFFFFF);
                } else {
                    graphics.setColor(68, 52, 50);
                }
                String hint = null;
                if (data instanceof EffectInfo) {
                    EffectInfo item = (EffectInfo) data;
                    item.paintAt(MainGameScreen.instance.graphics, itemIcon, 4, top);
                    graphics.drawString(item.name, 15, top - 2, 0);
                    // The counter shows how many of this entry the roster holds, drawn 35 px from
                    // the right edge.
                    int qty = MainGameScreen.instance.roster.countOf(data);
                    MenuPainter.drawCounter(MainGameScreen.instance.numberSprite, qty, TitleScreen.screenWidth - 35, top + 5);
                    hint = item.description;
                } else if (data instanceof StageData) {
                    StageData equip = (StageData) data;
                    equip.drawFrame(MainGameScreen.instance.graphics, itemIcon, 4, top);
                    graphics.drawString(equip.name, 15, top - 2, 0);
                    int qty = MainGameScreen.instance.roster.countOf(data);
                    MenuPainter.drawCounter(MainGameScreen.instance.numberSprite, qty, TitleScreen.screenWidth - 35, top + 5);
                    hint = equip.description;
                }
                // Show the detail of item at the selected in the bottom
                if (scroll + i == selected) {
                    if (hint != null) {
                        MenuPainter.drawScrollingBanner(offscreen, offscreenGraphics, hint, 0, posY + listHeight);
                    }
                }
                count++;
            }
        }

        // When no row was drawn, a placeholder label is shown in place of the list.
        if (count == 0) {
            graphics.setColor(68, 52, 50);
            graphics.drawString("（空）", 22, posY + 24,
                    0);
        }

        // Arrows mark hidden rows: one near the top when scroll > 0, and one near the bottom when
        // entries remain past the window.
        if (scroll > 0) {
            MenuPainter.drawArrow(0, TitleScreen.screenWidth - 10, topY + bookmarkSprite.getHeight());
        }
        if (scroll + maxVisibleRows < fusionItems.size()) {
            MenuPainter.drawArrow(1, TitleScreen.screenWidth - 10, topY + listHeight + 10);
        }
    }
}
