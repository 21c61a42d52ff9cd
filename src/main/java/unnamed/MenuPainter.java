/*
 * Draws the game's menus, dialogs and panels, and runs small blocking animations, all through
 * static members. Most methods draw through the shared graphics field, so setGraphics must be
 * called first. The sprites and buffers are created once when the class is initialized. Modal
 * methods such as showOptionMenu, confirmDialog and showScrollList repeat one cycle until a listed
 * key code arrives: redraw, poll TitleScreen.instance.getKeyStates, flush, sleep 30 ms. The fades,
 * the number bounce and the waits redraw the scene through MainGameScreen.instance on each frame.
 * scrollX, pixelBuffer and digitY carry state from one call to the next and are shared by all
 * callers.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * <code>MenuPainter</code>
 * メニューやダイアログなどの描画を行う。
 */
public final class MenuPainter {

  /**
   * Drawing target for every method that takes no Graphics argument. It is null until setGraphics
   * runs, so those methods need that call first.
   */
  public static Graphics graphics;

  /**
   * The four panel sprites are drawn by drawTiledPanel with frames 0 to 8. drawTiledPanel also
   * compares them with equals to choose the interior fill color.
   */
  public static Sprite panelSprite;
  public static Sprite panelBlueSprite;
  public static Sprite panelPinkSprite;
  public static Sprite panelPurpleSprite;

  /**
   * showScrollList draws frame 0 at the top right when items are hidden above, and frame 1 at the
   * bottom right when items remain below.
   */
  public static Sprite arrowSprite;
  /**
   * drawSoftKey paints frame 0 in the bottom-left corner and frame 1 in the bottom-right corner.
   */
  public static Sprite softKeySprite;
  /**
   * drawProgressBar uses frame 0 for the first step, frame 2 for the last step and frame 1 for the
   * steps between.
   */
  public static Sprite barSprite;

  /**
   * Horizontal offset of the banner text. It is kept between drawScrollingBanner calls so each
   * call moves it further, and every banner shares the same value.
   */
  public static int scrollX;

  /**
   * One row of ARGB pixels that drawPixels reuses for every screen row. Its length is read from
   * TitleScreen.screenWidth once, at class initialization, so that width must already be set when
   * this class is first used.
   */
  public static int[] pixelBuffer;

  /**
   * Digits of the value drawNumber is animating, stored right-aligned in four slots.
   */
  public static byte[] digitBuffer;
  /**
   * Current y position of each digit slot during a bounce. drawNumber uses the slots from 4 -
   * digitCount upward and drawBounce uses slots 0 to 2, so each call overwrites what the other
   * left.
   */
  public static int[] digitY;

  static {
    // スプライトを作成する
    // 四角いパネル
    panelSprite =
        GameUtil.
        createSprite("/images/title/menu01.png", 3, 3);
    panelBlueSprite =
        GameUtil.
        createSprite("/images/title/menu02.png", 3, 3);
    panelPinkSprite =
        GameUtil.
        createSprite("/images/title/menu05.png", 3, 3);
    panelPurpleSprite =
        GameUtil.
        createSprite("/images/title/menu06.png", 3, 3);

    arrowSprite =
        GameUtil.createSprite("/images/title/arrow.png", 4, 1);

    softKeySprite =
        GameUtil.createSprite("/images/title/soft_key.png",
                              2, 1);

    barSprite =
        GameUtil.
        createSprite("/images/title/bar_orange.png", 3, 1);

    // 文字列がぐるぐる回るところ用変数を初期化する
    scrollX = 0;

    // フェードイン、フェードアウトで使う変数を初期化する
    pixelBuffer = new int[TitleScreen.screenWidth];

    // 数字を表示するところで使う変数を初期化する
    digitBuffer = new byte[4];
    // Both digit buffers have four slots, which limits drawNumber to values of at most four
    // digits.
    digitY = new int[4];
  }

  /**
   * <code>setGraphics</code>
   * 描画に使うグラフィックを設定する。
   *
   * @param g Graphics
   */
  public static void setGraphics(Graphics g) {
    // Every later draw through the shared field goes to g until this is called again.
    graphics = g;
  }

