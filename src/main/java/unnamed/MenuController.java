/*
 * Runs the overworld command menu for the party leader. handleTurn places the first roster member
 * at the stored map position and then blocks in runMainMenu, which redraws the scene and a row of
 * six command icons each frame and sleeps 30 ms between frames. Confirming an entry hands control
 * to a submenu (move, unit list, items, captures, options, ending), and the loop resumes when that
 * submenu returns. saveGame writes five numbered records to the "bigmaprms" store, and loadGame
 * reads back only record 5, the header built by buildSaveHeader. loadGame must run before
 * handleTurn for the start group to be skipped.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class MenuController
{
  public MainGameScreen game;
  public TileMap map;
  public CursorController cursor;
  public TitleScreen gameCanvas;
  public Graphics graphics;
  /**
   * The unit the move command acts on. handleTurn sets it to the roster's first member, and
   * moveSelectedUnit moves it.
   */
  public BattleUnit selectedUnit;
  /**
   * Sheet of four frames from no_icon.png, one per lockable command: frame 0 for the forge slot of
   * the unit menu, and frames 1 to 3 for the shop, hunting and cleared slots of the main menu.
   */
  public Sprite lockedIcon;
  /**
   * runMainMenu keeps looping while this is true and returns 0 once it is false.
   */
  public boolean running = true;
  public boolean isNewGame = true;

  /**
   * Takes the map, canvas, cursor and graphics from game at construction time, so game must
   * already have them set.
   */
  public MenuController( MainGameScreen game )
  {
    this.lockedIcon = GameUtil.createSprite( "/images/title/no_icon.png", 4, 1 );
    this.game = game;
    this.map = game.map;
    this.gameCanvas = game.gameCanvas;
    this.cursor = game.cursor;
    this.graphics = game.graphics;
  }

  public final void handleTurn()
  {
    // Vector.firstElement throws NoSuchElementException on an empty vector, so the roster must
    // hold at least one member here.
    this.selectedUnit = (BattleUnit)this.game.roster.members.firstElement();
    // mapPosition holds x, y and facing, in that order; moveSelectedUnit writes x and y back after
    // each move.
    this.selectedUnit.moveTo( MainGameScreen.instance.roster.mapPosition[0], MainGameScreen.instance.roster.mapPosition[1] );
    this.selectedUnit.setDirection( MainGameScreen.instance.roster.mapPosition[2] );
    this.game.units.addElement( this.selectedUnit );

    if( this.selectedUnit != null )
    {
      this.cursor.cursorX = this.selectedUnit.gridX;
      this.cursor.cursorY = this.selectedUnit.gridY;
    }

    // loadGame sets isNewGame to false, so the startGroup entries are applied only on a
    // fresh start. startGroup is dropped afterwards either way.
    if( this.isNewGame )
    {
      this.map.startGroup.run();
    }

    this.map.startGroup = null;

    // runMainMenu returns 2 only when the options menu reports 7, and only that return requests
    // exit. A 0 return, when running goes false, leaves without it.
    if( this.runMainMenu() == 2 )
    {
      this.game.exitRequested = true;
      System.gc();
    }
  }

  /**
   * Main menu loop with six slots, selection 0 to 5 from left to right. Returns only through the
   * options result or when running becomes false.
   */
  private byte runMainMenu()
  {
    int selection = 0;
    int menuX = TitleScreen.centerX + 13;
    // Integer division comes first: for a height of 320, 320 / 3 = 106, and 106 * 2 gives 212.
    int menuY = TitleScreen.screenHeight / 3 * 2;
    this.gameCanvas.clearKeys();
    // Read once before the loop, so the cleared state stays fixed for as long as this menu stays
    // open.
    boolean allCleared = TitleScreen.isAllCleared();

    while( this.running )
    {
      // Cleared before every render, since the submenus and scripted steps may leave it set.
      this.map.playerActive = false;
      this.game.renderScene();

      // icons are laid out 22 pixels apart
      this.game.drawCommandIcon( 10, menuX, menuY );
      this.game.drawCommandIcon( 11, menuX + 22, menuY );

      if( TitleScreen.instance.isShopOpen() )
      {
        this.game.drawCommandIcon( 12, menuX + 44, menuY );
      }
      else
      {
        this.drawLockedIcon( 1, menuX + 44, menuY );
      }

      if( TitleScreen.instance.isHuntingOpen() )
      {
        this.game.drawCommandIcon( 13, menuX + 66, menuY );
      }
      else
      {
        this.drawLockedIcon( 2, menuX + 66, menuY );
      }

      this.game.drawCommandIcon( 9, menuX + 88, menuY );

      if( allCleared )
      {
        this.game.drawCommandIcon( 15, menuX + 110, menuY );
      }
      else
      {
        this.drawLockedIcon( 3, menuX + 110, menuY );
      }

      // Frame 0 is drawn over the chosen slot as the cursor. Selection 3, for example, lands at
      // menuX + 66, on top of the hunting icon.
      this.game.drawCommandIcon( 0, menuX + selection * 22, menuY );
      final int labelY = menuY + 20;
      String label;
      // One label per slot, drawn 20 pixels below the icons.
      switch( selection )
      {
      case 0:
        label = "\u79fb\u52d5";
        MenuPainter.drawLabel( label, labelY );
        break;
      case 1:
        label = "\u90e8\u968a";
        MenuPainter.drawLabel( label, labelY );
        break;
      case 2:
        label = "\u4ea4\u6613";
        MenuPainter.drawLabel( label, labelY );
        break;
      case 3:
        label = "\u7375\u6355";
        MenuPainter.drawLabel( label, labelY );
        break;
      case 4:
        label = "\u8a2d\u5b9a";
        MenuPainter.drawLabel( label, labelY );
        break;
      case 5:
        label = "\u4e0a\u50b3";
        MenuPainter.drawLabel( label, labelY );
      }

      this.gameCanvas.flushGraphics();
      // Key -5 confirms the current slot, -4 moves right and -3 moves left. Any other value just
      // redraws.
      int keys = this.gameCanvas.getKeyStates();
      String msg;
      switch( keys )
      {
      case -5:
        // Keys are cleared before and after the action so the confirm press is not read again by
        // the submenu or by this loop.
        this.gameCanvas.clearKeys();
        switch( selection )
        {
        case 0:
          this.moveSelectedUnit();
          break;
        case 1:
          this.unitCommandLoop();
          break;
        case 2:
          // The shop and hunting checks are repeated at confirm time, so a locked slot shows a
          // message instead of opening.
          if( TitleScreen.instance.isShopOpen() )
          {
            ItemMenu itemMenu = new ItemMenu( this.game, this.graphics );
            itemMenu.show();
          }
          else
          {
            msg = "\u76ee\u524d\u7121\u6cd5\u4f7f\u7528";
            MenuPainter.showMessage( msg );
          }
          break;
        case 3:
          if( TitleScreen.instance.isHuntingOpen() )
          {
            CaptureListScreen captureScreen = new CaptureListScreen( this.gameCanvas, this.graphics );
            captureScreen.showCaptureList();
          }
          else
          {
            msg = "\u76ee\u524d\u7121\u6cd5\u4f7f\u7528";
            MenuPainter.showMessage( msg );
          }
          break;
        case 4:
          OptionsMenu optionsMenu = new OptionsMenu( this );
          int result = optionsMenu.runMenu();
          // An options result of 7 ends this menu at once with 2. Any other result returns here.
          if( result == 7 )
          {
            return 2;
          }
          break;
        case 5:
          // Uses the allCleared value taken before the loop.
          if( allCleared )
          {
            new EndingScreen( false );
          }
          else
          {
            msg = "\u60a8\u9084\u6c92\u5168\u7834\u5594\uFF01";
            MenuPainter.showMessage( msg );
          }
        }

        this.gameCanvas.clearKeys();
        break;
      case -4:
        // The selection is clamped at both ends and does not wrap: pressing right at slot 5 stays
        // at 5.
        ++selection;
        if( selection >= 6 )
        {
          selection = 5;
        }
        break;
      case -3:
        --selection;
        if( selection < 0 )
        {
          selection = 0;
        }
      }

      GameUtil.sleep( 30 );
    }

    return 0;
  }

  /**
   * Flood-fills the leader's reach, lets the player pick a cell and then plays the walk there. The
   * map flags are cleared before and after, whether or not a cell was chosen.
   */
  private void moveSelectedUnit()
  {
    this.map.clearFlags();
    // The range is mapSize * 4, narrowed to short; for mapSize 20 that is 80.
    this.selectedUnit.floodReach( (short)(this.map.mapSize * 4), (byte)99, this.selectedUnit.gridX, this.selectedUnit.gridY );

    // Only a result of 1 moves the unit. Any other result falls through to the final clearFlags.
    if( this.cursor.waitForSelection() == 1 )
    {
      this.selectedUnit.tracePath( this.cursor.selectedX, this.cursor.selectedY );
      this.map.playerActive = false;

      // turnGroup entries are reapplied after every playback step until stepPlayback returns false.
      while( this.selectedUnit.stepPlayback() )
      {
        this.map.turnGroup.run();
      }

      // Stores the final cell in the roster so the next handleTurn places the leader there, and
      // centres the cursor on it.
      this.game.roster.mapPosition[0] = this.selectedUnit.gridX;
      this.game.roster.mapPosition[1] = this.selectedUnit.gridY;
      this.game.cursor.cursorX = this.selectedUnit.gridX;
      this.game.cursor.cursorY = this.selectedUnit.gridY;
    }

    this.map.clearFlags();
  }

  /**
   * Roster browser. Key -2 moves down the list, -1 moves up, -5 opens the command row for the
   * highlighted member, and -7 leaves.
   */
  private void unitCommandLoop()
  {
    BattleUnit unit = null;

    if( BattleUnit.verifyCheck10() )
    {
      return;
    }

    int listIndex = 0;
    this.gameCanvas.clearKeys();

    while( true )
    {
      this.game.drawSelectableList( MainGameScreen.instance.roster.members, listIndex );
      this.gameCanvas.flushGraphics();
      int keys = this.gameCanvas.getKeyStates();
      switch( keys )
      {
      case -7:
        // On leaving, every member's faceImage is dropped and a collection is requested, so face
        // images are not kept once the list closes.
        for( int i = 0; i < MainGameScreen.instance.roster.members.size(); ++i )
        {
          unit = (BattleUnit)MainGameScreen.instance.roster.members.elementAt( i );
          unit.faceImage = null;
        }

        System.gc();
        return;
      case -5:
        // The unit is fetched after the command row closes. A cancel returns -1, which matches no
        // case and returns to the list.
        int action = this.selectUnitCommand( listIndex );
        unit = (BattleUnit)MainGameScreen.instance.roster.members.elementAt( listIndex );
        switch( action )
        {
        case 0:
          this.game.showUnitDetail( unit );
          break;
        case 1:
          UnitEquipMenu equipMenu = new UnitEquipMenu( this.game, unit );
          equipMenu.run();
          break;
        case 2:
          if( TitleScreen.instance.isForgeOpen() )
          {
            FusionScreen fusionScreen = new FusionScreen( this.game, unit );
            fusionScreen.showFusionMenu();
          }
          else
          {
            MenuPainter.showMessage( "\u76ee\u524d\u4e0d\u53ef\u4f7f\u7528" );
          }
        }
        break;
      case -2:
        ++listIndex;
        // Clamped to the last member and to 0 without wrapping.
        if( listIndex >= MainGameScreen.instance.roster.members.size() )
        {
          listIndex = MainGameScreen.instance.roster.members.size() - 1;
        }
        break;
      case -1:
        --listIndex;
        if( listIndex < 0 )
        {
          listIndex = 0;
        }
      }

      GameUtil.sleep( 30 );
    }
  }

  /**
   * Shows three command icons over the roster list and blocks until a choice is made. Returns the
   * slot (0 status, 1 equip, 2 forge) on -5, or -1 on -7.
   */
  private int selectUnitCommand( int listIndex )
  {
    int selection = 0;
    this.gameCanvas.clearKeys();
    // Centres a row three icons wide. For a 240-pixel screen and 24-pixel icons: (240 - 72) / 2 =
    // 84, so the slots sit at 84, 108 and 132.
    int menuX = (TitleScreen.screenWidth - this.game.commandIcon.getWidth() * 3) / 2;
    int menuY = TitleScreen.screenHeight / 2;

    while( true )
    {
      this.game.drawSelectableList( MainGameScreen.instance.roster.members, listIndex );
      this.game.drawCommandIcon( 5, menuX, menuY );
      this.game.drawCommandIcon( 6, menuX + 1 * this.game.commandIcon.getWidth(), menuY );
      if( TitleScreen.instance.isForgeOpen() )
      {
        this.game.drawCommandIcon( 14, menuX + 2 * this.game.commandIcon.getWidth(), menuY );
      }
      else
      {
        this.drawLockedIcon( 0, menuX + 2 * this.game.commandIcon.getWidth(), menuY );
      }

      // Cursor frame 0 is drawn over the current slot, one icon width per step.
      this.game.drawCommandIcon( 0, menuX + selection * this.game.commandIcon.getWidth(), menuY );
      final int labelY = menuY + 20;
      String label;
      switch( selection )
      {
      case 0:
        label = "\u72C0\u614B";
        MenuPainter.drawLabel( label, labelY );
        break;
      case 1:
        label = "\u88DD\u5099";
        MenuPainter.drawLabel( label, labelY );
        break;
      case 2:
        label = "\u7149\u6B66";
        MenuPainter.drawLabel( label, labelY );
      }

      this.gameCanvas.flushGraphics();
      int keys = this.gameCanvas.getKeyStates();
      switch( keys )
      {
      case -7:
        return -1;
      case -5:
        return selection;
      // Clamped to 0 to 2 without wrapping, as in the main menu.
      case -4:
        ++selection;
        if( selection >= 3 )
        {
          selection = 2;
        }
        break;
      case -3:
        --selection;
        if( selection < 0 )
        {
          selection = 0;
        }
      }

      GameUtil.sleep( 30 );
    }
  }

  /**
   * Draws one frame of lockedIcon at x, y on the shared graphics. It returns without drawing when
   * BattleUnit.verifyCheck10() is true.
   */
  private void drawLockedIcon( final int frame, final int x, final int y )
  {
    if( BattleUnit.verifyCheck10() )
    {
      return;
    }

    this.lockedIcon.setFrame( frame );
    this.lockedIcon.setPosition( x, y );
    this.lockedIcon.paint( this.graphics );
  }

  /**
   * Writes records 1 to 5 in a fixed order, advancing the bar after each. Any exception stops the
   * remaining steps and is only printed.
   */
  public final void saveGame()
  {
    try
    {
      Image saveBarImage = GameUtil.loadImage( "/images/title/savebar.png" );
      Image saveBarOkImage = GameUtil.loadImage( "/images/title/savebar_ok.png" );
      int barX = GameUtil.getCenteredX( saveBarImage.getWidth() );
      int barY = GameUtil.getCenteredY( saveBarImage.getHeight() );
      this.graphics.drawImage( saveBarImage, barX, barY, 0 );
      this.gameCanvas.flushGraphics();
      // String.getBytes() uses the platform's default encoding.
      GameUtil.saveRecord( "bigmaprms", this.map.mapName.getBytes(), 1 );
      // The bar reaches 14, 28, 42, 57 and then 100 percent as each record is written.
      MenuPainter.drawProgressBar( 14, barX, barY );
      this.gameCanvas.flushGraphics();
      GameUtil.saveRecord( "bigmaprms", TitleScreen.instance.flags, 2 );
      MenuPainter.drawProgressBar( 28, barX, barY );
      this.gameCanvas.flushGraphics();
      GameUtil.saveRecord( "bigmaprms", TitleScreen.instance.counters, 3 );
      MenuPainter.drawProgressBar( 42, barX, barY );
      this.gameCanvas.flushGraphics();
      GameUtil.saveRecord( "bigmaprms", MainGameScreen.instance.roster.toBytes(), 4 );
      MenuPainter.drawProgressBar( 57, barX, barY );
      this.gameCanvas.flushGraphics();
      // Record 5 is the header that loadGame reads back.
      GameUtil.saveRecord( "bigmaprms", buildSaveHeader(), 5 );
      MenuPainter.drawProgressBar( 100, barX, barY );
      this.gameCanvas.flushGraphics();
      MenuPainter.showImageUntilKey( saveBarOkImage, barX, barY );
      System.gc();
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
    }
  }

  /**
   * Builds record 5 as one byte, the turn group's flags, followed by the map message as modified
   * UTF-8. loadGame reads these fields back in the same order. On any exception the result is
   * null.
   */
  private static byte[] buildSaveHeader()
  {
    try
    {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream( byteStream );
      dataStream.writeByte( MainGameScreen.instance.map.turnGroup.flags );
      dataStream.writeUTF( MainGameScreen.instance.map.message );
      dataStream.flush();
      byte[] raw = byteStream.toByteArray();
      dataStream.close();
      byteStream.close();
      return raw;
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Restores only the turn-group flags and the map message from record 5.
   */
  public final void loadGame()
  {
    // Cleared before the read, so handleTurn skips the start group even if the load fails.
    this.isNewGame = false;
    RecordStore record = null;

    try
    {
      record = GameUtil.openRecordStore( "bigmaprms" );
      DataInputStream dataStream = new DataInputStream( new ByteArrayInputStream( record.getRecord( 5 ) ) );
      this.game.map.turnGroup.flags = dataStream.readByte();
      this.game.map.message = dataStream.readUTF();
      dataStream.close();
      record.closeRecordStore();
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
      // If the store never opened, record is still null here and the close fails. The inner catch
      // absorbs that failure.
      try
      {
        record.closeRecordStore();
      }
      catch( Exception closeError )
      {
      }
    }
  }
}
