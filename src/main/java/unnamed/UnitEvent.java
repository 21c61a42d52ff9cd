/*
 * Holds one six-byte record that, when played, swaps a unit's sprite and can show a map effect
 * over it. play finds the unit through StageFinder using mode, mapId, groupId and subId, and does
 * nothing if none is found. Otherwise it replaces the unit's sprite with 40 by 52 frames cut from
 * the man image spriteId.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.game.Sprite;

public final class UnitEvent
{
  public byte mode;
  public byte mapId;
  public byte groupId;
  public byte subId;
  public byte spriteId;
  public byte animationId;

  public UnitEvent( DataInputStream dataStream )
  {
    this.load( dataStream );
  }

  private void load( DataInputStream dataStream )
  {
    try
    {
      this.mode = dataStream.readByte();
      this.mapId = dataStream.readByte();
      this.groupId = dataStream.readByte();
      this.subId = dataStream.readByte();
      this.spriteId = dataStream.readByte();
      this.animationId = dataStream.readByte();
    }
    catch( IOException ex )
    {
      ex.printStackTrace();
    }
  }

  public final void play()
  {
    final BattleUnit unit = StageFinder.find( this.mode, this.mapId, this.groupId, this.subId );
    if( unit == null )
    {
      return;
    }

    final int spriteWidth = 40;
    final int spriteHeight = 52;
    unit.sprite = new Sprite( TitleScreen.instance.resources.loadManImage( this.spriteId ).getImage(), spriteWidth, spriteHeight );

    // a negative id means no effect animation
    if( this.animationId >= 0 )
    {
      final MapEffect effect = TitleScreen.instance.resources.loadMapEffect( this.animationId );
      effect.setTile( unit.gridX, unit.gridY );

      // Plays one frame for each entry in frameTimes: it redraws the scene, advances the effect,
      // flushes, and then sleeps for that entry's milliseconds. The call blocks until the whole
      // effect has played.
      for( int i = 0; i < effect.frameTimes.length; ++i )
      {
        MainGameScreen.instance.renderScene();
        effect.update();
        MainGameScreen.instance.gameCanvas.flushGraphics();

        try
        {
          Thread.sleep( effect.frameTimes[i] );
        }
        catch( InterruptedException e )
        {
          e.printStackTrace();
        }
      }
    }
  }
}