  /**
   * <code>drawTiledPanel</code>
   * パネルをタイリングして描画する。
   *
   * @param g Graphics
   * @param sprite Sprite
   * @param dx int
   * @param dy int
   * @param w int
   * @param h int
   */
  public static void drawTiledPanel(Graphics g, Sprite sprite,
                                    int dx, int dy, int w, int h) {

    // 何回タイリングするか計算する
    int hCount = w / sprite.getWidth();
    // A panel narrower or shorter than one tile gets a count of 0; then no tiles are painted and
    // only the interior fill below is drawn.
    int vCount = h / sprite.getHeight();

    // 中途半端にタイリングされる部分のサイズを計算する
    int hRest = w % sprite.getWidth();
    // Example with 8-pixel tiles and a 20 by 20 panel: hCount and vCount are 2, and hRest and
    // vRest are 4. The leftovers are covered by extra edge tiles, placed so their far edges end
    // exactly at dx + w and dy + h.
    int vRest = h % sprite.getHeight();

    // スプライトの種類ごとに背景色を設定する
    if (sprite.equals(panelSprite)) {
      // The fill color depends on which shared panel sprite was passed. Any other sprite leaves g
      // with its previous color. The fill starts one tile in from the top-left and reaches dx + w
      // and dy + h, and it is drawn before the tiles, so the edge tiles cover its right and bottom
      // parts.
      g.setColor(0xf3f0ed);
    }
    else if (sprite.equals(panelBlueSprite)) {
      g.setColor(0x7E7975);
    }
    else if (sprite.equals(panelPinkSprite)) {
      g.setColor(0xcda3b4);
    }
    else if (sprite.equals(panelPurpleSprite)) {
      g.setColor(0x6e525f);
    }

    // タイルで埋まらない箇所を背景色で埋める
    g.fillRect(dx + sprite.getWidth(),
               dy + sprite.getHeight(),
               w - sprite.getWidth(),
               h - sprite.getHeight());

    // パネルを行ごとにタイリングする
    for (int cy = 0; cy < vCount; ++cy) {
      // タイリングする座標を求める
      int y = cy * sprite.getHeight();

      // The first row uses frame 0 in the first column, frame 2 in the last column and frame 1
      // between them. With hCount 1 the only tile gets frame 0, and the right corner comes only
      // from the leftover tile.
      if (cy == 0) {
        for (int cx = 0; cx < hCount; ++cx) {
          // タイリングする座標を求める
          int x = cx * sprite.getWidth();

          // タイリングするスプライトのデザインを決める
          if (cx == 0) {
            sprite.setFrame(0);
          }
          else if (cx == (hCount - 1)) {
            sprite.setFrame(2);
          }
          else {
            sprite.setFrame(1);
          }

          // タイリングする
          sprite.setPosition(dx + x, dy + y);
          sprite.paint(g);
        }

        // 半端に残った部分も画像を切り抜いて貼る
        if (hRest > 0) {
          // The leftover tile goes at dx + (hCount - 1) * W + hRest. With W 8, hCount 2 and hRest
          // 4 that is dx + 12, which overlaps the last full tile so the right edge lands at dx +
          // 20.
          sprite.setFrame(2);

          sprite.setPosition(dx +
                             hCount * sprite.getWidth() -
                             (sprite.getWidth() - hRest),
                             dy + y);
          sprite.paint(g);
        }
      }
      else {
        // Middle rows draw only the side frames 3 and 5. Columns between them are skipped with
        // continue, so the interior fill shows through.
        for (int cx = 0; cx < hCount; ++cx) {
          // タイリングする座標を求める
          int x = cx * sprite.getWidth();

          // タイリングするスプライトのデザインを決める
          if (cx == 0) {
            sprite.setFrame(3);
          }
          else if (cx == (hCount - 1)) {
            sprite.setFrame(5);
          }
          else {
            continue;
          }

          // タイリングする
          sprite.setPosition(dx + x, dy + y);
          sprite.paint(g);
        }

        // 半端に残った部分も画像を切り抜いて貼る
        if (hRest > 0) {
          sprite.setFrame(5);

          sprite.setPosition(dx +
                             hCount * sprite.getWidth() -
                             (sprite.getWidth() - hRest),
                             dy + y);
          sprite.paint(g);
        }
      }

      // The last full row is painted again here. If vRest is 0 it becomes the bottom edge, with
      // frames 6 to 8. Otherwise it keeps the side frames 3 to 5 and a separate bottom row is
      // added vRest pixels lower. When vCount is 1, the one row is both first and last, so these
      // tiles cover the top-row tiles.
      if (cy == (vCount - 1)) {
        for (int cx = 0; cx < hCount; ++cx) {
          // タイリングする座標を求める
          int x = cx * sprite.getWidth();

          // タイリングするスプライトのデザインを決める
          if (cx == 0) {
            if (vRest > 0) {
              sprite.setFrame(3);
            }
            else {
              sprite.setFrame(6);
            }
          }
          else if (cx == (hCount - 1)) {
            if (vRest > 0) {
              sprite.setFrame(5);
            }
            else {
              sprite.setFrame(8);
            }
          }
          else {
            if (vRest > 0) {
              sprite.setFrame(4);
            }
            else {
              sprite.setFrame(7);
            }
          }

          // タイリングする
          sprite.setPosition(dx + x, dy + y);
          sprite.paint(g);
        }

        // 半端に残った部分も画像を切り抜いて貼る
        if (hRest > 0) {
          // The leftover right tile of the last row follows the same rule: frame 5 when a bottom
          // row will follow, otherwise the bottom-right corner, frame 8.
          if (vRest > 0) {
            sprite.setFrame(5);
          }
          else {
            sprite.setFrame(8);
          }

          sprite.setPosition(dx +
                             hCount * sprite.getWidth() -
                             (sprite.getWidth() - hRest),
                             dy + y);
          sprite.paint(g);
        }

        // 半端に残った部分も画像を切り抜いて貼る
        if (vRest > 0) {
          // 最終行から余りの高さ分だけ下にずらした位置に下端を描く
          int bottomY = y + vRest;

          // Example with 8-pixel tiles, vCount 2 and vRest 4: the last full row is at y 8, so this
          // bottom row is at 12 and ends at dy + 20. It overlaps the row above by 4 pixels.
          for (int cx = 0; cx < hCount; ++cx) {
            // タイリングする座標を求める
            int x = cx * sprite.getWidth();

            // タイリングするスプライトのデザインを決める
            if (cx == 0) {
              sprite.setFrame(6);
            }
            else if (cx == (hCount - 1)) {
              sprite.setFrame(8);
            }
            else {
              sprite.setFrame(7);
            }

            // タイリングする
            sprite.setPosition(dx + x, dy + bottomY);
            sprite.paint(g);
          }

          // 半端に残った部分も画像を切り抜いて貼る
          if (hRest > 0) {
            sprite.setFrame(8);

            sprite.setPosition(dx +
                               hCount * sprite.getWidth() -
                               (sprite.getWidth() - hRest),
                               dy + bottomY);
            sprite.paint(g);
          }
        }
      }
    }
  }

  /**
   * <code>drawPanel</code>
   * パネルをタイリングして描画するラッパメソッド。
   *
   * @param sprite Sprite
   * @param dx int
   * @param dy int
   * @param w int
   * @param h int
   */
  public static void drawPanel(Sprite sprite,
                               int dx, int dy, int w, int h) {
    // Same tiling, drawn onto the shared graphics field.
    drawTiledPanel(graphics, sprite, dx, dy, w, h);
  }

  /**
   * <code>drawArrow</code>
   * 矢印を描画する。
   *
   * @param frame int フレーム
   * @param x int X座標
   * @param y int Y座標
   */
  public static void drawArrow(int frame, int x, int y) {
    // The arrow sprite is shared, so frame and position are set on every call. showScrollList
    // passes 0 for the top marker and 1 for the bottom marker.
    arrowSprite.setFrame(frame);

    arrowSprite.setPosition(x, y);
    arrowSprite.paint(graphics);
  }

  /**
   * <code>drawSoftKeys</code>
   * ソフトキーを表示する。
   */
  public static void drawSoftKeys() {
      // Both keys share one sprite; drawSoftKey sets its position and frame again for each index.
      drawSoftKey(0);
      drawSoftKey(1);
  }

