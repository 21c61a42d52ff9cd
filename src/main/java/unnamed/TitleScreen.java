/*
 * Runs the title sequence on its own thread: a logo animation, a fading title picture held until a
 * key arrives, then a five-entry menu that loops without returning. The constructor reads the
 * screen size and the initdata resource before starting that thread, and those values (platform
 * type, save-suite names, start position, flag indices) steer the menus, chapter launch and key
 * handling. Key and pointer events from the system thread are stored in pendingKey under the
 * object lock, and getKeyStates takes them one at a time and maps them to the shared codes that
 * every menu loop reads. Chapter progress lives as bytes in record 1 of the main save store.
 */
package unnamed;

import core.GameMIDlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

public final class TitleScreen extends GameCanvas
  implements Runnable
{
  public Graphics graphics = getGraphics();
  public static TitleScreen instance;
  public static short screenWidth = 176;

  public static short screenHeight = 220;

  /**
   * This is the offset that centres a 176x220 layout. It is 0 until loadInitData recomputes it
   * from the real size; a 240-wide screen gives (240-176)/2 = 32.
   */
  public static int centerX = (screenWidth - 176) / 2;
  public static int centerY = (screenHeight - 220) / 2;

  public boolean hasSave = false;
  /**
   * The suite and vendor names that startChapter uses to open the previous chapter's save.
   */
  public String prevSuiteName;
  public String prevVendorName;
  /**
   * Selects the device key table used in getKeyStates.
   */
  public byte platformType;
  public int gold;
  public int maxMoney;
  public byte maxLevel;
  /**
   * Entries are compared with 1 by isShopOpen, isForgeOpen and isHuntingOpen.
   */
  public byte[] flags;
  public byte[] counters;
  public static boolean cheatMode;
  public byte startDirection;
  public byte startX;
  public byte startY;
  public byte shopFlagIndex;
  public byte huntingFlagIndex;
  public boolean tutorialDone;
  public Settings imageLoader = new Settings();
  public Font font = Font.getFont(0, 0, 8);
  public ResourceLoader resources = new ResourceLoader();

  /**
   * Last raw key code from keyPressed, keyRepeated or pointerReleased, with 0 meaning none; only
   * the latest code is kept.
   */
  public int pendingKey = 0;

  /**
   * Poll counter that isKeyHeld uses to report 0 between presses.
   */
  public int keyHoldCount = 0;

  /**
   * Rectangles given as {left, top, right, bottom} with inclusive bounds; pointerReleased tests
   * the first two.
   */
  public short[][] pointerZones = { { 0, 300, 33, 320 }, { 216, 309, 240, 320 }, { 0, 0, 33, 20 }, { 216, 0, 240, 11 } };

  /**
   * Takes the values 0, 1 or 2 and is advanced by cycleScreenSize.
   */
  public static int screenSizeMode = 0;

  public static int letterboxHeight = 0;

  public TitleScreen()
  {
    super(false);
    setFullScreenMode(true);
    // The off-screen buffer may be rebuilt at the full-screen size, so draw through its Graphics.
    this.graphics = getGraphics();
    // Read after full-screen mode is set, so the size covers the whole display; loadInitData
    // derives centerX and centerY from these values.
    screenWidth = (short)getWidth();
    screenHeight = (short)getHeight();
    // Set before initResources and the thread start, because static code such as openHomepage and
    // the fade loops reaches this canvas through instance.
    instance = this;
    Display.getDisplay(GameMIDlet.instance).setCurrent(this);
    initResources();
    // Started last so that run() finds the data and graphics already set up.
    new Thread(this).start();
  }

  private void initResources()
  {
    GameUtil.sleep(100);
    loadInitData();
    try {
      // A failure to open the MIDI player is printed and start-up continues.
      GameUtil.player = Manager.createPlayer("device://midi");
      GameUtil.player.realize();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The menu and utility drawing code draws through this shared Graphics, so it is handed over
    // before any screen runs.
    GameUtil.setGraphics(this.graphics);
    MenuPainter.setGraphics(this.graphics);
    this.graphics.setClip(0, 0, screenWidth, screenHeight);
    this.graphics.setFont(this.font);
  }

  private void loadInitData() { DataInputStream in = null;

    if (BattleUnit.shouldSkipInit())
      return;
    // Fields are read in a fixed order, and values that are not kept are still read so that later
    // fields line up. On any failure the fields already read stay set and the rest keep their
    // defaults.
    try
    {
      in = new DataInputStream(BattleUnit.openResource(getClass(), "/file/initdata"));
      GameConfig.mapWidth = in.readByte();
      GameConfig.tileSize = in.readByte();
      GameConfig.chapterCount = in.readByte();
      GameConfig.mapHeight = in.readByte();
      in.readShort();
      in.readShort();
      // Recomputed here because the static initializers ran with the 176x220 defaults, before the
      // constructor stored the real size.
      centerX = (screenWidth - 176) / 2;
      centerY = (screenHeight - 220) / 2;

      this.hasSave = in.readBoolean();
      this.prevSuiteName = in.readUTF();
      this.prevVendorName = in.readUTF();
      in.readUTF();
      this.platformType = in.readByte();
      this.gold = in.readInt();
      this.maxMoney = in.readInt();
      this.maxLevel = in.readByte();
      in.readByte();
      this.startDirection = in.readByte();
      this.startX = in.readByte();
      this.startY = in.readByte();
      in.readByte();
      this.shopFlagIndex = in.readByte();
      this.huntingFlagIndex = in.readByte();
      this.tutorialDone = in.readBoolean();
      // Only the counts are read, so flags and counters start as all zeros.
      int numFlags = in.readInt();
      this.flags = new byte[numFlags];
      int numCounters = in.readInt();
      this.counters = new byte[numCounters];
      cheatMode = in.readBoolean();
      in.readUTF();
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs once on the canvas thread; runTitleMenu loops without returning.
   */
  public final void run() {
    playLogo();
    MenuPainter.fadeIn(10);
    showTitleIntro();

    MenuPainter.fadeIn(10);
    runTitleMenu();
  }

  private void playLogo() {
    GameUtil.playMusic("logo.mid", 1);

    Sprite logo = GameUtil.createSprite("/images/title/e7play.png", 17, 1);
    logo.setPosition(GameUtil.getCenteredX(logo.getWidth()), GameUtil.getCenteredY(logo.getHeight()));

    // One pass over the logo frames, each shown for 100 ms on a white (0xFFFFFF) screen.
    for (int i = 0; i < logo.getFrameSequenceLength(); i++) {
      MenuPainter.fillScreen(16777215);
      logo.paint(this.graphics);
      flushGraphics();
      logo.nextFrame();
      GameUtil.sleep(100);
    }
  }

  private void showTitleIntro() {
    Sprite title = getTitleSprite();
    int alpha = -16777216;
    for (int i = 0; i < 11; i++) {
      MenuPainter.fillScreen(0);
      title.paint(this.graphics);

      // pixelBuffer is drawn over the title with the current alpha in the top byte.
      MenuPainter.drawPixels(this.graphics, MenuPainter.pixelBuffer, alpha);
      instance.flushGraphics();
      GameUtil.sleep(100);

      // Because alpha >> 24 keeps the sign, 0xFF000000 gives -1; minus 25 gives -26, and shifting
      // back gives 0xE6000000 (230). The 11 passes therefore use 255, 230, 205 and so on down to
      // 5.
      alpha = (alpha >> 24) - 25 << 24;
    }

    GameUtil.playMusic("bgm000.mid", -1);

    clearKeys();
    // Holds the title until getKeyStates reports a key. Because isKeyHeld reports 0 on one poll, a
    // press shows up on the poll after it arrives.
    while (getKeyStates() == 0) {
      MenuPainter.fillScreen(0);
      title.paint(this.graphics);
      flushGraphics();
      GameUtil.sleep(30);
    }

    System.gc();
  }

  private int getChapterCount()
  {
    if (BattleUnit.shouldSkip())
      return 0;
    // Starts at three chapters. Each further chapter opens only when every earlier cleared byte in
    // record 1 is 1: bytes 0 to 2 give 4, byte 3 as well gives 5, and byte 4 as well gives 6. A
    // read failure leaves the count at 3.
    int chapterCount = 3;

    RecordStore record = GameUtil.openRecordStore(MainGameScreen.saveStoreName);
    try {
      byte[] data = record.getRecord(1);
      record.closeRecordStore();
      if (data[0] == 1 && data[1] == 1 && data[2] == 1) {
        chapterCount = 4;
        if (data[3] == 1) {
          chapterCount = 5;
          if (data[4] == 1) {
            chapterCount = 6;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // tutorialDone overrides the save and limits the list to one entry.
    if (this.tutorialDone) {
      chapterCount = 1;
    }
    return chapterCount;
  }

  public static boolean isAllCleared()
  {
    if (GameUtil.recordStoreExists(MainGameScreen.saveStoreName)) {
      RecordStore record = GameUtil.openRecordStore(MainGameScreen.saveStoreName);
      try {
        byte[] data = record.getRecord(1);
        record.closeRecordStore();
        // The game counts as cleared only when the first five bytes are all non-zero; a read
        // failure also counts as cleared.
        for (int i = 0; i < 5; i++) {
          if (data[i] == 0) {
            return false;
          }
        }
        return true;
      }
      catch (Exception e) {
        e.printStackTrace();
        return true;
      }
    }
    // A missing store is created with a six-byte zero record 1, which getChapterCount and
    // selectChapter read later.
    GameUtil.saveRecord(MainGameScreen.saveStoreName, new byte[6], 1);
    return false;
  }

  private void runTitleMenu() { Sprite titleSprite = getMainSprite();
    Layer menuCursor = GameUtil.createSprite("/images/title/selectbackground.png", 1, 1);
    Sprite menuSelectA = GameUtil.createSprite("/images/title/titleselect_a.png", 5, 1);
    Sprite menuSelectB = GameUtil.createSprite("/images/title/titleselect_b.png", 5, 1);
    clearKeys();
    int cursor = 0;
    boolean allCleared = isAllCleared();
    int px = GameUtil.getCenteredX(menuSelectA.getWidth());
    // py centres the whole column (row height times frame count), so rows sit at py, py+h, py+2h
    // and so on.
    int py = GameUtil.getCenteredY(menuSelectA.getHeight() * menuSelectA.getFrameSequenceLength());
    int alpha = -16777216;
    for (int i = 0; i < 11; i++) {
      MenuPainter.fillScreen(0);
      titleSprite.paint(this.graphics);

      menuCursor.setPosition(px, py + cursor * menuSelectB.getHeight());
      MenuPainter.drawPixels(this.graphics, MenuPainter.pixelBuffer, alpha);
      instance.flushGraphics();
      GameUtil.sleep(100);

      alpha = (alpha >> 24) - 25 << 24;
    }

    // Each pass draws the rows, then paints the highlighted frame over row cursor, then reads one
    // key. A key of -2 moves down and -1 moves up, both wrapping over the five entries (down from
    // 4 goes to 0), and -5 runs the entry.
    while (true) {
      MenuPainter.fillScreen(0);
      titleSprite.paint(this.graphics);

      menuCursor.setPosition(px, py + cursor * menuSelectB.getHeight());

      menuSelectA.setPosition(px, py);
      for (int menuIndex = 0; menuIndex < menuSelectA.getFrameSequenceLength(); menuIndex++) {
        menuSelectA.setFrame(menuIndex);
        menuSelectA.paint(this.graphics);
        menuSelectA.move(0, menuSelectA.getHeight());
      }

      menuSelectB.setFrame(cursor);
      menuSelectB.setPosition(px, py + cursor * menuSelectB.getHeight());
      menuSelectB.paint(this.graphics);

      // The cleared notice is drawn in red (0xFF0000) at the top-left.
      if (allCleared) {
        this.graphics.setColor(16711680);
        this.graphics.drawString("本章已經全破", 0, 0, 0);
      }
      if (cheatMode) {
        this.graphics.drawString("金手指版請不要拿到外面賣", 0, 0, 0);
      }
      flushGraphics();

      switch (getKeyStates()) {
      case -2:
        cursor++;
        if (cursor > 4)
          cursor = 0;
        break;
      case -1:
        cursor--;
        if (cursor < 0)
          cursor = 4;
        break;
      case -5:
        handleMenu(cursor);
        // Rechecked because a finished chapter may have changed the cleared bytes.
        allCleared = isAllCleared();
      }

      GameUtil.sleep(30);
    } }

  private void drawCorner(Image image) {
    // Anchored so that the image's bottom-right corner meets the screen's.
    this.graphics.drawImage(image, screenWidth - image.getWidth(), screenHeight - image.getHeight(), 0);
  }

  private void handleMenu(int menuIndex) {
    switch (menuIndex) {
    case 0:
      int chapter = selectChapter();
      if (chapter >= 0)
        startChapter(chapter);
      break;
    case 1:
      loadBattle();
      break;
    case 2:
      openSubScreen();
      break;
    case 3:
      openHomepage();
      break;
    case 4:
      quit();
      break;
    }

    // Chapter play and battle loading change the music (selectChapter starts bgm001), so the title
    // music restarts when they return, even when chapter selection was cancelled.
    if ((menuIndex == 0) || (menuIndex == 1)) {
      GameUtil.playMusic("bgm000.mid", -1);
    }
    // Drops any key left over from the screen just closed, so the menu does not act on it.
    clearKeys();
  }

  public static void openHomepage() { try {
      // Asks the platform to open a web page and then exits; an exception from the request skips
      // the exit.
      GameMIDlet.instance.platformRequest("http://homepage.example");
      quit();
    } catch (Exception e) {
      e.printStackTrace();
    } }

  private void startChapter(int chapterIndex) {
    MainGameScreen mainGameScreen = new MainGameScreen(this, this.graphics, chapterIndex);
    // When a save can be carried over and the player agrees, the party comes from record 1 of the
    // previous suite's store, opened with the vendor and suite names from initdata. If that store
    // cannot be opened, a message is shown and the chapter does not start.
    if ((this.hasSave) && (MenuPainter.confirmDialog("是否要繼承上回存檔？"))) {
      RecordStore record = GameUtil.openRemoteRecordStore(MainGameScreen.saveStoreName, this.prevVendorName, this.prevSuiteName);
      if (record == null) {
        MenuPainter.showMessage("上一章還沒全破");
        return;
      }
      PartyRoster roster = new PartyRoster();
      try {
        roster.fromBytes(record.getRecord(1), mainGameScreen);
        record.closeRecordStore();
        mainGameScreen.roster = roster;
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // Otherwise the party is team 0 from resources, and each unit is set to team -1 before
      // joining the roster.
      UnitList team = this.resources.loadTeam(0);
      for (int i = 0; i < team.units.size(); i++) {
        BattleUnit battleUnitData = (BattleUnit)team.units.elementAt(i);
        battleUnitData.team = -1;
        mainGameScreen.roster.members.addElement(battleUnitData);
      }
    }
    // Start position and facing from initdata are written after either branch.
    mainGameScreen.roster.mapPosition[0] = this.startX;
    mainGameScreen.roster.mapPosition[1] = this.startY;
    mainGameScreen.roster.mapPosition[2] = this.startDirection;

    mainGameScreen.runLoop();
  }

  private int selectChapter() { MenuPainter.fadeIn(10);

    // Cleared bytes indexed by chapter; the loop below marks each chapter whose byte is 1 with the
    // win image.
    byte[] record = null;
    try {
      RecordStore save = GameUtil.openRecordStore(MainGameScreen.saveStoreName);
      record = save.getRecord(1);
      save.closeRecordStore();
    } catch (Exception e) {
      e.printStackTrace();
    }
    int chapterCount = getChapterCount();

    Sprite titleSprite = getMainSprite();
    Sprite menuSelectA = GameUtil.createSprite("/images/title/chapter_a.png", 6, 1);
    Sprite menuSelectB = GameUtil.createSprite("/images/title/chapter_b.png", 6, 1);
    Sprite hiddenChapter = GameUtil.createSprite("/images/title/chapter_hide.png", 3, 1);
    Image winImage = GameUtil.loadImage("/images/title/win.png");

    GameUtil.loadImage("/images/title/win.png");
    int px = GameUtil.getCenteredX(menuSelectA.getWidth());
    int py = GameUtil.getCenteredY(menuSelectA.getHeight() * menuSelectA.getFrameSequenceLength());
    Image upPage = GameUtil.loadImage("/images/title/uppage.png");
    GameUtil.playMusic("bgm001.mid", -1);
    int alpha = -16777216;
    for (int i = 0; i < 11; i++) {
      MenuPainter.fillScreen(0);
      titleSprite.paint(this.graphics);

      MenuPainter.drawPixels(this.graphics, MenuPainter.pixelBuffer, alpha);
      instance.flushGraphics();
      GameUtil.sleep(100);

      alpha = (alpha >> 24) - 25 << 24;
    }
    clearKeys();
    int cursor = 0; while (true) {
      MenuPainter.fillScreen(0);
      titleSprite.paint(this.graphics);
      // Locked-chapter images are painted first at rows 3 and 4, and the unlocked entries drawn
      // after them at the same rows cover them. With 4 chapters, row 3 shows an entry and row 4
      // keeps its placeholder.
      if (!this.tutorialDone) {
        for (int j = 0; j < 2; j++) {
          hiddenChapter.setFrame(j);
          hiddenChapter.setPosition(px, py + menuSelectA.getHeight() * (3 + j));
          hiddenChapter.paint(this.graphics);
        }
        if (chapterCount == 6) {
          hiddenChapter.setFrame(2);
          hiddenChapter.setPosition(px, py + menuSelectA.getHeight() * 5);
          hiddenChapter.paint(this.graphics);
        }
      }

      menuSelectA.setPosition(px, py);
      for (int j = 0; j < chapterCount; j++) {
        menuSelectA.setFrame(j);
        menuSelectA.paint(this.graphics);
        menuSelectA.move(0, menuSelectA.getHeight());
        if (record[j] == 1) {
          // The win image sits just left of the column, on row j.
          this.graphics.drawImage(winImage, px - winImage.getWidth(), py + j * menuSelectB.getHeight(), 0);
        }
      }

      menuSelectB.setFrame(cursor);
      menuSelectB.setPosition(px, py + cursor * menuSelectB.getHeight());
      menuSelectB.paint(this.graphics);

      drawCorner(upPage);
      flushGraphics();

      // The cursor wraps within the open chapters. A key of -5 returns the highlighted index, and
      // -7 returns -1, which handleMenu treats as cancel.
      switch (getKeyStates()) {
      case -2:
        cursor++;
        if (cursor > chapterCount - 1)
          cursor = 0;
        break;
      case -1:
        cursor--;
        if (cursor < 0)
          cursor = chapterCount - 1;
        break;
      // Key code 49 toggles the cleared flag of the highlighted chapter, but only when
      // cheatMode is set. The change is written back and the chapter count is recomputed.
      case 49:
        if (cheatMode) {
          if (record[cursor] == 1) {
            record[cursor] = 0;
          }
          else {
            record[cursor] = 1;
          }
          try {
            RecordStore save = GameUtil.openRecordStore(MainGameScreen.saveStoreName);
            save.setRecord(1, record, 0, record.length);
            save.closeRecordStore();
          } catch (Exception e) {
            e.printStackTrace();
          }
          chapterCount = getChapterCount();
        }
        break;
      case -5:
        return cursor;
      case -7:
        return -1;
      }

      GameUtil.sleep(30);
    }
  }

  private void loadBattle() {
    // The world-map save is resumed instead when it is the newer of the two.
    String saveName = savedAt("bigmaprms") > savedAt("battlerms") ? "bigmaprms" : "battlerms";
    // When both stores are missing, both times are 0 and battlerms is the name checked, so the
    // message is shown.
    if (GameUtil.recordStoreExists(saveName)) {
      MainGameScreen main = new MainGameScreen(this, this.graphics, saveName);
      main.runLoop();
    } else {
      MenuPainter.showMessage("沒有戰鬥畫面的存檔");
    }
  }

  // Time of the last write to a save, 0 when there is none.
  private static long savedAt(String saveName) {
    try {
      RecordStore record = GameUtil.openRecordStore(saveName);
      long time = record.getLastModified();
      record.closeRecordStore();
      return time;
    } catch (Exception e) {
      // Any exception counts as time 0.
      return 0;
    }
  }

  private static void quit() {
    GameMIDlet.instance.exitGame();
  }

  private void openSubScreen() {
    // 回主選單 (6) goes back to the title picture.
    if (new OptionsMenu(this, this.graphics).runMenu() == 6)
      showTitleIntro();
  }

  public final boolean isShopOpen()
  {
    // True when the flag byte at shopFlagIndex is 1.
    if (flags[instance.shopFlagIndex] == 1)
      return true;
    return false;
  }

  public final boolean isForgeOpen() {
    if (flags[instance.shopFlagIndex] == 1)
      return true;
    return false;
  }

  public final boolean isHuntingOpen() {
    // True when the flag byte at huntingFlagIndex is 1.
    if (flags[instance.huntingFlagIndex] == 1)
      return true;
    return false;
  }

  public final void clearKeys()
  {
    this.pendingKey = 0;
  }

  private boolean isKeyHeld() {
    // The first call after start returns false and lets getKeyStates read. Later calls return
    // true, and a pending key resets the count so that the next call reads it. A press is
    // therefore delivered on the second poll after it arrives, and polls between presses report 0.
    if (this.keyHoldCount++ > 0) {
      if (this.pendingKey != 0)
        this.keyHoldCount = 0;
      return true;
    }
    return false;
  }

  // Maps device-specific key codes onto the common soft-key and direction codes.
  public final int getKeyStates() {
    GameUtil.sleep(1);
    if (isKeyHeld())
      return 0;
    int key;
    // The key is used once; reading clears it, under the lock keyPressed takes, so a press that
    // comes between the two is not lost.
    synchronized (this) {
      key = this.pendingKey;
      this.pendingKey = 0;
    }

    // Platform types 1 and 4 (unless the screen is 320 high) remap soft keys and directions; for
    // example, raw -6 becomes -2, which the menus treat as down. Type 3 at 204 high swaps -6 and
    // -7, and type 2 goes straight to the common table. Codes that no case matches fall through to
    // that table.
    if (this.platformType == 1) {
      switch (key) {
      case -20:
        return -5;
      case -6:
        return -2;
      case -2:
        return -3;
      case -1:
        return -1;
      case -5:
        return -4;
      case -22:
        return -7;
      case -21:
        return -6;
      }

    }
    else if (this.platformType != 2) if (this.platformType == 3) {
        if (screenHeight == 204)
          switch (key) {
          case -7:
            return -6;
          case -6:
            return -7;
          }
      }
      else if (this.platformType == 4) {
        if (screenHeight == 320)
          switch (key) {
          case -22:
            return -7;
          case -21:
            return -6;
          }
        else {
          switch (key) {
          case -20:
            return -5;
          case -6:
            return -2;
          case -2:
            return -3;
          case -1:
            return -1;
          case -5:
            return -4;
          case -22:
            return -7;
          case -21:
            return -6;
          }
        }
      }

    // This common table maps the MIDP number keys: '2' (50) up, '8' (56) down, '4' (52) to -3, '6'
    // (54) to -4, '5' (53) select and '*' (42) back. Any other code, such as '1' (49), is returned
    // unchanged.
    switch (key) {
    case 42:
      return -7;
    case 52:
      return -3;
    case 53:
      return -5;
    case 54:
      return -4;
    case 56:
      return -2;
    case 50:
      return -1;
    }

    return key;
  }

  public final synchronized void keyPressed(int keyCode)
  {
    // A press that arrives before the previous one is polled replaces it.
    this.pendingKey = keyCode;
  }

  public final synchronized void keyRepeated(int keyCode)
  {
    // Repeats are dropped while BattleUnit.shouldSkip() returns true.
    if (BattleUnit.shouldSkip())
      return;
    this.pendingKey = keyCode;
  }

  public final synchronized void pointerReleased(int x, int y) {
    if ((x >= this.pointerZones[0][0]) && (x <= this.pointerZones[0][2]) && (y >= this.pointerZones[0][1]) && (y <= this.pointerZones[0][3]))
    {
      // A tap in zone 0 acts as key -6, and a tap in zone 1 acts as key -7, which selectChapter
      // treats as back.
      this.pendingKey = -6;
    }
    if ((x >= this.pointerZones[1][0]) && (x <= this.pointerZones[1][2]) && (y >= this.pointerZones[1][1]) && (y <= this.pointerZones[1][3]))
    {
      this.pendingKey = -7;
    }
  }

  private static Sprite getTitleSprite() {
    Sprite titleSprite = null;

    // Only widths 176 and 240 choose an image, and the result is centred on the screen.
    switch (screenWidth) {
    case 176:
      titleSprite = GameUtil.createSprite("/images/title/title_176.png", 1, 1);
      break;
    case 240:
      titleSprite = GameUtil.createSprite("/images/title/title_240.png", 1, 1);
    }

    titleSprite.setPosition(GameUtil.getCenteredX(titleSprite.getWidth()), GameUtil.getCenteredY(titleSprite.getHeight()));
    return titleSprite;
  }

  private static Sprite getMainSprite() {
    Sprite titleSprite = null;

    switch (screenWidth) {
    case 176:
      titleSprite = GameUtil.createSprite("/images/title/main_176.png", 1, 1);
      break;
    case 240:
      titleSprite = GameUtil.createSprite("/images/title/main_240.png", 1, 1);
    }
    titleSprite.setPosition(GameUtil.getCenteredX(titleSprite.getWidth()), GameUtil.getCenteredY(titleSprite.getHeight()));
    return titleSprite;
  }

  // Cycles through three vertical offsets; index 0 means no offset.
  public static void cycleScreenSize() {
    // The mode goes 0, 1, 2 and back to 0. Modes 1 and 2 add one or two tiles to half the height
    // surplus: on 240x320 with tile size t, the height is 40 + t, then 40 + 2t.
    screenSizeMode = ++screenSizeMode % 3;
    letterboxHeight = screenSizeMode == 0 ? 0 : (screenHeight - screenWidth) / 2 + GameConfig.tileSize * screenSizeMode;
  }
}
