package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ScriptedMove
{
  public byte groupId;
  // per unit: target x, target y, direction, active flag
  public byte[][] moves;

  public ScriptedMove( DataInputStream dataStream )
  {
    this.load( dataStream );
  }

  private void load( DataInputStream dataStream )
  {
    try
    {
      this.groupId = dataStream.readByte();
      this.moves = new byte[dataStream.readByte()][4];

      for( int i = 0; i < this.moves.length; ++i )
      {
        dataStream.readFully( this.moves[i] );
      }
    }
    catch( IOException ex )
    {
      ex.printStackTrace();
    }
  }

  public final void run()
  {
    MainGameScreen.instance.map.playerActive = false;
    UnitList squad = MainGameScreen.instance.battleScreen.findSquadById( this.groupId );

    if( squad == null )
    {
      squad = TitleScreen.instance.resources.loadTeam( this.groupId );
      MainGameScreen.instance.battleScreen.squads.addElement( squad );
    }

    // Iterates over the roster as far as moves has rows; units past the last row stay where they are.
    for( int i = 0; i < squad.units.size() && i < this.moves.length; ++i )
    {
      BattleUnit unit = (BattleUnit)squad.units.elementAt( i );

      // Units already in items are skipped, so running this twice does not add the same unit
      // again.
      if( this.moves[i][3] == 1 && !MainGameScreen.instance.units.contains( unit ) )
      {
        unit.unitData.setHp( unit.unitData.getMaxHp() );
        unit.unitData.setMp( unit.unitData.getMaxMp() );
        unit.unitData.clearStatuses();
        unit.moveTo( this.moves[i][0], this.moves[i][1] );
        unit.setDirection( this.moves[i][2] );
        // Flag slot 5 marks the unit's cell while it appears; moveTo has already put it there, so
        // the same cell is cleared below.
        MainGameScreen.instance.map.cellFlags[unit.gridY][unit.gridX][5] = 1;
        MainGameScreen.instance.units.addElement( unit );
        unit.blinkFrames = 5;
        MainGameScreen.instance.moveCursorTo( unit.gridX, unit.gridY );

        // Waits until the unit's blinkFrames returns to 0. If nothing ever resets it, this loop never
        // ends.
        while( unit.blinkFrames != 0 )
        {
          MainGameScreen.instance.renderFrameTimed();
          GameUtil.sleep( 30 );
        }

        MainGameScreen.instance.map.cellFlags[unit.gridY][unit.gridX][5] = 0;
      }
    }
  }

}