  /**
   * <code>drawSoftKey</code>
   * ソフトキーを表示する。
   *
   * @param index int ソフトキーのインデックス
   */
  private static void drawSoftKey(int index) {
      // An index other than 0 or 1 keeps the sprite's previous position, but that index is still
      // used as the frame.
      switch (index) {
      case 0:
          softKeySprite.setPosition(0,
                                    TitleScreen.screenHeight -
                                    softKeySprite.getHeight());
          break;
      case 1:
          softKeySprite.setPosition(TitleScreen.screenWidth -
                                    softKeySprite.getWidth(),
                                    TitleScreen.screenHeight -
                                    softKeySprite.getHeight());
          break;
      default:
      }
      
      softKeySprite.setFrame(index);
      softKeySprite.paint(graphics);
  }
  
  /**
   * <code>showOptionMenu</code>
   * 3択メニューを表示する。
   *
   * @param title Image
   * @param opt1 String
   * @param opt2 String
   * @param opt3 String
   * @return int 選択された選択肢(キャンセル時は-1)
   */
  public static int showOptionMenu(Image title, String opt1, String opt2,
                                   String opt3) {
      // ret is the highlighted choice. The key handling keeps it at 0 or 1.
      int ret = 0;

      // 選択肢の背景の幅と高さを求める
      final int optionWidth = GameUtil.getWideCharWidth() * 3;
      // Three wide characters by one font line. These values size only the highlight band.
      final int optionHeight = GameUtil.getFontHeight();

      TitleScreen.instance.clearKeys();

      for (;;) {
          // 最初に画面を初期化する
          drawDialogBackground(title);

          // 選択肢の背景を表示する
          graphics.setColor(0x443432);
          // The band is drawn behind line ret + 1. When ret is 0 it is at 4 + optionHeight, behind
          // opt2. When ret is 1 it is at 4 + 2 * optionHeight, behind opt3. opt1, at y 4, never
          // gets a band.
          switch (ret) {
          case 0:
              graphics.fillRect(56, 4 + optionHeight * 1,
                                optionWidth, optionHeight);
              break;
          case 1:
              graphics.fillRect(56, 4 + optionHeight * 2,
                                optionWidth, optionHeight);
              break;
          default:
          }

          // 選択肢のテキストを表示する
          graphics.setColor(0x443432);
          // All three options are drawn in the dark color first. The line with the band is then
          // redrawn in white on top of it.
          graphics.drawString(opt1, 56, 4, Graphics.TOP | Graphics.LEFT);
          graphics.drawString(opt2, 56, 4 + optionHeight * 1,
                              Graphics.TOP | Graphics.LEFT);
          graphics.drawString(opt3, 56, 4 + optionHeight * 2,
                              Graphics.TOP | Graphics.LEFT);

          // 選択されている選択肢のテキストを上から書き込む
          graphics.setColor(0xffffff);
          switch (ret) {
          case 0:
              graphics.drawString(opt2, 56, 4 + optionHeight * 1,
                                  Graphics.TOP | Graphics.LEFT);
              break;
          case 1:
              graphics.drawString(opt3, 56, 4 + optionHeight * 2,
                                  Graphics.TOP | Graphics.LEFT);
              break;
          default:
          }

          // キーの入力状態を受け取って、それに応じた処理をする
          switch (TitleScreen.instance.getKeyStates()) {
          // Up at 0 and down at 1 leave ret unchanged. Select returns ret and cancel returns -1,
          // both before this frame is flushed.
          case -1: // 上
              ret--;
              if (ret < 0) {
                  ret = 0;
              }
              break;
          case -2: // 下
              ret++;
              if (ret >= 2) {
                  ret = 1;
              }
              break;
          case -5: // 決定
              return ret;
          case -7: // キャンセル
              return -1;
          default:
          }

          // The frame is shown only after the keys are read. Each pass then sleeps 30 ms, so the
          // menu repaints roughly every 30 ms plus the drawing time.
          TitleScreen.instance.flushGraphics();
          GameUtil.sleep(30);
      }
  }
  
  /**
   * <code>drawDialogBackground</code>
   * ダイアログの背景を表示する。
   */
  public static void drawDialogBackground(Image title) {
      // Three text lines, so at least 65 pixels.
      final int panelHeight = getPanelHeight(3);

      // 背景を表示する
      drawPanel(panelSprite, 0, 0, TitleScreen.screenWidth, panelHeight);

      // タイトルを表示する
      final int x = 2;
      // Centers the title vertically: a 65-pixel panel and a 21-pixel title give y 22. The title
      // is drawn through MainGameScreen.instance.graphics, not through the shared field.
      final int y = (panelHeight - title.getHeight()) / 2;
      MainGameScreen.instance.graphics.drawImage(title, x, y,
                                                 Graphics.TOP | Graphics.LEFT);
  }
  
  /**
   * <code>getPanelHeight</code>
   * パネルの高さの最小値は65で、それ以外は行数分の高さ＋8になる。
   *
   * @param count int 行数
   * @return int パネルの高さ(Y座標のオフセット)
   */
  public static int getPanelHeight(int count) {
    // The 4 * 2 adds a 4-pixel margin above and below. With a 16-pixel font, a count of 3 gives
    // 56, which the minimum raises to 65; a count of 5 gives 88.
    return
        Math.max(65, GameUtil.getFontHeight() * count + 4 * 2);
  }

    /**
     * <code>drawMessageText</code>
     * 状態ウィンドウにメッセージを表示する。
     *
     * @param title String タイトル
     * @param text String テキスト
     */
    public static void drawMessageText(String title, String text) {
        graphics.setColor(0x443432);

        final int messageOffsetX = 56;
        // Lines are cut by character count, using how many '天'-width characters fit after the
        // 56-pixel offset. cols must be above 0, or the division below fails.
        final int cols =
            GameUtil.countCharsFitting(TitleScreen.screenWidth -
                                       messageOffsetX,
                                       '天');
        int row = text.length() / cols;
        int col = text.length() % cols;
        final int baseY = 4;
        final int lineH = GameUtil.getFontHeight();

        // Rounds up to whole lines: 25 characters with cols 10 give 3 rows, the last holding 5.
        // Empty text gives 0 rows, so only the title is drawn.
        if (col > 0) {
            ++row;
        }

        // ヘッダー部分を描画する
        graphics.drawString(title, messageOffsetX, baseY,
                            Graphics.TOP | Graphics.LEFT);

        // Row r is drawn (r + 1) lines below baseY, so the text starts one line under the title.
        for (int r = 0; r < row; ++r) {
            if (col > 0 && r == (row - 1)) {
                graphics.drawSubstring(text, r * cols, col, messageOffsetX,
                                       baseY + (r + 1) * lineH,
                                       Graphics.TOP | Graphics.LEFT);
            }
            else {
                graphics.drawSubstring(text, r * cols, cols, messageOffsetX,
                                       baseY + (r + 1) * lineH,
                                       Graphics.TOP | Graphics.LEFT);
            }
        }
    }

