/*
 * Runs the equipment screen for one unit. run moves a cursor over six equipment slots: fire on an
 * empty slot opens pickItem, and on a filled slot it asks whether to swap or remove. pickItem
 * browses three tabs: weapons and armors, which refresh splits from the roster's item list, and
 * the roster's equipment list. equip and unequip move one item out of or back into the roster
 * stock and rebuild all three lists, so the lists mirror the current stock. The tab field keeps
 * its value between pickItem calls.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class UnitEquipMenu {
	public BattleUnit unit;
	public MainGameScreen game;
    public Graphics graphics;
	public int cursor;
	public int tab;
	public Vector allItems;
	public Vector currentList;
	public Vector weapons = new Vector();
	public Vector armors = new Vector();
	public int panelY = 68;
	public int cellHeight = GameUtil.getFontHeight();
	public int pageSize;
	public Sprite itemIcon;
	public Sprite bookmarkIcon;

    public UnitEquipMenu(MainGameScreen game, BattleUnit unit) {
		bookmarkIcon = GameUtil.createSprite(
				"/images/title/bookmark.png", 4, 1);
		itemIcon = GameUtil.createSprite(
				"/images/title/item_icon.png", 9, 1);
		cursor = 0;
		this.unit = unit;
		this.game = game;
        graphics = game.graphics;
		init();
	}

	private void init() {
        // Rows shown per page in pickItem: with panelHeight 100 and a 16-pixel font, (100 - 8) /
        // 16 gives 5.
        pageSize = (game.panelHeight - 8) / cellHeight;
		refresh(MainGameScreen.instance.roster.listItems());
		allItems = MainGameScreen.instance.roster.listEquipment();
	}

	public final void run() {
		int firstVisible = 0;
		game.gameCanvas.clearKeys();
        // Subtracts 28 pixels of margin instead of init's 8, so the slot list fits fewer rows than
        // pageSize.
        int visibleSlots = (game.panelHeight - 28) / GameUtil.getFontHeight();
		while (true) {
			game.renderScene();
			game.drawCharacterCard(unit, TitleScreen.centerX, TitleScreen.centerY, true);
			game.drawEquipmentPanel(itemIcon, unit.unitData, TitleScreen.centerX, panelY + TitleScreen.centerY, cursor, visibleSlots, firstVisible);
			MenuPainter.drawSoftKeys();

			game.gameCanvas.flushGraphics();

			switch (game.gameCanvas.getKeyStates()) {
            case -7: // right soft key
                System.gc();
                return;
			case -1: // up
				cursor--;
				if (cursor <= 0) {
					cursor = 0;
				}
				if (cursor < firstVisible) {
					firstVisible = cursor;
				}
				break;
			case -2: // down
				cursor++;
				// Slots run 0 to 5; with 3 visible rows, moving down to slot 3 sets firstVisible
				// to 1. equipment must hold at least six entries, since elementAt is called with
				// the cursor.
				if (cursor >= 6) {
					cursor = 5;
				}
                if (cursor >= firstVisible + visibleSlots) {
                    firstVisible = cursor - visibleSlots + 1;
				}
				break;
			case -5: // fire
				Object equipped;
                if ((equipped = unit.unitData.equipment.elementAt(cursor)) == null) {
                    Object candidate;
                    if ((candidate = pickItem()) != null && canEquip(candidate)) {
						equip(candidate);
                        unit.unitData.equipment.setElementAt(candidate, cursor);
					}
					// This break skips the HP and MP refill below, which runs only after the swap
					// or removal path.
					break;
				} else if (MenuPainter.choiceDialog("換裝", "卸下")) {
                    Object candidate;
                    if ((candidate = pickItem()) != null && canEquip(candidate)) {
						equip(candidate);
                        // The new item leaves the party stock before the old one returns to it; each
                        // call rebuilds the lists.
                        unequip(equipped);
                        unit.unitData.equipment.setElementAt(candidate, cursor);
					}
				} else {
                    unit.removeItem(cursor);
                    unequip(equipped);
				}
                unit.unitData.setHp(unit.unitData.getMaxHp());
                unit.unitData.setMp(unit.unitData.getMaxMp());
				break;
			}
			GameUtil.sleep(30);
		}
	}

	/**
	 * Only StageData is checked, and any other object passes. Both checks run, so both messages
	 * can show for one item. A countWeapons result above 3 refuses the item.
	 */
	private boolean canEquip(Object selectedItem) {
		boolean canEquip = true;
        if (selectedItem instanceof StageData) {
            if (isDuplicate((StageData) selectedItem)) {
                canEquip = false;
                MenuPainter.showMessage("裝備種類重覆");
            }
            if (unit.countWeapons() > 3) {
                canEquip = false;
                MenuPainter.showMessage("裝備不能超過四個");
            }
        }
		return canEquip;
	}

    /**
     * Matches by frameIndex, so two different items sharing a frame count as the same kind. Null
     * slots fail instanceof and are skipped. During a swap the old item is still in its slot when
     * this runs.
     */
    private boolean isDuplicate(StageData stage) {
        for (int i = 0; i < unit.unitData.equipment.size(); i++) {
            Object o;
            if ((o = unit.unitData.equipment.elementAt(i)) instanceof StageData &&
                    ((StageData) o).frameIndex == stage.frameIndex) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Returns one unit of the item to the roster: EffectInfo goes to items, StageData to
	 * equipment, and any other type only triggers the rebuild.
	 */
	private void unequip(Object item) {
        if (item instanceof EffectInfo) {
            EffectInfo effectData = (EffectInfo) item;
			MainGameScreen.instance.roster.addItem(effectData.index, (byte) 1);
        } else if (item instanceof StageData) {
            StageData stageData = (StageData) item;
			MainGameScreen.instance.roster.addEquipment(stageData.index, (byte) 1);
		}
		refresh(MainGameScreen.instance.roster.listItems());
		allItems = MainGameScreen.instance.roster.listEquipment();
	}

	private void equip(Object item) {
        if (item instanceof EffectInfo) {
            EffectInfo effectData = (EffectInfo) item;
			MainGameScreen.instance.roster.removeItem(effectData.index, (byte) 1);
        } else if (item instanceof StageData) {
            StageData stageData = (StageData) item;
			MainGameScreen.instance.roster.removeEquipment(stageData.index, (byte) 1);
		}
		refresh(MainGameScreen.instance.roster.listItems());
		allItems = MainGameScreen.instance.roster.listEquipment();
	}

	/**
	 * Returns the highlighted entry, or null if the right soft key is pressed or the current list
	 * is empty. currentList is reselected from tab on each pass, so it follows tab changes.
	 */
	private Object pickItem() {
		int firstVisible = 0;
		int selected = 0;
		game.gameCanvas.clearKeys();
		while (true) {
			switch (tab) {
			case 0:
                currentList = weapons;
				break;
			case 1:
                currentList = armors;
				break;
			case 2:
                currentList = allItems;
				break;
			}
			game.renderScene();
			game.drawCharacterCard(unit, TitleScreen.centerX, TitleScreen.centerY, true);
            drawPanel(firstVisible, selected);
			game.gameCanvas.flushGraphics();
			switch (game.gameCanvas.getKeyStates()) {
            case -7: // right soft key
				return null;
			case -5: // fire
                if (currentList.size() == 0) {
					return null;
				}
                return currentList.elementAt(selected);
			case -1: // up
                selected--;
                if (selected < 0) {
                    selected = 0;
				}
				break;
			case -2: // down
                selected++;
                // On an empty list the cursor stays at 0; fire returns null before elementAt.
                if (selected >=  currentList.size()) {
                    selected = Math.max(currentList.size() - 1, 0);
				}
				break;
			case -3: // left
				// At either end the tab stays put and the selection is kept; only a real tab
				// change resets the selection to 0.
				tab--;
				if (tab < 0) {
					tab = 0;
					break;
				}
                selected = 0;
				break;
			case -4: // right
				tab++;
				if (tab > 2) {
					tab = 2;
					break;
				}
                selected = 0;
				break;
			}
			// 改變顯示
            if (selected < firstVisible) {
                // Keeps the selection on screen. Moving above the window scrolls up to it; moving
                // past the last row scrolls down, so selected 5 with pageSize 5 and firstVisible 0
                // sets firstVisible to 1.
                firstVisible = selected;
            } else if (selected >= firstVisible + pageSize) {
                firstVisible = selected - pageSize + 1;
			}
			GameUtil.sleep(30);
		}
	}

    /**
     * Draw order matters: inactive tabs first, then the item panel over them, then the active tab
     * on top. The up and down arrows appear only when rows are hidden above or below.
     */
    private void drawPanel(int firstVisible, int cursor) {
		drawTabs();
        drawItems(firstVisible, cursor);
		drawActiveTab();
        if (firstVisible > 0) {
			MenuPainter.drawArrow(0, TitleScreen.centerX + 163, TitleScreen.centerY + panelY
					+ bookmarkIcon.getHeight());
        }   // 前頭螢幕尺寸,  加道具上補 list panel y , 加書籤多少
        if (firstVisible + pageSize < currentList.size()) {
			MenuPainter.drawArrow(1, TitleScreen.centerX + 163, TitleScreen.centerY + panelY
                        + bookmarkIcon.getHeight() + game.panelHeight - 10);
        }   // 前頭螢幕尺寸, 加道具上補 list panel y, 加書籤多少, 畫出一個道具的空間
		MenuPainter.drawSoftKeys();
	}

    private void drawItems(int firstVisible, int cursor) {
		String statusText = null;
		if (BattleUnit.verifyCheck10()) {
			return;
		}
        int itemY = TitleScreen.centerY + panelY + bookmarkIcon.getHeight();
		MenuPainter.drawPanel(MenuPainter.panelSprite, TitleScreen.centerX, itemY, 176, game.panelHeight);
		int count = 0;
        int row = 0;
        for (row = 0; row < pageSize; row++) {
            // Rows past the end of the list are skipped, so a short list leaves the rest of the
            // page blank.
            if (firstVisible + row < 0 || firstVisible + row >= currentList.size()) {
                continue;
            }
            Object entry = currentList.elementAt(row + firstVisible);
            // Uses count rather than row, so null entries leave no gap.
            int rowY = itemY + 8 + count * GameUtil.getFontHeight();    //偏差, 行數暫存, 字體高
            if (entry != null) {
                if (firstVisible + row == cursor) {
                    graphics.setColor(68, 52, 50);  //選道具barcolor
                    graphics.fillRect(TitleScreen.centerX + 4, rowY - 2, 172, cellHeight);  //選道具bar位置, 字體高
                    graphics.setColor(0xffffff);    //選道具文字
                } else {
                    graphics.setColor(68, 52, 50);  //其他道具文字
                }
                if (entry instanceof EffectInfo) {
                    EffectInfo item = (EffectInfo) entry;
                    item.paintAt(MainGameScreen.instance.graphics, itemIcon, TitleScreen.centerX + 4, rowY);
                    graphics.drawString(item.name, TitleScreen.centerX + 11 + 4, rowY - 2, 0);    //道具名稱位置x, 小圖icon的X, 道具名稱位置y
                    statusText = ((EffectInfo) entry).description;
                } else if (entry instanceof StageData) {
                    ((StageData) entry).drawFrame(MainGameScreen.instance.graphics, itemIcon, TitleScreen.centerX + 4, rowY);
                    graphics.drawString(((StageData) entry).name, TitleScreen.centerX + 11 + 4, rowY - 2, 0);
					statusText = ((StageData) entry).description;
				}
				MenuPainter.drawCounter(MainGameScreen.instance.numberSprite,
						MainGameScreen.instance.roster.countOf(entry), 176 + TitleScreen.centerX - 35, rowY + 5);
                // The banner text is the description of the selected row, set just above.
                if (firstVisible + row == cursor) {
					MenuPainter.drawScrollingBanner(game.bufferImage,
							game.bufferGraphics, statusText, TitleScreen.centerX,
                            itemY + game.panelHeight);
                }
                count++;    //有道具才會加  unitEquip
			}
		}
		// count stays 0 when the page has no non-null entries, so the empty marker is shown.
		if (count == 0) {
			graphics.setColor(68, 52, 50);
			graphics.drawString("（空）", TitleScreen.centerX + 22, itemY + 24, 0);    //（空）字
		}
	}

	private void drawTabs() {
		int bookmarksY = TitleScreen.centerY + panelY + 4;
		for (int i = 0; i < 3; i++) {
			int bookmarksX = TitleScreen.centerX + i * bookmarkIcon.getWidth();
			// The active tab is skipped here and drawn last by drawActiveTab.
			if (tab != i) {
				setTabFrame(i);
				bookmarkIcon.setPosition(bookmarksX, bookmarksY);
				bookmarkIcon.paint(graphics);
			}
		}
	}

	private void drawActiveTab() {
		int bookmarkY = TitleScreen.centerY + panelY + 4;
		int bookmarkX = TitleScreen.centerX + tab * bookmarkIcon.getWidth();
		setTabFrame(tab);
		bookmarkIcon.setPosition(bookmarkX, bookmarkY);
		bookmarkIcon.paint(graphics);
	}

	/**
	 * Tab 2 uses frame 3, so frame 2 is never selected here. Other tab values leave the frame
	 * unchanged.
	 */
	private void setTabFrame(int tab) {
		switch (tab) {
		case 0:
			bookmarkIcon.setFrame(tab);
			break;
		case 1:
			bookmarkIcon.setFrame(tab);
			break;
		case 2:
			bookmarkIcon.setFrame(tab + 1);
			break;
		}
	}

	/**
	 * Every element must be an EffectInfo, or the cast throws. Frame 0 goes to weapons, frame 1 to
	 * armors, and others are dropped. The vectors are cleared and refilled in place, so references
	 * to them stay valid.
	 */
	private void refresh(Vector items) {
		weapons.removeAllElements();
		armors.removeAllElements();
		for (int i = 0; i < items.size(); i++) {
            EffectInfo effectData = (EffectInfo) items.elementAt(i);
			Vector list = null;
			switch (effectData.frame) {
			case 0:
				list = weapons;
				break;
			case 1:
				list = armors;
				break;
			default:
				continue;
			}
			list.addElement(effectData);
		}
	}
}
