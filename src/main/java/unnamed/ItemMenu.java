/*
 * Shows the world map's trade offer as a scrolling list and swaps party equipment for the offer's
 * reward items. The constructor reads the active offer once and fills entries with a header
 * string, the required equipment, a second header and the rewards. show then redraws the map, the
 * dialog and the visible slice of entries on every pass until the player leaves. With no active
 * offer, the constructor shows a message and show returns at once, because its loop only runs
 * while offer is non-null.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Trade screen of the world map: the active offer's required equipment is given up from the
 * party stock for its reward items. The offer can be taken again while the stock lasts.
 */
public final class ItemMenu {
    public MainGameScreen view;
    public Graphics graphics;

    public Transaction offer; // active offer, null if there is none
    public Image faceImage;
    // header strings, the required StageData entries, then the reward EffectInfo entries
    public Vector entries = new Vector();
    public Sprite itemIcon = GameUtil.createSprite("/images/title/item_icon.png", 9, 1);
    public int topY;
    public int listHeight;
    public int maxVisibleRows;
    public int rowHeight = GameUtil.getFontHeight();

    public ItemMenu(MainGameScreen view, Graphics graphics) {
        this.view = view;
        this.graphics = graphics;
        // listHeight is the gap between a three-line top panel and the soft-key bar.
        // maxVisibleRows drops the 8-pixel top margin that drawList uses; with listHeight 120 and
        // rowHeight 14 that gives (120 - 8) / 14 = 8 rows.
        topY = MenuPainter.getPanelHeight(3);
        listHeight = TitleScreen.screenHeight - topY - MenuPainter.softKeySprite.getHeight();
        maxVisibleRows = (listHeight - 8) / rowHeight;

        offer = GameUtil.getActiveTransaction();
        if (offer != null) {
            faceImage = GameUtil.loadImage(new StringBuffer().append("/images/face/").append(offer.faceName).toString());
            entries.addElement("需要：");
            for (int i = 0; i < offer.requiredItems.size(); i++)
                entries.addElement(offer.requiredItems.elementAt(i));
            entries.addElement("獲得：");
            for (int i = 0; i < offer.rewardItems.size(); i++)
                entries.addElement(offer.rewardItems.elementAt(i));
        } else {
            MenuPainter.showMessage("沒有商店可以啟用");
        }
    }

    /**
     * Up and down scroll the offer, -5 asks and trades, -7 leaves.
     */
    public final void show() {
        int scroll = 0;
        view.gameCanvas.clearKeys();
        // Nothing in the loop changes offer, so once entered it ends only through the -7 key.
        while (offer != null) {
            view.renderScene();
            MenuPainter.drawDialogBackground(faceImage);
            MenuPainter.drawMessageText("【交易】", "以需要的裝備換取物品");
            drawList(scroll);
            view.gameCanvas.flushGraphics();
            switch (view.gameCanvas.getKeyStates()) {
                case -2:
                    // Scrolling stops when the last entry sits on the bottom row; with 10 entries
                    // and 8 rows, scroll goes no higher than 2.
                    if (scroll + maxVisibleRows < entries.size())
                        scroll++;
                    break;
                case -1:
                    if (scroll > 0)
                        scroll--;
                    break;
                case -5:
                    if (MenuPainter.confirmDialog("是否進行交易?"))
                        trade();
                    // Keys are cleared after the dialog so that the press that answered it does
                    // not carry into the next pass.
                    view.gameCanvas.clearKeys();
                    break;
                case -7:
                    System.gc();
                    return;
            }
            GameUtil.sleep(30);
        }
        System.gc();
    }

    /**
     * Each listed equipment costs one from the stock, so one listed twice costs two. Nothing is
     * taken unless the whole price is in stock.
     */
    private void trade() {
        PartyRoster roster = MainGameScreen.instance.roster;
        // need counts every listed entry with the same index. For an equipment listed twice with
        // one in stock, need is 2 and the count is 1, so the trade is refused before anything is
        // removed.
        for (int i = 0; i < offer.requiredItems.size(); i++) {
            StageData equip = (StageData) offer.requiredItems.elementAt(i);
            int need = 0;
            for (int j = 0; j < offer.requiredItems.size(); j++)
                if (((StageData) offer.requiredItems.elementAt(j)).index == equip.index)
                    need++;
            if (roster.countOf(equip) < need) {
                MenuPainter.showMessage("裝備不足，無法交易");
                return;
            }
        }
        // One unit is removed per listed entry, so duplicates take exactly the number checked
        // above.
        for (int i = 0; i < offer.requiredItems.size(); i++)
            roster.removeEquipment(((StageData) offer.requiredItems.elementAt(i)).index, (byte) 1);
        for (int i = 0; i < offer.rewardItems.size(); i++)
            roster.addItem(((EffectInfo) offer.rewardItems.elementAt(i)).index, (byte) 1);
        MenuPainter.showMessage("交易完成");
    }

    /**
     * Rows show the icon, name and stock count; the headers are plain text.
     */
    private void drawList(int scroll) {
        MenuPainter.drawPanel(MenuPainter.panelSprite, 0, topY, TitleScreen.screenWidth, listHeight);
        graphics.setColor(68, 52, 50);
        // Rows stop at whichever comes first, the visible row count or the end of entries.
        for (int i = 0; i < maxVisibleRows && scroll + i < entries.size(); i++) {
            Object data = entries.elementAt(scroll + i);
            int top = topY + 8 + i * rowHeight;
            if (data instanceof String) {
                graphics.drawString((String) data, 4, top - 2, 0);
            } else if (data instanceof StageData) {
                StageData equip = (StageData) data;
                equip.drawFrame(graphics, itemIcon, 4, top);
                graphics.drawString(equip.name, 15, top - 2, 0);
                // The counter reads the roster's current stock on every draw, so counts drop on
                // the pass after a trade.
                MenuPainter.drawCounter(view.numberSprite, MainGameScreen.instance.roster.countOf(data), TitleScreen.screenWidth - 35, top + 5);
            } else if (data instanceof EffectInfo) {
                EffectInfo item = (EffectInfo) data;
                item.paintAt(graphics, itemIcon, 4, top);
                graphics.drawString(item.name, 15, top - 2, 0);
                MenuPainter.drawCounter(view.numberSprite, MainGameScreen.instance.roster.countOf(data), TitleScreen.screenWidth - 35, top + 5);
            }
        }
        // The arrows mark entries hidden above or below; the down arrow uses the same test as the
        // scroll-down key.
        if (scroll > 0)
            MenuPainter.drawArrow(0, TitleScreen.screenWidth - 10, topY);
        if (scroll + maxVisibleRows < entries.size())
            MenuPainter.drawArrow(1, TitleScreen.screenWidth - 10, topY + listHeight - 10);
    }
}