  /**
   * <code>drawScrollingBanner</code>
   * スクロールエリアを表示する。
   */
  public static void drawScrollingBanner(Image backImg,
                                         Graphics g,
                                         String text,
                                         int x, int y) {
    // 一画面で表示できる文字数を求める
    final int UNITS_PER_PAGE =
        GameUtil.countCharsFitting(backImg.getWidth(), '天');

    // 背景を描画する
    drawTiledPanel(g, panelSprite, 0, 0,
                   backImg.getWidth(),
                   GameUtil.getFontHeight() + 8);

    // スクロールする
    if (text.length() > UNITS_PER_PAGE) {
      int charWidth = GameUtil.getWideCharWidth();
        // Each call moves the text 2 pixels left. Once scrollX falls below -length * charWidth
        // (for example below -240 for 20 characters of width 12), it jumps to x + 176 and the text
        // enters again. Text that fits sets scrollX to 0, which also resets any other banner
        // sharing the field.
        scrollX -= 2; // ゆっくり流す
      if (scrollX < -text.length() * charWidth) {
        // 文字列が流れきったら右側から再開する
        scrollX = x + (176);
      }
    }
    else {
      // 収まる場合は文字列はスクロールさせない
      scrollX = 0;
    }
   
    g.setColor(0x443432);

    // 文字列を描画する
    g.drawString(text, scrollX + 2, 2, Graphics.TOP | Graphics.LEFT);

    // The panel and text go through g at g's own origin and do not depend on x and y. Only backImg
    // is placed at (x, y), and it goes onto the shared graphics.
    graphics.drawImage(backImg, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * <code>drawWrappedText</code>
   * 指定の座標に自動的に折り返して文章を書く。
   *
   * @param text String
   * @param dy int
   * @param backFlag boolean true: 背景のパネルも描画する
   * @return int 行数
   */
  public static int drawWrappedText(String text, int dy, boolean backFlag) {
    // Characters that fit within the screen width minus the 4-pixel margin on each side.
    final int COL_MAX =
        GameUtil.countCharsFitting(TitleScreen.screenWidth - (4 + 4),
                                   '天');
    int row = text.length() / COL_MAX;
    int col = text.length() % COL_MAX;
    final int LINE_HEIGHT = GameUtil.getFontHeight();

    // Rounds up: 30 characters with COL_MAX 14 give 3 rows, the last holding 2 characters.
    if (col > 0) {
      ++row;
    }

    if (backFlag) {
      // The panel is the rows plus 4 pixels above and below: 3 rows of 16 pixels give 56. The text
      // starts at dy + 4.
      int panelHeight = row * LINE_HEIGHT + 4 + 4;
      drawPanel(panelSprite, 0, dy, TitleScreen.screenWidth, panelHeight);
    }

    graphics.setColor(0x443432);

    for (int r = 0; r < row; ++r) {
      if (col > 0 && r == (row - 1)) {
        graphics.drawSubstring(text,
                               r * COL_MAX,
                               col,
                               4,
                               dy + 4 + r * LINE_HEIGHT,
                               Graphics.TOP | Graphics.LEFT);
      }
      else {
        graphics.drawSubstring(text,
                               r * COL_MAX,
                               COL_MAX,
                               4,
                               dy + 4 + r * LINE_HEIGHT,
                               Graphics.TOP | Graphics.LEFT);
      }
    }

    // The row count is returned even when backFlag is false, so callers can place content below
    // the text.
    return row;
  }

  /**
   * <code>drawLabel</code>
   * ラベルを描画する。
   */
  public static void drawLabel(String title, int dy) {
    // The width is the text width plus 20, and the text is drawn at x + 10, leaving a 10-pixel
    // margin on each side. The height is one line plus 8, with the text 4 pixels below the top.
    final int w =
        GameUtil.getStringWidth(title) + 4 * 5;
    final int h =
        GameUtil.getFontHeight() + 8;
    final int x = GameUtil.getCenteredX(w);

    drawPanel(panelSprite, x, dy, w, h);
    graphics.setColor(0x443432);
    graphics.drawString(title, x + 10, 4 + dy, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * <code>showMessage</code>
   * メッセージを中央に表示する。
   *
   * @param text String
   */
  public static void showMessage(String text) {
    // Centers a block two font lines tall. The panel drawWrappedText actually draws can be taller
    // or shorter, depending on how many rows the text needs.
    final int DY = GameUtil.getCenteredY(GameUtil.getFontHeight() * 2);

    showMessageUntilKey(text, DY);
  }

  /**
   * <code>showMessageWithDelay</code>
   * メッセージを中央に表示して、指定時間待つ。
   *
   * @param title String
   * @param text String
   * @param msec int
   */
  public static void showMessageWithDelay(String title,
                                          String text,
                                          int msec) {
    // Draws once without clearing: the label at y 20 and the text panel from mid-screen. It then
    // blocks for msec without reading any keys.
    drawLabel(title, 20);
    drawWrappedText(text, TitleScreen.screenHeight / 2, true);

    TitleScreen.instance.flushGraphics();
    GameUtil.sleep(msec);
  }

  /**
   * <code>showMessageUntilKey</code>
   * メッセージを表示するが、キーが入力されない間は表示し続ける。
   *
   * @param text String
   * @param y int
   */
  public static void showMessageUntilKey(String text, int y) {
    TitleScreen.instance.clearKeys();

    // Redraws on every pass. Only the select code (-5) ends the loop; any other key is ignored.
    for (;;) {
      drawWrappedText(text, y, true);

      TitleScreen.instance.flushGraphics();
      GameUtil.sleep(30);

      switch (TitleScreen.instance.getKeyStates()) {
      case -5: // 決定
        return;
      default:
      }
    }
  }

  /**
   * <code>showScrollList</code>
   * スクロールするリストを表示する。
   *
   * @param list Vector
   * @param y int
   * @param h int
   * @param align boolean true: センタリング
   * @param color int
   */
  public static void showScrollList(Vector list,
                                    int y,
                                    int h,
                                    boolean align,
                                    int color) {
    int offsetY = 0;
    final int ITEM_HEIGHT = GameUtil.getFontHeight();
    // Rows that fit inside the 4-pixel margins: h 100 with a 16-pixel font gives 92 / 16 = 5
    // visible items.
    final int ITEM_COUNT = (h - 8) / ITEM_HEIGHT;

    TitleScreen.instance.clearKeys();

    for (;;) {
      drawPanel(panelSprite, 0, y, TitleScreen.screenWidth, h);
      graphics.setColor(color);

      for (int i = 0; i < ITEM_COUNT; ++i) {
        // Visible rows past the end of the list stay empty. Each element is cast to String.
        if (offsetY + i < list.size()) {
          String text = (String) list.elementAt(offsetY + i);

          if (align) {
            int centerX =
                (TitleScreen.screenWidth - GameUtil.getStringWidth(text)) / 2;

            graphics.drawString(text, centerX,
                                y + 4 + i * ITEM_HEIGHT,
                                Graphics.TOP | Graphics.LEFT);
          }
          else {
            graphics.drawString(text, 4,
                                y + 4 + i * ITEM_HEIGHT,
                                Graphics.TOP | Graphics.LEFT);
          }
        }
      }

      // An up marker appears only when items are hidden above.
      if (offsetY > 0) {
        drawArrow(0, TitleScreen.screenWidth - 10, y);
      }

      // A down marker appears only when items remain below the visible rows.
      if (offsetY + ITEM_COUNT < list.size()) {
        drawArrow(1, TitleScreen.screenWidth - 10, y + h - 10);
      }

      switch (TitleScreen.instance.getKeyStates()) {
      case -1: // 上
        if (--offsetY < 0) {
          offsetY = 0;
        }
        break;
      case -2: // 下
        // Down is undone when it would push the window past the end. With 7 items and ITEM_COUNT
        // 5, offsetY stops at 2. A list no longer than ITEM_COUNT never scrolls.
        if (++offsetY + ITEM_COUNT > list.size()) {
          --offsetY;
        }
        break;
      // Select and cancel both close the list, and nothing reports which one was pressed.
      case -5:
      case -7:
        return;
      default:
      }

      TitleScreen.instance.flushGraphics();
      GameUtil.sleep(30);
    }
  }

  /**
   * <code>showImageUntilKey</code>
   * 画像を表示するが、キーが入力されない間は表示し続ける。
   *
   * @param image Image
   * @param x int
   * @param y int
   */
  public static void showImageUntilKey(Image image, int x, int y) {
    TitleScreen.instance.clearKeys();

    for (;;) {
      // The image is drawn over whatever the screen already shows, on every pass.
      graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);

      TitleScreen.instance.flushGraphics();
      GameUtil.sleep(30);

      switch (TitleScreen.instance.getKeyStates()) {
      case -5: // 決定
        // キー状態をクリアしてから抜ける
        TitleScreen.instance.clearKeys();

        return;
      default:
      }
    }
  }

  /**
   * <code>confirmDialog</code>
   * メッセージとOK/キャンセルのボタンを表示する確認ダイアログ。
   *
   * @param text String
   * @return boolean true: OK, false: キャンセル
   */
  public static boolean confirmDialog(String text) {
    // ボタンのイメージを読み込む
    Sprite buttonsSprite =
        GameUtil.createSprite("/images/title/ok_cancel.png",
                              4, 1);

    // OK starts preselected. The button image is loaded again on every call.
    boolean confirmed = true;

    TitleScreen.instance.clearKeys();

    for (;;) {
      // 確認ダイアログを表示する
      drawWrappedText(text, TitleScreen.screenHeight / 2, true);

      // ボタンを描画する
      drawYesNoButtons(buttonsSprite,
                       TitleScreen.screenHeight / 2 + 50, confirmed);

      TitleScreen.instance.flushGraphics();
      GameUtil.sleep(30);

      // There is no cancel code here. Left picks OK, right picks cancel, and only select leaves
      // the loop.
      switch (TitleScreen.instance.getKeyStates()) {
      case -3: // 左
        confirmed = true;
        break;
      case -4: // 右
        confirmed = false;
        break;
      case -5: // 決定
        return confirmed;
      default:
      }
    }
  }

  /**
   * <code>choiceDialog</code>
   * 2つのメニューから選ぶダイアログを表示する。
   *
   * @param menuA String メニューA
   * @param menuB String メニューB
   * @return boolean true: メニューA, false: メニューB
   */
  public static boolean choiceDialog(String menuA, String menuB) {
    TitleScreen.instance.clearKeys();

    // menuB starts highlighted. Nothing clears the screen first, so the buttons are drawn over the
    // existing content.
    boolean chosen = false;

    for (;;) {
      // ボタンを描画する
      drawChoiceButtons(menuA, menuB,
                        TitleScreen.screenHeight / 2 + 50, chosen);

      TitleScreen.instance.flushGraphics();
      GameUtil.sleep(30);

      switch (TitleScreen.instance.getKeyStates()) {
      case -4: // 右
        chosen = false;
        break;
      case -3: // 左
        chosen = true;
        break;
      case -5: // 決定
        return chosen;
      default:
      }
    }
  }

  /**
   * Draws two text buttons 10 pixels either side of the screen center. The chosen one's label is
   * repainted in red.
   */
  private static void drawChoiceButtons(String menuA, String menuB,
                                        int dy, boolean chosen) {
    // Two wide characters plus 14 pixels. With 12-pixel characters and a 240-pixel screen the
    // width is 38, so the left button starts at 72 and the right one at 130.
    final int BUTTON_WIDTH =
        GameUtil.getWideCharWidth() * 2 + 14;
    final int BUTTON_HEIGHT =
        GameUtil.getFontHeight() + 4 + 4;

    final int centerX = TitleScreen.screenWidth / 2;

    // 左のボタン
    drawPanel(panelSprite,
              centerX - BUTTON_WIDTH - 10, dy,
              BUTTON_WIDTH, BUTTON_HEIGHT);

    // 右のボタン
    drawPanel(panelSprite,
              centerX + 10, dy,
              BUTTON_WIDTH, BUTTON_HEIGHT);

    graphics.setColor(0x443432);
    
    // Labels are inset 7 pixels (4 + 3) from each panel's left edge and 4 pixels from its top.
    graphics.drawString(menuA, centerX - BUTTON_WIDTH - 10 + 4 + 3, dy + 4,
                        Graphics.TOP | Graphics.LEFT);

    graphics.drawString(menuB, centerX + 10 + 4 + 3, dy + 4,
                        Graphics.TOP | Graphics.LEFT);

    // 選択されている方のメニューは赤字で上書きする
    graphics.setColor(0xff0000);
    
    // Only the chosen label gets the red overdraw. The other label keeps the dark color.
    if (chosen) {
      graphics.drawString(menuA,
                          centerX - BUTTON_WIDTH - 10 + 4 + 3,
                          dy + 4,
                          Graphics.TOP | Graphics.LEFT);
    }
    else {
      graphics.drawString(menuB,
                          centerX + 10 + 4 + 3,
                          dy + 4,
                          Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * <code>drawYesNoButtons</code>
   * YES/NOボタンを描画する。
   *
   * @param sprite Sprite
   * @param dy int
   * @param confirmed boolean true: YES
   */
  public static void drawYesNoButtons(Sprite sprite, int dy, boolean confirmed) {
    // The two buttons sit 1 pixel either side of the center line, 2 pixels apart. Frames 0 and 2
    // are the plain buttons; frames 1 and 3 are painted over whichever one is selected.
    final int centerX = TitleScreen.screenWidth / 2;

    // YES
    sprite.setFrame(0);
    sprite.setPosition(centerX - 1 - sprite.getWidth(), dy);
    sprite.paint(graphics);

    // NO
    sprite.setFrame(2);
    sprite.setPosition(centerX + 1, dy);
    sprite.paint(graphics);

    // 選択されている方を重ねて描画する
    if (confirmed) {
      sprite.setFrame(1);
      sprite.setPosition(centerX - 1 - sprite.getWidth(), dy);
      sprite.paint(graphics);
    }
    else {
      sprite.setFrame(3);
      sprite.setPosition(centerX + 1, dy);
      sprite.paint(graphics);
    }
  }

  /**
   * <code>drawProgressBar</code>
   * プログレスバーを描画する。
   *
   * @param barWidth int
   * @param dx int
   * @param dy int
   */
  public static void drawProgressBar(int barWidth, int dx, int dy) {
    // Each step moves the sprite only 1 pixel right, so the tiles overlap into a bar about
    // barWidth plus one sprite width wide. A barWidth of 1 draws only frame 0, and 0 or less draws
    // nothing.
    for (int bx = 0; bx < barWidth; ++bx) {
      // 端と中央でフレームを使い分ける
      if (bx == 0) {
        barSprite.setFrame(0);
      }
      else if (bx == (barWidth - 1)) {
        barSprite.setFrame(2);
      }
      else {
        barSprite.setFrame(1);
      }

      // 座標にはオフセット値が加えてある
      barSprite.setPosition(dx + 7 + bx, dy + 15);
      // The fixed +7 and +15 offsets are added to every step.
      barSprite.paint(graphics);
    }
  }

  /**
   * <code>fadeIn</code>
   * 指定した速度でフェードインさせる。
   *
   * @param v int 速度
   */
  public static void fadeIn(int v) {
    // Starts fully transparent: alpha 0 with RGB 0, so the overlay is black at every step.
    int alpha = 0;

    // v sets the number of frames. When v is 0 or less the loop never runs, so 255 / v is never
    // evaluated.
    for (int i = 0; i < v; ++i) {
      drawPixels(graphics, pixelBuffer, alpha);

      TitleScreen.instance.flushGraphics();
      GameUtil.sleep(30);

      // Adds 255 / v to the top byte. With v 5 the drawn alphas are 0, 51, 102, 153 and 204; 255
      // is reached only after the last frame.
      alpha = ((alpha >> 24) + (255 / v)) << 24;
    }
  }

  /**
   * <code>fadeOut</code>
   * 指定した速度でフェードアウトさせる。
   *
   * @param v int 速度
   */
  public static void fadeOut(int v) {
    // Starts with an opaque black overlay.
    int alpha = 0xff << 24;

    for (int i = 0; i < v; ++i) {
      // フェードアウト中はゲームの画面を背景に描画する
      MainGameScreen.instance.renderScene();

      // The scene is redrawn before each overlay, so the translucent layers do not build up across
      // frames.
      drawPixels(graphics, pixelBuffer, alpha);

      TitleScreen.instance.flushGraphics();
      GameUtil.sleep(30);

      // The shift keeps the sign, so 0xff << 24 reads back as -1. Shifting left by 24 keeps only
      // the low byte, though: with v 5, -1 - 51 = -52 stores 0xCC = 204, so the alphas run 255,
      // 204, 153, 102, 51.
      alpha = ((alpha >> 24) - (255 / v)) << 24;
    }
  }

    /**
     * <code>fillScreen</code>
     * 画面全体を指定の色で塗りつぶす。
     *
     * @param col int 色
     */
    public static void fillScreen(int col) {
        graphics.setColor(col);
        // Fills a rectangle of the clip's size starting at the origin, not at the clip's position.
        graphics.fillRect(0, 0,
                          graphics.getClipWidth(), graphics.getClipHeight());
    }

  /**
   * <code>drawPixels</code>
   * 画面全体を指定の色(アルファ付き)で塗りつぶす。
   *
   * @param g Graphics
   * @param pixels int[] ピクセル
   * @param col int 色
   */
  public static void drawPixels(Graphics g, int[] pixels, int col) {
    // The buffer is filled once, and the same single row is then drawn for every screen row.
    fillArray(pixels, col);

    for (int i = 0; i < g.getClipHeight(); ++i) {
      // drawRGB is called with processAlpha true, so the color blends over the existing pixels.
      // The clip width must not exceed the buffer length, which is the screen width taken at class
      // initialization.
      g.drawRGB(pixels, 0, pixels.length,
                0, i, g.getClipWidth(), 1, true);
    }
  }

  /**
   * <code>fillArray</code>
   * 配列の値をすべて指定の値で上書きする。
   *
   * @param a int[]
   * @param v int
   */
  private static void fillArray(int[] a, int v) {
    // Only the first element is checked, because the array is always filled whole and a matching
    // first element means the rest already match. Repeated frames in the same color skip the loop.
    // The array must not be empty.
    if (a[0] != v) {
      for (int i = a.length - 1; i >= 0; --i) {
        a[i] = v;
      }
    }
  }

  /**
   * <code>drawNumber</code>
   * 数値をブロックで表示する。
   *
   * @param sprite Sprite
   * @param v int 値
   * @param dx int
   * @param dy int
   */
  public static void drawNumber(Sprite sprite, int v, int dx, int dy) {
    // digitCount counts the digits produced; digits are stored right-aligned in the 4-slot
    // buffers, so index 4-digitCount is the most significant one. A value above 9999 would need a
    // fifth slot and index below 0.
    int digitCount = 0;

    // Zero yields no digits in the loop below, so one "0" digit is stored explicitly, giving
    // digitCount = 1.
    if (v == 0) {
      digitBuffer[4 - ++digitCount] = 0;
      // Each digit starts half a sprite height higher than the one to its right, so the bounce is
      // staggered: with height 20, digitCount=1 starts at dy-10, digitCount=2 at dy-20.
      digitY[4 - digitCount] = dy - digitCount * sprite.getHeight() / 2;
    }

    // A negative v produces no digits. digitCount stays 0, so fallingFrom starts at 4 and the
    // method returns without drawing anything.
    for (;;) {
      if (v > 0) {
        ++digitCount;
      }
      else {
        break;
      }

      int digit = v % 10;

      // Subtracting the remainder first makes the division exact; for 347: digit=7, v becomes 34.
      v -= digit;
      v /= 10;

      // Digits are written from the right, so slot 3 holds the ones digit.
      digitBuffer[4 - digitCount] = (byte) digit;

      digitY[4 - digitCount] = dy - digitCount * sprite.getHeight() / 2;
    }

    int risingFrom = 4 - digitCount;
    int fallingFrom = 4 - digitCount;

    // Loop ends when fallingFrom reaches 4, i.e. every digit slot from 4-digitCount up has risen
    // to the peak and dropped back to dy; risingFrom marks slots that reached the peak,
    // fallingFrom marks slots that have landed.
    while (fallingFrom != 4) {
      // The scene is redrawn under the digits on every frame. This loop never sleeps.
      MainGameScreen.instance.renderScene();

      for (int i = 3; i >= 4 - digitCount; --i) {
        // Digits are spaced W - 3 apart, so neighbors overlap by 3 pixels.
        int x = dx + i * (sprite.getWidth() - 3);

        // 桁数に応じて表示位置をずらす
        switch (digitCount) {
        // The shift depends on the digit count. With W 20 (a step of 17), one digit lands at dx +
        // 17, two at dx + 10 and dx + 27, and three at dx, dx + 17 and dx + 34.
        case 1:
          x -= (sprite.getWidth() - 3) * 2;
          break;
        case 2:
          x -= (sprite.getWidth() - 3) * 2 - 10;
          break;
        case 3:
          x -= (sprite.getWidth() - 3);
          break;
        case 4:
          x -= (sprite.getWidth() - 3);
          break;
        default:
        }

        // Each slot holds a single digit from 0 to 9, so drawCounter paints exactly one frame.
        drawCounter(sprite, digitBuffer[i], x, digitY[i]);
      }

      // Rising phase: each digit moves up 3 px per frame until it passes dy minus two sprite
      // heights, then risingFrom advances past it so only later digits keep rising.
      for (int i = risingFrom; i < digitY.length; ++i) {
        // The peak is dy minus two sprite heights. With H 20 that is dy - 40, and a slot starting
        // at dy - 10 needs 10 frames of 3 pixels to reach it.
        if (digitY[i] > dy - 4 * sprite.getHeight() / 2) {
          digitY[i] -= 3;
        }
        else {
          risingFrom = i + 1;
        }
      }

      // Falling phase only applies to slots below risingFrom, i.e. ones that already peaked; a
      // slot stops once it is back at dy and fallingFrom advances past it.
      for (int i = fallingFrom; i < digitY.length; ++i) {
        if (i < risingFrom) {
          if (digitY[i] < dy) {
            digitY[i] += 3;
          }
          else {
            fallingFrom = i + 1;
          }
        }
      }

      // Flushes once per frame. Pacing depends on how long the render and flush take.
      TitleScreen.instance.flushGraphics();
    }
  }

  /**
   * <code>drawCounter</code>
   * 数値を右の桁から1桁ずつ描画する。
   * 11フレームのスプライトで9999を超える場合は10番のフレームを3つ並べる。
   *
   * @param sprite Sprite
   * @param v int 値
   * @param x int
   * @param y int
   */
  public static void drawCounter(Sprite sprite, int v, int x, int y) {
    // 開始地点を設定する
    sprite.setPosition(x, y);

    // An 11-frame sprite shows values above 9999 as frame 10 three times, drawn right to left from
    // x.
    if (sprite.getFrameSequenceLength() == 11 && v > 9999) {
      for (int i = 0; i < 3; ++i) {
        sprite.setFrame(10);
        sprite.paint(graphics);

        // Each tile moves one sprite width left, so the next digit is drawn to the left of this
        // one.
        sprite.move(-sprite.getWidth(), 0);
      }

      return;
    }

    // Zero would produce no digits in the loop, so one 0 frame is painted here. A negative value
    // paints nothing.
    if (v == 0) {
      sprite.setFrame(0);
      sprite.paint(graphics);
    }

    // Digits are painted right to left: 507 draws frames 7, 0 and 5 at x, x - W and x - 2W. The
    // sprite is left positioned one width left of the last digit.
    for (;;) {
      if (v > 0) {
        int digit = v % 10;

        v -= digit;
        v /= 10;

        // フレームを着せ替える
        sprite.setFrame(digit);

        // 着せ替え後に描画する
        sprite.paint(graphics);

        // 次のコマに進める
        sprite.move(-sprite.getWidth(), 0);
      }
      else {
        break;
      }
    }
  }

    /**
     * <code>drawDigits</code>
     * 数値を右の桁から1桁ずつ描画する。
     *
     * @param sprite Sprite
     * @param v int 値
     * @param x int
     * @param y int
     */
    public static void drawDigits(Sprite sprite, int v, int x, int y) {
        // 開始地点を設定する
        sprite.setPosition(x, y);

        // Same as drawCounter without the overflow case: 0 paints one 0 frame, a negative value
        // paints nothing, and larger values paint one frame per digit.
        if (v == 0) {
            sprite.setFrame(0);
            sprite.paint(graphics);
        }

        for (;;) {
            if (v > 0) {
                int digit = v % 10;

                v -= digit;
                v /= 10;

                // フレームを着せ替える
                sprite.setFrame(digit);

                // 着せ替え後に描画する
                sprite.paint(graphics);

                // 次のコマに進める
                sprite.move(-sprite.getWidth(), 0);
            }
            else {
                break;
            }
        }
    }
    
  /**
   * <code>drawBounce</code>
   * バウンドしながら表示する。
   *
   * @param sprite Sprite
   * @param x int
   * @param y int
   */
  public static void drawBounce(Sprite sprite, int x, int y) {
    // Staggered starts: with H 20, slot 0 is at y - 20, slot 1 at y - 10 and slot 2 at y. Slot 0
    // therefore peaks first.
    digitY[0] = y - 2 * sprite.getHeight() / 2;
    digitY[1] = y - 1 * sprite.getHeight() / 2;
    digitY[2] = y - 0 * sprite.getHeight() / 2;

    int risingFrom = 0;
    int fallingFrom = 0;

    // The loop ends only after slot 2, the last to rise, has come back down to y.
    while (fallingFrom != 3) {
      MainGameScreen.instance.renderScene();

      // Frame i of the sprite is drawn at x + i * W, so the three frames sit side by side.
      for (int i = 2; i >= 0; --i) {
        sprite.setFrame(i);

        sprite.setPosition(x + i * sprite.getWidth(), digitY[i]);
        sprite.paint(graphics);
      }

      for (int i = risingFrom; i < 3; ++i) {
        // The slots rise 2 pixels per frame to y minus two sprite heights. With H 20, slot 2 needs
        // 20 frames to get there from y.
        if (digitY[i] > y - 4 * sprite.getHeight() / 2) {
          digitY[i] -= 2;
        }
        else {
          risingFrom = i + 1;
        }
      }

      // Only slots below risingFrom have peaked and may fall. A slot stops once it reaches y.
      for (int i = fallingFrom; i < 3; ++i) {
        if (i < risingFrom) {
          if (digitY[i] < y) {
            digitY[i] += 2;
          }
          else {
            fallingFrom = i + 1;
          }
        }
      }

      TitleScreen.instance.flushGraphics();
    }
  }

    /**
     * <code>scrollCredits</code>
     * 画面下部からスクロールするクレジットを表示する。
     */
    public static void scrollCredits(Vector credits) {
        final int size = credits.size();
        final int charWidth = GameUtil.getWideCharWidth();
        final int lineHeight = GameUtil.getFontHeight();
        // The scroll ends when the block's top is this far above its starting point: 10 lines of
        // 16 pixels give -160.
        final int startY = -GameUtil.getFontHeight() * size;

        TitleScreen.instance.clearKeys();
        
        // Moves 1 pixel per frame with a 33 ms sleep. A 320-pixel screen and 10 lines take 480
        // frames, about 16 seconds of sleep.
        for (int y = TitleScreen.screenHeight; y > startY; --y) {
            // 画面をクリアする
            fillScreen(0x0);
      
            // クレジットを描画する
            TitleScreen.instance.graphics.setColor(0xffffff);
            for (int i = 0; i < size; ++i) {
                String credit = (String) credits.elementAt(i);
                
                // The lines start one wide character right of the screen center and are drawn
                // through TitleScreen.instance.graphics. fillScreen uses the shared field instead.
                TitleScreen.instance.graphics.
                    drawString(credit,
                               TitleScreen.centerX + charWidth,
                               TitleScreen.centerY + lineHeight * i + y,
                               Graphics.TOP | Graphics.LEFT);
            }

            // レターボックスを表示する
            TitleScreen.instance.graphics.setColor(0);
            // The bars are drawn after the text, so they hide each line as it enters at the bottom
            // and as it leaves at the top.
            TitleScreen.instance.graphics.fillRect(0, 0,
                                                   TitleScreen.screenWidth,
                                                   lineHeight);
            TitleScreen.instance.graphics.fillRect(0,
                                                   TitleScreen.screenHeight -
                                                   lineHeight,
                                                   TitleScreen.screenWidth,
                                                   lineHeight);

            TitleScreen.instance.flushGraphics();
            GameUtil.sleep(33);

            // どれかキーを押すと抜ける
            if (TitleScreen.instance.getKeyStates() != 0) {
                // Any key ends the scroll early. The 1-second hold below still runs.
                break;
            }
        }

        // 画面に1秒間表示し続ける
        GameUtil.sleep(1000);
    }

    /**
     * <code>waitFrames</code>
     * 場面を描き続けながら、指定フレーム数(1フレーム30ms)待つ。
     *
     * @param frames int
     */
    public static void waitFrames(int frames) {
        // Frame timing is left to renderFrameTimed. A frames value of 0 or less renders nothing.
        for (int i = 0; i < frames; ++i) {
            MainGameScreen.instance.renderFrameTimed();
        }
    }

    /**
     * <code>waitFramesOrKey</code>
     * waitFrames と同じだが、どれかキーを押すと待ちを打ち切る。
     *
     * @param frames int
     */
    public static void waitFramesOrKey(int frames) {
        TitleScreen.instance.clearKeys();
        for (int i = 0; i < frames; ++i) {
            MainGameScreen.instance.renderFrameTimed();
            // The key is checked after each rendered frame, so at least one frame is drawn when
            // frames is positive.
            if (TitleScreen.instance.getKeyStates() != 0) {
                break;
            }
        }
    }
}
