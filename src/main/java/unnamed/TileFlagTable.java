/*
 * Reads a list of cell-flag entries from a stream, led by a count, and writes them into the live
 * map on demand. Each entry is two booleans and two bytes: moveCamera, value, x and y. applyAll
 * applies the entries in stored order, setting or clearing slot 5 of cell [y][x] and moving the
 * cursor to that cell when moveCamera is set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileFlagTable
{
  public TileFlagEntry[] entries;

  public TileFlagTable( final DataInputStream dataStream )
  {
    this.load( dataStream );
  }

  private void load( DataInputStream dataStream )
  {
    try
    {
      // The count is read as a signed byte, so the table holds at most 127 entries. A negative
      // count throws NegativeArraySizeException, which the IOException handler does not catch.
      this.entries = new TileFlagEntry[dataStream.readByte()];

      for( int i = 0; i < this.entries.length; ++i )
      {
        this.entries[i] = new TileFlagEntry( dataStream );
      }
    }
    catch( IOException ex )
    {
      ex.printStackTrace();
    }
  }

  public final void applyAll()
  {
    for( int i = 0; i < this.entries.length; ++i )
    {
      this.entries[i].apply();
    }
  }

  final static class TileFlagEntry
  {
    public boolean moveCamera;
    public boolean value;
    public byte x;
    public byte y;

    TileFlagEntry( final DataInputStream dataStream )
    {
      this.readFrom( dataStream );
    }

    private void readFrom( DataInputStream dataStream )
    {
      try
      {
        this.moveCamera = dataStream.readBoolean();
        this.value = dataStream.readBoolean();
        this.x = dataStream.readByte();
        this.y = dataStream.readByte();
      }
      catch( IOException ex )
      {
        ex.printStackTrace();
      }
    }

    public final void apply()
    {
      // slot 5 of a cell holds its flag
      if( this.value )
      {
        MainGameScreen.instance.map.cellFlags[this.y][this.x][5] = 1;
      }
      else
      {
        MainGameScreen.instance.map.cellFlags[this.y][this.x][5] = 0;
      }

      MainGameScreen.instance.map.playerActive = false;

      if( this.moveCamera )
      {
        MainGameScreen.instance.moveCursorTo( this.x, this.y );
      }
    }
  }
}
