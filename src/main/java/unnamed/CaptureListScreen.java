/*
 * Shows the hunting list. The constructor sizes the list area from the screen and panel heights,
 * then loadData keeps every discovered target and computes the capture percentage over all
 * targets. showCaptureList asks a yes/no question; on the first choice handleInput runs a
 * redraw-and-key loop that moves selectedIndex, adjusts scrollOffset so the selection stays
 * visible, and opens drawDetail for the chosen entry. The drawing methods paint through the shared
 * graphics object, and flushGraphics pushes each frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class CaptureListScreen {

    public TitleScreen gameCanvas;
    public Graphics graphics;

    // 顔ｸﾞﾗﾌｨｯｸｽ(演出用)
    public Image faceImage;

    // 捕獲対象リスト
    public Vector entries = new Vector();

    // 各行の縦幅(フォント高)
    public int lineHeight;

    // 表示領域の下Y座標
    public int listHeight;

    // 表示行数
    public int visibleRows;

    // 現在のｽｸﾛｰﾙ高さ
    public int scrollOffset;

    // 選択項目位置
    public int selectedIndex;

    // 捕獲率
    public int catchRate;

    // 詳細表示の説明文の開始Y座標
    public int infoY = 65;

    /**
     * ｸﾗｽの構築.
     */
    public CaptureListScreen(TitleScreen titleScreen, Graphics g) {

        // 参照保持
        gameCanvas = titleScreen;
        // The row count computed below leaves the 8-pixel top margin that drawList uses: a
        // listHeight of 200 with a lineHeight of 16 gives (200 - 8) / 16 = 12 visible rows.
        this.graphics = g;

        // フォント高を取得
        lineHeight = GameUtil.getFontHeight();

        // 表示領域の下端を計算
        listHeight = TitleScreen.screenHeight - MenuPainter.getPanelHeight(3)
                - MenuPainter.softKeySprite.getHeight();

        // 行数を計算
        visibleRows = (listHeight - 8) / lineHeight;

        // データ読み込み
        loadData();
    }

    /**
     * データ読み込みを行う
     *
     */
    private void loadData() {

        try {
            // データ読み込み
            DataInputStream dis = new DataInputStream(BattleUnit
                    .openResource(getClass(),"/file/hunting/hunting"));

            // Only the first byte, the target count, is read here; the stream is closed at once
            // and each target is then loaded by its index.
            int totalEntries = dis.readByte();
            dis.close();

            int captured = 0;

            // Captured targets are counted even when undiscovered, so the rate covers all targets,
            // not only the listed ones.
            for(int i = 0; i < totalEntries; i++) {

                CaptureTarget target =
                    TitleScreen.instance.resources.loadHunting(i);
                if(target.isDiscovered()) {

                    // 発見されている場合だけ捕獲リストに
                    entries.addElement(target);
                }
                if(target.isCaptured()) {
                    captured++;
                }
            }

            // Truncated integer percentage: 3 captured of 7 gives 42. A count of zero throws
            // ArithmeticException, which the catch absorbs, leaving catchRate at 0 and faceImage
            // unloaded.
            catchRate = captured * 100 / totalEntries;

            // 顔ｸﾞﾗﾌｨｯｸｽ読み込み
            faceImage = GameUtil.loadImage("/images/face/face01007.png");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 捕獲リストｳｨﾝﾄﾞｳ(戦闘結果以外でも呼べるように)
     *
     */
    public final void showCaptureList() {

        int result = MenuPainter.showOptionMenu(faceImage, "是否要看【獵捕】名單",
                "是", "否");

        // 0 is the first option.
        if (result == 0) {
            // 捕獲リスト処理
            handleInput();
        }
        System.gc();
    }

    /**
     * メイン処理
     *
     */
    private void handleInput() {

        // キー値
        int keyState;

        // キー入力消去
        gameCanvas.clearKeys();

        StringBuffer text = new StringBuffer();
        text.append("獵捕率：");
        text.append(catchRate);
        text.append("%");
        String message = text.toString();

        // Each pass redraws the map, dialog, header and list, then reads keys; the loop ends only
        // on the back key or on confirm with an empty list.
        while (true) {
            // ﾏｯﾌﾟ画像最新にして
            MainGameScreen.instance.renderScene();

            // ウィンドウ開始
            MenuPainter.drawDialogBackground(faceImage);
            MenuPainter.drawMessageText("獵捕名單",message);
            // 一覧描画
            drawList();

            // 画面に描き込み
            gameCanvas.flushGraphics();

            // キー情報更新
            keyState = MainGameScreen.instance.gameCanvas.getKeyStates();
            // The whole key state is compared with these exact values, so a combined press matches
            // no case.
            switch (keyState) {

                case -7: // 戻る
                    return;

                case -5: // 決定:詳細表示
                    if (entries.isEmpty()) {
                        return;
                    } else {
                        drawDetail((CaptureTarget) entries
                                .elementAt(selectedIndex));
                        gameCanvas.clearKeys();
                    }
                    break;

                case -1: // 上
                    // Clamped at the first entry.
                    if (--selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    break;

                case -2: // 下

                    // Clamped at the last entry.
                    if (++selectedIndex >= entries.size()) {
                        selectedIndex = entries.size() - 1;
                    }
                    break;
                default:
            }

            // ｽｸﾛｰﾙ処理
            if (selectedIndex < scrollOffset) {
                // The selection moved above the window, so it becomes the top row.
                scrollOffset = selectedIndex;
            } else if (selectedIndex >= scrollOffset + visibleRows) {
                // The selection moved below the window, so it becomes the bottom row: with 5
                // visible rows and selectedIndex 5, scrollOffset becomes 1.
                scrollOffset = selectedIndex - visibleRows + 1;
            }
            GameUtil.sleep(30);
        }
    }

    /**
     * 捕獲リストを描く
     *
     */
    private void drawList() {

        // Uses the same MenuPainter.getPanelHeight(3) offset that the constructor subtracted from
        // the screen height.
        int startY = MenuPainter.getPanelHeight(3);

        MenuPainter.drawPanel(MenuPainter.panelSprite, 0, startY,
                TitleScreen.screenWidth, listHeight);

        int y = 0;
        CaptureTarget target;
        for (int i = 0; i < visibleRows; i++) {
            // Skips window rows that fall outside entries.
            if (scrollOffset + i >= 0 && scrollOffset + i < entries.size()) {
                target = (CaptureTarget) entries.elementAt(scrollOffset + i);
                // Row i sits 8 pixels below the panel top plus i font heights: row 2 with a
                // 16-pixel font is at startY + 40.
                y = startY + 8 + i * GameUtil.getFontHeight();
                if (target != null) {
                    // 選択行とそれ以外で背景を変える
                    graphics.setColor(0x1111);
                    if (scrollOffset + i == selectedIndex) {
                        // 選択行を描く
                        graphics.fillRect(4, y - 2, TitleScreen.screenWidth - 8,
                                lineHeight);
                    }
                    // Text is white. The name starts two line heights right of the rank, and the
                    // status is placed so the wider uncaptured label ends 20 pixels from the right
                    // edge.
                    graphics.setColor(0xffffff);

                    // 順位
                    drawRank(target, 15, y - 2);
                    // 名前

                    graphics.drawString(target.getMonster().name,
                            15 + lineHeight * 2, y - 2, 0);
                    // 状態
                    drawStatus(target,
                            TitleScreen.screenWidth
                            - GameUtil.getStringWidth("未獵捕") - 20,
                            y - 2);
                }
            }
        }
        // Shown only when no target has been discovered.
        if (entries.size() == 0) {
            graphics.drawString("（空）", 20 + 2, startY + 24, 0);
        }

        // 上下矢印表示
        if (scrollOffset > 0) {
            // 上矢印(上スクロール可)
            MenuPainter.drawArrow(0, TitleScreen.screenWidth - 10, startY);
        }
        // More entries lie below the window; y still holds the last drawn row's Y, and the arrow
        // is placed from it.
        if (scrollOffset + visibleRows < entries.size()) {
            // 下矢印(下スクロール可)
            MenuPainter.drawArrow(1, TitleScreen.screenWidth - 10,
                    y - 60 + startY);
        }
    }

    /**
     * 詳細表示
     *
     */
    private void drawDetail(CaptureTarget target) {

        // 情報取得
        // 捕獲したとﾏｰｸ
        target.markCaptured();
        // Opening the details writes the target's captureFlag just above; getMonster loads the
        // monster once and caches it.
        PlayerCharacter monster = target.getMonster();
        // Frames are 40 by 52 pixels; with no setFrame call, frame 0 is painted.
        Sprite monsterSprite = new Sprite(monster.getManImage()
                .getImage(), 40, 52);
        // This local image, chosen by the monster's faceName, shadows the field and is used only
        // for this dialog.
        Image faceImage = GameUtil.loadImage("/images/face/"
                + monster.faceName);

        VocationData vocation = monster.vocation;

        // キー入力消去
        gameCanvas.clearKeys();

        Vector wordWrapped = target.getLines();
        Graphics g = graphics;
        MenuPainter.drawDialogBackground(faceImage);

        // 文字色
        g.setColor(0x000000);

        // 情報表示
        g.drawString(monster.name, 52, 4, 0);
        // 名前,職ｸﾗｽ
        g.drawString(vocation.name, 130, 4, 0);

        // 順位
        drawRank(target, 54, 4 + lineHeight);
        // 状態
        drawStatus(target, 54, 4 + lineHeight * 2);
        monsterSprite.setPosition(127,13);
        monsterSprite.paint(graphics);

        // 説明文をスクロール表示
        MenuPainter.showScrollList(wordWrapped,infoY,
                TitleScreen.screenHeight - infoY
                - MenuPainter.softKeySprite.getHeight(), false, 0x324434);
    }

    /**
     * 順位を描く.
     */
    private void drawRank(CaptureTarget target, int x, int y) {

        // 順位
        switch (target.rank) {

            case 0:
                graphics.drawString("甲級", x, y, 0);
                break;
            case 1:
                graphics.drawString("乙級", x, y, 0);
                break;
            case 2:
                graphics.drawString("丙級", x, y, 0);
                break;
            // Ranks other than 0, 1 and 2 draw nothing.
            default:
                break;
        }
    }

    /**
     * 状態を描く.
     */
    private void drawStatus(CaptureTarget target, int x, int y) {

        // 状態
        if (target.isCaptured()) {
            // Tests capturedFlag, not the captureFlag that drawDetail sets.
            graphics.drawString("獵捕", x, y, 0);
        } else {
            graphics.drawString("未獵捕", x, y, 0);
        }
    }
}
